/*
 * Opens a web page for the logged-in user. It sets up the title and back arrow, then loads the
 * adviser path into a WebView with JavaScript on; the address is built from the web base address
 * and the user id held in AppConfig.
 */
package com.jw.acts;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.jw.app.AppConfig;
import com.jw.app.R;

/**
 * Shows the user's adviser page in a WebView.
 */
public class ActGuWenDetial extends ActBase implements View.OnClickListener {
	WebView wv_detial;
	ImageView img_back;
	TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_guwen_details);
		initSystemBar(this);
		loadView();
	}

	private void loadView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("顾问");
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);

		wv_detial = (WebView) findViewById(R.id.wv_detial);
		wv_detial.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// an outside browser.
		wv_detial.setWebViewClient(new WebViewClient());
		wv_detial.loadUrl(AppConfig.Instance.webViewURl + "Job/adviser/userid/"
				+ AppConfig.Instance.userId);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		}
	}
}
