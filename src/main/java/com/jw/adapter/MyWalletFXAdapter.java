/*
 * Lists referral reward records stored as Maps, reading the keys pay_rank, amount, create_time and
 * apply_name. Each row shows the amount in yuan, the time, the referred person's name with a
 * hired-and-rewarded note, and which kind of referrer the user was. Views are cached per inflated
 * row in a tag holder.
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

public class MyWalletFXAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Map> list = new ArrayList<Map>();

	class WalletFXViewHolder {
		TextView amount;
		TextView create_time;
		TextView apply_name;
		TextView pay_rank;
	}

	public MyWalletFXAdapter(Context context, ArrayList<Map> list) {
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
		WalletFXViewHolder holder;
		Map map = list.get(position);
		if (convertView == null) {
			holder = new WalletFXViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.act_wallet_fx_item, parent, false);
			holder.amount = (TextView) convertView.findViewById(R.id.amount);
			holder.create_time = (TextView) convertView.findViewById(R.id.create_time);
			holder.apply_name = (TextView) convertView.findViewById(R.id.apply_name);
			holder.pay_rank = (TextView) convertView.findViewById(R.id.pay_rank);
			convertView.setTag(holder);
		} else {
			holder = (WalletFXViewHolder) convertView.getTag();
		}
		String pay_rank = "";
		// Only pay_rank "1" marks the user as the direct referrer; any other value shows as an
		// indirect, first-level referral. The key must be present because toString is called on
		// it.
		if (map.get("pay_rank").toString().equals("1")) {
			pay_rank = "你是直接推荐人";
		} else {
			pay_rank = "你是间接推荐人（一级推荐）";
		}
		// An amount of 50 becomes "￥50元"; a missing amount prints as "null".
		holder.amount.setText("￥" + map.get("amount") + "元");
		holder.create_time.setText("" + map.get("create_time"));
		holder.apply_name.setText(map.get("apply_name") + "成功入职，推荐奖励");
		holder.pay_rank.setText(pay_rank);
		return convertView;
	}

}
