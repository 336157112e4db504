/*
 * Shows the user's home page with order counts and links to other screens. onCreate binds the
 * views, registering this activity as their click listener, and then sends a "getOrderNum" request
 * for the user. The handler fills the total and today's order counts from the reply's "data" JSON.
 * onClick maps each view id to a screen; a child started with request code 10 that returns result
 * code 10 closes this page as well.
 */
package com.jw.acts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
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

public class ActMyPage extends ActBase implements OnClickListener {

	Context context;
	ImageView img_setting;
	LinearLayout llayout_orderManager, llayout_spreadManager,
			llayout_biddingManager, llayout_blackList, llayout_orderNum;
	TextView tv_TodayOrderNumber, tv_back_up;
	Button btn_DayOrderNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_mypage);
		context = this;
		loadView();
		initData();
	}

	private void loadView() {
		llayout_orderManager = (LinearLayout) findViewById(R.id.llayout_orderManager);
		llayout_orderManager.setOnClickListener(this);
		llayout_spreadManager = (LinearLayout) findViewById(R.id.llayout_spreadManager);
		llayout_spreadManager.setOnClickListener(this);
		llayout_biddingManager = (LinearLayout) findViewById(R.id.llayout_biddingManager);
		llayout_biddingManager.setOnClickListener(this);
		llayout_blackList = (LinearLayout) findViewById(R.id.llayout_blackList);
		llayout_blackList.setOnClickListener(this);
		llayout_orderNum = (LinearLayout) findViewById(R.id.llayout_orderNum);
		llayout_orderNum.setOnClickListener(this);
		img_setting = (ImageView) findViewById(R.id.img_setting);
		img_setting.setOnClickListener(this);
		tv_TodayOrderNumber = (TextView) findViewById(R.id.tv_TodayOrderNumber);
		tv_back_up = (TextView) findViewById(R.id.tv_back_up);
		btn_DayOrderNumber = (Button) findViewById(R.id.btn_DayOrderNumber);
		btn_DayOrderNumber.setOnClickListener(this);
		tv_back_up.setOnClickListener(this);
	}

	private void initData() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid", AppConfig.Instance.userId));
		NetFactory.instance().commonHttpCilent(handler, AppConfig.Instance.URL,
				"getOrderNum", params);
	}

	/**
	 * For what 0, the reply map's "data" string is parsed into a map that must hold "totalNum" and
	 * "dayNum"; other codes are ignored, leaving the texts as set in the layout.
	 */
	Handler handler = new Handler() {

		@SuppressWarnings({ "rawtypes", "unchecked" })
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 0:
				Map tempMap = (Map) msg.obj;
				Map dataMap = JsonUtil.getMapByJsonStr(tempMap.get("data")
						.toString());
				tv_TodayOrderNumber.setText(dataMap.get("totalNum").toString());
				btn_DayOrderNumber.setText("\u3000今日新订单"
						+ dataMap.get("dayNum").toString() + "个\u3000");
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View view) {

		// Three ids (the order number area, today's order button and the order manager entry) all
		// open OrderActivity.
		Intent intent;
		switch (view.getId()) {
		case R.id.img_setting:
			intent = new Intent(context, ActSetting.class);
			// Started for a result so that onActivityResult can close this page when settings
			// returns code 10.
			startActivityForResult(intent, 10);
			break;
		case R.id.tv_back_up:
			finish();
			break;
		case R.id.llayout_orderNum:
			intent = new Intent(context, OrderActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_DayOrderNumber:
			intent = new Intent(context, OrderActivity.class);
			startActivity(intent);
			break;
		case R.id.llayout_orderManager:
			intent = new Intent(context, OrderActivity.class);
			startActivity(intent);
			break;
		case R.id.llayout_spreadManager:
			intent = new Intent(context, PromotionActivity.class);
			startActivity(intent);
			break;
		case R.id.llayout_biddingManager:
			intent = new Intent(context, ActBid.class);
			startActivity(intent);
			break;
		case R.id.llayout_blackList:
			intent = new Intent(context, ActBlacklist.class);
			// Also started with request code 10, so a result code of 10 from the blacklist screen
			// closes this page too.
			startActivityForResult(intent, 10);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes must be 10; any other combination leaves this page open.
		if (requestCode == 10 && resultCode == 10) {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false without calling super, so Activity's default onKeyDown handling is skipped
		// for every key.
		return false;
	}

	/**
	 * Shows msg as a short toast using the stored context.
	 */
	public void alert(String msg) {

		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
