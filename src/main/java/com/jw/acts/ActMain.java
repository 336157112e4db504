/*
 * Shows a home screen with a bottom bar as a TabActivity. It hosts three child activities (my
 * page, my account, personal info), each registered under a string tag. A tap on one of the three
 * bar layouts reaches onClick, which first restyles the bar through changeColor and then switches
 * the TabHost to the matching tag. The tag strings used in loadView and onClick must therefore
 * stay identical. Resume and pause are reported to the Umeng analytics agent.
 */
package com.jw.acts;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.jw.app.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 主页
 * 
 */
public class ActMain extends TabActivity implements View.OnClickListener {

	Context context;
	public static RadioGroup radioGroup;

	private TabHost tabHost;

	LinearLayout ll_zhiwei, ll_message, ll_myself;

	TextView tv_zhiwei, tv_message, tv_myself;

	ImageView img_zhiwei, img_message, img_myself;

	TextView tv_msgCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_main);
		ActBase.initSystemBarF8(this);
		context = this;
		loadView();
	}

	/**
	 * Highlights the bar entry whose layout id is passed in. Its label turns orange and its icon
	 * gets an opaque orange tint (255,165,0), while the other two entries get gray (136,136,136).
	 * The first entry also applies the F8 system bar style and the other two the default one. Any
	 * id other than the three layouts changes nothing.
	 */
	private void changeColor(int txtId) {
		switch (txtId) {
		case R.id.ll_zhiwei:
			ActBase.initSystemBarF8(this);
			tv_zhiwei.setTextColor(getResources().getColor(R.color.orange));
			tv_message.setTextColor(getResources().getColor(R.color.gray_888));
			tv_myself.setTextColor(getResources().getColor(R.color.gray_888));

			img_zhiwei.setColorFilter(Color.argb(255, 255, 165, 0));
			img_message.setColorFilter(Color.argb(255, 136, 136, 136));
			img_myself.setColorFilter(Color.argb(255, 136, 136, 136));
			break;
		case R.id.ll_message:
			ActBase.initSystemBar(this);
			tv_zhiwei.setTextColor(getResources().getColor(R.color.gray_888));
			tv_message.setTextColor(getResources().getColor(R.color.orange));
			tv_myself.setTextColor(getResources().getColor(R.color.gray_888));
			img_zhiwei.setColorFilter(Color.argb(255, 136, 136, 136));
			img_message.setColorFilter(Color.argb(255, 255, 165, 0));
			img_myself.setColorFilter(Color.argb(255, 136, 136, 136));

			break;
		case R.id.ll_myself:
			ActBase.initSystemBar(this);

			tv_zhiwei.setTextColor(getResources().getColor(R.color.gray_888));
			tv_message.setTextColor(getResources().getColor(R.color.gray_888));
			tv_myself.setTextColor(getResources().getColor(R.color.orange));
			img_zhiwei.setColorFilter(Color.argb(255, 136, 136, 136));
			img_message.setColorFilter(Color.argb(255, 136, 136, 136));
			img_myself.setColorFilter(Color.argb(255, 255, 165, 0));
			break;
		}
	}

	/**
	 * 加载控件
	 */
	private void loadView() {
		// Views must be looked up before listeners are attached and before changeColor runs,
		// because changeColor dereferences the label and icon fields.
		ll_zhiwei = (LinearLayout) findViewById(R.id.ll_zhiwei);
		ll_message = (LinearLayout) findViewById(R.id.ll_message);
		ll_myself = (LinearLayout) findViewById(R.id.ll_myself);

		tv_zhiwei = (TextView) findViewById(R.id.tv_zhiwei);
		tv_message = (TextView) findViewById(R.id.tv_message);
		tv_myself = (TextView) findViewById(R.id.tv_myself);
		tv_zhiwei = (TextView) findViewById(R.id.tv_zhiwei);
		tv_message = (TextView) findViewById(R.id.tv_message);
		tv_myself = (TextView) findViewById(R.id.tv_myself);

		img_zhiwei = (ImageView) findViewById(R.id.img_zhiwei);
		img_message = (ImageView) findViewById(R.id.img_message);
		img_myself = (ImageView) findViewById(R.id.img_myself);

		ll_zhiwei.setOnClickListener(this);
		ll_message.setOnClickListener(this);
		ll_myself.setOnClickListener(this);

		// Each tab uses the same string as its tag and its indicator, and onClick switches tabs by
		// that tag.
		tabHost = getTabHost();

		Intent intent = null;
		TabHost.TabSpec spec = null;

		intent = new Intent().setClass(this, ActMyPage.class);
		spec = tabHost.newTabSpec("我的主页").setIndicator("我的主页").setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, ActMyAccount.class);
		spec = tabHost.newTabSpec("我的账户").setIndicator("我的账户").setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, ActSelfInfomation.class);
		spec = tabHost.newTabSpec("个人资料").setIndicator("个人资料").setContent(intent);
		tabHost.addTab(spec);

		// The first added tab is the one the TabHost shows by default, so the bar starts with the
		// first entry highlighted to match it.
		changeColor(R.id.ll_zhiwei);
	}

	/**
	 * Short toast helper that relies on context, which is only assigned in onCreate.
	 */
	public void alert(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the call in onPause so the analytics agent records each foreground period of
		// this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		// The message entry opens the account tab and the myself entry opens the personal info
		// tab. Views with other ids are ignored.
		if (v.getId() == R.id.ll_zhiwei) {
			changeColor(v.getId());
			tabHost.setCurrentTabByTag("我的主页");
		} else if (v.getId() == R.id.ll_message) {
			changeColor(v.getId());
			tabHost.setCurrentTabByTag("我的账户");
		} else if (v.getId() == R.id.ll_myself) {
			changeColor(v.getId());
			tabHost.setCurrentTabByTag("个人资料");
		}
	}
}
