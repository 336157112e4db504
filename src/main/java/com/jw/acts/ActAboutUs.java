/*
 * Builds the about screen: it sets the fixed title, makes the back arrow close the screen, and
 * fills the name line with the app_name string followed by the installed version name, which it
 * reads from the package manager.
 */
package com.jw.acts;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.jw.app.R;

/** About page: logo, the 版本 label, and the app name with its version name. */
public class ActAboutUs extends ActBase implements View.OnClickListener {
	ImageView img_back;
	TextView tv_title, tv_company_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_about_us);
		initSystemBar(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("关于我们");
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		tv_company_name = (TextView) findViewById(R.id.tv_company_name);
		// Starts empty, so that if the package lookup fails the line still shows the app name
		// followed by a bare " V".
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		tv_company_name.setText(getString(R.string.app_name) + " V" + version);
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
