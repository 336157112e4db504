/*
 * Displays one article page. onCreate sets up the window and status bar. loadView then builds the
 * URL from the web base address and the id passed in the starting intent, and loads it in a
 * WebView with JavaScript on.
 */
package com.jw.acts;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.jw.app.AppConfig;
import com.jw.app.R;

/**
 * Shows one job guide article (int extra "id") in a WebView.
 */
public class ActJobGuideDetial extends ActBase implements View.OnClickListener {
	WebView wv_detial;
	ImageView img_back;
	TextView tv_title;
	String Tag = "Act";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_job_guide_details);
		initSystemBar(this);
		loadView();
	}

	private void loadView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("求职宝典");
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);

		wv_detial = (WebView) findViewById(R.id.wv_detial);
		wv_detial.getSettings().setJavaScriptEnabled(true);
		wv_detial.setWebViewClient(new WebViewClient());
		// 0 is both the default when the extra is missing and the value taken as "no article". In
		// that case nothing is loaded, the page stays blank, and only a debug line is logged.
		int id = getIntent().getIntExtra("id", 0);
		if (id != 0) {
			wv_detial.loadUrl(AppConfig.Instance.webViewURl + "Job/jobGuideDetails/id/" + id);
		} else {
			Log.d(Tag, "编号 为空，无法获取数据");
		}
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
