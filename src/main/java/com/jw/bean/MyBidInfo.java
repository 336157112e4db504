package com.jw.bean;

public class MyBidInfo {
	private int id;
	private String grab_date;
	private int is_open;
	private String price;
	private int records_number;
	private String release_data;
	private int rule_id;
	private int userinfo_id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getGrab_date() {
		return grab_date;
	}

	public void setGrab_date(String grab_date) {
		this.grab_date = grab_date;
	}

	public int getIs_open() {
		return is_open;
	}

	public void setIs_open(int is_open) {
		this.is_open = is_open;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public int getRecords_number() {
		return records_number;
	}

	public void setRecords_number(int records_number) {
		this.records_number = records_number;
	}

	public void setRelease_data(String release_data) {
		this.release_data = release_data;
	}

	public void setRule_id(int rule_id) {
		this.rule_id = rule_id;
	}

	public void setUserinfo_id(int userinfo_id) {
		this.userinfo_id = userinfo_id;
	}
}
