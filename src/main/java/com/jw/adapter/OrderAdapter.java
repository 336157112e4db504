/*
 * Lists orders, one row per OrderInfo, showing the borrower name, the phone with a relative age,
 * and a state image. getView passes the order's date string to dateDiff, which expects the
 * yyyy-MM-dd HH:mm:ss pattern and reduces the gap to now to one unit. Rows are reused via a holder
 * in the tag.
 */
package com.jw.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jw.app.R;
import com.jw.bean.OrderInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class OrderAdapter extends BaseAdapter {

	class OrderViewHolder {
		TextView name;
		TextView phone;
		ImageView state;
	}

	private Context context;
	private ArrayList<OrderInfo> list = new ArrayList<OrderInfo>();

	public OrderAdapter(Context context, ArrayList<OrderInfo> list) {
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

	/**
	 * Formats now with the same pattern and parses it back, so both times are whole seconds before
	 * subtracting. If either parse fails, diff stays 0 and the result is empty. A start time in
	 * the future gives a negative diff, which also returns empty.
	 */
	public String dateDiff(String startTime) {
		SimpleDateFormat sd = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String endTime = sd.format(new Date());
		long day = 0;
		long hour = 0;
		long min = 0;
		long sec = 0;
		long diff = 0;
		try {
			diff = sd.parse(endTime).getTime() - sd.parse(startTime).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Each unit subtracts the larger ones: a diff of 90,061,000 ms gives 1 day, 1 hour, 1
		// minute and 1 second, and returns "1天前".
		day = diff / (24 * 60 * 60 * 1000);
		hour = (diff / (60 * 60 * 1000) - day * 24);
		min = ((diff / (60 * 1000)) - day * 24 * 60 - hour * 60);
		sec = (diff / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
		System.out.println("时间相差：" + day + "天" + hour + "小时" + min + "分钟" + sec
				+ "秒。");
		// Only the largest nonzero unit is returned, so 3,725,000 ms (1 h 2 min 5 s) becomes
		// "1小时前".
		if (day > 0) {
			return day + "天前";
		} else if (hour > 0) {
			return hour + "小时前";
		} else if (min > 0) {
			return min + "分钟前";
		} else if (sec > 0) {
			return sec + "秒前";
		} else {
			return "";
		}
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderViewHolder holder;
		OrderInfo info = list.get(position);
		if (convertView == null) {
			holder = new OrderViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.order_new, parent, false);
			holder.name = (TextView) convertView.findViewById(R.id.tv_UserName);
			holder.phone = (TextView) convertView
					.findViewById(R.id.tv_phoneAndDate);
			holder.state = (ImageView) convertView
					.findViewById(R.id.iv_order_state);
			convertView.setTag(holder);
		} else {
			holder = (OrderViewHolder) convertView.getTag();
		}
		System.out.println(info.getDate().toString());
		holder.name.setText(info.getBorrowerName());
		holder.phone.setText(info.getBorrowerPhone()+"   "+dateDiff(info.getDate()));
		// States 0 to 4 each select a drawable; any other state sets nothing, so a reused row
		// keeps its earlier background.
		if (info.getState() == 0) {
			holder.state.setBackgroundResource(R.drawable.order_0);

		} else if (info.getState() == 1) {
			holder.state.setBackgroundResource(R.drawable.order_1);
		} else if (info.getState() == 2) {
			holder.state.setBackgroundResource(R.drawable.order_2);
		} else if (info.getState() == 3) {
			holder.state.setBackgroundResource(R.drawable.order_3);
		} else if (info.getState() == 4) {
			holder.state.setBackgroundResource(R.drawable.order_4);
		}
		return convertView;
	}

}
