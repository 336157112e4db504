/*
 * Shows a user's wallet screen with two switchable lists. One list comes from the
 * "getWithdrawDepositList" request and the other from the "getJobOrderList" request, each posted
 * with the current user id. Each request hands its reply to its own Handler, which clears the
 * matching shared list, fills it with one string map per JSON item and notifies the adapter that
 * displays it. The two top buttons swap colours and which ListView is visible, and each press
 * fetches that tab's list again. onResume always returns to the btn_txjl list and reloads it, and
 * tapping a row in the other list opens the recruitment detail for that row.
 */
package com.jw.acts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jw.adapter.MyWalletFXAdapter;
import com.jw.adapter.MyWalletTXAdapter;
import com.jw.app.AppConfig;
import com.jw.app.R;
import com.jw.util.NetFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的钱包
 */

public class ActMyWallet extends ActBase implements View.OnClickListener{
	TextView tv_title,tv_tixian;
	ImageView img_back;
	Button btn_txjl,btn_fxjl;
	ListView lv_txjl,lv_fxjl;
	Context context;
	MyWalletTXAdapter myWalletTXAdapter;
	MyWalletFXAdapter myWalletFXAdapter;
	/**
	 * Cleared and refilled in place by userTXHandler, never reassigned, so the instance handed to
	 * myWalletTXAdapter in loadView is the one that gets filled.
	 */
	ArrayList<Map> tx_list = new ArrayList<Map>();
	ArrayList<Map> fx_list = new ArrayList<Map>();
	/**
	 * Only what 0 is handled; any other code leaves the list and screen unchanged. The list is
	 * emptied and the adapter notified before the data is checked, so a reply of "" or "null"
	 * shows an empty list plus a toast rather than old rows.
	 */
	Handler userFXHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				fx_list.clear();
				myWalletFXAdapter.notifyDataSetChanged();
				String dataStr = ((Map) msg.obj).get("data").toString();
				if ("".equals(dataStr) || dataStr.equals("null")) {
					Toast.makeText(context, "暂无数据", Toast.LENGTH_SHORT).show();
					break;
				}

				JSONArray ja;
				try {
					// Each create_time arrives as "yyyy-MM-dd HH:mm:ss" and is re-rendered without
					// seconds, e.g. 12:30:45 shows as 12:30. A value in any other shape makes
					// parse throw, which ends the loop in the catch.
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					SimpleDateFormat sdf1 = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm");
					ja = new JSONArray(dataStr);
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = ja.getJSONObject(i);
						// Every field is copied as a string. A missing key makes getString throw,
						// so that item and all later ones are skipped while earlier rows stay.
						Map maptmp = new HashMap();
						String create_time = sdf1.format(sdf.parse(jo
								.getString("create_time")));
						maptmp.put("create_time", create_time);
						maptmp.put("amount", jo.getString("amount"));
						maptmp.put("pay_rank", jo.getString("pay_rank"));
						maptmp.put("recruitment_id",
								jo.getString("recruitment_id"));
						maptmp.put("order_num", jo.getString("order_num"));
						maptmp.put("apply_name", jo.getString("apply_name"));
						maptmp.put("apply_id", jo.getString("apply_id"));
						fx_list.add(maptmp);
					}
					// Reached when the reply is an empty JSON array such as "[]", since the "" and
					// "null" cases already left above.
					if (fx_list.size() == 0) {
						Toast.makeText(context, "暂无数据", Toast.LENGTH_SHORT)
								.show();
					}
					myWalletFXAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					myWalletFXAdapter.notifyDataSetChanged();
				}
				break;
			}
		};
	};

	/**
	 * Mirrors userFXHandler for the withdrawal fields: only what 0 is handled, and the list is
	 * cleared and shown empty before the data string is checked.
	 */
	Handler userTXHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				System.out.println(msg.obj.toString());
				tx_list.clear();
				myWalletTXAdapter.notifyDataSetChanged();
				String dataStr = ((Map) msg.obj).get("data").toString();
				if ("".equals(dataStr) || dataStr.equals("null")) {
					Toast.makeText(context, "暂无数据", Toast.LENGTH_SHORT).show();
					break;
				}

				JSONArray ja;
				try {
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					SimpleDateFormat sdf1 = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm");
					ja = new JSONArray(dataStr);
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = ja.getJSONObject(i);
						Map maptmp = new HashMap();
						maptmp.put("running_number",
								jo.getString("running_number"));
						maptmp.put("amount", jo.getString("amount"));
						maptmp.put("id", jo.getString("id"));
						// apply_time is shortened to minutes the same way, while agree_time is
						// stored exactly as received.
						String apply_time = sdf1.format(sdf.parse(jo
								.getString("apply_time")));
						maptmp.put("apply_time", apply_time);
						maptmp.put("agree_time", jo.getString("agree_time"));
						maptmp.put("remark", jo.getString("remark"));
						maptmp.put("withdraw_account",
								jo.getString("withdraw_account"));
						maptmp.put("state", jo.getString("state"));
						tx_list.add(maptmp);
					}
					if (tx_list.size() == 0) {
						Toast.makeText(context, "暂无数据", Toast.LENGTH_SHORT)
								.show();
					}
					// After a JSON or date error the rows added so far are shown by the notify in the catch.
					myWalletTXAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					myWalletTXAdapter.notifyDataSetChanged();
				}
				break;
			}
			;
		}
	};

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_mywallet);
		initSystemBar(this);

		// context must be set before loadView, which hands it to both adapters and to the row
		// click listener.
		context = this;
		loadView();

	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs after onCreate and again whenever a started screen returns. Each time, the
		// btn_txjl tab is reselected and its list refetched, replacing whichever tab was showing.
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setStroke(5, Color.parseColor("#FF8000"));
		drawable.setColor(Color.WHITE);
		btn_txjl.setBackgroundColor(Color.parseColor("#FF8000"));
		btn_fxjl.setBackground(drawable);
		btn_txjl.setTextColor(Color.parseColor("#FFFFFF"));
		btn_fxjl.setTextColor(Color.parseColor("#FF8000"));

		LoadTxList();
		lv_txjl.setVisibility(View.VISIBLE);
		lv_fxjl.setVisibility(View.GONE);
	}

	/*
	 * 界面加载
	 */
	private void loadView() {
		img_back = (ImageView) findViewById(R.id.img_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_tixian = (TextView) findViewById(R.id.tv_tixian);
		btn_txjl = (Button) findViewById(R.id.btn_txjl);
		btn_fxjl = (Button) findViewById(R.id.btn_fxjl);

		btn_txjl.setBackgroundColor(Color.parseColor("#0279FE"));

		btn_txjl.setOnClickListener(this);
		btn_fxjl.setOnClickListener(this);
		tv_tixian.setOnClickListener(this);
		img_back.setOnClickListener(this);

		lv_txjl = (ListView) findViewById(R.id.lv_txjl);
		myWalletTXAdapter = new MyWalletTXAdapter(context, tx_list);
		lv_txjl.setAdapter(myWalletTXAdapter);

		lv_fxjl = (ListView) findViewById(R.id.lv_fxjl);
		myWalletFXAdapter = new MyWalletFXAdapter(context, fx_list);
		lv_fxjl.setAdapter(myWalletFXAdapter);

		lv_fxjl.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position is used as an index into fx_list, the list given to myWalletFXAdapter.
				// recruitment_id is stored as a string, so a non-numeric value makes parseInt
				// throw NumberFormatException.
				Map map = fx_list.get(position);
				Intent intent = new Intent(context, ActRecruitmentDetial.class);
				intent.putExtra("id", Integer.parseInt("" + map.get("recruitment_id")));
				startActivity(intent);
			}
		});
	}

	/*
	 * 加载数据
	 */
	private void loadData() {
		LoadTxList();
	}

	/*
	 * 加载发薪记录
	 */
	private void LoadFxList() {
		// No paging parameters are sent; the reply arrives in userFXHandler.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid", AppConfig.Instance.userId));
		NetFactory.instance().commonHttpCilent(userFXHandler,
				AppConfig.Instance.URL, "getJobOrderList", params);
	}

	/*
	 * 加载提现记录
	 */
	private void LoadTxList() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid", AppConfig.Instance.userId));
		NetFactory.instance().commonHttpCilent(userTXHandler,
				AppConfig.Instance.URL, "getWithdrawDepositList", params);
	}

	protected void alert(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		// Each tab press repaints both buttons: filled orange for the chosen tab, white with an
		// orange outline for the other. It then refetches that tab's data and swaps list
		// visibility. The reply comes later, so the list shows its previous rows until the handler
		// clears them.
		if(v.getId() == R.id.btn_txjl){
			GradientDrawable drawable = new GradientDrawable();  
		    drawable.setShape(GradientDrawable.RECTANGLE);  
		    drawable.setStroke(5, Color.parseColor("#FF8000"));  
		    drawable.setColor(Color.WHITE);  
		    btn_txjl.setBackgroundColor(Color.parseColor("#FF8000")); 
		    btn_fxjl.setBackground(drawable);
		    btn_txjl.setTextColor(Color.parseColor("#FFFFFF"));
		    btn_fxjl.setTextColor(Color.parseColor("#FF8000"));
		    
		    LoadTxList();
		    lv_txjl.setVisibility(View.VISIBLE);
		    lv_fxjl.setVisibility(View.GONE);
		}else if(v.getId() ==R.id.btn_fxjl){
			GradientDrawable drawable = new GradientDrawable();  
		    drawable.setShape(GradientDrawable.RECTANGLE);  
		    drawable.setStroke(5, Color.parseColor("#FF8000"));  
		    drawable.setColor(Color.WHITE);  
		    btn_txjl.setBackground(drawable); 
		    btn_fxjl.setBackgroundColor(Color.parseColor("#FF8000"));
		    btn_txjl.setTextColor(Color.parseColor("#FF8000"));
		    btn_fxjl.setTextColor(Color.parseColor("#FFFFFF"));
		    
		    LoadFxList();
		    lv_txjl.setVisibility(View.GONE);
		    lv_fxjl.setVisibility(View.VISIBLE);
		}else if(v.getId() ==R.id.tv_tixian){
			// Opens ActApplayFor on top; when the user comes back, onResume reloads the btn_txjl
			// list.
			Intent intent=new Intent(context,ActApplayFor.class);
			startActivity(intent);
		}else if(v.getId() == R.id.img_back){
			this.finish();
		}
	}

}
