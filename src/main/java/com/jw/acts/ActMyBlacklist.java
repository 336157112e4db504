/*
 * Shows the current user's blacklist entries in a list. On creation it builds the views, shows a
 * progress dialog and sends a "getBlacklist" request with the user id through NetFactory. The
 * reply goes to handler_Blacklist, which rebuilds the shared list from the JSON "data" array and
 * refreshes the adapter. Tapping the add icon or an entry opens ActAddBlackList with request code
 * 10, and a returned result code of 10 triggers a reload.
 */
package com.jw.acts;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jw.adapter.MyBlacklistAdapter;
import com.jw.app.AppConfig;
import com.jw.app.R;
import com.jw.bean.BlacklistInfo;
import com.jw.util.NetFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActMyBlacklist extends ActBase {
	Context context;
	TextView tv_title;
	ImageView img_back, img_add_black;
	ListView lv_myblacklist;
	MyBlacklistAdapter adapter;
	/**
	 * Shared with MyBlacklistAdapter; the handler refills this same instance in place, so the
	 * adapter sees new entries once notifyDataSetChanged is called.
	 */
	ArrayList<BlacklistInfo> list = new ArrayList<BlacklistInfo>();
	ProgressDialog dialog;

	/**
	 * Receives the reply to LoadData; for what 0, msg.obj is a map whose "data" value is a JSON
	 * array string with one object per entry.
	 */
	Handler handler_Blacklist = new Handler() {
		@SuppressWarnings({ "unchecked", "rawtypes" })
		public void handleMessage(Message msg) {
			// Cleared for every message, so any what other than 0 leaves the list empty and the
			// toast below is shown.
			list.clear();
			switch (msg.what) {

			case 0:
				Map map = (Map) msg.obj;
				System.out.println(map.toString());
				String jsonStr = map.get("data").toString();
				try {
					JSONArray ja = new JSONArray(jsonStr);
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = ja.getJSONObject(i);
						String infoId = jo.getString("id");
						String name = jo.get("name").toString();
						String parname = jo.get("parname").toString();
						String areaName = jo.get("areaname").toString();
						String status = jo.get("status").toString();
						String phone = jo.get("phone").toString();
						// These placeholder texts are kept when a field is JSON null, whose
						// toString gives the text "null".
						String delay_time = "逾期时间不详", overdue_type = "逾期类型不详";
						if (jo.get("delay_time")!=null && !(jo.get("delay_time").toString().equals("null"))) {
							 delay_time = jo.get("delay_time").toString();
						}
						if(jo.get("overdue_type")!=null && !(jo.get("overdue_type").toString().equals("null"))) 
							 overdue_type = jo.get("overdue_type").toString();
						BlacklistInfo blacklistInfo = new BlacklistInfo();
						// The id is stored as an int and later passed to ActAddBlackList as the
						// "infoid" extra when the entry is tapped.
						blacklistInfo.setInfoId(Integer.parseInt(infoId));
						blacklistInfo.setAreaName(areaName);
						blacklistInfo.setUserName(name);
						blacklistInfo.setUserPhone(phone);
						blacklistInfo.setDelay_time(delay_time);
						blacklistInfo.setOverdue_type(overdue_type);
						blacklistInfo.setParname(parname);
						blacklistInfo.setStatus(status);
						list.add(blacklistInfo);
					}
				} catch (JSONException e) {

				}
			// Case 0 has no break, so a successful reply also falls through to here and dismisses
			// the progress dialog.
			default:
				dialog.dismiss();
				break;
			}
			// Runs after every message; if parsing stops part-way, the entries added before the
			// error stay in the list.
			if (list.size() == 0) {
				Toast.makeText(context, "您还未添加过黑名单用户", Toast.LENGTH_SHORT)
						.show();
			}
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_myblacklist);
		initSystemBar(this);
		context = this;
		loadView();
		LoadData();
	}

	/**
	 * Passes handler_Blacklist so the reply is handled there; it is called from onCreate and again
	 * after a child returns result code 10.
	 */
	private void LoadData() {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid", AppConfig.Instance.userId));
		NetFactory.instance().commonHttpCilent(handler_Blacklist,
				AppConfig.Instance.URL, "getBlacklist", params);
	}

	/**
	 * Must run before LoadData, because the adapter and dialog created here are used by the
	 * handler.
	 */
	private void loadView() {

		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ActMyBlacklist.this.finish();
			}
		});
		img_add_black = (ImageView) findViewById(R.id.img_add_black);
		img_add_black.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ActAddBlackList.class);
				startActivityForResult(intent, 10);
			}
		});
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("我添加的黑名单");
		adapter = new MyBlacklistAdapter(context, list);
		lv_myblacklist = (ListView) findViewById(R.id.lv_myblacklist);
		lv_myblacklist.setDividerHeight(0);
		lv_myblacklist.setAdapter(adapter);
		lv_myblacklist.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(context, ActAddBlackList.class);
				// Tapping an entry passes its id, while the add icon starts the same screen
				// without this extra.
				intent.putExtra("infoid", list.get(position).getInfoId());
				startActivityForResult(intent, 10);
			}
		});
		// Shown only here, on creation, and dismissed only by handler_Blacklist; a reload from
		// onActivityResult does not show it again.
		dialog = ProgressDialog.show(context, "", "");
		dialog.setContentView(R.layout.progressbar_model);
		dialog.setCancelable(true);
		dialog.show();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked; the request code is ignored.
		if(resultCode==10){
			LoadData();
		}
	}

	/**
	 * Shows msg as a short toast using the stored context.
	 */
	public void alert(String msg) {

		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

}
