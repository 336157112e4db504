/*
 * Lists the current user's job applications in a swipe-enabled list, lets the user cancel pending
 * ones by swiping, and opens a detail screen on tap. onCreate builds the views and shows a
 * progress dialog, then LoadData posts a getJobApplyList request. The reply arrives in
 * getApplyJobList, which fills the shared list of maps and refreshes the adapter. The same list
 * backs the adapter, the swipe-menu and click listeners, and the delete handler, so positions
 * handed to the listeners index straight into it. A cancel goes through DelCollection to the
 * deleteJobApply endpoint, and the deleteJobApply handler removes the row and refreshes.
 */
package com.jw.acts;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jw.adapter.MyApplyJobAdapter;
import com.jw.app.AppConfig;
import com.jw.app.R;
import com.jw.control.swipemenulistview.SwipeMenu;
import com.jw.control.swipemenulistview.SwipeMenuCreator;
import com.jw.control.swipemenulistview.SwipeMenuItem;
import com.jw.control.swipemenulistview.SwipeMenuListView;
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
import org.json.JSONException;
import org.json.JSONObject;

public class ActMyApplyJob extends ActBase implements View.OnClickListener{
	Context context;
	SwipeMenuListView lv_collection;
	/**
	 * Each map holds one application with string values under keys such as id, state and
	 * recruitment_id; the adapter is built on this same instance, so rows added or removed here
	 * appear after notifyDataSetChanged.
	 */
	ArrayList<Map> list = new ArrayList<Map>();
	MyApplyJobAdapter jobAdapter;
	ImageView img_back;
	TextView tv_title;
	ProgressDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_apply_job);
		this.initSystemBar(this);
		context = this;
		// LoadView runs before LoadData so the adapter and the progress dialog exist before any
		// reply is handled.
		LoadView();
		LoadData();
	}
	
	private void LoadData(){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid", AppConfig.Instance.userId));
		NetFactory.instance().commonHttpCilent(getApplyJobList,
				AppConfig.Instance.URL, "getJobApplyList", params);
	}
	
	private void LoadView(){
		lv_collection = (SwipeMenuListView) findViewById(R.id.lv_collection);
		img_back = (ImageView) findViewById(R.id.img_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("我申请的职位");
		jobAdapter = new MyApplyJobAdapter(context, list);
		lv_collection.setAdapter(jobAdapter);
		
		img_back.setOnClickListener(this);
		
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(dp2px(90));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		lv_collection.setMenuCreator(creator);
		
		lv_collection
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public void onMenuItemClick(final int position,
							SwipeMenu menu, int index) {
						final Map map = list.get(position);
						// Index 0 is the only menu item, the delete button added by the creator
						// above.
						switch (index) {
						case 0:
							// delete
							DelCollection(position);
							break;
						}
					}
				});
		// set SwipeListener
		lv_collection.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

			@Override
			public void onSwipeStart(int position) {
				Map map = list.get(position);
				if(map.get("state").equals("0")){
					
				}
			}

			@Override
			public void onSwipeEnd(int position) {
				// swipe end
			}
		});

		// item long click
		lv_collection.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				return false;
			}
		});
		lv_collection.setOnItemClickListener(oick);
		// 显示进度
		dialog = ProgressDialog.show(context, "", "");
		dialog.setContentView(R.layout.progressbar_model);
		dialog.setCancelable(true);
		dialog.show();

	}
	/**
	 * Rows in any other state than 0 send no request, so a swipe-delete on them does nothing.
	 */
	private void DelCollection(int position){
		// deleteJobApply removes the row at index_del, so each request's own handler sets it to
		// where its row is when its reply arrives: an earlier delete may have moved the row.
		final Map row = list.get(position);
		if (list.get(position).get("state").toString().equals("0")) {// 状态为0时才可取消
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("infoid", list.get(position).get("id")
					.toString()));
			NetFactory.instance().commonHttpCilent(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					index_del = list.indexOf(row);
					deleteJobApply.handleMessage(msg);
				}
			}, AppConfig.Instance.URL, "deleteJobApply", params);
		}
	}
	Handler getApplyJobList = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Status 0 is the only branch that parses a reply; any other what value only closes
			// the dialog.
			case 0:
				dialog.dismiss();
				System.out.println(msg.obj.toString());
				Map map = (Map) msg.obj;
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
				String dataStr = map.get("data").toString();
				// For an empty or "null" body the toast shows and the JSONArray constructor then
				// throws, which the catch below logs, so the list stays as it was.
				if("".equals(dataStr) || dataStr.equals("null")){
					Toast.makeText(context, "您还未申请任何职位", Toast.LENGTH_SHORT).show();
				}
				try {
					JSONArray ja = new JSONArray(dataStr);
					// Rows are appended one at a time, so a field missing from entry i stops
					// parsing with rows 0 to i-1 already in the list, and the catch then skips
					// notifyDataSetChanged for them.
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = ja.getJSONObject(i);
						Map map_t = new HashMap();
						map_t.put("id", jo.getString("id"));
						map_t.put("apply_time", jo.getString("apply_time"));
						map_t.put("num", jo.getString("num"));
						map_t.put("location", jo.getString("location"));
						map_t.put("company_name", jo.getString("company_name"));
						map_t.put("treatment", jo.getString("treatment"));
						map_t.put("state", jo.getString("state"));
						map_t.put("work_name", jo.getString("work_name"));
						map_t.put("recruitment_id", jo.getString("recruitment_id"));
						
						String time = jo.getString("remark_time");
						String date = "";
						// A remark_time in yyyy-MM-dd HH:mm:ss keeps only its yyyy-MM-dd part; an
						// empty, "null" or unparsable value leaves the column as an empty string.
						try {
							if (!"".equals(time) && !"null".equals(time)) {
								date = sdf1.format(sdf.parse(time));
							}
						} catch (ParseException e) {
						}
						map_t.put("remark_time", date);
						
						list.add(map_t);
					}
					jobAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					System.out.println(e.getMessage());
				}

				break;
			default:
				dialog.dismiss();
				break;
			}
		}
	};
	int index_del = 0;
	Handler deleteJobApply = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// index_del is set by the request's own handler just before this runs.
				list.remove(index_del);
				jobAdapter.notifyDataSetChanged();
				Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	// item 点击事件
	AdapterView.OnItemClickListener oick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int index,
				long arg3) {
			// Both ids are stored as strings and parsed to int here because the detail screen
			// reads them with getIntExtra; a non-numeric value throws NumberFormatException.
			int id = Integer.parseInt(list.get(index).get("id").toString());
			Intent intent = new Intent(context, ActMyApplyJobDetial.class);
			intent.putExtra("id", id);
			intent.putExtra("recruitment_id", Integer.parseInt(list.get(index).get("recruitment_id").toString()));
			startActivity(intent);
		}
	};

	/**
	 * Converts density-independent pixels to whole pixels for this display, truncating; for
	 * example 90 dp at a density of 2.0 gives 180 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;

		}
		
	}
}
