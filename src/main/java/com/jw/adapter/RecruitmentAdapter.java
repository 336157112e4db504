/*
 * Lists job postings as rows of four texts: company, job name, a combined date-and-place line, and
 * the pay. It keeps the caller's list and recycles rows through a view holder in the tag. It
 * formats nothing itself beyond joining the date and place.
 */
package com.jw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jw.app.R;
import com.jw.bean.Recruitment;

import java.util.ArrayList;

/**
 * Job postings (the job list and the saved postings): company, job name, date and place, pay.
 */
public class RecruitmentAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Recruitment> list = new ArrayList<Recruitment>();

	class RecruitmentViewHolder{
		TextView company_name;
		TextView work_name;
		TextView time_location;
		TextView tv_treatment;
	}

	public RecruitmentAdapter(Context context, ArrayList<Recruitment> list) {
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
		// The row id is the position, so a click handler must take the posting from the list or
		// from getItem.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecruitmentViewHolder holder;
		Recruitment info = list.get(position);
		if(convertView == null){
			holder = new RecruitmentViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.act_recruitment_item, parent, false);
			holder.company_name = (TextView) convertView.findViewById(R.id.company_name);
			holder.work_name = (TextView) convertView.findViewById(R.id.work_name);
			holder.time_location = (TextView) convertView.findViewById(R.id.time_location);
			holder.tv_treatment = (TextView) convertView.findViewById(R.id.tv_treatment);
			convertView.setTag(holder);
		}else{
			holder = (RecruitmentViewHolder) convertView.getTag();
		}
		holder.company_name.setText(info.getCompany_name());
		holder.work_name.setText(info.getWork_name());
		// "date  place"; the date is already cut to yyyy-MM-dd by the callers.
		holder.time_location.setText(info.getOperation_time()+"  "+info.getLocation());
		// The pay text is shown exactly as the bean holds it.
		holder.tv_treatment.setText(info.getTreatment());
		return convertView;
	}

}
