/*
 * Lists promotion entries, one row per PromotionInfo, in the promotion_xbh layout. Rows whose
 * product id is "-1" are greyed out, with the price and arrow hidden. Other rows show the title,
 * either a not-promoted label or the current bid, and the arrow. Each branch resets the
 * background, title colour and both visibilities, so a recycled row never keeps the other kind's
 * look.
 */
package com.jw.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jw.acts.PromotionActivity;
import com.jw.app.R;
import com.jw.bean.PromotionInfo;

import java.util.ArrayList;

public class PromotionAdapter extends BaseAdapter {

	class PromotionViewHolder {
		
		TextView title;
		TextView tv_current_price;
		ImageView tv_more;
	}

	private Context context;
	private ArrayList<PromotionInfo> list = new ArrayList<PromotionInfo>();
	/**
	 * Set only by the three-argument constructor; the two-argument one leaves it null.
	 */
	PromotionActivity activity;

	public PromotionAdapter(Context context, ArrayList<PromotionInfo> list) {
		this.context = context;
		this.list = list;
	}

	public PromotionAdapter(PromotionActivity activity, Context context,
			ArrayList<PromotionInfo> list) {
		this.activity = activity;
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
		PromotionViewHolder holder;
		PromotionInfo info = list.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.promotion_xbh, parent, false);
			holder = new PromotionViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.tv_current_price = (TextView) convertView.findViewById(R.id.tv_current_price);
			holder.tv_more = (ImageView) convertView.findViewById(R.id.tv_more);
			convertView.setTag(holder);
		} else {
			holder = (PromotionViewHolder) convertView.getTag();
		}
		// getProductId must not be null, since equals is called on it directly.
		if (info.getProductId().equals("-1")) {
			holder.title.setText(info.getProductTitle());
			holder.tv_current_price.setVisibility(View.GONE);
			convertView.setBackgroundColor(Color.parseColor("#F0EFF5"));
			holder.title.setTextColor(Color.parseColor("#B1B0B6"));
			holder.tv_more.setVisibility(View.GONE);
		} else {
			holder.title.setText(info.getProductTitle());
			holder.title.setTextColor(Color.parseColor("#666666"));
			
			// An empty price and the literal text "null" both count as not promoted and show a
			// grey label; any other value, such as "5", reads "当前出价5元" in green.
			if (info.getPrice().equals("")
					|| info.getPrice().equals("null")) {
				holder.tv_current_price.setText("未推广");
				holder.tv_current_price.setTextColor(Color
						.parseColor("#999999"));
			} else {
				holder.tv_current_price.setText("当前出价"
						+ info.getPrice() + "元");
				holder.tv_current_price.setTextColor(Color
						.parseColor("#45b678"));
			}
			// Both views are made visible again here, because a recycled row may come from a "-1"
			// row that hid them.
			holder.tv_more.setVisibility(View.VISIBLE);
			holder.tv_current_price.setVisibility(View.VISIBLE);
			convertView.setBackgroundColor(Color.parseColor("#FFFFFF"));
		}
		return convertView;
	}

}
