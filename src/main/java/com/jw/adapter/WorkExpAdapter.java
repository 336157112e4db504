/*
 * Lists work experience entries, one row per WorkExperience, with the company name on one line and
 * the period plus job title on the other. Views are cached in a holder kept in the row's tag.
 */
package com.jw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jw.app.R;
import com.jw.bean.WorkExperience;

import java.util.ArrayList;

public class WorkExpAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<WorkExperience> list = new ArrayList<WorkExperience>();
	
	class WorkExpViewHolder{
		TextView tv_name1;
		TextView tv_name2;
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
		// Unlike the other adapters here, the row id is the entry's infoid rather than its
		// position.
		return list.get(position).getInfoid();
	}

	public WorkExpAdapter(Context context, ArrayList<WorkExperience> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WorkExpViewHolder holder;
		WorkExperience info = list.get(position);
		if(convertView == null){
			holder = new WorkExpViewHolder();
			// Reuses the act_education_experience_item layout for these rows and passes no parent
			// to the inflater.
			convertView = LayoutInflater.from(context).inflate(R.layout.act_education_experience_item, null);
			holder.tv_name1 = (TextView) convertView.findViewById(R.id.tv_name1);
			holder.tv_name2 = (TextView) convertView.findViewById(R.id.tv_name2);
			convertView.setTag(holder);
		}else{
			holder = (WorkExpViewHolder) convertView.getTag();
		}
		holder.tv_name1.setText(info.getCompany_name());
		// Period and title join as "<start> ~ <end>,<title>"; a null part prints as "null".
		holder.tv_name2.setText(info.getStart_time()+" ~ "+info.getEnd_time()+","+info.getJob_title());
		return convertView;
	}

}
