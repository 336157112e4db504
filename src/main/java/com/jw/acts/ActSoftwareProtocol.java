/*
 * Shows the usage agreement: on create it asks the server for the text through NetFactory, and the
 * handler writes the returned data into tv_protocol.
 */
package com.jw.acts;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.jw.app.AppConfig;
import com.jw.app.R;
import com.jw.util.NetFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class ActSoftwareProtocol extends ActBase {
	ImageView img_back;
	TextView tv_protocol, tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the feature request throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_software_protocol);
		initSystemBar(this);
		tv_protocol = (TextView) findViewById(R.id.tv_protocol);
		tv_title = (TextView) findViewById(R.id.tv_title);
		img_back = (ImageView) findViewById(R.id.img_back);
		tv_title.setText("使用协议");
		img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		loadData();
	}

	private void loadData() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		NetFactory.instance().commonHttpCilent(handler_software_protocol,
				AppConfig.Instance.URL, "useAgreement", params);
	}

	/**
	 * Only what 0 is handled, reading msg.obj as a map and showing its data entry as text; any
	 * other reply is ignored and the view keeps its layout content.
	 */
	Handler handler_software_protocol = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Map<String, Object> map = (Map<String, Object>) msg.obj;
				tv_protocol.setText(map.get("data").toString());
				break;
			}
		};
	};
}
