/*
 * Lets the user bind a payout account. On open, loadData fetches the current account info and
 * fills the input with the first bound account number. Pressing bind sends the typed text to the
 * server. A reply with code 0 shows a toast, sets result 1 and closes, which tells ActApplayFor to
 * reload. Any other code shows a failure toast and keeps the screen open.
 */
package com.jw.acts;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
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
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ActBoundWeChart extends ActBase implements OnClickListener {

	Context context;
	ImageView img_back;
	Button btn_bind;
	EditText et_account;
	TextView tv_title;
	String account_number;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_bound_wechart);
		initSystemBar(this);
		context = this;
		LoadView();
		loadData();

	}

	Handler accountInfoHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case 0:
				String dataStr = ((Map<String, String>) msg.obj).get("data")
						.toString();
				try {
					JSONObject jo = new JSONObject(dataStr);
					JSONArray arr = jo.getJSONArray("account_numbers");
					// An empty account_numbers array throws here and the catch leaves the input as
					// it was.
					JSONObject account_num = arr.getJSONObject(0);

					account_number = account_num.getString("account_number");

					et_account.setText(account_number);

				} catch (Exception e) {

				}
				break;

			default:
				break;
			}

		};
	};

	private void loadData() {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid", AppConfig.Instance.userId));

		NetFactory.instance().commonHttpCilent(accountInfoHandler,AppConfig.Instance.URL,	"getWithdrawAccountInfo", params);
	}

	private void LoadView() {
		
		et_account = (EditText) findViewById(R.id.et_account);
		btn_bind = (Button) findViewById(R.id.btn_bind);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("绑定账号");

		img_back = (ImageView) findViewById(R.id.img_back);

		img_back.setOnClickListener(this);
		btn_bind.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.img_back) {
			finish();
		} else if (v.getId() == R.id.btn_bind) {
			bindAccount();
		}
	}

	private void bindAccount() {
		// The text is not trimmed, so input of only spaces passes the empty check and is sent as
		// is.
		String account = et_account.getText().toString();
		if (account.equals("")) {

			Toast.makeText(context, "请输入微信号", Toast.LENGTH_SHORT).show();
		}else
		{
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid",AppConfig.Instance.userId));
			params.add(new BasicNameValuePair("weixin_num", account));
			// The typed text is sent under the key weixin_num; the reply goes to accountBDHandler.
			NetFactory.instance().commonHttpCilent(accountBDHandler,	AppConfig.Instance.URL, "bindingAccountNumber", params);
		}
	}
	
	Handler accountBDHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
						
			// setResult must come before finish so the caller's onActivityResult receives 1 and
			// reloads.
			case 0:Toast.makeText(context, "绑定成功", Toast.LENGTH_SHORT).show();setResult(1);finish();							
							break;
			default :
					Toast.makeText(context, "绑定失败", Toast.LENGTH_SHORT).show();				
			}
		};
	};
}
