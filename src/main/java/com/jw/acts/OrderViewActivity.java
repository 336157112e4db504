/*
 * Shows one customer order's details, fetched by the orderid extra, and lets the user call the
 * borrower's number. onCreate binds the views in loadView, creates mHandler and only then calls
 * getOrderDetailInfo, so the handler exists before the request that reports to it. On code 0,
 * MyHandler fills every field from the reply's data JSON and maps the numeric status to a label
 * and colour.
 */
package com.jw.acts;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jw.app.AppConfig;
import com.jw.app.R;
import com.jw.util.JsonUtil;
import com.jw.util.NetFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class OrderViewActivity extends ActBase {

	private TextView name;
	private TextView phone;
	private TextView amount;
	private TextView term;
	private TextView date;
	private TextView profess;
	private TextView is_social_security;
	private TextView is_provident_fund;
	private TextView two_years_credit;
	private TextView real_estate_type;
	private TextView is_automotive;
	private TextView status;
	private Button btnCall;
	private ImageView img_back;
	private TextView tv_title;
	private MyHandler mHandler;
	private View.OnClickListener img_backOnClickListener = new View.OnClickListener() {
		public void onClick(View arg0) {
			OrderViewActivity.this.finish();
		}
	};

	/**
	 * loadView has to run first, because the title and the call button are fields it fills.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.order_view);
		initSystemBar(this);
		loadView();
		this.tv_title.setText("客户详细");
		this.img_back = (ImageView) findViewById(R.id.img_back);
		this.img_back.setOnClickListener(this.img_backOnClickListener);
		this.mHandler = new MyHandler();
		getOrderDetailInfo();
		btnCall.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The number comes from the phone field the reply filled. A missing borrower_phone
				// shows the text null, which passes the empty check.
				String mobile = phone.getText().toString();
				if(mobile.equals("")){
					Toast.makeText(OrderViewActivity.this, "申请人号码为空，不能进行直接拨号", Toast.LENGTH_LONG).show();
				}else{
					// ACTION_CALL places the call directly instead of opening the dialer.
					Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+mobile)); 				
					//启动 
					startActivity(phoneIntent);
				}
			}
		});
	}

	private void loadView() {
		name = (TextView) findViewById(R.id.name);
		phone = (TextView) findViewById(R.id.phone);
		amount = (TextView) findViewById(R.id.amount);
		term = (TextView) findViewById(R.id.term);
		date = (TextView) findViewById(R.id.date);
		profess = (TextView) findViewById(R.id.profess);
		is_social_security = (TextView) findViewById(R.id.is_social_security);
		is_provident_fund = (TextView) findViewById(R.id.is_provident_fund);
		two_years_credit = (TextView) findViewById(R.id.two_years_credit);
		real_estate_type = (TextView) findViewById(R.id.real_estate_type);
		is_automotive = (TextView) findViewById(R.id.is_automotive);
		status = (TextView) findViewById(R.id.status);
		btnCall = (Button) findViewById(R.id.btnCall);
		tv_title = (TextView) findViewById(R.id.tv_title);
	}

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String json = "";
			Map map;
			switch (msg.what) {
			case 0: {
				Map dataMap = (Map) msg.obj;
				// data is itself a JSON string and is parsed again into a flat map of field names.
				json = dataMap.get("data").toString();
				map = JsonUtil.getMapByJsonStr(json);
				// Appending an empty string turns each value, a null included, into its text form.
				name.setText(map.get("borrower_name")+"");
				phone.setText(map.get("borrower_phone")+"");
				amount.setText(map.get("amount")+"");
				term.setText(map.get("term")+"");
				date.setText(map.get("date")+"");
				profess.setText(map.get("professional")+"");
				is_social_security.setText(map.get("is_social_security")+"");
				is_provident_fund.setText(map.get("is_provident_fund") + "");
				two_years_credit.setText(map.get("two_years_credit") + "");
				real_estate_type.setText(map.get("real_estate_type") + "");
				is_automotive.setText(map.get("is_automotive") + "");
				// Status codes 0 to 4 map to new order, following up, loan failed, loan granted
				// and invalid number. Any other code leaves the status view as the layout set it.
				int statusCode = Integer.parseInt(map.get("status").toString());
				if (statusCode == 0) {
					status.setText("新订单");
					status.setTextColor(Color.parseColor("#26AF01"));
				} else if (statusCode == 1) {
					status.setText("订单跟进中");
					status.setTextColor(Color.parseColor("#D3D3D3"));
				} else if (statusCode == 2) {
					status.setText("放款失败");
					status.setTextColor(Color.parseColor("#CD5C5C"));
				} else if (statusCode == 3) {
					status.setText("放款成功");
					status.setTextColor(Color.parseColor("#D3D3D3"));
				} else if (statusCode == 4) {
					status.setText("无效电话");
					status.setTextColor(Color.parseColor("#BC8F8F"));
				}

				break;
			}
			// Every non-zero reply shows a toast and closes the screen.
			case 1:
				Toast.makeText(OrderViewActivity.this, "发生了错误", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 101:
				Toast.makeText(OrderViewActivity.this, "服务器连接失败，请检查网络", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 103:
				Toast.makeText(OrderViewActivity.this, "返回数据错误", Toast.LENGTH_SHORT).show();
				finish();
				break;
			default:
				Toast.makeText(OrderViewActivity.this, "发生了错误", Toast.LENGTH_SHORT).show();
				finish();
				break;
			}
		}
	}


	/*
	 * 获取订单详细信息
	 */
	private void getOrderDetailInfo() {		
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// 发送请求的内容
		int id = this.getIntent().getIntExtra("orderid", 0);
		params.add(new BasicNameValuePair("orderid", String.valueOf(id)));			
		NetFactory.instance().commonHttpCilent(this.mHandler, AppConfig.Instance.URL, "orderDetails", params);
	}

}
