/*
 * Lists the bid packets the current user has grabbed and opens a packet's detail page on tap.
 * onCreate calls loadView, which shows a progress dialog and binds the adapter to the shared list,
 * then loadData posts a getBidPacketList request. handler_searchMyBidList closes the dialog on any
 * reply and, on a successful one, converts the JSON rows into MyBidInfo objects appended to that
 * list.
 */
package com.jw.acts;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jw.adapter.MyBidAdapter;
import com.jw.app.AppConfig;
import com.jw.app.R;
import com.jw.bean.MyBidInfo;
import com.jw.util.NetFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActMyBid extends ActBase implements View.OnClickListener{
	Context context;
	
	MyBidAdapter adapter;
	ListView lv_bid;
	ArrayList<MyBidInfo> list = new ArrayList<MyBidInfo>();
	ImageView img_back;
	TextView tv_title;
	ProgressDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_mybid);
		this.initSystemBar(this);
		context = this;
		loadView();
		loadData();
	}

	private void loadData() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid", AppConfig.Instance.userId));
		NetFactory.instance().commonHttpCilent(handler_searchMyBidList,
				AppConfig.Instance.URL, "getBidPacketList", params);
	}
	
	private void loadView() {
		dialog = ProgressDialog.show(context, "", "");
		dialog.setContentView(R.layout.progressbar_model);// 进度条显示
		dialog.setCancelable(true);
		dialog.show();
		
		img_back = (ImageView) findViewById(R.id.img_back);
		tv_title	= (TextView) findViewById(R.id.tv_title);
		tv_title.setText("我抢到的标");
		lv_bid = (ListView) findViewById(R.id.lv_bid);
		adapter = new MyBidAdapter(context, list);
		lv_bid.setAdapter(adapter);
		
		lv_bid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(context, ActMyBidPackageDetial.class);
				// The id goes as a string because ActMyBidPackageDetial reads it with
				// getStringExtra.
				intent.putExtra("id", list.get(position).getId()+"");
				startActivity(intent);
			}
		});
		img_back.setOnClickListener(this);
	}

	Handler handler_searchMyBidList = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				dialog.dismiss();
				Map map = (Map) msg.obj;
				// info is read as a count: only a value above 0 leads to parsing data, and a
				// non-numeric info throws NumberFormatException.
				if(Integer.parseInt(map.get("info").toString())>0){
					String dataStr = map.get("data").toString();
					try {
						JSONArray ja = new JSONArray(dataStr);
						// Each entry is appended once parsed, so a missing or non-numeric field in
						// entry i leaves entries 0 to i-1 in the list; the refresh below still
						// runs because it sits outside the try.
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jo = ja.getJSONObject(i);
							MyBidInfo mb = new MyBidInfo();
							mb.setId(jo.getInt("id"));
							mb.setGrab_date(jo.getString("grab_date"));
							mb.setIs_open(jo.getInt("is_open"));
							mb.setPrice(jo.getString("price"));
							mb.setRecords_number(jo.getInt("records_number"));
							mb.setRelease_data(jo.getString("release_data"));
							mb.setRule_id(jo.getInt("rule_id"));
							mb.setUserinfo_id(jo.getInt("userinfo_id"));
							list.add(mb);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Runs for every success reply, including an info of 0, so the list view redraws
				// either way.
				adapter.notifyDataSetChanged();
				break;
			// Any other what value only closes the dialog and leaves the list as it was.
			default:
				dialog.dismiss();
				break;
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.img_back:
			finish();
			break;
		}
	}
	

}
