/*
 * Shows a list of job guide articles and opens ActJobGuideDetial for a tapped one. loadData asks
 * the server for getJobGuideList with the user id. jobGuideHandler turns the reply's JSON array
 * into maps in the list shared with JobGuideAdapter and then notifies it. Each successful reply
 * replaces the list contents instead of adding to them.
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
import android.widget.TextView;
import android.widget.Toast;

import com.jw.adapter.JobGuideAdapter;
import com.jw.app.AppConfig;
import com.jw.app.R;
import com.jw.util.NetFactory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ActJobGuide extends ActBase {
	Context context;
	ImageView img_back;
	TextView tv_title;
	ListView lv_job_guide;
	JobGuideAdapter guideAdapter;
	/**
	 * Each map holds string values under id, title, publish_date, title_image and intro; the
	 * adapter reads this same list.
	 */
	ArrayList<Map> list = new ArrayList<Map>();

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_job_guide_list);
		initSystemBar(this);
		context = this;
		LoadView();
		loadData();
	}

	private void LoadView() {
		img_back = (ImageView) findViewById(R.id.img_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("求职宝典");
		img_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		lv_job_guide = (ListView) findViewById(R.id.lv_job_guide);
		guideAdapter = new JobGuideAdapter(context, list);
		lv_job_guide.setAdapter(guideAdapter);
		lv_job_guide.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Map map = list.get(position);
				Intent intent = new Intent(context, ActJobGuideDetial.class);
				// The id was stored as text by optString and is parsed back to an int for the
				// detail screen.
				intent.putExtra("id",
						Integer.parseInt(map.get("id").toString()));
				startActivity(intent);
			}
		});
	}

	private void loadData() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid", AppConfig.Instance.userId));
		NetFactory.instance().commonHttpCilent(jobGuideHandler,
				AppConfig.Instance.URL, "getJobGuideList", params);
	}

	Handler jobGuideHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Cleared first, so a reply replaces the shown entries instead of appending to
				// them.
				list.clear();
				Map map = (Map) msg.obj;
				// The concatenation turns a missing data entry into the text "null".
				String dataStr = "" + map.get("data");
				try {
					JSONArray ja = new JSONArray(dataStr);
					// Reformats the server's seconds-precision time to minutes, so "yyyy-MM-dd
					// HH:mm:ss" input is shown as "yyyy-MM-dd HH:mm".
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					SimpleDateFormat sdf1 = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm");
					if (ja != null && ja.length() > 0) {
						for (int i = 0; i < ja.length(); i++) {
							Map map_tmp = new HashMap();
							JSONObject jo = ja.optJSONObject(i);
							// optString gives an empty string for a missing key, so absent fields
							// never throw here.
							map_tmp.put("id", jo.optString("id"));
							map_tmp.put("title", jo.optString("title"));
							// A date that does not parse is left empty instead of dropping the entry.
							String date = "";
							try {
								date = sdf1.format(sdf.parse(jo.optString("publish_date")));
							} catch (ParseException e) {
							}
							map_tmp.put("publish_date", date);
							map_tmp.put("title_image", jo.optString("title_image"));
							map_tmp.put("intro",
									jo.optString("intro"));

							list.add(map_tmp);
						}
					} 
					// The toast shows when the array is empty or absent, since the list was
					// cleared above and nothing was added.
					if (list.size() == 0) {
						Toast.makeText(context, "暂无数据", Toast.LENGTH_SHORT)
								.show();
					}
					guideAdapter.notifyDataSetChanged();
					
				} catch (Exception e) {
				}
				break;

			default:
				break;
			}
		}
	};
}
