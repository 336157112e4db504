/*
 * Feeds a list of City items to a list view: one row per city, with its name and a check mark. The
 * selection is held as a city id, not a position, and getView compares each row's id against it.
 * setSelectItem does not refresh the list, so the caller must do that for the mark to move.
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
import com.jw.bean.City;

import java.util.ArrayList;

/**
 * The cities of the chosen province; the row of the selected city id shows the check mark.
 */
public class CityAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<City> list = new ArrayList<City>();
	/**
	 * -1 matches no row, unless a city has id -1, until setSelectItem is called.
	 */
	private int selectId = -1;

	class CityViewHolder{
		TextView tv_city_name;
		ImageView img_checked;
	}

	public CityAdapter(Context context, ArrayList<City> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Marks the city with this id (an id, not a position).
	 */
	public void setSelectItem(int cityId) {
		this.selectId = cityId;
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
		CityViewHolder holder;
		City info = list.get(position);
		if(convertView == null){
			holder = new CityViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.city_item, parent, false);
			holder.tv_city_name = (TextView) convertView.findViewById(R.id.tv_city_name);
			holder.img_checked = (ImageView) convertView.findViewById(R.id.img_checked);
			convertView.setTag(holder);
		}else{
			holder = (CityViewHolder) convertView.getTag();
		}
		holder.tv_city_name.setText(info.getName());
		// INVISIBLE rather than GONE keeps the mark's space, so names stay aligned whether or not
		// a row is selected.
		holder.img_checked.setVisibility(info.getId() == selectId ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

}
