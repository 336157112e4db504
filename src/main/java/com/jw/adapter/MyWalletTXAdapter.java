/*
 * Lists withdrawal requests held as Maps with the keys state, remark, amount and apply_time.
 * getView recycles rows through a holder in the tag and labels each row pending or done from its
 * state. It shows the service remark, or a waiting note when the remark is blank.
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

public class MyWalletTXAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Map> list = new ArrayList<Map>();

	class WalletTXViewHolder {
		TextView tv_money;
		TextView tv_state;
		TextView tv_time;
		TextView tv_mark;
	}

	public MyWalletTXAdapter(Context context, ArrayList<Map> list) {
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
		WalletTXViewHolder holder;
		Map map = list.get(position);
		if (convertView == null) {
			holder = new WalletTXViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.act_wallet_tx_item, parent, false);
			holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_mark = (TextView) convertView.findViewById(R.id.tv_mark);
			convertView.setTag(holder);
		} else {
			holder = (WalletTXViewHolder) convertView.getTag();
		}
		String state;
		// State "0" means the withdrawal is still being applied for; every other value shows as
		// successful.
		if (map.get("state").toString().equals("0")) {
			state = "提现申请中…";
		} else {
			state = "提现成功";
		}
		String remark;
		// An empty remark shows a waiting-for-customer-service note instead. State and remark must
		// both be present, because toString is called on each.
		if (map.get("remark").toString().equals("")) {
			remark = "等待客服处理";
		} else {
			remark = map.get("remark").toString();
		}
		// An amount of 200 shows as "￥200元"; apply_time gets the same "" prefix, so null prints as
		// text.
		holder.tv_money.setText("￥" + map.get("amount") + "元");
		holder.tv_state.setText(state);
		holder.tv_time.setText("" + map.get("apply_time"));
		holder.tv_mark.setText(remark);
		return convertView;
	}

}
