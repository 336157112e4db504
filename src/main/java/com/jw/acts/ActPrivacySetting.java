/*
 * Loads and edits a user's privacy settings: two company names plus a start and end time. onCreate
 * shows a progress dialog and builds the form, then sends "getResumePrivacy" with the user id, and
 * PrivacySettingHandler fills the four EditTexts and closes the dialog. The save button posts the
 * four texts to "updateResumePrivacy", and PrivacyUpdateHandler closes the screen only when the
 * reply data is "1".
 */
package com.jw.acts;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.jw.app.AppConfig;
import com.jw.app.R;
import com.jw.util.NetFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 隐私设置
 */
public class ActPrivacySetting extends ActBase implements View.OnClickListener {
	ImageView img_private_back;
	Button btn_save;
	EditText name1,name2,et_end_time,et_begin_time;
	ProgressDialog dialog;
	Context context;

	/**
	 * Fills the form from getResumePrivacy; an error reply's text is shown. If the JSON fails to
	 * parse, the fields stay as they are and the failure is shown.
	 */
	Handler PrivacySettingHandler = new Handler(){
		// 用于数据返回后的处理
		public void handleMessage(Message msg) {
			System.out.println(msg.obj.toString());
			if (msg.what != 0) {
				alert(msg.obj.toString());
				dialog.dismiss();
				return;
			}
			String dataStr = ((Map) msg.obj).get("data").toString();
			
			JSONObject js;
			try {
				js = new JSONObject(dataStr);
				String company_name1 = js.getString("shield_company_name1");
				String company_name2 = js.getString("shield_company_name2");
				String convenient_starttime = js.getString("convenient_starttime");
				String convenient_endtime = js.getString("convenient_endtime");
				name1.setText(company_name1);
				name2.setText(company_name2);
				// Only the two times pass through nullToStr, so a JSON null read as the text
				// "null" shows as an empty field; the two names are set as received.
				et_begin_time.setText(nullToStr(convenient_starttime));
				et_end_time.setText(nullToStr(convenient_endtime));
				
				// Puts the cursor at the end of the first name so typing appends to the loaded
				// text.
				Editable etext = name1.getText();
			    if (etext instanceof Spannable) {
			        Spannable sptext = (Spannable) etext;
			        Selection.setSelection(sptext, etext.length());
			    }
			} catch (JSONException e) {
				alert("获取隐私设置失败");
			}
			dialog.dismiss();
		}
	};
	/**
	 * Only a what-0 reply whose data is exactly "1" counts as saved and closes the screen. Any
	 * other data, or any other what, shows the failure toast and keeps the form open for another
	 * try.
	 */
	Handler PrivacyUpdateHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				System.out.println(msg.obj.toString());
				String dataStr = ((Map) msg.obj).get("data").toString();
				if("1".equals(dataStr)){
					alert("更改成功");
					finish();
				}else{
					alert("更改失败");
				}
				break;
				default:
					alert("更改失败");
					break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_esume_privacy);
		initSystemBar(this);

		context = this;
		// loadView must run first, because it creates the dialog that PrivacySettingHandler
		// dismisses and the EditTexts it fills.
		loadView();
		loadData();
	}
	
	private void loadData() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid", AppConfig.Instance.userId));
		NetFactory.instance().commonHttpCilent(PrivacySettingHandler,
				AppConfig.Instance.URL, "getResumePrivacy", params);
	}
	private void loadView() {
		// The empty title and message are replaced by the progressbar_model layout. Being
		// cancelable, the dialog can be closed with back if no reply ever comes.
		dialog = ProgressDialog.show(context, "", "");
		dialog.setContentView(R.layout.progressbar_model);
		dialog.setCancelable(true);
		dialog.show();
		
		img_private_back = (ImageView) findViewById(R.id.img_private_back);
		img_private_back.setOnClickListener(this);
		name1 = (EditText)findViewById(R.id.name1);
		name2 = (EditText)findViewById(R.id.name2);
		et_begin_time = (EditText)findViewById(R.id.et_begin_time);
		et_end_time = (EditText)findViewById(R.id.et_end_time);
		
		btn_save = (Button) findViewById(R.id.btn_save);
		btn_save.setOnClickListener(this);
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save:
			savePrivateSetting();
			break;
		case R.id.img_private_back:
			finish();
			break;
		}
	}

	private void savePrivateSetting() {
		String name1Str = name1.getText().toString();
		String name2Str = name2.getText().toString();
		String et_begin_timeStr = et_begin_time.getText().toString();
		String et_end_timeStr = et_end_time.getText().toString();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid", AppConfig.Instance.userId));
		// The texts are sent as typed with no format check, so empty fields go out as empty
		// strings under name1, name2, time1 and time2.
		params.add(new BasicNameValuePair("name1", name1Str));
		params.add(new BasicNameValuePair("name2", name2Str));
		params.add(new BasicNameValuePair("time1", et_begin_timeStr));
		params.add(new BasicNameValuePair("time2", et_end_timeStr));
		NetFactory.instance().commonHttpCilent(PrivacyUpdateHandler,  
				AppConfig.Instance.URL, "updateResumePrivacy", params);
	}

	protected void alert(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
	
	private String nullToStr(Object obj){
		// Maps both null and the literal text "null" to "", e.g. "null" gives "" while "09:00"
		// comes back unchanged.
		return obj == null || obj.toString().equals("null") ? "" : obj.toString();
	}
}
