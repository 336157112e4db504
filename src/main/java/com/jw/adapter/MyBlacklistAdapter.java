/*
 * Lists the user's blacklist submissions, one row per BlacklistInfo, in the act_myblacklist_item
 * layout. Beyond the fields BlacklistAdapter shows, each row adds a review-status label and puts
 * the parent name ahead of the area. Rows are recycled through a holder kept in the view's tag,
 * and all four text views are rewritten on each call.
 */
package com.jw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jw.app.R;
import com.jw.bean.BlacklistInfo;

import java.util.ArrayList;

public class MyBlacklistAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<BlacklistInfo> list=new ArrayList<BlacklistInfo>();
	class MyBlacklistViewHolder{
		TextView tv_Black_uName;
		TextView tv_status;
		TextView tv_Black_uPhone;
		TextView tv_Black_uCause;
	}
	
	public MyBlacklistAdapter(Context context,ArrayList<BlacklistInfo> list){
		this.context= context;
		this.list=list;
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
		MyBlacklistViewHolder holder;
		BlacklistInfo info = list.get(position);
		if(convertView == null){
			holder = new MyBlacklistViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.act_myblacklist_item, parent, false);
			holder.tv_Black_uName = (TextView) convertView.findViewById(R.id.tv_Black_uName);
			holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
			holder.tv_Black_uPhone = (TextView) convertView.findViewById(R.id.tv_Black_uPhone);
			holder.tv_Black_uCause = (TextView) convertView.findViewById(R.id.tv_Black_uCause);
			convertView.setTag(holder);
		}else{
			holder = (MyBlacklistViewHolder) convertView.getTag();
		}
		// Status "1" shows approved and "2" shows rejected; null or any other value shows awaiting
		// review. The null checks come first, so a missing status never reaches equals.
		String status = "";
		if(info.getStatus()!=null && info.getStatus().equals("1")){
			status = "审核成功";
		}else if(info.getStatus()!=null && info.getStatus().equals("2")){
			status = "审核失败";
		}else{
			status = "等待审核";
		}
		// For parname "P" and area "A" the name line reads "Name(P,A)".
		holder.tv_Black_uName.setText(info.getUserName()+"("+info.getParname()+","+info.getAreaName()+")");
		holder.tv_status.setText(status);
		holder.tv_Black_uPhone.setText(info.getUserPhone());
		holder.tv_Black_uCause.setText(info.getDelay_time()+","+info.getOverdue_type());
		return convertView;
	}

}
