/*
 * Shows job applications held as untyped Maps, one row per map, reading the keys work_name,
 * company_name, state and remark_time. getView reuses a recycled row through the holder in its
 * tag. It then turns the numeric state into a status label and a follow-up line.
 */
package com.jw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jw.app.R;

import java.util.ArrayList;
import java.util.Map;

public class MyApplyJobAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Map> list = new ArrayList<Map>();

	class ApplyJobViewHolder {
		TextView tv_work_name;
		TextView tv_treatment;
		TextView tv_company_name;
		TextView tv_state;
	}

	public MyApplyJobAdapter(Context context, ArrayList<Map> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ApplyJobViewHolder holder;
		Map map = list.get(position);
		if (null == convertView) {
			holder = new ApplyJobViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.act_apply_job_item, parent, false);
			holder.tv_work_name = (TextView) convertView.findViewById(R.id.tv_work_name);
			holder.tv_treatment = (TextView) convertView.findViewById(R.id.tv_treatment);
			holder.tv_company_name = (TextView) convertView.findViewById(R.id.tv_company_name);
			holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
			convertView.setTag(holder);
		} else {
			holder = (ApplyJobViewHolder) convertView.getTag();
		}
		// Concatenating with "" turns a missing or null value into the text "null", which the
		// check below replaces with an empty string.
		String work_name = "" + map.get("work_name");
		if (work_name.equals("null")) {
			work_name = "";
		}
		String company_name = "" + map.get("company_name");
		if (company_name.equals("null")) {
			company_name = "";
		}
		holder.tv_work_name.setText(work_name);
		// State "0" reads as applying, "1" as customer service following up and "2" as success;
		// any other value shows as failed.
		String treatment = map.get("state").toString();
		if (treatment.equals("0")) {
			treatment = "申请中";
		}else if(treatment.equals("1")){
			treatment = "客服跟进中";
		}else if(treatment.equals("2")){
			treatment = "成功";
		}else{
			treatment = "失败";
		}
		holder.tv_treatment.setText(treatment);
		holder.tv_company_name.setText(company_name);
		// State "0" gets a fixed waiting message. Every other state shows remark_time, so those
		// maps must carry that key because toString is called on it.
		if (map.get("state").toString().equals("0")) {
			holder.tv_state.setText("等待客服跟进…");
		}else{
			holder.tv_state.setText("客服  " + map.get("remark_time").toString() + " 最后回复");
		}
		return convertView;
	}

}
