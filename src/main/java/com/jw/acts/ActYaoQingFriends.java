/*
 * Shows the invite screen with the user's invite code from AppConfig. Tapping the share row builds
 * a one-key share dialog whose title link carries that same code. ShareSDK is initialised on every
 * share, just before the dialog is built.
 */
package com.jw.acts;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeDemo;

import com.jw.app.AppConfig;
import com.jw.app.R;

/**
 * Invite friends: shows the user's invite code and shares the invitation to register.
 */
public class ActYaoQingFriends extends ActBase implements View.OnClickListener {
	Context context;
	ImageView img_back;
	TextView tv_title, tv_mark;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_yaoqing_friends);
		initSystemBar(this);
		context = this;
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("邀请好友");
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		tv_mark = (TextView) findViewById(R.id.tv_mark);
		// If no code is stored, this shows empty, and the shared title link then has nothing
		// appended to the base URL.
		tv_mark.setText(AppConfig.Instance.invite_code);
		findViewById(R.id.ll_fenxiang).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.ll_fenxiang:
			showShare();
			break;
		}
	}

	/**
	 * 第三方分享
	 */
	private void showShare() {
		ShareSDK.initSDK(context);
		// A new OnekeyShare is built for every tap, so no settings carry over from one share to
		// the next.
		OnekeyShare oks = new OnekeyShare();
		// 标题
		oks.setTitle(getResources().getString(R.string.yaoqingzhuce_title));
		// 分享文本
		oks.setText(getResources().getString(R.string.yaoqingzhuce_context));
		// 标题链接，附带邀请码
		oks.setTitleUrl(getResources().getString(R.string.yaoqingzhuce_url)+AppConfig.Instance.invite_code);
		oks.setImageUrl(getResources().getString(R.string.yaoqingzhuce_pic));
		oks.setVenueName("zhuce");
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
		// 启动分享GUI
		oks.show(context);
	}
}
