/*
 * Shows one job application as a web page, loaded into a WebView from the id extra, with buttons
 * to go back, open the related job posting and share. loadView shows a progress dialog, wires the
 * buttons, installs a WebViewClient that keeps navigation in the view and closes the dialog, then
 * loads the page. The recruitment_id extra is read only when the posting button is tapped. The
 * applyJob handler and method post an applyJob request with the same id and report the result as
 * toasts.
 */
package com.jw.acts;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class ActMyApplyJobDetial extends ActBase implements View.OnClickListener{
	Context context;
	
	WebView wv_applyjob_details;
	ImageView img_back;
	ProgressDialog dialog;
	LinearLayout ll_zhiwei,ll_fenxiang;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉默认自带标题栏（应用程序标题栏显示应用程序图标和名称）
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_myapplyjob_details);

		this.initSystemBar(this);
		context = this;
		loadView();
	}
	String Tag = "Act";
	/**
	 * Holds the id extra; 0 means the extra was missing, because getIntExtra returns that default.
	 */
	int id = 0;
	private void loadView(){
		// The dialog is dismissed in onPageFinished or onReceivedError. Whichever fires first
		// closes it; without an id it is closed before the screen finishes.
		dialog = ProgressDialog.show(context, "", "");
		dialog.setContentView(R.layout.progressbar_model);
		dialog.setCancelable(true);
		dialog.show();
		
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		ll_zhiwei = (LinearLayout) findViewById(R.id.ll_zhiwei);
		ll_fenxiang = (LinearLayout) findViewById(R.id.ll_fenxiang);
		
		ll_zhiwei.setOnClickListener(this);
		ll_fenxiang.setOnClickListener(this);
		
		wv_applyjob_details = (WebView) findViewById(R.id.wv_applyjob_details);
		wv_applyjob_details.getSettings().setJavaScriptEnabled(true);
		wv_applyjob_details.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps every followed link inside this
				// WebView instead of handing it to another app.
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
		
		id = getIntent().getIntExtra("id", 0);
		// ActMyApplyJob passes the application id as an int, so a missing or zero id takes the
		// else branch, which shows a toast, closes the dialog and finishes the screen without
		// loading anything.
		if(id != 0){
			wv_applyjob_details.loadUrl(AppConfig.Instance.webViewURl+"Job/applyJobDetails/infoid/"+id);
		} else {
			alert("编号 为空，无法获取数据");
			dialog.dismiss();
			finish();
			Log.d(Tag, "编号 为空，无法获取数据");
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.img_back:
			finish();
			break;
		case R.id.ll_zhiwei:
			Intent intent = new Intent(context, ActRecruitmentDetial.class);
			// Opens the posting the application is for (its recruitment_id), not the application.
			intent.putExtra("id", getIntent().getIntExtra("recruitment_id", 0));
			startActivity(intent);
			break;
		case R.id.ll_fenxiang:
			showShare();
			break;
		}
	}
	
	private void showShare() {
		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle(getResources().getString(R.string.share_applyjob_title));
		oks.setText(getResources().getString(R.string.share_applyjob_context));
		// The invite code is appended to the shared link.
		oks.setTitleUrl(getResources().getString(R.string.share_applyjob_url)+AppConfig.Instance.invite_code);
		oks.setImageUrl(getResources().getString(R.string.share_applyjob_pic));

		// 启动分享GUI
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
		oks.setVenueName("shenqing");
		oks.show(context);
	}
	
	Handler applyJob = new Handler(){
		// what 0 with info "1" shows success, and 0 with any other info shows nothing; what 1
		// shows msg.obj as the message.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if(((Map)msg.obj).get("info").toString().equals("1")){
					alert("申请成功");
				}
			break;
			case 1:
				alert(msg.obj.toString());
				break;
			}
		};
	};
	
	/* 申请该职位 */
	private void applyJob() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("操作提示");
		builder.setMessage("确定要申请该工作吗？");
		// The confirm label sits on the negative button, which sends the request; the positive
		// button, labelled cancel, only closes the dialog.
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", AppConfig.Instance.userId));
				// infoid is the id extra from this screen, turned into a string.
				params.add(new BasicNameValuePair("infoid", id+""));
				NetFactory.instance().commonHttpCilent(applyJob,
						AppConfig.Instance.URL, "applyJob", params);
			}
		});
		builder.setPositiveButton("取消", null);
		builder.create().show();
	}
	/**
	 * Used for the missing-id notice and the applyJob results; shown as a long toast.
	 */
	public void alert(String str) {
		Toast.makeText(context, str,Toast.LENGTH_LONG).show();
	}
	
}
