/*
 * Walks a user through a password reset in three panels shown one at a time: phone entry, code
 * entry and new-password entry. firstStep checks the phone format and asks the server through
 * checkPhone. On success that handler moves to panel two, requests a code and starts a 60-second
 * countdown, which a background thread reports to handlerCountDown. reset_password keeps the code
 * from the reply in vCode, and secondStep compares the typed code with it before showing panel
 * three. saveNewPwd validates both password fields and sends the phone, the password and the code,
 * and resetPassword closes the screen on success; the validate flag, shared by all these, keeps a
 * single countdown running at a time.
 */
package com.jw.acts;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jw.app.AppConfig;
import com.jw.app.R;
import com.jw.util.CheckTextFromat;
import com.jw.util.NetFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ActGetForgotPassword extends ActBase implements View.OnClickListener {
	EditText et_reg_phone, et_vCode, et_new_pwd, et_new_pwd1;
	Button btn_first_step, btn_second_step, btn_save_new_pwd;
	TextView tv_sendVCode, tv_cancel, tv_forgetpwd_back;
	LinearLayout ll_step_1, ll_step_2, ll_step_3;
	Context context;
	/**
	 * Captured by firstStep and reused by both code requests and by saveNewPwd, so the value sent
	 * is the one from the last tap on the first-step button.
	 */
	String phone = "";
	/**
	 * True while a countdown runs; it blocks new code requests, and clearing it makes the
	 * countdown thread stop on its next pass.
	 */
	boolean validate = false;
	/**
	 * Seconds left in the countdown; set back to 60 before each new countdown.
	 */
	int countDownNumber = 60;
	/**
	 * Code text from the last successful code reply; stays empty until one arrives.
	 */
	String vCode = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_forget_pwd);
		initSystemBar(this);
		context = this;
		loadView();
	}

	private void loadView() {
		et_reg_phone = (EditText) findViewById(R.id.et_reg_phone);
		et_vCode = (EditText) findViewById(R.id.et_vCode);
		et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
		et_new_pwd1 = (EditText) findViewById(R.id.et_new_pwd1);
		btn_first_step = (Button) findViewById(R.id.btn_first_step);
		btn_second_step = (Button) findViewById(R.id.btn_second_step);
		btn_save_new_pwd = (Button) findViewById(R.id.btn_save_new_pwd);
		tv_sendVCode = (TextView) findViewById(R.id.tv_sendVCode);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_forgetpwd_back = (TextView) findViewById(R.id.tv_forgetpwd_back);
		ll_step_1 = (LinearLayout) findViewById(R.id.ll_step_1);
		ll_step_2 = (LinearLayout) findViewById(R.id.ll_step_2);
		ll_step_3 = (LinearLayout) findViewById(R.id.ll_step_3);

		btn_first_step.setOnClickListener(this);
		btn_second_step.setOnClickListener(this);
		btn_save_new_pwd.setOnClickListener(this);
		tv_sendVCode.setOnClickListener(this);
		tv_forgetpwd_back.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);

		// Starting state: only panel one and the cancel link are visible.
		tv_cancel.setVisibility(View.VISIBLE);
		tv_forgetpwd_back.setVisibility(View.GONE);
		ll_step_1.setVisibility(View.VISIBLE);
		ll_step_2.setVisibility(View.GONE);
		ll_step_3.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_forgetpwd_back:
			goBack();
			break;
		case R.id.tv_cancel:
			finish();
			break;
		case R.id.btn_first_step:
			firstStep();
			break;
		case R.id.tv_sendVCode:
			sendVCode();
			break;
		case R.id.btn_second_step:
			secondStep();
			break;
		case R.id.btn_save_new_pwd:
			saveNewPwd();
			break;
		default:
			break;
		}
	}

	/**
	 * Returns from panel two to panel one without touching validate, so a running countdown
	 * continues and a resend stays blocked until it ends.
	 */
	private void goBack() {
		ll_step_1.setVisibility(View.VISIBLE);
		ll_step_2.setVisibility(View.GONE);
		tv_forgetpwd_back.setVisibility(View.GONE);
		tv_cancel.setVisibility(View.VISIBLE);
	}

	/**
	 * Resend link: taps while validate is true are ignored, so no second request goes out during
	 * the countdown.
	 */
	private void sendVCode() {
		if (!validate) {
			validate = true;
			countDownNumber = 60;
			// The countdown starts before the reply; if the request fails, reset_password clears
			// validate and the countdown ends early.
			this.countDown();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("p", phone));
			params.add(new BasicNameValuePair("flag", "reset_password"));
			NetFactory.instance().commonHttpCilentDoGet(reset_password,
					AppConfig.Instance.URL, "sendVCode", params);
		}
	}

	/**
	 * Checks run in order: first field empty, second field empty, first field length 6 to 20,
	 * checkPwd format, then equality. The first failing check alerts and focuses its field; for
	 * example "abc" typed twice fails the length check before format or match is tested.
	 */
	private void saveNewPwd() {
		String pwd = et_new_pwd.getText().toString();
		String pwd1 = et_new_pwd1.getText().toString();

		if (pwd.equals("")) {
			alert("请输入新密码");
			et_new_pwd.setFocusable(true);
			et_new_pwd.requestFocus();
			et_new_pwd.findFocus();
			return;
		}
		if (pwd1.equals("")) {
			alert("请重复输入新密码");
			et_new_pwd1.setFocusable(true);
			et_new_pwd1.requestFocus();
			et_new_pwd1.findFocus();
			return;
		}
		if (pwd.length() < 6 || pwd.length() > 20) {
			alert("请输入6~20位密码");
			et_new_pwd.setFocusable(true);
			et_new_pwd.requestFocus();
			et_new_pwd.findFocus();
			// Puts the cursor at the end of the text so the user can keep editing where they left
			// off.
			CharSequence text = et_new_pwd.getText();
			if (text instanceof Spannable) {
				Spannable sptext = (Spannable) text;
				Selection.setSelection(sptext, text.length());
			}
			return;
		}

		boolean is_pwd_ok = CheckTextFromat.checkPwd(pwd);
		if (!is_pwd_ok) {
			alert("密码格式不正确");
			et_new_pwd.setFocusable(true);
			et_new_pwd.requestFocus();
			et_new_pwd.findFocus();
			CharSequence text = et_new_pwd.getText();
			if (text instanceof Spannable) {
				Spannable sptext = (Spannable) text;
				Selection.setSelection(sptext, text.length());
			}
			return;
		}

		boolean is_pwd_same = pwd.equals(pwd1);
		if (!is_pwd_same) {
			alert("两次密码不一致，请重新输入");
			et_new_pwd1.setFocusable(true);
			et_new_pwd1.requestFocus();
			et_new_pwd1.findFocus();
			CharSequence text = et_new_pwd1.getText();
			if (text instanceof Spannable) {
				Spannable sptext = (Spannable) text;
				Selection.setSelection(sptext, text.length());
			}
			return;
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phone", phone));
		params.add(new BasicNameValuePair("new_pwd", pwd));
		// The code sent is read again from the field, together with the phone captured in
		// firstStep.
		params.add(new BasicNameValuePair("vcode", et_vCode.getText().toString()));
		NetFactory.instance().commonHttpCilent(resetPassword,
				AppConfig.Instance.URL, "resetPassword", params);
	}

	/**
	 * The typed code must equal vCode from the server's reply; an empty entry is always rejected.
	 * Panel three hides the back link, so only cancel leaves it.
	 */
	private void secondStep() {
		String vcode = et_vCode.getText().toString();
		if (vcode.equals("") || !vcode.equals(vCode)) {
			alert("输入验证码有误");
			return;
		} else {
			tv_forgetpwd_back.setVisibility(View.GONE);
			tv_cancel.setVisibility(View.VISIBLE);
			ll_step_2.setVisibility(View.GONE);
			ll_step_3.setVisibility(View.VISIBLE);
		}
	}

	private void firstStep() {
		// Stored even when invalid; the panel change waits for the checkPhone reply.
		phone = et_reg_phone.getText().toString();
		if (!CheckTextFromat.checkPhoneNumber(phone)) {
			alert("请输入正确的手机号");
			et_reg_phone.setFocusable(true);
			et_reg_phone.requestFocus();
			et_reg_phone.findFocus();
			CharSequence text = et_reg_phone.getText();
			if (text instanceof Spannable) {
				Spannable sptext = (Spannable) text;
				Selection.setSelection(sptext, text.length());
			}
			return;
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phone", phone));
		NetFactory.instance().commonHttpCilent(checkPhone,
				AppConfig.Instance.URL, "checkPhone", params);
	}

	/**
	 * A background thread lowers the count once per second and posts each value to
	 * handlerCountDown. From 60 it posts 59 at once and then 58 down to 0 a second apart; after
	 * the sleep that follows 0 it clears validate and posts message 2, about 60 seconds in all.
	 */
	private void countDown() {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				while (true) {
					// When another path clears validate, the thread exits on its next pass without
					// posting message 2; reset_password posts it itself.
					if (validate) {
						countDownNumber--;
						Message msg = handlerCountDown.obtainMessage();
						msg.obj = countDownNumber;
						msg.what = 1;
						handlerCountDown.sendMessage(msg);
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
						}
						if (countDownNumber <= 0) {
							validate = false;
							handlerCountDown.sendEmptyMessage(2);
							break;
						}
					} else {
						break;
					}
				}
			}
		});
		thread.start();
	}

	/**
	 * what 0 means the password was changed: the screen closes after the toast. what 1 shows the
	 * server's text from msg.obj.
	 */
	Handler resetPassword = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				alert("密码修改完成，请重新登陆");
				finish();
				break;

			case 1:
				alert(msg.obj.toString());
				break;
			default:
				break;
			}
		}
	};
	/**
	 * what 0 means the phone is known: panel two is shown and, unless a countdown is already
	 * running (for example after goBack and another first step), a code is requested the same way
	 * as in sendVCode.
	 */
	Handler checkPhone = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ll_step_1.setVisibility(View.GONE);
				ll_step_2.setVisibility(View.VISIBLE);
				tv_forgetpwd_back.setVisibility(View.VISIBLE);
				tv_cancel.setVisibility(View.GONE);
				if (!validate) {
					validate = true;
					countDownNumber = 60;
					countDown();
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("p", phone));
					params.add(new BasicNameValuePair("flag", "reset_password"));
					NetFactory.instance().commonHttpCilent(reset_password,
							AppConfig.Instance.URL, "sendVCode", params);
				}
				break;
			default:
				alert("手机号码不存在");
				break;
			}
		}
	};

	/**
	 * Reply to a code request. Any result other than 0 clears validate and restores the link text,
	 * so the user can ask again at once.
	 */
	Handler reset_password = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 0: {
				Map resultMap = (Map) msg.obj;

				// The concatenation stores the text "null" when the reply has no data entry.
				vCode = "" + resultMap.get("data");
			}

				return;

			case 1:
				validate = false;
				handlerCountDown.sendEmptyMessage(2);
				return;

			default:
				validate = false;
				handlerCountDown.sendEmptyMessage(2);
				return;
			}
		}
	};

	/**
	 * Runs on the main thread, so the countdown thread changes the link text only through
	 * messages: 1 shows the seconds left, 2 restores the label.
	 */
	Handler handlerCountDown = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				int num = (Integer) msg.obj;

				String str = num + "秒后重新获取";

				tv_sendVCode.setText(str);
			}
				return;
			case 2:
				tv_sendVCode.setText("获取验证码");
				return;
			}
		}

	};
	/**
	 * Time in milliseconds of the last toast actually shown.
	 */
	private long firstime = 0;

	/**
	 * Throttles toasts: after one is shown at t=0, an alert at t=2000 is dropped silently, while
	 * one at t=3500 shows and becomes the new reference.
	 */
	public void alert(String msg) {
		long secondtime = System.currentTimeMillis();
		if (secondtime - firstime > 3000) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			firstime = System.currentTimeMillis();
		}
	}
}
