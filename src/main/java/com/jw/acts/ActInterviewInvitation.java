/*
 * Lists the current user's interview invitations and opens the detail screen for a tapped one.
 * onCreate builds the list view around the shared list before loadData sends the user id to the
 * server. The handler turns the reply into InterviewInvitation objects, appends them to the same
 * list the adapter holds and notifies the adapter. A tap passes the entry's id as the "id" extra
 * to ActInterviewDetails.
 */
package com.jw.acts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.jw.adapter.InvitationAdapter;
import com.jw.app.AppConfig;
import com.jw.app.R;
import com.jw.bean.InterviewInvitation;
import com.jw.util.NetFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActInterviewInvitation extends ActBase implements View.OnClickListener {
	ImageView img_bid_back;
	ListView lv_interview;
	InvitationAdapter adapter;
	Context context;
	/**
	 * Shared with the adapter by reference; the handler only appends to it, so the adapter sees
	 * each entry without a copy.
	 */
	ArrayList<InterviewInvitation> list = new ArrayList<InterviewInvitation>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_interview_invitation);
		context = this;
		loadView();
		loadData();
	}

	private void loadView() {
		img_bid_back = (ImageView) findViewById(R.id.img_bid_back);
		img_bid_back.setOnClickListener(this);
		lv_interview = (ListView) findViewById(R.id.lv_interview);
		// The adapter starts on the still-empty list and shows entries only once the handler
		// notifies it.
		adapter = new InvitationAdapter(context, list);
		lv_interview.setAdapter(adapter);
		lv_interview.setOnItemClickListener(oick);
	}

	private void loadData() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid", AppConfig.Instance.userId));
		NetFactory.instance().commonHttpCilent(interviewInvitation_handler,
				AppConfig.Instance.URL, "getInterviewInvitationList", params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_bid_back:
			finish();
			break;

		default:
			break;
		}
	}

	AdapterView.OnItemClickListener oick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int index,
				long arg3) {
			// index points straight into list because the adapter is built on that same list.
			int id = list.get(index).getId();
			Intent intent = new Intent(context, ActInterviewDetails.class);
			intent.putExtra("id", id);
			startActivity(intent);
		}
	};

	/**
	 * Reply to getInterviewInvitationList: for what 0, msg.obj is a Map whose "data" entry is JSON
	 * array text of objects with id, company_name and time.
	 */
	Handler interviewInvitation_handler = new Handler() {
		public void handleMessage(Message msg) {
			System.out.println(msg.obj.toString());
			// An error reply carries a text instead of a Map; it is shown and the list stays as it is.
			if (msg.what != 0) {
				Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				return;
			}
			Map map = (Map) msg.obj;
			String dataStr = map.get("data").toString();

			try {
				// getInt and getString throw on a missing or mistyped key, which ends the loop at
				// that entry.
				JSONArray ja = new JSONArray(dataStr);
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo = ja.getJSONObject(i);
					InterviewInvitation ii = new InterviewInvitation();
					ii.setId(jo.getInt("id"));
					ii.setCompany_name(jo.getString("company_name"));
					ii.setTime(jo.getString("time"));
					list.add(ii);
				}
				adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				// Entries read before the bad one stay, so the list view must hear of them.
				adapter.notifyDataSetChanged();
			}
		};
	};
}
