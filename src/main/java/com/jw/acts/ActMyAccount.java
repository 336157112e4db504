/*
 * Displays the user's cash account figures and lets the user edit the daily promotion budget.
 * loadData requests getCashAccount on creation and from the refresh icon, and userAccountHandler
 * fills the labels and stores the current budget in oldPrice. Editing goes through
 * alert_editPrice, which validates the input, skips unchanged values and sends updateDayBudget.
 * The requested value waits in currencePrice until updateDayBudgetHandler confirms it and copies
 * it into oldPrice.
 */
package com.jw.acts;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jw.app.AppConfig;
import com.jw.app.R;
import com.jw.util.NetFactory;
import com.jw.util.SysUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的账户
 * 
 */
public class ActMyAccount extends ActBase implements View.OnClickListener {

	RelativeLayout rl_ljxfje, rl_ljczje, rl_djjje, rl_tgrxfxe;

	TextView tv_myAccountMoney, tv_ljxfje, tv_ljczje, tv_djjje, tv_tgrxfxe;

	ImageView iv_refresh_account;

	Context context;

	/**
	 * oldPrice is the last budget the server reported or confirmed, and it prefills the dialog.
	 * currencePrice is the value sent but not yet confirmed.
	 */
	String oldPrice = "0", currencePrice = "0";

	/**
	 * Only created by the refresh icon, so the first load runs without a progress dialog.
	 */
	ProgressDialog pd = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account);
		context = this;
		loadView();
		loadData();
	}

	private void loadData() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid", AppConfig.Instance.userId));
		NetFactory.instance().commonHttpCilent(userAccountHandler, AppConfig.Instance.URL, "getCashAccount", params);
	}

	/**
	 * Null becomes "0"; otherwise every ".00" in the text is removed. So "12.00" becomes "12",
	 * while "12.50" stays as it is.
	 */
	public String replace00(Object obj) {
		if (obj == null) {
			return "0";
		} else {
			return obj.toString().replace(".00", "");
		}
	}

	/**
	 * 加载控件
	 */
	private void loadView() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			LinearLayout layout = (LinearLayout) this.findViewById(R.id.ll);
			layout.setPadding(0, SysUtils.getStatusHeight(this), 0, 0);
		}

		rl_ljxfje = (RelativeLayout) findViewById(R.id.rl_ljxfje);
		rl_ljczje = (RelativeLayout) findViewById(R.id.rl_ljczje);
		rl_djjje = (RelativeLayout) findViewById(R.id.rl_djjje);
		rl_tgrxfxe = (RelativeLayout) findViewById(R.id.rl_tgrxfxe);

		tv_myAccountMoney = (TextView) findViewById(R.id.tv_myAccountMoney);
		tv_ljxfje = (TextView) findViewById(R.id.tv_ljxfje);
		tv_ljczje = (TextView) findViewById(R.id.tv_ljczje);
		tv_djjje = (TextView) findViewById(R.id.tv_djjje);
		tv_tgrxfxe = (TextView) findViewById(R.id.tv_tgrxfxe);

		iv_refresh_account = (ImageView) findViewById(R.id.iv_refresh_account);

		// Placeholders shown until the first reply arrives.
		tv_myAccountMoney.setText("0");
		tv_ljxfje.setText("0元");
		tv_ljczje.setText("0元");
		tv_djjje.setText("0元");
		tv_tgrxfxe.setText("无限制");

		rl_tgrxfxe.setOnClickListener(this);
		iv_refresh_account.setOnClickListener(this);
	}

	Handler userAccountHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed before the result is checked, so the spinner also closes when a reply is
			// not what 0.
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			switch (msg.what) {
			case 0:
				System.out.println(msg.obj.toString());
				// The data field holds a JSON object as text. A JSONException while reading it
				// leaves the remaining labels at their previous values.
				String dataStr = ((Map) msg.obj).get("data").toString();
				try {
					JSONObject jo = new JSONObject(dataStr);
					tv_myAccountMoney.setText(replace00(jo.get("cash_account_balance")) + "");
					tv_ljxfje.setText(replace00(jo.get("total_expense_amount")) + "元");
					tv_ljczje.setText(replace00(jo.get("cash_recharge_total")) + "元");
					tv_djjje.setText(replace00(jo.get("gift_card_balances")) + "元");

					// 此处回去的是当前的 每日限额
					String day_amount_budget = replace00(jo.getString("day_amount_budget"));
					// oldPrice is saved before the label text is built, so it keeps the plain
					// number. Zero or below is shown as unlimited: "0" becomes 无限额 and "50"
					// becomes 50元.
					oldPrice = day_amount_budget;
					if (Double.parseDouble(day_amount_budget) <= 0) {
						day_amount_budget = "无限额";
					} else {
						day_amount_budget = day_amount_budget + "元";
					}
					tv_tgrxfxe.setText(day_amount_budget);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_refresh_account:
			pd = new ProgressDialog(context);
			pd.setMessage("刷新中...");
			pd.show();
			loadData();
			break;
		case R.id.rl_tgrxfxe:
			alert_editPrice();
			break;

		}

	}

	public void alert_editPrice() {

		final EditText view_price = new EditText(context);
		// Digits only, prefilled with oldPrice, with the cursor placed at the end so the user can
		// edit it right away.
		view_price.setInputType(InputType.TYPE_CLASS_NUMBER);
		view_price.setText(oldPrice);
		view_price.setHint("请输入价格");
		view_price.setMaxLines(1);
		CharSequence text = view_price.getText();
		if (text instanceof Spannable) {
			Spannable sptext = (Spannable) text;
			Selection.setSelection(sptext, text.length());
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("修改推广日限额，0为不限额");
		builder.setView(view_price);
		builder.setCancelable(false);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
			}

		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				String new_price = view_price.getText().toString().trim();
				// Accepts 1 to 9 digits, which always fits in an int. Empty or any other text goes
				// to handlerAlert for the error dialog.
				if (!new_price.matches("[0-9]{1,9}")) {
					handlerAlert.sendEmptyMessage(1);
				} else {
					// Parsing and rebuilding the string drops leading zeros, so "007" becomes "7".
					int price = Integer.parseInt(new_price);
					new_price = "" + price;
					// Values are compared as numbers, and an unchanged value sends nothing; the
					// dialog simply closes.
					if (Double.parseDouble(oldPrice) != Double.parseDouble(new_price)) {
						currencePrice = new_price;
						updateDayBudget(new_price);
					}
				}
			}

		});
		builder.create().show();
	}

	Handler handlerAlert = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Shown for any message. Acknowledging it reopens the edit dialog, prefilled again
			// with oldPrice, so the user can retry.
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage("请输入有效金额");
			builder.setCancelable(false);
			builder.setNegativeButton("我知道了", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					alert_editPrice();
				}

			});
			builder.create().show();
		}
	};

	private void updateDayBudget(String new_price) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid", AppConfig.Instance.userId));
		params.add(new BasicNameValuePair("budget", new_price));
		NetFactory.instance().commonHttpCilent(updateDayBudgetHandler, AppConfig.Instance.URL, "updateDayBudget",
				params);
	}

	Handler updateDayBudgetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// On success the pending currencePrice becomes both the shown and the stored budget.
			// On failure oldPrice is kept and the server text is shown in a toast.
			switch (msg.what) {
			case 0:
				double dd = Double.parseDouble(currencePrice);
				if (dd <= 0) {
					tv_tgrxfxe.setText("无限额");
				} else {
					tv_tgrxfxe.setText(currencePrice + "元");
				}
				oldPrice = currencePrice;
				break;
			default:
				Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				System.out.println(msg.obj.toString());
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back finishes the screen and is consumed. Other keys use the default handling.
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
}
