/*
 * Lets the user change the password. The three fields are trimmed and checked in a fixed order,
 * and the first failing check shows a toast and stops. Only when all checks pass is a
 * changePassword request sent with the user id and the old and new passwords. The reply comes back
 * on handler_changePwd, which closes the screen on success or shows the returned text.
 */
package com.jw.acts;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jw.app.AppConfig;
import com.jw.app.R;
import com.jw.util.NetFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ActModifyPassword extends ActBase implements View.OnClickListener {

	EditText et_old_pwd, et_new_pwd, et_again_new_pwd;

	Button btn_save_change;

	TextView tv_title;

	ImageView img_back;

	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_modify_password);
		initSystemBar(this);
		context = this;
		loadView();
	}

	private void loadView() {
		et_old_pwd = (EditText) findViewById(R.id.et_old_pwd);
		et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
		et_again_new_pwd = (EditText) findViewById(R.id.et_again_new_pwd);

		img_back = (ImageView) findViewById(R.id.img_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("修改密码");
		btn_save_change = (Button) findViewById(R.id.btn_save_change);
		btn_save_change.setOnClickListener(this);
		img_back.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.btn_save_change:
			checkAndUpdatePwd();
			break;
		}
	}

	/**
	 * Emptiness checks run before the match check, and the match check runs before the length
	 * checks, so a mismatched pair is reported even if a password is also too short.
	 */
	private void checkAndUpdatePwd() {
		String oldPwd = et_old_pwd.getText().toString().trim();
		String newPwd = et_new_pwd.getText().toString().trim();
		String againNewPwd = et_again_new_pwd.getText().toString().trim();

		if (oldPwd.equals("")) {
			alert("请输入原始密码");
		} else if (newPwd.equals("")) {
			alert("请输入新密码");
		} else if (againNewPwd.equals("")) {
			alert("请再次输入新密码");
		} else if (!againNewPwd.equals(newPwd)) {
			alert("新密码两次输入不一致，请确认");
			// Only the confirmation field is cleared, so the user retypes it against the new
			// password still in place.
			et_again_new_pwd.setText("");
		} else if (!(oldPwd.length() >= 6 && oldPwd.length() <= 20)) {
			alert("原始密码输入有误，密码长度大于6位，小于20位");
		} else if (!(newPwd.length() >= 6 && newPwd.length() <= 20)) {
			alert("新密码输入有误，密码长度大于6位，小于20位");
		} else {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid", AppConfig.Instance.userId));
			params.add(new BasicNameValuePair("oldpwd", oldPwd));
			params.add(new BasicNameValuePair("newpwd", newPwd));
			NetFactory.instance().commonHttpCilent(handler_changePwd, AppConfig.Instance.URL, "changePassword", params);
		}
	}

	Handler handler_changePwd = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				alert("密码修改完成");
				finish();
				break;
			// Any non-zero what is treated as failure, and its obj is shown as text.
			default:
				alert(msg.obj.toString());
				break;
			}
		}
	};

	public void alert(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
