/*
 * An Android screen that lists job recruitment entries fetched from the server and lets a
 * logged-in user open related screens. onCreate builds the views and a progress dialog in
 * loadView, then loadData sends three requests whose replies reach the Handler fields on the main
 * thread. For every Handler here, a reply is handled as success when msg.what is 0 and msg.obj is
 * a Map holding "data". The reply that carries the status sets the switch qzzt_check. The isInit
 * flag keeps that server-driven change from being posted back through updateState. loadView must
 * run before loadData because the handlers use ra, dialog and qzzt_check.
 */
package com.jw.acts;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jw.adapter.RecruitmentAdapter;
import com.jw.app.AppConfig;
import com.jw.app.R;
import com.jw.bean.Recruitment;
import com.jw.control.switchbtn.SwitchButton;
import com.jw.util.NetFactory;
import com.jw.util.SysUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActEmploy extends ActBase implements View.OnClickListener {

	ImageView img_qzbd, img_employ_back;
	/** 简历 */
	TextView wdjl, tv_new_jobinfos;
	RelativeLayout qzzt;
	SwitchButton qzzt_check;
	Context context;
	ListView lv_employ;
	ProgressDialog dialog;
	/**
	 * Passed by reference to the adapter ra in loadView. The list handler only appends to it, and
	 * the item listener reads it by the clicked position.
	 */
	ArrayList<Recruitment> list = new ArrayList<Recruitment>();
	RecruitmentAdapter ra;
	/**
	 * Set only when the server reports status "0". It marks the next updateState call as coming
	 * from the server, so nothing is sent for it.
	 */
	boolean isInit = false;
	LinearLayout ll_status;

	AdapterView.OnItemClickListener oick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int index,
				long arg3) {
			// The clicked position indexes the backing list directly. The detail screen receives
			// only the entry's id under the key "id".
			Recruitment rc = list.get(index);
			int id = rc.getId();
			Intent intent = new Intent(context, ActRecruitmentDetial.class);
			intent.putExtra("id", id);
			startActivity(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_employ);
		initSystemBar(this);
		context = this;
		loadView();
		loadData();
	}

	/** 控制招聘状态 */
	Handler updateResumeStatus = new Handler() {
		public void handleMessage(Message msg) {
			// Success means msg.what is 0 and data is exactly "1". Any other data, or any other
			// what, shows the same failure toast, and the switch is left as it is.
			switch (msg.what) {
			case 0:
				System.out.println(msg.obj.toString());
				Map map = (Map) msg.obj;
				String dataStr = map.get("data").toString();

				if (!dataStr.equals("1")) {
					alert("状态更改失败");
				}
				break;

			default:
				alert("状态更改失败");
				break;
			}
		}
	};

	/** 招聘状态下方站内信 */
	Handler getScrollMessageList = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				System.out.println(msg.obj.toString());
				Map map = (Map) msg.obj;
				String data = map.get("data").toString();

				// An empty data string leaves the banner ll_status hidden.
				if (!data.equals("")) {
					try {
						JSONArray ja = new JSONArray(data);
						data = "";
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jo = ja.getJSONObject(i);
							data += jo.getString("content") + ".";
						}
						// Each content gets a trailing "." when it is appended, and the last one
						// is cut here: contents "a" and "b" become "a.b.", then "a.b". With an
						// empty array, data is "", so substring throws, the catch absorbs it, and
						// the banner stays hidden.
						data = data.substring(0, data.length() - 1);
						tv_new_jobinfos.setText(data);
						ll_status.setVisibility(View.VISIBLE);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	/** 招聘状态的回调处理 */
	Handler getResumeStatus = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Map map = (Map) msg.obj;
				
				// isInit is set before setChecked, so if the switch reports this change through
				// its listener, updateState skips the upload once.
				if (map.get("data").toString().equals("0")) {
					isInit = true;
					qzzt_check.setChecked(true);
				} else {
					qzzt_check.setChecked(false);
				}
				break;
			}
		}
	};

	/** 获取招聘信息列表 */
	Handler getRecruitmentList = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The progress dialog is closed for every reply; an error reply's text is shown.
				dialog.dismiss();
				System.out.println(msg.obj.toString());
				Map map = (Map) msg.obj;
				// Concatenating with "" turns a missing value into the text "null", which is why
				// the next check rejects "null" as well as "".
				String dataStr = map.get("data") + "";
				try {
					if (!dataStr.equals("") && !dataStr.equals("null")) {
						JSONArray ja = new JSONArray(dataStr);
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						SimpleDateFormat sdf1 = new SimpleDateFormat(
								"yyyy-MM-dd");
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jo = ja.getJSONObject(i);
							Recruitment rm = new Recruitment();
							rm.setId(jo.getInt("id"));
							rm.setCompany_name(jo.getString("company_name"));
							rm.setWork_name(jo.getString("work_name"));
							rm.setLocation(jo.getString("location"));
							rm.setTreatment(jo.getString("treatment"));
							String time = jo.getString("operation_time");
							String date = "";
							try {
								// Keeps only the year-month-day part of the server's timestamp. A
								// time that fails to parse leaves the date empty, and the entry is
								// still added.
								date = sdf1.format(sdf.parse(time));
							} catch (ParseException e) {
							}
							rm.setOperation_time(date);
							list.add(rm);
						}
						ra.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					dialog.dismiss();
					// Entries added before the bad one stay, so the list view must hear of them.
					ra.notifyDataSetChanged();
					System.out.println(e.getMessage());
				}
				break;

			default:
				dialog.dismiss();
				alert(msg.obj.toString());
				break;
			}
		}
	};

	private void loadView() {
		// From KitKat on, the root layout is padded by the status bar height so content sits below
		// the bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			((RelativeLayout) findViewById(R.id.ll)).setPadding(0,
					SysUtils.getStatusHeight(this), 0, 0);
		}

		wdjl = (TextView) findViewById(R.id.wdjl);
		tv_new_jobinfos = (TextView) findViewById(R.id.tv_new_jobinfos);
		qzzt = (RelativeLayout) findViewById(R.id.qzzt);
		qzzt_check = (SwitchButton) findViewById(R.id.qzzt_check);
		lv_employ = (ListView) findViewById(R.id.lv_employ);
		lv_employ.setDividerHeight(0);
		lv_employ.setOnItemClickListener(oick);
		img_employ_back = (ImageView) findViewById(R.id.img_employ_back);
		img_employ_back.setOnClickListener(this);
		img_qzbd = (ImageView) findViewById(R.id.img_qzbd);
		img_qzbd.setOnClickListener(this);
		ll_status = (LinearLayout) findViewById(R.id.ll_status);
		tv_new_jobinfos.setMovementMethod(ScrollingMovementMethod.getInstance());
		wdjl.setOnClickListener(this);
		findViewById(R.id.msyq).setOnClickListener(this);
		qzzt.setOnClickListener(this);

		// The adapter and the click handlers all read the same list instance, so it must never be
		// replaced.
		ra = new RecruitmentAdapter(context, list);
		lv_employ.setAdapter(ra);
		qzzt_check
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						updateState(isChecked);
					}
				});

		// Replacing the content view swaps the default progress look for a custom layout. The
		// dialog is cancelable, so the user can dismiss it before the list arrives.
		dialog = ProgressDialog.show(context, "", "");
		dialog.setContentView(R.layout.progressbar_model);
		dialog.setCancelable(true);
		dialog.show();
	}

	/** 控制招聘状态 */
	protected void updateState(boolean isChecked) {
		// A true flag is cleared and nothing is sent. Only user-driven changes reach the server.
		if(isInit){
			isInit = !isInit;
		}else{
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid", AppConfig.Instance.userId));
			// The mapping is inverted: a checked switch sends status "0", and an unchecked one
			// sends "1", matching how getResumeStatus reads "0" as checked.
			params.add(new BasicNameValuePair("status",isChecked?"0":"1"));
			NetFactory.instance().commonHttpCilent(updateResumeStatus, AppConfig.Instance.URL,
					"updateResumeStatus", params);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.img_employ_back:
			this.finish();
			break;
		case R.id.img_qzbd:
			// Without login, the dialog's only button opens LoginActivity instead of the guide.
			if (AppConfig.isLogin) {
				Intent intent = new Intent(context, ActJobGuide.class);
				startActivity(intent);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("系统提示");
				builder.setMessage("请登录后再进行操作...");
				builder.setNegativeButton("我知道了",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								Intent intent = new Intent(context,
										LoginActivity.class);
								startActivity(intent);
							}
						});
				builder.create().show();
			}
			break;
		case R.id.msyq:
		case R.id.wdjl:
			if (AppConfig.isLogin) {
				// Both ids share one branch, and the target is picked by id: msyq opens
				// ActInterviewInvitation, and wdjl opens ActResume.
				Intent wdjl = new Intent(context, view.getId() == R.id.msyq ? ActInterviewInvitation.class : ActResume.class);
				startActivity(wdjl);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("系统提示");
				builder.setMessage("请登录后再进行操作...");
				builder.setNegativeButton("我知道了",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								Intent intent = new Intent(context,
										LoginActivity.class);
								startActivity(intent);
							}
						});
				builder.create().show();
			}
			break;
		}
	}

	protected void alert(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** 加载招聘列表 */
	private void loadData() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// An empty userId is sent as "0", so a logged-out user still receives the recruitment
		// list.
		if (AppConfig.Instance.userId.equals("")) {
			params.add(new BasicNameValuePair("userid", "0"));
		} else {
			params.add(new BasicNameValuePair("userid", AppConfig.Instance.userId));
		}
		// All three requests share one params list and run independently, so their replies may
		// arrive in any order.
		NetFactory.instance().commonHttpCilent(getResumeStatus,
				AppConfig.Instance.URL, "getResumeStatus", params);
		NetFactory.instance().commonHttpCilent(getRecruitmentList,
				AppConfig.Instance.URL, "getRecruitmentList", params);
		NetFactory.instance().commonHttpCilent(getScrollMessageList,
				AppConfig.Instance.URL, "getScrollMessageList", params);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			this.finish();
			break;
		}
		// Back is consumed here; other keys (volume and the like) go on to the system.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

}
