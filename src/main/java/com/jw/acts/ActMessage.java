/*
 * Shows the message hub: four rows that each open a separate screen, plus a badge for unread job
 * messages. The badge is refreshed in onResume every time the screen returns, through an
 * asynchronous NetFactory request. The reply arrives at handler on the main thread, which either
 * shows the count or hides the badge.
 */
package com.jw.acts;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jw.app.AppConfig;
import com.jw.app.R;
import com.jw.util.NetFactory;
import com.jw.util.SysUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 消息页
 * 
 */
public class ActMessage extends ActBase implements View.OnClickListener {

	Context context;
	RelativeLayout rl_zhaopin, rl_qianbao, rl_qiuzhi, rl_guwen;

	TextView tv_title, tv_msgCount;

	ImageView img_back;

	ProgressDialog pd = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_message);
		initSystemBar(this);
		context = this;
		loadView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing here rather than in onCreate means the count is requested again after
		// returning from any of the opened screens.
		initData();
	}

	/**
	 * 加载控件
	 */
	private void loadView() {
		// On KitKat and later, the root layout is padded at the top by the status bar height so
		// its content starts below the status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			LinearLayout layout = (LinearLayout) this.findViewById(R.id.ll);
			layout.setPadding(0, SysUtils.getStatusHeight(this), 0, 0);
		}
		img_back = (ImageView) findViewById(R.id.img_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_msgCount = (TextView) findViewById(R.id.tv_msgCount);

		rl_zhaopin = (RelativeLayout) findViewById(R.id.rl_zhaopin);
		rl_qianbao = (RelativeLayout) findViewById(R.id.rl_qianbao);
		rl_qiuzhi = (RelativeLayout) findViewById(R.id.rl_qiuzhi);
		rl_guwen = (RelativeLayout) findViewById(R.id.rl_guwen);

		// This screen is a top-level page, so the back arrow is hidden and only the title is
		// shown.
		img_back.setVisibility(View.GONE);
		tv_title.setText("消息");

		rl_zhaopin.setOnClickListener(this);
		rl_qianbao.setOnClickListener(this);
		rl_qiuzhi.setOnClickListener(this);
		rl_guwen.setOnClickListener(this);
	}

	private void initData() {
		// Without a login no request is sent, so the badge keeps whatever state the layout or the
		// last reply left it in.
		if (AppConfig.isLogin) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid", AppConfig.Instance.userId));
			NetFactory.instance().commonHttpCilent(handler, AppConfig.Instance.URL, "getUnreadJobMessageCount", params);
		}

	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only what 0 is handled. Any other reply is ignored and leaves the badge as it was.
			switch (msg.what) {
			case 0:
				try {
					@SuppressWarnings("unchecked")
					Map<String, Object> map = (Map<String, Object>) msg.obj;
					// The data field is turned into text before parsing, so a missing value
					// becomes "null", throws, and falls into the catch below. For example, data 3
					// shows "3", while 0 or a negative number hides the badge.
					int msgCount = Integer.parseInt("" + map.get("data"));
					if (msgCount > 0) {
						tv_msgCount.setText(msgCount + "");
						tv_msgCount.setVisibility(View.VISIBLE);
					} else {
						tv_msgCount.setText("0");
						tv_msgCount.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					tv_msgCount.setText("0");
					tv_msgCount.setVisibility(View.GONE);
				}
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rl_zhaopin) {
			Intent intent = new Intent(context, ActRecruitment.class);
			startActivity(intent);
		} else if (v.getId() == R.id.rl_qianbao) {
			Intent intent = new Intent(context, ActMyWallet.class);
			startActivity(intent);
		} else if (v.getId() == R.id.rl_qiuzhi) {
			Intent intent = new Intent(context, ActJobGuide.class);
			startActivity(intent);
		} else if (v.getId() == R.id.rl_guwen) {
			Intent intent = new Intent(context, ActGuWenDetial.class);
			startActivity(intent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back finishes the screen and is consumed without calling super. Every other key goes to
		// the default handling.
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			break;
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

}
