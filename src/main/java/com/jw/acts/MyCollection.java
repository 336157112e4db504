/*
 * Shows the signed-in user's saved job postings in a swipeable list. Tapping a row opens that
 * posting's detail screen, and a swipe-out delete button removes the saved entry. onCreate sets
 * context, then LoadView builds the views, the adapter and the progress dialog, and only then does
 * LoadData send the request, because the reply handler dismisses that dialog and refreshes that
 * adapter. The list reply and every delete reply both change the shared list field, which the
 * adapter shows directly, so each change is followed by notifyDataSetChanged.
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

import com.jw.adapter.RecruitmentAdapter;
import com.jw.app.AppConfig;
import com.jw.app.R;
import com.jw.bean.Recruitment;
import com.jw.control.swipemenulistview.SwipeMenu;
import com.jw.control.swipemenulistview.SwipeMenuCreator;
import com.jw.control.swipemenulistview.SwipeMenuItem;
import com.jw.control.swipemenulistview.SwipeMenuListView;
import com.jw.util.NetFactory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCollection extends ActBase {
	Context context;
	SwipeMenuListView lv_collection;
	ImageView img_back;
	TextView tv_title;
	RecruitmentAdapter ra;
	ArrayList<Recruitment> list = new ArrayList<Recruitment>();
	/**
	 * Handles the list reply. Code 0 carries a Map whose data entry is a JSON array of saved
	 * postings, and any other code only closes the dialog. Rows are appended to list rather than
	 * replacing it, so one reply per screen is assumed.
	 */
	Handler getRecruitCollection = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				dialog.dismiss();
				System.out.println(msg.obj.toString());
				String dataStr = ((Map) msg.obj).get("data").toString();
				// An empty or literal null payload gets a toast here. Parsing it below then throws
				// JSONException, which is caught, so the second toast is not reached.
				if("".equals(dataStr) || dataStr.equals("null")){
					Toast.makeText(context, "您还未收藏任何职位", Toast.LENGTH_SHORT).show();
				}
				try {
					JSONArray ja = new JSONArray(dataStr);
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					// These formats cut operation_time down from date and time of day to the date
					// alone. A value that does not match the first pattern leaves the shown date
					// empty.
					SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = ja.getJSONObject(i);
						// 解析数据
						Recruitment rm = new Recruitment();
						// id names the collection entry and is what a delete sends, while
						// recruitment_id names the posting and is what a tap opens.
						rm.setId(jo.getInt("id"));
						rm.setCompany_name(jo.getString("company_name"));
						rm.setWork_name(jo.getString("work_name"));
						rm.setLocation(jo.getString("location"));
						rm.setTreatment(jo.getString("treatment"));
						rm.setRecruitment_id(jo.getInt("recruitment_id"));
						String time = jo.getString("operation_time");
						String date = "";
						try {
							date = sdf1.format(sdf.parse(time));
						} catch (ParseException e) {

						}
						rm.setOperation_time(date);
						list.add(rm);
					}
					// Covers a well-formed but empty array, which passes the check above.
					if(list.size() == 0){
						Toast.makeText(context, "您还未收藏任何职位", Toast.LENGTH_SHORT).show();
					}
					ra.notifyDataSetChanged();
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
	/**
	 * Row position of the delete whose reply is handled; each request's own handler sets it to
	 * where its row is when the reply arrives, as an earlier delete may have moved the row.
	 */
	int index_del = 0;
	/**
	 * Only reached through the per-request handler in DelCollection, which sets index_del just
	 * before calling it. A reply whose code is not 0 leaves the row in place and shows nothing.
	 */
	Handler deleteRecruitCollection = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				list.remove(index_del);
				ra.notifyDataSetChanged();
				Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_collection);
		initSystemBar(this);

		context = this;
		LoadView();
		LoadData();
	}

	private void LoadData() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid", AppConfig.Instance.userId));
		NetFactory
				.instance()
				.commonHttpCilent(getRecruitCollection, AppConfig.Instance.URL,
						"getRecruitCollectionList", params);

	}

	/**
	 * Picks the row by its clicked position in list and hands its recruitment_id to the detail
	 * screen under the extra key id.
	 */
	AdapterView.OnItemClickListener oick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int index,
				long arg3) {
			Recruitment rc = list.get(index);
			int id = rc.getRecruitment_id();
			Intent intent = new Intent(context, ActRecruitmentDetial.class);
			intent.putExtra("id", id);
			startActivity(intent);
		}

	};

	private void LoadView() {
		lv_collection = (SwipeMenuListView) findViewById(R.id.lv_collection);
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("我收藏的职位");
		ra = new RecruitmentAdapter(context, list);
		lv_collection.setAdapter(ra);
		// 滑动item创建
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			// The menu has a single red delete item 90 dp wide, so menu index 0 in the click
			// listener is always that item.
			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
						0x25)));
				// set item width
				deleteItem.setWidth(dp2px(90));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};

		// set creator
		lv_collection.setMenuCreator(creator);
		lv_collection
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public void onMenuItemClick(int position, SwipeMenu menu,
							int index) {
						final Recruitment recruitment = list.get(position);
						switch (index) {
						case 0:
							DelCollection(position);
							break;
						}
					}
				});
		// 滑动监听
		lv_collection.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
			@Override
			public void onSwipeStart(int position) {

			}

			@Override
			public void onSwipeEnd(int position) {

			}
		});
		lv_collection.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				return false;
			}
		});
		lv_collection.setOnItemClickListener(oick);
		// The dialog stays up until the list reply arrives, and setCancelable lets back close it
		// sooner.
		dialog = ProgressDialog.show(context, "", "");
		dialog.setContentView(R.layout.progressbar_model);
		dialog.setCancelable(true);
		dialog.show();
	}

	/**
	 * 删除职位收藏
	 */
	private void DelCollection(int position) {
		// The row object is kept, not its position, since earlier deletes can shift positions
		// before this reply comes back.
		final Recruitment row = list.get(position);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("infoid", list.get(position).getId()
				+ ""));
		NetFactory.instance().commonHttpCilent(new Handler() {
			public void handleMessage(Message msg) {
				// The row is found at reply time and the shared handler is called directly on the
				// same thread, so index_del cannot change between the two steps.
				index_del = list.indexOf(row);
				deleteRecruitCollection.handleMessage(msg);
			}
		}, AppConfig.Instance.URL, "deleteRecruitCollection", params);
	}

	/**
	 * Scales dp by screen density and truncates, e.g. 90 dp at density 2.0 gives 180 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}
}
