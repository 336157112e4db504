/*
 * Lists the user's customer orders, filters them locally by name or phone, and opens a chosen
 * order's detail screen. init shows the progress dialog and wires the views and adapter, then
 * initDate asks the server for getOrderList. MyHandler closes the dialog and passes the reply Map
 * to makeDate. makeDate refills orList, which the adapter shows, and copies it into orList_backup,
 * which the search button filters back into orList.
 */
package com.jw.acts;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jw.adapter.OrderAdapter;
import com.jw.app.AppConfig;
import com.jw.app.R;
import com.jw.bean.OrderInfo;
import com.jw.util.JsonUtil;
import com.jw.util.NetFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderActivity extends ActBase implements View.OnClickListener {
	ProgressDialog dialog;
	Context context;
	private EditText et_searchOrder;
	private Button btn_search;
	private TextView tvMessageViewTitle;
	private ImageView img_back;
	private ListView listview2;
	private MyHandler handler;

	private OrderAdapter orAdapter;
	ArrayList<OrderInfo> orList = new ArrayList<OrderInfo>();
	ArrayList<OrderInfo> orList_backup = new ArrayList<OrderInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.customer_list);
		// The keyboard stays closed until the search box is tapped.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		this.context = this;
		handler = new MyHandler();
		initSystemBar(this);
		init();
		tvMessageViewTitle.setText("客户管理");
		this.img_back = (ImageView) findViewById(R.id.img_back);
		this.img_back.setOnClickListener(this.btnBackOnClickListener);
		initDate();

	}

	/**
	 * Must run before onCreate sets the title text, since it is what looks up tvMessageViewTitle.
	 */
	private void init() {
		dialog = ProgressDialog.show(context, "", "");
		dialog.setContentView(R.layout.progressbar_model);
		dialog.setCancelable(true);
		dialog.show();
		this.et_searchOrder = (EditText) findViewById(R.id.et_searchOrder);
		this.btn_search = (Button) findViewById(R.id.btn_search);
		this.tvMessageViewTitle = (TextView) findViewById(R.id.tv_title);
		this.listview2 = (ListView) findViewById(R.id.listView2);
		this.orAdapter = new OrderAdapter(this, orList);
		listview2.setAdapter(orAdapter);
		listview2.setDividerHeight(0);
		listview2.setCacheColorHint(Color.TRANSPARENT);
		listview2.setOnItemClickListener(listviewContactOnClickListener);
		this.btn_search.setOnClickListener(this);
	}

	private void initDate() {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// 发送请求的内容
		params.add(new BasicNameValuePair("userid", AppConfig.Instance.userId));
		NetFactory.instance().commonHttpCilent(this.handler,
				AppConfig.Instance.URL, "getOrderList", params);
	}

	private View.OnClickListener btnBackOnClickListener = new View.OnClickListener() {
		public void onClick(View arg0) {
			OrderActivity.this.finish();
		}
	};

	/**
	 * The item is fetched through the adapter using the row id, not the position, and its id is
	 * passed to OrderViewActivity as orderid.
	 */
	private AdapterView.OnItemClickListener listviewContactOnClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position,
				long id) {
			OrderInfo info = (OrderInfo) adapter.getAdapter().getItem((int) id);
			Intent intent = new Intent(OrderActivity.this,
					OrderViewActivity.class);
			intent.putExtra("orderid", info.getId());
			startActivityForResult(intent, 100);
		}
	};

	/*
	 * 加载列表
	 */
	public void makeDate(Map map) {
		// A null or empty map leaves both lists as they were but still notifies the adapter.
		if (map != null && map.size() != 0) {
			this.orList_backup.clear();
			this.orList.clear();
			// info holds the row count. When it is 0 or less, the lists stay empty after the
			// clears above.
			int total = Integer.parseInt(map.get("info").toString());
			if (total > 0) {
				String json = map.get("data").toString();
				// If a row fails to parse, the rows read before it stay in orList and are still
				// copied into the backup.
				try {
					JSONArray ja = new JSONArray(json);
					// （用json得到来的数据字段名为键名）
					for (int i = 0; i < ja.length(); i++) {
						JSONObject obj = ja.getJSONObject(i);
						OrderInfo info = new OrderInfo();
						info.setId(obj.getInt("id"));
						info.setBorrowerName(obj.getString("borrower_name"));
						info.setBorrowerPhone(obj.getString("borrower_phone"));
						info.setDate(obj.getString("date"));
						info.setState(obj.getInt("status"));
						this.orList.add(info);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					String res = JsonUtil.returnResErrJson(e.getMessage());
					System.out.println(res);
				}
			}

			// The backup is the full result that searches filter from, so it is refilled on every
			// load.
			this.orList_backup.addAll(this.orList);
		}

		this.orAdapter.notifyDataSetChanged();
	}

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Code 0 carries the reply Map; every code closes the dialog.
			case 0: {
				dialog.dismiss();
				Map map = (Map) msg.obj;
				makeDate(map);
				break;
			}
			default:
				dialog.dismiss();
				break;
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.btn_search:
			String filterStr = et_searchOrder.getText().toString().trim();
			// An empty box reloads from the server rather than restoring the backup.
			if (filterStr.equals("")) {
				// 刷新原始数据
				initDate();
			} else {
				// Uses a case-sensitive substring match on borrower name or phone, e.g. filter 138
				// keeps a row whose phone contains 138. With no backup loaded, the button does
				// nothing.
				if (orList_backup.size() != 0) {
					orList.clear();
					for (int i = 0; i < orList_backup.size(); i++) {
						OrderInfo oi = orList_backup.get(i);
						if (oi.getBorrowerName().contains(filterStr)
								|| oi.getBorrowerPhone().contains(filterStr)) {
							orList.add(oi);
						}
					}
					orAdapter.notifyDataSetChanged();
				}
			}
			break;
		}
	}

}
