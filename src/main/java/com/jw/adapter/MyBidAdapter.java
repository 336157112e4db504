/*
 * Lists won bids, one row per MyBidInfo, in the act_mybid_item layout. Each row gets a title built
 * from the id, a line joining the grab date and record count, and an icon chosen by the open flag.
 * Views are looked up once per inflated row and cached in the tag.
 */
package com.jw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jw.app.R;
import com.jw.bean.MyBidInfo;

import java.util.ArrayList;

public class MyBidAdapter extends BaseAdapter {

	class MyBidViewHolder {
		TextView tv_mybid_name;
		TextView tv_mybid_detial;
		ImageView iv_mybid_pic;
	}

	private Context context;
	private ArrayList<MyBidInfo> list = new ArrayList<MyBidInfo>();

	public MyBidAdapter(Context context, ArrayList<MyBidInfo> list) {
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
		MyBidViewHolder holder;
		MyBidInfo info = list.get(position);
		if (null == convertView) {
			holder = new MyBidViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.act_mybid_item, parent, false);
			holder.tv_mybid_name = (TextView) convertView.findViewById(R.id.tv_mybid_name);
			holder.tv_mybid_detial = (TextView) convertView.findViewById(R.id.tv_mybid_detial);
			holder.iv_mybid_pic = (ImageView) convertView.findViewById(R.id.iv_mybid_pic);
			convertView.setTag(holder);
		} else {
			holder = (MyBidViewHolder) convertView.getTag();
		}
		// For id 12 the title is "#包12"; the detail reads "<grab date>抢到，包中有<n>条数据", that is,
		// grabbed on that date and holding n records.
		String nameStr = "#包" + info.getId();
		String bidDetialStr = info.getGrab_date() + "抢到，包中有" + info.getRecords_number()
				+ "条数据";
		holder.tv_mybid_name.setText(nameStr);
		holder.tv_mybid_detial.setText(bidDetialStr);
		// Only an is_open of 0 picks packet_open_0; every other value picks packet_open_1.
		if (info.getIs_open()==0) {
			holder.iv_mybid_pic.setImageResource(R.drawable.packet_open_0);
		}else{
			holder.iv_mybid_pic.setImageResource(R.drawable.packet_open_1);
		}
		return convertView;
	}

}
