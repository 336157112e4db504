/*
 * Searches the blacklist by name and phone and lists the matches. onCreate wires the views, asks
 * the server for the remaining search count, then checks login. A user who is not logged in gets a
 * dialog that opens LoginActivity and closes this screen. The search and folder buttons check
 * login again on each tap. Replies arrive on separate handlers: one fills the count label, the
 * other rebuilds the result list.
 */
package com.jw.acts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jw.adapter.BlacklistAdapter;
import com.jw.app.AppConfig;
import com.jw.app.R;
import com.jw.bean.BlacklistInfo;
import com.jw.util.CheckTextFromat;
import com.jw.util.NetFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActBlacklist extends ActBase {

	Context context;
	ListView listView;
	/**
	 * Refilled in place, never replaced, by handler_Blacklist, which then calls
	 * notifyDataSetChanged on the adapter that was given this list in loadView.
	 */
	ArrayList<BlacklistInfo> list = new ArrayList<BlacklistInfo>();
	BlacklistAdapter adapter;
	EditText et_search_name;
	EditText et_search_phone;
	Button btn_search;
	TextView tv_search_limit;

	ImageView img_folder;
	ImageView img_back;

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_blacklist);
		initSystemBar(this);
		context = this;
		loadView();
		loadData();
		// Runs after loadData, so the search-limit request is already sent even when the user is
		// not logged in.
		checkUserLogin();
	}	

	/**
	 * 检查用户登录
	 */
	private void checkUserLogin() {
		if (!AppConfig.isLogin) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("系统提示");
			builder.setMessage("请登录后再进行操作...");
			builder.setNegativeButton("我知道了", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(context,LoginActivity.class);
					startActivity(intent);
					// The login screen is started first, then message -1 routes the finish through
					// handler.
					handler.sendEmptyMessage(-1);
				};
			});
			// Without cancel, the button is the only way to close the dialog, and it always leads
			// to login and closing this screen.
			builder.setCancelable(false);
			builder.create().show();
		}
	}
	
	/**
	 * Only message -1 does anything: it finishes the activity. All other codes are ignored.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				finish();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 请求剩余查询次数
	 */
	private void loadData() {
		// The request carries no parameters, not even the user id; the reply goes to
		// handler_searchLimit.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		NetFactory.instance().commonHttpCilent(handler_searchLimit, AppConfig.Instance.URL, "getBlacklistSearchTopLimit", params);
	}

	/**
	 * 加载页面控件
	 */
	private void loadView() {
		et_search_name = (EditText) findViewById(R.id.et_search_name);
		et_search_phone = (EditText) findViewById(R.id.et_search_phone);
		listView = (ListView) findViewById(R.id.lv_blacklist);

		adapter = new BlacklistAdapter(context, list);
		listView.setAdapter(adapter);

		tv_search_limit = (TextView) findViewById(R.id.tv_search_limit);

		img_back = (ImageView) findViewById(R.id.img_back);
		
		img_folder = (ImageView) findViewById(R.id.img_folder);
		img_folder.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(AppConfig.isLogin){
					Intent intent = new Intent(context,ActMyBlacklist.class);
					startActivity(intent);
				}else
				{
					alert("请登录后再进行操作！");
				}
			}
		});

		img_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		btn_search = (Button) findViewById(R.id.btn_search);

		btn_search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(AppConfig.isLogin){
					searchBlacklist();
				}else
				{
					alert("请登录后再进行操作！");
				}
			}
		});
	}

	private void searchBlacklist() {
		String name = et_search_name.getText().toString().trim();
		String phone = et_search_phone.getText().toString().trim();

		// Checks run in order and only the first failure is shown: name, then phone presence, then
		// phone format.
		if (name.equals("")) {
			alert("姓名不能为空");
		} else if (phone.equals("")) {
			alert("手机号不能为空");
		} else if (!CheckTextFromat.checkPhoneNumber(phone)) {
			alert("请输入正确手机号码");
		} else {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("name", name));
			params.add(new BasicNameValuePair("phone", phone));
			params.add(new BasicNameValuePair("userid", AppConfig.Instance.userId));
			params.add(new BasicNameValuePair("areaid", AppConfig.Instance.areaId));

			NetFactory.instance().commonHttpCilent(handler_Blacklist, AppConfig.Instance.URL, "searchBlacklist",params);
			
			// The search is already sent, so any exception while hiding the keyboard is ignored
			// and cannot affect it.
			try {
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);  
				imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
			} catch (Exception e) {
			}			
		}
	}

	Handler handler_searchLimit = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case 0:
				// The "data" text is shown as the count, so a value of "5" appears as "5次".
				String limit = ((Map<String, String>) msg.obj).get("data").toString();
				tv_search_limit.setText(limit+"次");
				break;
			default:
				break;
			}
		};
	};

	Handler handler_Blacklist = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case 0:
				// Old results are dropped before parsing. If the reply is not a JSON array the
				// list ends empty; a parse error partway keeps only the entries built before it.
				list.clear();
				
				Map<String, String> map = (Map<String, String>) msg.obj;
				System.out.println(map.toString());
				String jsonStr = map.get("data").toString();
				
				try {
					JSONArray ja = new JSONArray(jsonStr);
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = ja.getJSONObject(i);
						
						// org.json's get throws when a key is missing, so an entry without name,
						// areaName or phone ends the loop through the catch.
						String name=jo.get("name").toString();
						String areaName=jo.get("areaName").toString();
						String phone=jo.get("phone").toString();		
						
						String delay_time="逾期时间不详";
						// A JSON null comes back as JSONObject.NULL, whose text is "null", so that
						// text falls back to the default label as well.
						if(jo.get("delay_time")!=null&&!jo.get("delay_time").toString().equals("null")){
							delay_time=jo.get("delay_time").toString();
						}
						
						String overdue_type="逾期类型不详";
						if(jo.get("overdue_type")!=null&&!jo.get("overdue_type").toString().equals("null")){
							overdue_type=jo.get("overdue_type").toString();
						}
						
						BlacklistInfo blacklistInfo=new BlacklistInfo();
						blacklistInfo.setAreaName(areaName);
						blacklistInfo.setUserName(name);
						blacklistInfo.setUserPhone(phone);
						blacklistInfo.setDelay_time(delay_time);
						blacklistInfo.setOverdue_type(overdue_type);
						list.add(blacklistInfo);
					}


				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs even after a parse error, so the view always reflects what is now in list.
				adapter.notifyDataSetChanged();
				
				break;
			default:
				// Any code other than 0 shows the message object's text as a toast.
				alert(msg.obj.toString());
				break;
			}
		};
	};

	public void alert(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
