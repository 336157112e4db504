/*
 * Maps a list of interview invitations to rows showing the company name and the time, reusing row
 * views through a holder stored in each view's tag. The adapter holds the caller's list itself, so
 * the row count and contents follow that list each time the list view asks.
 */
package com.jw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jw.app.R;
import com.jw.bean.InterviewInvitation;

import java.util.ArrayList;

/**
 * Interview invitations: company name and interview time.
 */
public class InvitationAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<InterviewInvitation> list = new ArrayList<InterviewInvitation>();

	class InvitationViewHolder{
		TextView invitation_company_name;
		TextView invitation_time;
	}

	public InvitationAdapter(Context context, ArrayList<InterviewInvitation> list) {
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
		// Unlike the education adapter, the row id here is just the position, so item clicks must
		// look the invitation up by position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		InvitationViewHolder holder;
		InterviewInvitation info = list.get(position);
		if(convertView == null){
			holder = new InvitationViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.act_interview_invitation_item, parent, false);
			holder.invitation_company_name = (TextView) convertView.findViewById(R.id.invitation_company_name);
			holder.invitation_time = (TextView) convertView.findViewById(R.id.invitation_time);
			convertView.setTag(holder);
		}else{
			holder = (InvitationViewHolder) convertView.getTag();
		}
		holder.invitation_company_name.setText(info.getCompany_name());
		// The time is shown exactly as the bean returns it, with no formatting.
		holder.invitation_time.setText(info.getTime());
		return convertView;
	}

}
