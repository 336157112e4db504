/*
 * Lists provinces and highlights the one whose id matches the stored selection, changing both the
 * text colour and the row background. The id check runs in getView, so the caller must refresh the
 * list after setSelectItemId. Colours are set on every call, so recycled rows lose any old
 * highlight.
 */
package com.jw.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jw.app.R;
import com.jw.bean.City;

import java.util.ArrayList;

/**
 * The provinces; the row of the selected province id is highlighted (white background, blue
 * text) against the grey of the others.
 */
public class PCityAdapter extends BaseAdapter {
	/**
	 * The colours are fixed in code: white and blue 0x1E88E5 for the selected row, light grey
	 * 0xF0F0F0 and dark grey 0x333333 for the others.
	 */
	private static final int BG_SELECTED = Color.WHITE;
	private static final int BG_NORMAL = Color.rgb(0xF0, 0xF0, 0xF0);
	private static final int TEXT_SELECTED = Color.rgb(0x1E, 0x88, 0xE5);
	private static final int TEXT_NORMAL = Color.rgb(0x33, 0x33, 0x33);
	private Context context;
	private ArrayList<City> list = new ArrayList<City>();
	/**
	 * -1 leaves every row in the normal colours until a province is chosen, unless a province has
	 * id -1.
	 */
	private int selectId = -1;

	class PCityViewHolder{
		TextView tv_pcity_name;
	}

	public PCityAdapter(Context context, ArrayList<City> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Highlights the province with this id (an id, not a position).
	 */
	public void setSelectItemId(int provinceId) {
		this.selectId = provinceId;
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
		PCityViewHolder holder;
		City info = list.get(position);
		if(convertView == null){
			holder = new PCityViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.pcity_item, parent, false);
			holder.tv_pcity_name = (TextView) convertView.findViewById(R.id.tv_pcity_name);
			convertView.setTag(holder);
		}else{
			holder = (PCityViewHolder) convertView.getTag();
		}
		boolean selected = info.getId() == selectId;
		holder.tv_pcity_name.setText(info.getName());
		holder.tv_pcity_name.setTextColor(selected ? TEXT_SELECTED : TEXT_NORMAL);
		convertView.setBackgroundColor(selected ? BG_SELECTED : BG_NORMAL);
		return convertView;
	}

}
