/*
 * Screen for adding, editing or deleting one work-experience entry. onCreate builds the views and
 * a loading dialog, then reads "infoid" from the launching intent: 0 means add mode, and any other
 * value fetches that entry from the server. Each request goes through NetFactory with one of three
 * Handler fields, whose handleMessage receives the reply in msg.obj with an outcome code in
 * msg.what. A successful save or delete sets result 1 and finishes, while the back arrow sets
 * result 0, so the caller can tell whether anything changed.
 */
package com.jw.acts;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.jw.app.AppConfig;
import com.jw.app.R;
import com.jw.util.CheckTextFromat;
import com.jw.util.JsonUtil;
import com.jw.util.NetFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/*
 * 工作经历的详细信息
 */
public class ActWorkExperienceDetails extends ActBase implements	View.OnClickListener {
	Button btn_add_update_work, btn_del_work;//提交按钮，删除按钮
	EditText et_company_name, et_work_name, et_beginTime, et_endTime, et_work_description;//公司名称，职位，开始时间,结束时间，工作描述
	ImageView img_back;//返回按钮
	Context context;
	ProgressDialog pd, dialog;
	/**
	 * Stays 0 for a new entry and is sent as "infoid" on save, so one request serves both add and
	 * update; the save handler also picks its toast by this value.
	 */
	int infoid = 0;//工作经历的ID号
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_work_experience_details);
		initSystemBar(this);
		context = this;
		// LoadView must run first, because LoadData dismisses the dialog created there and hides
		// the delete button.
		LoadView();
		LoadData();
	}
	
	//加载数据
	private void LoadData()
	{
		// Falls back to 0 when the extra is absent, so a plain launch opens in add mode.
		infoid = getIntent().getIntExtra("infoid", 0);
		
		if(infoid==0)
		{//直接添加
			// There is nothing to fetch in add mode, so the loading dialog from LoadView is closed
			// at once. The delete button is hidden because there is no entry yet.
			dialog.dismiss();
			btn_del_work.setVisibility(View.GONE);
		}
		else
		{//更新
			//加载工作经历的服务器数据
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("infoid", infoid+""));
			// The reply arrives in workExperienceDetails, which fills the fields and closes the
			// loading dialog.
			NetFactory.instance().commonHttpCilent(workExperienceDetails,AppConfig.Instance.URL, "workExperienceDetails", params);
		}
	}

	//加载控件
	private void LoadView()
	{
		// The dialog shows a custom progress layout in place of text. Because it is cancelable,
		// the back key can close it if no reply comes.
		dialog = ProgressDialog.show(context, "", "");
		dialog.setContentView(R.layout.progressbar_model);
		dialog.setCancelable(true);
		dialog.show();
		et_company_name = (EditText)findViewById(R.id.et_company_name);
		et_work_name = (EditText)findViewById(R.id.et_work_name);
		et_beginTime = (EditText)findViewById(R.id.et_beginTime);
		et_endTime = (EditText)findViewById(R.id.et_endTime);
		et_work_description = (EditText)findViewById(R.id.et_work_description);
		btn_add_update_work = (Button)findViewById(R.id.btn_add_update_work);
		btn_del_work = (Button)findViewById(R.id.btn_del_work);
		img_back = (ImageView)findViewById(R.id.img_back);
		
		btn_add_update_work.setOnClickListener(this);
		btn_del_work.setOnClickListener(this);
		img_back.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back://返回按钮
		    // Result 0 tells the caller nothing changed, against 1 after a save or delete.
		    setResult(0);
			finish();
			break;
		case R.id.btn_add_update_work://添加/更新一条工作经历
			saveOrUpdataWorks();
			break;
		case R.id.btn_del_work://删除一条工作经历
			delWork();
			break;
		default:
			break;
		}
	}

	//删除一条工作经历
	private void delWork() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("infoid", infoid+""));
		params.add(new BasicNameValuePair("userid", AppConfig.Instance.userId));
		NetFactory.instance().commonHttpCilent(deleteWorkExperience,AppConfig.Instance.URL, "deleteWorkExperience", params);
	}

	//保存或修改一条工作工作经历
	private void saveOrUpdataWorks() {
		String companyName = et_company_name.getText().toString().trim();
		String workName = et_work_name.getText().toString().trim();
		String startTime = et_beginTime.getText().toString().trim();
		String endTime = et_endTime.getText().toString().trim();
		String workDescription = et_work_description.getText().toString().trim();

		// The checks run in order and stop at the first failure, which alone gets a toast and
		// focus. All emptiness checks come before the format checks. For example, an empty company
		// name together with a badly formed start time reports only the company name.
		if(companyName.equals(""))
		{
			Alert("请输入公司名称");
			et_company_name.setFocusable(true);
			et_company_name.requestFocus();
			et_company_name.findFocus();
		}
		else if(workName.equals(""))
		{
			Alert("请输入职位名称");
			et_work_name.setFocusable(true);
			et_work_name.requestFocus();
			et_work_name.findFocus();
		}
		else if(startTime.equals(""))
		{
			Alert("请输入开始时间");
			et_beginTime.setFocusable(true);
			et_beginTime.requestFocus();
			et_beginTime.findFocus();
		}
		else if(endTime.equals(""))
		{
			Alert("请输入结束时间");
			et_endTime.setFocusable(true);
			et_endTime.requestFocus();
			et_endTime.findFocus();
		}
		else if(!CheckTextFromat.checkYear_Month(startTime))//检查开始时间的年月格式
		{
			Alert("开始时间格式错误");
			et_beginTime.setFocusable(true);
			et_beginTime.requestFocus();
			et_beginTime.findFocus();
		}
		else if(!CheckTextFromat.checkYear_Month(endTime))//检查结束时间的年月格式
		{
			Alert("结束时间格式错误");
			et_endTime.setFocusable(true);
			et_endTime.requestFocus();
			et_endTime.findFocus();
		}
		else
		{
			// pd is created only here. updateWorkExperience dismisses it first thing, so that
			// handler relies on this branch having run.
			pd = new ProgressDialog(context);
			pd.setMessage("保存中..");
			pd.show();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("infoid", infoid+""));
			params.add(new BasicNameValuePair("userid", AppConfig.Instance.userId));
			params.add(new BasicNameValuePair("company_name", companyName));
			params.add(new BasicNameValuePair("job_title", workName));
			params.add(new BasicNameValuePair("start_time", startTime));
			params.add(new BasicNameValuePair("end_time", endTime));
			params.add(new BasicNameValuePair("job_description", workDescription));
			NetFactory.instance().commonHttpCilent(updateWorkExperience,AppConfig.Instance.URL, "updateWorkExperience", params);
		}
	}

	//工作经历详情的返回
	Handler workExperienceDetails = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			System.out.println( msg.obj.toString());
			try {
				// Expects msg.obj to be a Map whose "data" holds a JSON string. A failed cast, a
				// missing key or a parse error all land in the catch, which closes the dialog and
				// shows the raw reply as a toast. msg.what is not checked here.
				String jsonStr = ((Map<String, Object>) msg.obj).get("data").toString();
				Map<String, Object> mapTmp = JsonUtil.getMapByJsonStr(jsonStr);	
				// Concatenating with "" turns a missing key into the text "null" instead of
				// throwing.
				et_company_name.setText(""+mapTmp.get("company_name"));
				et_work_name.setText(""+mapTmp.get("job_title"));
				et_beginTime.setText(""+mapTmp.get("start_time"));
				et_endTime.setText(""+mapTmp.get("end_time"));
				et_work_description.setText(""+mapTmp.get("job_description"));
				dialog.dismiss();
			} catch (Exception e) {
				dialog.dismiss();
				Alert(msg.obj.toString());
			}
		}
	};
	
	//删除一条工作经历返回
	Handler deleteWorkExperience = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			// Code 0 carries the server's reply map and code 1 an error text. Under 0, only status
			// "success" shows a toast and closes the screen; any other status leaves it open
			// silently.
			switch (msg.what) {
			case 0:
				if(((Map<String, Object>) msg.obj).get("status").toString().equals("success"))
				{
					Alert("删除成功");
					setResult(1);
					finish();
				}

				break;
			case 1:
				Alert(msg.obj.toString());
				break;
			}
		}
	};
	
	//保存或修改一条工作工作经历的返回值
	Handler updateWorkExperience = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			// Dismissed before the switch, so the progress dialog closes for every outcome code.
			pd.dismiss();
			switch (msg.what) {
			case 0:
				System.out.println("返回值："+ msg.obj.toString());
				try {
					// A missing "status" key throws inside the try and ends in the "操作失败" toast.
					if(((Map<String, Object>) msg.obj).get("status").toString().equals("success"))
					{
						// Both branches set result 1 and finish; only the toast text differs
						// between add and update.
						if(infoid ==0)
						{
							Alert("添加成功");
							setResult(1);
							finish();
						}
						else
						{
							Alert("修改成功");
							setResult(1);
							finish();
						}
						
					}
				} catch (Exception e) {
					e.printStackTrace();
					Alert("操作失败");
				}
				
				
				break;
			case 1:
				Alert(msg.obj.toString());
				break;
			}
		}
	};
	
	/**
	 * Short toast on this activity, used for validation messages and server error texts alike.
	 */
	private void Alert(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
