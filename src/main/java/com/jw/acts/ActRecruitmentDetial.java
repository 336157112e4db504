/*
 * Shows one job posting in a WebView and lets a logged-in user share, apply for or bookmark it.
 * The job id comes from the launching intent and builds the page URL. A progress dialog covers the
 * load until the page finishes or fails. Apply and bookmark post userid and infoid through
 * NetFactory, and the reply arrives on a Handler field. On that handler, what 0 carries a parsed
 * response map and what 1 carries error text shown as a toast.
 */
package com.jw.acts;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeDemo;

import com.jw.app.AppConfig;
import com.jw.app.R;
import com.jw.util.NetFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ActRecruitmentDetial extends ActBase implements View.OnClickListener {
	Context context;
	String Tag = "Act";

	ImageView img_bid_back;
	LinearLayout ll_fenxiang;
	LinearLayout ll_shoucang;
	TextView tv_apply_job;
	WebView wv_recruitment_details;
	ProgressDialog dialog;
	/**
	 * Job id from the "id" intent extra; 0 means no id was given, and both network actions then
	 * send nothing.
	 */
	int id = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_recruitment_details);
		initSystemBar(this);

		context = this;
		loadView();
	}

	private void loadView() {
		// Cancelable, so the user can close it even if neither onPageFinished nor onReceivedError
		// below ever runs.
		dialog = ProgressDialog.show(context, "", "");
		dialog.setContentView(R.layout.progressbar_model);
		dialog.setCancelable(true);
		dialog.show();

		ll_fenxiang = (LinearLayout) findViewById(R.id.ll_fenxiang);
		ll_fenxiang.setOnClickListener(this);
		ll_shoucang = (LinearLayout) findViewById(R.id.ll_shoucang);
		ll_shoucang.setOnClickListener(this);

		img_bid_back = (ImageView) findViewById(R.id.img_bid_back);
		img_bid_back.setOnClickListener(this);

		tv_apply_job = (TextView) findViewById(R.id.tv_apply_job);
		tv_apply_job.setOnClickListener(this);

		wv_recruitment_details = (WebView) findViewById(R.id.wv_recruitment_detial);
		WebSettings webSettings = wv_recruitment_details.getSettings();
		webSettings.setJavaScriptEnabled(true);

		wv_recruitment_details.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps followed links inside this WebView
				// instead of handing them to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				dialog.dismiss();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				dialog.dismiss();
			}
		});

		// Example: an id of 25 loads webViewURl + "Job/recruitmentDetails/id/25". A missing extra
		// gives 0, and the screen closes without loading anything.
		id = getIntent().getIntExtra("id", 0);
		if (id != 0) {
			wv_recruitment_details.loadUrl(AppConfig.Instance.webViewURl
					+ "Job/recruitmentDetails/id/" + id);
		} else {
			finish();
			Log.d(Tag, "编号 为空，无法获取数据");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_bid_back:
			finish();
			break;
		case R.id.ll_fenxiang:
			// Share, apply and bookmark all check AppConfig.isLogin first; without a login only a
			// toast appears and nothing is sent.
			if (AppConfig.isLogin) {
				showShare();
			} else {
				alert("请登录后操作…");
			}

			break;
		case R.id.tv_apply_job:
			if (AppConfig.isLogin) {
				applyJob();
			} else {
				alert("请登录后操作…");
			}
			break;
		case R.id.ll_shoucang:
			if (AppConfig.isLogin) {
				shouCang();
			} else {
				alert("请登录后操作…");
			}
			break;
		}
	}

	/**
	 * 收藏操作
	 */
	private void shouCang() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (id != 0) {
			params.add(new BasicNameValuePair("userid",
					AppConfig.Instance.userId));
			params.add(new BasicNameValuePair("infoid", id + ""));
			// The reply comes back through the recruitCollection handler below, not through a
			// return value.
			NetFactory.instance().commonHttpCilent(recruitCollection,
					AppConfig.Instance.URL, "recruitCollection", params);
		}
	}

	/**
	 * 打开分享窗口
	 */
	private void showShare() {
		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle(getResources().getString(R.string.share_zhaopin_title));
		oks.setText(getResources().getString(R.string.share_zhaopin_context));
		// 分享链接后附带邀请码
		oks.setTitleUrl(getResources().getString(R.string.share_zhaopin_url)
				+ AppConfig.Instance.invite_code);
		oks.setImageUrl(getResources().getString(R.string.share_zhaopin_pic));
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
		oks.setVenueName("zhaopin");
		oks.show(context);
	}

	/**
	 * 申请工作
	 */
	private void applyJob() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("操作提示");
		builder.setMessage("确定要申请该工作吗？");
		// The negative slot holds the confirm label and sends the request; the positive slot holds
		// the cancel label and only closes the dialog.
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (id != 0) {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("userid",
							AppConfig.Instance.userId));
					params.add(new BasicNameValuePair("infoid", id + ""));
					// The reply is delivered to the applyJob handler field, which shares its name
					// with this method.
					NetFactory.instance().commonHttpCilent(applyJob,
							AppConfig.Instance.URL, "applyJob", params);
				}
			}
		});
		builder.setPositiveButton("取消", null);
		builder.create().show();
	}

	/**
	 * 申请工作
	 */
	Handler applyJob = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Map<String, Object> map = (Map<String, Object>) msg.obj;
				// Success here is judged by the "info" key equal to "1"; any other value shows
				// nothing.
				if (map.get("info").toString().equals("1")) {
					alert("申请成功");
				}
				break;
			case 1:
				alert(msg.obj.toString());
				break;
			}

		}
	};
	/**
	 * 收藏操作
	 */
	Handler recruitCollection = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Map<String, Object> map = (Map<String, Object>) msg.obj;
				// Unlike the apply handler, this one checks the "data" key for "1".
				if (map.get("data").toString().equals("1")) {
					alert("收藏成功！");
				}
				break;
			case 1:
				alert(msg.obj.toString());
				break;
			}
		}
	};

	/**
	 * Public toast helper used by both handlers and the login checks; shown for the long duration.
	 */
	public void alert(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}
}
