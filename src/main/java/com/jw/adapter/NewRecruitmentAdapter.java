/*
 * Lists the job notices sent to the user as rows of title and send date, and marks unread ones by
 * typeface. Views are recycled through a holder in the tag. Every property is set on every call,
 * so a reused row never keeps the bold state of the notice it last showed.
 */
package com.jw.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jw.app.R;
import com.jw.bean.Recruitment;

import java.util.ArrayList;

/**
 * Job notices sent to the user: title and send date; unread ones (is_read 0) have a bold title.
 */
public class NewRecruitmentAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Recruitment> list = new ArrayList<Recruitment>();

	class NewRecruitmentViewHolder{
		TextView tv_item_title;
		TextView tv_publish_time;
	}

	public NewRecruitmentAdapter(Context context, ArrayList<Recruitment> list) {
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
		// The row id is the position; the notice itself comes from getItem.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewRecruitmentViewHolder holder;
		Recruitment info = list.get(position);
		if(convertView == null){
			holder = new NewRecruitmentViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.act_list_recruitment_item, parent, false);
			holder.tv_item_title = (TextView) convertView.findViewById(R.id.tv_item_title);
			holder.tv_publish_time = (TextView) convertView.findViewById(R.id.tv_publish_time);
			convertView.setTag(holder);
		}else{
			holder = (NewRecruitmentViewHolder) convertView.getTag();
		}
		holder.tv_item_title.setText(info.getTitle());
		// Only an is_read of exactly 0 counts as unread; 1 or any other value gives the regular
		// face.
		holder.tv_item_title.setTypeface(info.getIs_read() == 0 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		// The send date is shown as stored, without reformatting.
		holder.tv_publish_time.setText(info.getSend_date());
		return convertView;
	}

}
