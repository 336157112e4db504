/*
 * Adapts a list of education entries to two-line rows: the school name on top, and a summary of
 * dates, education and major below. Rows are recycled through a view holder kept in the view's
 * tag. getItemId reports the entry's own id, so item click listeners receive that id directly.
 */
package com.jw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jw.app.R;
import com.jw.bean.EducationExperience;

import java.util.ArrayList;

/**
 * Education entries, in the same item layout as WorkExpAdapter.
 */
public class EduExpAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The constructor replaces this initial list with the caller's list, so later changes to that
	 * list show after the adapter is refreshed.
	 */
	private ArrayList<EducationExperience> list = new ArrayList<EducationExperience>();

	class EduExpViewHolder{
		TextView tv_name1;
		TextView tv_name2;
	}

	public EduExpAdapter(Context context, ArrayList<EducationExperience> list) {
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
		// As in WorkExpAdapter, the row id is the entry's id.
		return list.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EduExpViewHolder holder;
		EducationExperience info = list.get(position);
		if(convertView == null){
			holder = new EduExpViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.act_education_experience_item, null);
			holder.tv_name1 = (TextView) convertView.findViewById(R.id.tv_name1);
			holder.tv_name2 = (TextView) convertView.findViewById(R.id.tv_name2);
			convertView.setTag(holder);
		}else{
			holder = (EduExpViewHolder) convertView.getTag();
		}
		holder.tv_name1.setText(info.getSchool_name());
		// The second line reads "start ~ end,education/professional".
		holder.tv_name2.setText(info.getStart_time()+" ~ "+info.getEnd_time()+","+info.getEducation()+"/"+info.getProfessional());
		return convertView;
	}

}
