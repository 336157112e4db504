package com.jw.bean;

public class Dictionary {
	private int id;
	private String mark;
	private int sort;
	private String code;
	private String item;

	public void setId(int id) {
		this.id = id;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setItem(String item) {
		this.item = item;
	}
}
