/*
 * Shows the bid home page in a WebView, with the user and area ids embedded in the URL path. A
 * progress dialog covers loading until the page finishes or fails. Links open inside the same
 * view, and the back key walks the page history before leaving the screen. The folder icon opens
 * ActMyBid.
 */
package com.jw.acts;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jw.app.AppConfig;
import com.jw.app.R;

/**
 * 客户竞价首页
 */
public class ActBid extends ActBase implements OnClickListener {
	WebView wv_index;
	Context context;
	ProgressDialog dialog;
	String Tag="Act";

	/*以下定义头部控件*/
	ImageView img_bid_back;
	ImageView img_bid_folder;
	TextView tv_bid_title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_bid);
		initSystemBar(this);
		context = this;
		loadView();
	}

	/**
	 * 加载页面控件，并设置监听事件
	 */
	private void loadView() {
		
		// show already displays the dialog; the custom layout replaces its content. It is
		// cancelable because it is dismissed only by the page callbacks, which never fire when no
		// URL is loaded.
		dialog = ProgressDialog.show(context, "", ""); 
		dialog.setContentView(R.layout.progressbar_model);
        dialog.setCancelable(true);
        dialog.show();
		
		/*头部控件加载*/
		img_bid_back=(ImageView)findViewById(R.id.img_bid_back);
		img_bid_folder=(ImageView)findViewById(R.id.img_bid_folder);
		tv_bid_title=(TextView)findViewById(R.id.tv_bid_title);
		
		/*头部控件监听事件设置*/
		img_bid_back.setOnClickListener(this);
		img_bid_folder.setOnClickListener(this);
		
		wv_index = (WebView) findViewById(R.id.wv_index);
		WebSettings webSettings = wv_index.getSettings();
		// JavaScript is turned on for the H5 page this view loads.
		webSettings.setJavaScriptEnabled(true);

		wv_index.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps every followed link inside this
				// WebView.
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
		//------------------------------获取H5 竞价首页
		String userId=AppConfig.Instance.userId;
		String areaId=AppConfig.Instance.areaId;
		// Both ids must be non-null and non-empty. With userId "12" and areaId "3", the address is
		// webViewURl followed by "Bid/index/userid/12/areaid/3".
		if(userId!=null&&!userId.equals("")&&areaId!=null&&!areaId.equals("")){
			 wv_index.loadUrl(AppConfig.Instance.webViewURl+"Bid/index/userid/"+userId+"/areaid/"+areaId);
		}else
		{
			 Log.d(Tag,"用户编号 或者 区域编码为空，无法获取数据");
		}				
				
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.img_bid_back:
			finish();
			break;
		case R.id.img_bid_folder:
			Intent intent = new Intent(context,ActMyBid.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// 覆盖手机返回键事件
		if (keyCode == KeyEvent.KEYCODE_BACK && wv_index.canGoBack()) {
			wv_index.goBack();
			return true;
		}
		// Reached when the key is not back or the page has no history, so the default handling
		// applies, which for back closes the screen.
		return super.onKeyDown(keyCode, event);
	}	
	


	public void alert(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

}
