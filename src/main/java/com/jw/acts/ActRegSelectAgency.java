/*
 * Registration step that lets the user pick an agency from parallel name and id arrays passed in
 * by ActRegSelectCity. A single-choice dialog picks an entry and shows it. Saving posts userid and
 * agencyid to saveUserAgencyInfo. The result code tells the caller what to do: 10 after a skip or
 * a successful save closes the city screen too, while 101 from the back key leaves it open.
 */
package com.jw.acts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jw.app.AppConfig;
import com.jw.app.R;
import com.jw.util.NetFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ActRegSelectAgency extends ActBase implements View.OnClickListener {
	Context context;

	LinearLayout ll_select_agency;// 点击选择机构布局
	TextView tv_agencyName;// 机构名称
	TextView tv_over;// 跳过
	Button btn_ok;// 完成

	/**
	 * 用来标识要保存的机构ID
	 */
	int agencyId = 0;
	/**
	 * 对话框中当前选中项的下标
	 */
	public int singleSelectedId = 0;
	/**
	 * 保存所有待选择的机构名称
	 */
	String[] agency_name = null;
	/**
	 * 保存所有待选择的机构ID
	 */

	int[] agency_id = null;

	/**
	 * loadData runs after loadView; the arrays are read only once a dialog is opened, not during
	 * setup.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_reg_select_agency);
		initSystemBar(this);

		context = this;
		loadView();
		loadData();
	}

	/**
	 * 从intent中获取数据
	 */
	private void loadData() {
		// The two arrays are parallel: names[i] labels ids[i], as ActRegSelectCity fills them from
		// the same JSON entry.
		Bundle bundle = getIntent().getBundleExtra("data");
		agency_name = (String[]) bundle.get("names");
		agency_id = (int[]) bundle.get("ids");
	}

	/***
	 * 加载界面控件
	 */
	private void loadView() {
		ll_select_agency = (LinearLayout) findViewById(R.id.ll_select_agency);
		tv_agencyName = (TextView) findViewById(R.id.tv_agencyName);
		tv_over = (TextView) findViewById(R.id.tv_over);
		btn_ok = (Button) findViewById(R.id.btn_ok);

		ll_select_agency.setOnClickListener(this);
		tv_agencyName.setOnClickListener(this);
		tv_over.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_over:
			// Skip gives the same code 10 as a successful save, so the city screen ends in both
			// cases.
			setResult(10);
			finish();
			break;
		case R.id.ll_select_agency:// 选择机构名称
			showDialog(agency_name, "选择机构");
			break;
		case R.id.tv_agencyName:// 选择机构名称
			showDialog(agency_name, "选择机构");
			break;
		case R.id.btn_ok:// 保存
			saveAgency();
			break;
		}
	}

	/***
	 * 弹出对话框
	 * 
	 * @param items
	 *            选择的名称列表
	 * @param title
	 *            对话框标题
	 */
	private void showDialog(final String[] items, String title) {
		// Reset each time so a tap made in an earlier, cancelled dialog cannot carry over; 0
		// matches the item preselected below.
		singleSelectedId = 0;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setSingleChoiceItems(items, 0,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						singleSelectedId = which;
						// Each tap records the chosen index; its id is taken only when the dialog
						// is confirmed.
					}
				});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 未点选时默认选中第一项，机构ID需与显示的名称一致
				agencyId = agency_id[singleSelectedId];
				// Example: tapping the third item and confirming sets agencyId to agency_id[2] and
				// the label to items[2].
				tv_agencyName.setText(items[singleSelectedId]);
			}
		});
		// Cancel leaves agencyId and the shown name as they were.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Back returns 101 rather than 10, so ActRegSelectCity stays open. Other keys go to the
			// system.
			setResult(101);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 保存机构
	 */
	private void saveAgency() {

		// agencyId 0 is read as nothing chosen yet, so the request is only sent after a confirmed
		// pick.
		if (agencyId == 0) {
			alert("请选择机构信息");
		} else {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid",
					AppConfig.Instance.userId));
			params.add(new BasicNameValuePair("agencyid", agencyId + ""));
			NetFactory.instance().commonHttpCilent(saveUserAgencyInfo,
					AppConfig.Instance.URL, "saveUserAgencyInfo", params);
		}
	}

	/**
	 * 保存机构信息
	 */
	Handler saveUserAgencyInfo = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Code 10 matches what ActRegSelectCity expects for request 101, so that screen
				// finishes as well.
				setResult(10);
				finish();
				break;
			case 1:
				// On failure the error text is shown and the screen stays open for another try.
				alert(msg.obj.toString());
				break;
			}

		}
	};

	private void alert(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
