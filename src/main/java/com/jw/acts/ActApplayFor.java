/*
 * Runs the withdrawal screen. loadData asks the server for the withdrawable balance and the bound
 * payout account, and applayForHandler stores both in fields; submitTx reads them to check and
 * send a request. If no account is bound, the handler opens ActBoundWeChart for a result. A
 * successful bind there returns result code 1, which makes onActivityResult reload the data.
 * applyWithdraw closes the screen once the server accepts the request.
 */
package com.jw.acts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class ActApplayFor extends ActBase implements OnClickListener {

	Context context;
	ImageView img_back;
	TextView tv_account_money;
	TextView tv_account_name;
	TextView tv_bangding;
	Button btn_tx;
	EditText tv_txje;
	/**
	 * Starts as "" so the empty check in submitTx works before any reply arrives; a non-empty
	 * value comes only from the first entry of account_numbers.
	 */
	private String account_number="";
	/**
	 * Stays 0.0 until a reply is parsed, so any positive amount entered before then fails the
	 * balance check in submitTx.
	 */
	Double cash_account_balance=0.0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_applyfor);
		initSystemBar(this);
		context = this;
		loadView();
		loadData();
	}

	/**
	 * Message code 0 carries a Map whose "data" entry is the JSON text of the account info; other
	 * codes are ignored.
	 */
	Handler applayForHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case 0:
				String dataStr = ((Map<String, String>) msg.obj).get("data")
						.toString();
				JSONObject jo = null;
				try {
					jo = new JSONObject(dataStr);

					// optString gives "" when the key is absent, and parseDouble("") then throws
					// into the catch below.
					String money = jo.optString("cash_account_balance");
					JSONArray arr = jo.getJSONArray("account_numbers");

					// An empty account_numbers array throws here, so the fields keep their old
					// values and the bind page is not opened.
					JSONObject account_num = arr.getJSONObject(0);
					// The balance is parsed before account_number is assigned, so a non-numeric
					// balance leaves both fields unchanged and also skips the bind redirect.
					cash_account_balance=Double.parseDouble(money);
					account_number=account_num.getString("account_number");
					
					tv_account_money.setText(money);
					tv_account_name.setText(account_num.getString("account_name")+"("+account_num.getString("account_number")+")");
					
					// 未绑定提现帐号时跳转到绑定页面
					if(account_number==null||"".equals(account_number)){
						Intent intent= new Intent(context,ActBoundWeChart.class);
						startActivityForResult(intent, 1);
					}
				} catch (Exception e) {

				}
				break;

			default:
				break;
			}

		};
	};

	private void loadView() {
		tv_account_money = (TextView) findViewById(R.id.tv_account_money);
		tv_account_name = (TextView) findViewById(R.id.tv_account_name);
		tv_bangding = (TextView) findViewById(R.id.tv_bangding);
		img_back = (ImageView) findViewById(R.id.img_back);
		btn_tx = (Button) findViewById(R.id.btn_tx);
		tv_txje = (EditText) findViewById(R.id.tv_txje);
		
		img_back.setOnClickListener(this);
		tv_bangding.setOnClickListener(this);
		btn_tx.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Sends only the user id. The reply goes to applayForHandler, which both fills the views and
	 * decides whether binding is needed.
	 */
	private void loadData() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("userid", AppConfig.Instance.userId));

		NetFactory
				.instance()
				.commonHttpCilent(
						applayForHandler,
						AppConfig.Instance.URL,
						"getWithdrawAccountInfo",
						params);
	}

	@Override
	protected void onActivityResult(int requestCode,int resultCode, Intent data) {
		// Only result code 1, which ActBoundWeChart sets after a successful bind, triggers a
		// reload; the request code and any other result are ignored.
		if(resultCode==1){
			loadData();
		}
	}
	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.img_back) {
			finish();
		}else if (v.getId() == R.id.tv_bangding) {
			Intent intent= new Intent(context,ActBoundWeChart.class);
			startActivityForResult(intent, 1);
		}else if(v.getId() == R.id.btn_tx) {
			submitTx();
		}

	}

	private void submitTx() {
		if(account_number.toString().equals("")){
			Toast.makeText(context, "请先进行帐号绑定", Toast.LENGTH_SHORT).show();
		}else
		{
			String amount=tv_txje.getText().toString().trim();
			
			// Empty input, and anything but a whole number of up to nine digits, is rejected before any parsing.
			if(amount.equals("")||!amount.matches("[0-9]{1,9}")||Integer.parseInt(amount)<=0){
				Toast.makeText(context, "请输入正确的金额数", Toast.LENGTH_SHORT).show();
			}else
			{	
				// Nine digits cap the value at 999999999, below Integer.MAX_VALUE, so parseInt
				// cannot overflow here. The int is widened for the comparison: 500 against a
				// balance of 320.5 is refused, while 320 is allowed.
				if(Math.abs(Integer.parseInt(amount))>cash_account_balance){
					Toast.makeText(context, "输入金额大于账户余额", Toast.LENGTH_SHORT).show();
				}else{
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", AppConfig.Instance.userId));
				// Re-parsing normalizes the text, so an input of "007" is sent as "7".
				params.add(new BasicNameValuePair("amount", Integer.parseInt(amount)+""));
				params.add(new BasicNameValuePair("account_number", account_number));
				NetFactory.instance().commonHttpCilent(applyWithdraw, AppConfig.Instance.URL, "applyWithdraw",params);
				}
			}
		}
	}
	
	@SuppressLint("HandlerLeak") Handler applyWithdraw =new Handler(){

		public void handleMessage(Message msg){
			switch(msg.what){
				case 0:
					Map<String,String> map=(Map<String, String>)msg.obj;
					String status=map.get("status").toString();
					String info=map.get("info").toString();
					// Both conditions must hold; on any other reply nothing is shown and the
					// screen stays open for another try.
					if(status.equals("success")&&info.equals("1")){
						Toast.makeText(context, "提现申请已提交，请等待客服处理…", Toast.LENGTH_SHORT).show();
						finish();
					}
			break;
		}
	}
	};
}
