/*
 * Shows the detail page of one bid packet in a WebView, built from the string id extra sent by
 * ActMyBid. There is no progress dialog, and the back button only finishes the screen.
 */
package com.jw.acts;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jw.app.AppConfig;
import com.jw.app.R;

public class ActMyBidPackageDetial extends ActBase implements View.OnClickListener{
	Context context;
	WebView wv_packageDetial;
	ImageView img_back;
	TextView tv_title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉默认自带标题栏（应用程序标题栏显示应用程序图标和名称）
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_mybid_package_detial);
		this.initSystemBar(this);
		context = this;
		LoadView();
	}
	String Tag = "Act";
	private void LoadView(){
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("包数据详细");
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		
		wv_packageDetial = (WebView) findViewById(R.id.wv_packageDetial);
		// JavaScript is enabled; no WebViewClient is set here, so link handling is left to the
		// WebView's defaults.
		wv_packageDetial.getSettings().setJavaScriptEnabled(true);
		String id = getIntent().getStringExtra("id");
		Log.d(Tag, "id="+id);
		// A null or empty id only logs, leaving the WebView blank while the screen stays open.
		if(id!=null && !id.equals("")){
			wv_packageDetial.loadUrl(AppConfig.Instance.webViewURl+"Bid/details/id/"+id);
		} else {
			Log.d(Tag, "编号 为空，无法获取数据");
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.img_back:
			finish();
			break;
		}
	}
	
	public void alert(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
	
	
}
