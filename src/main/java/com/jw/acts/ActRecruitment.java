/*
 * Shows the user's job messages from "getJobMessageList" in a ListView and opens the recruitment
 * detail for a tapped message. The reply handler turns the JSON array into Recruitment beans in a
 * shared list that NewRecruitmentAdapter displays. Tapping an unread message also posts
 * "updateJobMessageAsRead", whose reply is ignored. Coming back from the detail clears and reloads
 * the list so read states refresh.
 */
package com.jw.acts;

import android.app.ProgressDialog;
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

import com.jw.adapter.NewRecruitmentAdapter;
import com.jw.app.AppConfig;
import com.jw.app.R;
import com.jw.bean.Recruitment;
import com.jw.util.NetFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 招聘消息
 */
public class ActRecruitment extends ActBase implements View.OnClickListener {

	Context context;
	ImageView img_recruitment_back;
	ProgressDialog dialog;
	ListView lv_recruitment;
	ArrayList<Recruitment> list=new ArrayList<Recruitment>();
			
	NewRecruitmentAdapter nra =null;
	/**
	 * Dismisses the progress dialog on what 0, 1 and 103; for any other code the dialog stays up
	 * until the user cancels it.
	 */
	Handler getJobMessageList = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				dialog.dismiss();
				Map map = (Map) msg.obj;
				showJobMsg(map);
			break;
			case 1:
				dialog.dismiss();
				alert(msg.obj.toString());
				break;
			case 103:
				dialog.dismiss();
				alert("发生解析错误");
				break;
			}
		};
	};
	/**
	 * The reply to the mark-as-read request is dropped; its effect only shows through the reload
	 * in onActivityResult.
	 */
	Handler updateJobMessageAsRead = new Handler() {
		public void handleMessage(Message msg) {
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_recruitment);
		initSystemBar(this);

		context = this;
		LoadView();
		LoadData();
	}
	private void LoadData() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid", AppConfig.Instance.userId));
		NetFactory.instance().commonHttpCilent(getJobMessageList,
				AppConfig.Instance.URL, "getJobMessageList", params);

	}

	private void showJobMsg(Map map) {
		System.out.println(map.toString());
		// With null or empty data the list is neither cleared nor notified, so rows already shown
		// stay on screen.
		if (map.get("data") != null && !map.get("data").toString().equals("")) {
			String ja = ""+ map.get("data");
			try {
				list.clear();
				JSONArray dataList = new JSONArray(ja);
				for (int i = 0; i < dataList.length(); i++) {
					JSONObject jo = dataList.getJSONObject(i);
					Recruitment rm = new Recruitment();
					// id, recruitment_id and is_read use getInt, so a missing or non-numeric value
					// throws and ends the loop. Rows added before that item stay and are still
					// shown by the notify below.
					rm.setId(jo.getInt("id"));
					rm.setTitle(getValFromJSONObject(jo, "title"));
					rm.setSend_date(getValFromJSONObject(jo, "send_date"));
					rm.setRecruitment_id(jo.getInt("recruitment_id"));
					rm.setIs_read(jo.getInt("is_read"));
					list.add(rm);
				}
			} catch (JSONException e) {
				System.out.println(e.getMessage());
			}
			nra.notifyDataSetChanged();

		}
	}

	public String getValFromJSONObject(JSONObject jo, String key) {
		String val = "";
		try {
			// A missing key makes jo.get throw, which leaves val as "" instead of failing the
			// whole row.
			val = nullToEmpty("" + jo.get(key));
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return val;
	}
	private String nullToEmpty(Object obj) {
		return obj == null ? "" : obj.toString();
	}

	public void alert(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	private void LoadView() {
		dialog = ProgressDialog.show(context, "", "");
		dialog.setContentView(R.layout.progressbar_model);
		dialog.setCancelable(true);
		dialog.show();
		lv_recruitment=(ListView) findViewById(R.id.lv_recruitment);
		img_recruitment_back = (ImageView) findViewById(R.id.img_recruitment_back);
		img_recruitment_back.setOnClickListener(this);
		nra=new NewRecruitmentAdapter(context, list);
		lv_recruitment.setAdapter(nra);
		lv_recruitment.setDividerHeight(0);
		
		lv_recruitment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index,
					long arg3) {
				Recruitment rc = list.get(index);
				int id = rc.getRecruitment_id();
				if(rc.getIs_read() == 0){
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("userid",
							AppConfig.Instance.userId));
					// The message's own id goes as infoid, while the detail screen receives
					// recruitment_id. Only is_read 0 counts as unread, so tapping an already read
					// message posts nothing.
					params.add(new BasicNameValuePair("infoid",rc.getId()+""));
					NetFactory.instance().commonHttpCilent(
							updateJobMessageAsRead, AppConfig.Instance.URL,
							"updateJobMessageAsRead", params);
				}
				Intent intent = new Intent(context,
						ActRecruitmentDetial.class);
				intent.putExtra("id", id);
				// Request code 100 is never checked on return; coming back by any route triggers
				// onActivityResult.
				startActivityForResult(intent, 100);
			}
		});
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs for every request and result code: it clears the rows, reattaches the adapter and
		// refetches. No progress dialog is shown for this reload.
		list.clear();
		lv_recruitment.setAdapter(nra);
		LoadData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_recruitment_back:
			this.finish();
			break;
		}
	}

}
