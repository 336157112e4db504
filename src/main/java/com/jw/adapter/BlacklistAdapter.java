/*
 * Feeds a ListView one row per BlacklistInfo. It inflates blacklist_item only when no recycled row
 * is offered, and caches that row's three TextViews in a holder stored as the view's tag. The list
 * passed in is kept by reference, so later changes to it show once the adapter is told to refresh.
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

public class BlacklistAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<BlacklistInfo> list=new ArrayList<BlacklistInfo>();
	/**
	 * Holds the row's looked-up TextViews so a recycled row skips findViewById; getView rewrites
	 * all three on every call.
	 */
	class BlacklistViewHolder{
		TextView tv_Black_uName;
		TextView tv_Black_uPhone;
		TextView tv_Black_uCause;
	}
	
	public BlacklistAdapter(Context context,ArrayList<BlacklistInfo> list){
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
		BlacklistViewHolder holder;
		BlacklistInfo info = list.get(position);
		if(convertView == null){
			holder = new BlacklistViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.blacklist_item, parent, false);
			holder.tv_Black_uName = (TextView) convertView.findViewById(R.id.tv_Black_uName);
			holder.tv_Black_uPhone = (TextView) convertView.findViewById(R.id.tv_Black_uPhone);
			holder.tv_Black_uCause = (TextView) convertView.findViewById(R.id.tv_Black_uCause);
			convertView.setTag(holder);
		}else{
			holder = (BlacklistViewHolder) convertView.getTag();
		}
		// The area goes in parentheses after the name, so user "A" in area "B" reads "A(B)"; the
		// cause line joins delay time and overdue type with a comma.
		holder.tv_Black_uName.setText(info.getUserName()+"("+info.getAreaName()+")");
		holder.tv_Black_uPhone.setText(info.getUserPhone());
		holder.tv_Black_uCause.setText(info.getDelay_time()+","+info.getOverdue_type());
		return convertView;
	}

}
