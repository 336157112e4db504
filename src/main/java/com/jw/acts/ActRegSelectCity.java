/*
 * Registration step for choosing the user's area. Tapping the city row opens ActSelectCity under
 * request code 100. Its result is read from that class's static fields and shown. An agency lookup
 * for the chosen area then fills the parallel name and id arrays and the theAreaHasAgency flag.
 * Saving posts phone and area ids. On success the area id is stored, and the screen either closes
 * with 101 or opens ActRegSelectAgency under request code 101. A 10 from that screen closes this
 * one too.
 */
package com.jw.acts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jw.app.AppConfig;
import com.jw.app.R;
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

public class ActRegSelectCity extends ActBase implements View.OnClickListener {
	Context context;

	LinearLayout ll_select_city;// 点击选择城市布局
	TextView tv_cityName;// 城市名称
	Button btn_ok;// 个人信息完成

	/**
	 * 用来标识要保存的父地区ID
	 */
	int pid = 0;
	/**
	 * 用来标识要保存的子地区ID
	 */
	int id = 0;

	/**
	 * 保存所选的城市是否有所属的机构
	 */
	boolean theAreaHasAgency = false;
	/**
	 * 保存所有待选择的机构名称
	 */
	String[] agency_name = null;
	/**
	 * 保存所有待选择的机构ID
	 */

	int[] agency_id = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_reg_select_city);
		initSystemBar(this);

		context = this;
		loadView();
	}

	/***
	 * 加载界面控件
	 */
	private void loadView() {
		ll_select_city = (LinearLayout) findViewById(R.id.ll_select_city);
		tv_cityName = (TextView) findViewById(R.id.tv_cityName);
		btn_ok = (Button) findViewById(R.id.btn_ok);

		ll_select_city.setOnClickListener(this);
		tv_cityName.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_select_city:// 选择城市
			selectCity();
			break;
		case R.id.tv_cityName:// 选择城市
			selectCity();
			break;
		case R.id.btn_ok:// 保存
			saveCity();
			break;
		}
	}

	/**
	 * 保存城市
	 */
	private void saveCity() {
		// Both ids stay 0 until a city is picked, so this blocks saving before any pick.
		if (pid == 0 && id == 0) {
			alert("请选择所在地区");
		} else {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The phone number is taken from the intent that opened this screen.
			params.add(new BasicNameValuePair("phone", getIntent()
					.getStringExtra("phone")));// 上一个界面传过来的手机号
			params.add(new BasicNameValuePair("area_pid", pid + ""));
			params.add(new BasicNameValuePair("area_id", id + ""));
			NetFactory.instance().commonHttpCilent(saveUserAreaInfo,
					AppConfig.Instance.URL, "saveUserAreaInfo", params);
		}
	}

	/**
	 * 保存城市
	 */
	Handler saveUserAreaInfo = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The area id is stored and saved before choosing the next screen.
				AppConfig.Instance.areaId = id + "";
				AppConfig.Instance.saveParameters();
				// The flag holds whatever the latest agency lookup reply set; it is still false
				// while that reply has not arrived.
				if (!theAreaHasAgency) {// 如果所选择的区域没有下属的机构，则结束当前界面
					setResult(101);
					finish();
				} else {// 如果所选择的区域有下属的机构，则跳转至选择机构的界面
					Intent intent = new Intent(context,
							ActRegSelectAgency.class);
					Bundle bundle = new Bundle();
					// Keys "names" and "ids" inside the "data" bundle are the ones
					// ActRegSelectAgency.loadData reads back.
					bundle.putSerializable("names", agency_name);
					bundle.putSerializable("ids", agency_id);
					intent.putExtra("data", bundle);
					startActivityForResult(intent, 101);
				}
				break;
			case 1:
				alert(msg.obj.toString());
				break;
			}

		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns true without reaching super, so it is consumed and cannot leave this
		// screen; other keys go to super as usual.
		return KeyEvent.KEYCODE_BACK != keyCode && super.onKeyDown(keyCode, event);
	}

	/**
	 * 跳转到选择城市界面
	 */
	private void selectCity() {
		Intent intent = new Intent(context, ActSelectCity.class);
		// Request code 100 tells this reply apart from the agency screen's 101 in
		// onActivityResult.
		startActivityForResult(intent, 100);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The chosen values come from static fields on ActSelectCity, not from the returned
		// intent.
		if (requestCode == 100 && resultCode == 10) {
			// 只处理结果码为 10 的返回
			pid = ActSelectCity.pid;
			id = ActSelectCity.id;
			String name = ActSelectCity.name;
			String pName = ActSelectCity.pName;
			// 当父地区与子地区名称一样时只显示一个值
			if (pName.equals(name)) {
				tv_cityName.setText(name);
			} else {
				tv_cityName.setText(pName + "," + name);
			}
			getAgencyByAreaId();
		}

		if (requestCode == 101 && resultCode == 10) {
			// 这里的 10 与选择机构 界面的setResult里的值一样，当不一样时跳过
			setResult(101);
			finish();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 选择子地区后获取机构的方法
	 */
	Handler getAgencyByAreaId = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Only what 0 is handled; a failed lookup leaves the flag false, as the request set it.
			case 0:
				Map<String, Object> data1 = JsonUtil.getMapByJsonStr(msg.obj
						.toString());
				// Concatenation turns a missing or null value into the text "null", which the
				// check below catches.
				String dataStr = "" + data1.get("data");

				// 如果没有获取到机构的数据，则不做处理
				if ("".equals(dataStr) || dataStr.equals("null")) {
					theAreaHasAgency = false;
					return;
				} else {// 如果获取到机构的数据，则判断是否有机构

					// The flag becomes true only once a non-empty array has been parsed.
					theAreaHasAgency = false;
					try {
						JSONArray ja = new JSONArray(dataStr);
						if (ja.length() > 0) {// 如果有机构数据，则将机构的名称与机构的ID存入相应的数组中
							// Example: a reply of [{"id":"7","full_name":"A"}] gives names {"A"},
							// ids {7}, and the flag becomes true.
							agency_name = new String[ja.length()];
							agency_id = new int[ja.length()];
							for (int i = 0; i < ja.length(); i++) {
								JSONObject jo = ja.getJSONObject(i);
								agency_name[i] = jo.optString("full_name");
								agency_id[i] = Integer.parseInt(jo
										.optString("id"));
							}
							theAreaHasAgency = true;
						}
					} catch (JSONException e) {
					}

				}

				break;
			}
		}
	};

	/**
	 * 选择子地区后获取机构的方法
	 */
	private void getAgencyByAreaId() {
		// Until this area's reply comes, the previous area's agencies are not offered.
		theAreaHasAgency = false;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Only the child area id is sent for the lookup.
		params.add(new BasicNameValuePair("area_id", id + ""));
		NetFactory.instance().commonHttpCilent(getAgencyByAreaId,
				AppConfig.Instance.URL, "getAgencyByAreaId", params);

	}

	private void alert(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
