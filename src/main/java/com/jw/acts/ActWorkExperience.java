/*
 * Lists the user's work experience entries and opens a detail screen to view or add one. LoadView
 * binds the adapter to the shared list and shows a progress dialog, then LoadData asks the server
 * for the user's entries. work_exp_handler refills that same list from the JSON reply, refreshes
 * the adapter and closes the dialog. Returning from the detail screen triggers a fresh load.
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

import com.jw.adapter.WorkExpAdapter;
import com.jw.app.AppConfig;
import com.jw.app.R;
import com.jw.bean.WorkExperience;
import com.jw.util.JsonUtil;
import com.jw.util.NetFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ActWorkExperience extends ActBase implements View.OnClickListener {
	ImageView img_back, img_add_work;
	ListView lv_work_exp;
	Context context;
	WorkExpAdapter adapter;
	/**
	 * Shared with the adapter and changed in place, never replaced, so notifyDataSetChanged shows
	 * updates.
	 */
	ArrayList<WorkExperience> list = new ArrayList<WorkExperience>();
	ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_work_experience);
		initSystemBar(this);
		context = ActWorkExperience.this;
		// LoadView must run first, because the reply handler uses adapter and dialog.
		LoadView();
		LoadData();
	}

	private void LoadData() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The server selects entries by the stored user id.
		params.add(new BasicNameValuePair("userid", AppConfig.Instance.userId));

		NetFactory.instance().commonHttpCilent(work_exp_handler,
				AppConfig.Instance.URL, "getWorkExperienceList", params);
	}

	Handler work_exp_handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				// Cleared before every reply, errors included, so a reload replaces the old
				// entries instead of appending.
				list.clear();
				switch (msg.what) {
				case 0:
					try {
						Map<String, Object> map = JsonUtil
								.getMapByJsonStr(msg.obj.toString());

						String dataStr = map.get("data").toString();
						// Only shows a hint; parsing still follows, and an empty or null data
						// value throws into the inner catch, leaving the list empty.
						if ("".equals(dataStr) || dataStr.equals("null")) {
							Toast.makeText(context, "您还没有添加过工作经历", Toast.LENGTH_SHORT)
									.show();
						}

						JSONArray ja = new JSONArray(map.get("data").toString());
						// A parse error on any element stops the loop silently, keeping the
						// entries read so far.
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jo = ja.getJSONObject(i);
							WorkExperience we = new WorkExperience();
							we.setInfoid(jo.getInt("id"));
							// Concatenating with an empty string turns each value into text, so a
							// JSON null shows as the word null.
							we.setCompany_name(jo.get("company_name") + "");
							we.setStart_time(jo.get("start_time") + "");
							we.setEnd_time(jo.get("end_time") + "");
							we.setJob_title(jo.get("job_title") + "");
							we.setJob_description(jo.get("job_description")
									+ "");
							list.add(we);
						}
					} catch (Exception e) {

					}
					break;
				// what 1 carries an error message, shown as a toast.
				case 1:
					Alert(msg.obj.toString());
					break;
				}
				// Runs after either case, so the view and dialog update even after an error reply.
				adapter.notifyDataSetChanged();
				dialog.dismiss();
			} catch (Exception e) {
				dialog.dismiss();
				e.printStackTrace();
				System.out.println(msg.obj.toString());
			}

		};
	};

	private void LoadView() {
		img_back = (ImageView) findViewById(R.id.img_back);
		img_add_work = (ImageView) findViewById(R.id.img_add_work);
		img_back.setOnClickListener(this);
		img_add_work.setOnClickListener(this);

		lv_work_exp = (ListView) findViewById(R.id.lv_work_exp);
		adapter = new WorkExpAdapter(context, list);
		lv_work_exp.setAdapter(adapter);
		lv_work_exp.setDividerHeight(0);
		lv_work_exp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int i,
					long l) {
				Intent intent = new Intent(context,
						ActWorkExperienceDetails.class);
				// Position i indexes list directly, which matches the rows because the adapter
				// shares the list.
				intent.putExtra("infoid", list.get(i).getInfoid());
				startActivityForResult(intent, 1);
			}
		});

		// The custom layout replaces the dialog's content; cancelable lets the user close it
		// before the reply arrives.
		dialog = ProgressDialog.show(context, "", "");
		dialog.setContentView(R.layout.progressbar_model);
		dialog.setCancelable(true);
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.img_add_work:
			Intent add_edu_exp = new Intent(context,
					ActWorkExperienceDetails.class);
			// Passes 0 where an item tap passes the entry's id.
			add_edu_exp.putExtra("infoid", 0);
			startActivityForResult(add_edu_exp, 1);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads whatever the request or result code, so changes made on the detail screen show
		// on return.
		LoadData();
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void Alert(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
