/*
 * Shows one interview's details as a web page in a WebView, with a progress dialog covering the
 * load. loadView shows the dialog, sets up the client that keeps links inside the view and
 * dismisses the dialog when a page finishes or fails, and then loads a URL built from the "id"
 * extra. If the extra is missing, nothing loads and the dialog stays up until the user cancels it,
 * which setCancelable(true) allows.
 */
package com.jw.acts;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.jw.app.AppConfig;
import com.jw.app.R;

public class ActInterviewDetails extends ActBase implements View.OnClickListener {
	ImageView img_interview_back;
	Context context;
	WebView wv_interview_details;
	ProgressDialog dialog;
	String Tag = "Act";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_interview_details);
		context = this;
		loadView();
	}

	private void loadView() {
		
		// Shown before any loading starts; its content is replaced by the custom progress layout.
		dialog = ProgressDialog.show(context, "", "");
		dialog.setContentView(R.layout.progressbar_model);
		dialog.setCancelable(true);
		dialog.show();
		
		img_interview_back = (ImageView) findViewById(R.id.img_interview_back);
		img_interview_back.setOnClickListener(this);
		wv_interview_details = (WebView) findViewById(R.id.wv_interview_detial);

		wv_interview_details.getSettings().setJavaScriptEnabled(true);
		wv_interview_details.setWebViewClient(new WebViewClient() {         
                       
            @Override         
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {                           
                // Every link is loaded in the same view; returning true tells the WebView the URL
                // has been handled.
                view.loadUrl(url);         
                return true;         
            }   
            
            @Override
            public void onPageFinished(WebView view, String url) {
            	super.onPageFinished(view, url);
            	dialog.dismiss();
            }
            
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            	super.onReceivedError(view, errorCode, description, failingUrl);
            	// Dismissing on error too keeps a failed load from leaving the dialog on screen.
            	dialog.dismiss();
            }

		}); 

		// 0 is the default when the extra is absent. ActInterviewInvitation passes a list entry's
		// id; for id 42 the URL is webViewURl followed by "Job/interviewDetails/id/42".
		int id = getIntent().getIntExtra("id", 0);
		if (id != 0) {
			wv_interview_details.loadUrl(AppConfig.Instance.webViewURl
					+ "Job/interviewDetails/id/" + id);
		} else {
			Log.d(Tag, "编号 为空，无法获取数据");
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_interview_back:
			finish();
			break;

		default:
			break;
		}
	}

}
