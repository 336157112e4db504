/*
 * Activity screen for creating, viewing or editing one blacklist record, chosen by the "infoid"
 * extra, where 0 means a new record. onCreate binds the views, then InitData requests the
 * overdue-type dictionary and, for an existing record, its details. Each network call is paired
 * with a Handler, and a message with what 0 fills the form or finishes the screen. Pickers and the
 * city screen write their choice into the text views and into area_pid/area_id. A picked photo is
 * decoded, shrunk, written back over its file and uploaded, and the server's reply stores a
 * picture name in the slot chosen by currentImgIndex; save validates with checkValue, and save and
 * delete both end with setResult(10) and finish on success.
 */
package com.jw.acts;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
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
import com.jw.bean.City;
import com.jw.sqlite.GetCity;
import com.jw.util.CheckTextFromat;
import com.jw.util.ImageLoaders;
import com.jw.util.JsonUtil;
import com.jw.util.NetFactory;
import com.jw.util.UploadUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

/**
 * Its upload callbacks only build messages for handlerUpLoadPic, so every view change for an
 * upload happens inside that handler.
 */
public class ActAddBlackList extends ActBase implements View.OnClickListener,
		UploadUtil.OnUploadProcessListener {
	TextView tv_yqlx,tv_yqsj,tv_sscs;
	EditText name1,et_phone,et_xxms;
	ImageView img1,img2,img3,img_back;
	Button btn_save,btn_delete,btn_cannotedit;
	ProgressDialog dialog;
	private ProgressDialog progressDialog; 
	Context context ;
	/**
	 * Path of the photo picked last; the same file is overwritten with the shrunk JPEG, uploaded,
	 * and decoded again for the slot preview.
	 */
	private String picPath = null;
	/**
	 * Picture names, either from the loaded record or from the upload reply; an empty string means
	 * the slot has no picture, and checkValue needs at least one that is not empty.
	 */
	String img1Name = "",img2Name="",img3Name="";
	/**
	 * currentImgIndex 1 or 2 selects the first two slots and any other value the third; infoid 0
	 * makes save create a record instead of updating one.
	 */
	int currentImgIndex=1,infoid=0;
	/**
	 * status 0 leaves the form editable; the area ids come from the record or from the city screen
	 * and are sent as they are on save.
	 */
	int area_pid=0,area_id=0,status=0;
	 Handler myBlacklistDetails = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Map map;
			  switch (msg.what) {
			case 0:
				 dialog.dismiss();
				 System.out.println(msg.obj.toString());
				 map = (Map) msg.obj;
				 // The "data" entry is itself a JSON string, so it is parsed a second time into
				 // mapInfo.
				 String blackListInfo = map.get("data").toString();
				 Map mapInfo = JsonUtil.getMapByJsonStr(blackListInfo);
				 // Concatenating with "" turns a missing value into the text "null" rather than
				 // failing.
				 name1.setText(""+mapInfo.get("name"));
				 et_phone.setText(""+mapInfo.get("phone"));
				 tv_yqlx.setText(""+mapInfo.get("overdue_type"));
				 tv_yqsj.setText(""+mapInfo.get("delay_time"));
				  area_pid=Integer.parseInt(""+mapInfo.get("area_pid"));
				 area_id=Integer.parseInt(""+mapInfo.get("area_id"));
				 
				 GetCity gc=new GetCity(context);
				 City ct= gc.queryCityById(area_id);//查询城市信息
				 City ct1= gc.queryCityById(area_pid);//查询城市信息
				 // When parent and city have the same name, one name is shown; otherwise the text
				 // is "parent,city", the same form onActivityResult uses.
				 if(ct1.getName().equals(ct.getName()))
				 {
					 tv_sscs.setText(ct.getName());
				 }
				 else
				 {
					 tv_sscs.setText(ct1.getName()+","+ct.getName());
				 }
				
				 img1Name=""+mapInfo.get("picture1");
				 // A missing picture comes through as "null" after the concatenation, so it is
				 // mapped back to the empty "no picture" value.
				 if(img1Name.equals("null")) img1Name="";
				 img2Name=""+mapInfo.get("picture2");
				 if(img2Name.equals("null")) img2Name="";
				 img3Name=""+mapInfo.get("picture3");
				 if(img3Name.equals("null")) img3Name="";
				 et_xxms.setText(""+mapInfo.get("details"));
				  status=Integer.parseInt(""+mapInfo.get("status"));
				 // Status 0 offers delete; any other status disables the inputs and swaps the save
				 // button for the cannot-edit button.
				 if(status==0)
				 {
					 btn_delete.setVisibility(View.VISIBLE);
				 }
				 else
				 {
					 name1.setEnabled(false);
					 et_phone.setEnabled(false);
					 et_xxms.setEnabled(false);
					 btn_save.setVisibility(View.GONE);
					 btn_cannotedit.setVisibility(View.VISIBLE);
				 }
				 // Stored picture names are relative, so each one is loaded from the BlackURl
				 // prefix plus the name.
				 String url=AppConfig.Instance.BlackURl;
				 if(!img1Name.equals(""))
				 { 
					 imageLoaders.loadImage(img1, url+img1Name);
					
				 }
				 if(!img2Name.equals("")) {
					  
					 imageLoaders.loadImage(img2, url+img2Name);
				 }
				 if(!img3Name.equals("")) {
				
					 imageLoaders.loadImage(img3, url+img3Name); 
				 }
				break;

			// Any other reply only closes the spinner, which leaves an empty form.
			default:
				dialog.dismiss();
			}}
		 
	 };
	 
	   /**
	    * Only prints the reply; it fills no view or field.
	    */
	   Handler getArea = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 0:
						msg.obj.toString();
						System.out.println(msg.obj);
						  
					break;
				} 
			}

		 };
		 
	 /**
	  * Appends the "item" of every object in the "data" array to overTypeItem, in order; a parse
	  * error is printed, and whatever items were added before it stay.
	  */
	 Handler getDict = new Handler() {

			@Override
			public void handleMessage(Message msg) { 
				Map map;
				System.out.println(""+msg.obj);
				switch (msg.what) {
					case 0: 
						map = (Map) msg.obj;
						JSONArray ja;
						String jsonOverdueType = ""+map.get("data");//获取逾期类型
						try { 
							ja = new JSONArray(jsonOverdueType);
							for (int i = 0; i < ja.length(); i++) { 
								 String item = ""+ja.getJSONObject(i).get("item"); 
								 overTypeItem=insert(overTypeItem, item);
							} 
						} catch (Exception e) {
							System.out.println(e.getMessage());
						} 

					break;
			     
					
				}
			} 
	     }; 
	private ImageLoaders imageLoaders =new ImageLoaders(context, new imageLoaderListener());
	 private int singleSelectedId = 0;
	 String[] overTypeItem={};
	 String[] delayTime={"两年内逾期","两年之前逾期"};
	  /**
	   * Returns a new array one longer: for {"a","b"} and "c" it copies two elements and sets
	   * index 2, giving {"a","b","c"}; the input array is left unchanged.
	   */
	  private String[] insert(String[] arr, String str)
	  {
	      int size = arr.length; //获取原数组长度
	      String[] tmp = new String[size + 1];//新建新数组
	      //将原来的元素复制到新数组中
	      System.arraycopy(arr, 0, tmp, 0, size);
	     // 将新增的字符串加到新数组中
	      tmp[size] = str;
	     return tmp;
 	      
	  }
	
	/**
	 * Measures the view with no size limit, lays it out at its measured size and wraps its drawing
	 * cache, so the result is the view's natural size.
	 */
	public static BitmapDrawable getBitmapFromView(View view)
	{  
	    view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));   
	    view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

	    view.buildDrawingCache();   
	    Bitmap bitmap = view.getDrawingCache();   
 
	    BitmapDrawable db = new BitmapDrawable(bitmap);

	    return db;
	}
	/**
	 * Receives picks from showDialog: what is the picker type (1 overdue type, 2 delay time) and
	 * obj is the chosen index.
	 */
	Handler handlerAlert = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int type = msg.what;
			// obj is a boxed Integer, so parsing its text gives back the index.
			int x=Integer.parseInt(msg.obj.toString());
			switch (type) {
			case 1: 
				// Before the dictionary answers, or when it failed, there is no item to pick.
				if(x<overTypeItem.length)
					tv_yqlx.setText(overTypeItem[x]);
				break;
				
			case 2: 
				// delayTime has two entries and the dialog lists exactly those, so x is 0 or 1.
				tv_yqsj.setText(delayTime[x]);
				break;
			default:
				break;
			}
		};
	};
	private void showDialog(String[] synItem, int iconRescourseID, String mTitle,final int type) {
		// The dialog opens with item 0 checked, so confirming without tapping a row must send
		// index 0, not the last screen's choice.
		singleSelectedId = 0;
		AlertDialog.Builder singleChoiceDialog = new AlertDialog.Builder(context);
		singleChoiceDialog.setIcon(iconRescourseID);
		singleChoiceDialog.setTitle(mTitle);
		singleChoiceDialog.setSingleChoiceItems(synItem, 0, new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) {
				singleSelectedId = which;
			}
		});
		// Only the positive button posts the index; cancel sends nothing and the text view keeps
		// its value.
		singleChoiceDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
 			public void onClick(DialogInterface dialog, int which) {
		        Message msg = handlerAlert.obtainMessage();
		        msg.what = type;
		        msg.obj = singleSelectedId;
		        handlerAlert.sendMessage(msg); 
		 	}
		});

		singleChoiceDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) {
	
			}
		});
		singleChoiceDialog.create().show();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_add_blacklist);
		initSystemBar(this);
		
		// Saved before LoadView and InitData because dialogs, toasts and GetCity use this context.
		context=this;
		infoid=this.getIntent().getIntExtra("infoid", 0);
		
		LoadView();
		InitData();
	}
 
	private void LoadView()
	{
		// The spinner stays up until the details reply arrives, or is closed at once in InitData
		// for a new record.
		dialog=ProgressDialog.show(this, "", "");
		dialog.setContentView(R.layout.progressbar_model);
		dialog.setCancelable(true);
		dialog.show();
		progressDialog=new ProgressDialog(this);
		tv_yqlx=(TextView) findViewById(R.id.tv_yqlx);
		tv_yqsj=(TextView) findViewById(R.id.tv_yqsj);
		tv_sscs=(TextView) findViewById(R.id.tv_sscs);
		name1=(EditText) findViewById(R.id.name1);
		et_phone=(EditText) findViewById(R.id.et_phone);
		et_xxms=(EditText) findViewById(R.id.et_xxms);
		img1=(ImageView) findViewById(R.id.img1);
		img2=(ImageView) findViewById(R.id.img2);
		img3=(ImageView) findViewById(R.id.img3);
		
		img_back=(ImageView) findViewById(R.id.img_back);
		btn_save=(Button) findViewById(R.id.btn_save);
		btn_delete=(Button) findViewById(R.id.btn_delete);
		btn_cannotedit=(Button) findViewById(R.id.btn_cannotedit);
		tv_yqlx.setOnClickListener(this); 
		tv_yqsj.setOnClickListener(this); 
		tv_sscs.setOnClickListener(this); 
		img1.setOnClickListener(this); 
		img2.setOnClickListener(this); 
		img3.setOnClickListener(this); 
		btn_save.setOnClickListener(this); 
		btn_delete.setOnClickListener(this); 
		
		//返回
		img_back.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				finish();
			}
		}); 
	}
	private void InitData()
	{
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mark", "OverdueType" ));
		NetFactory.instance().commonHttpCilentDoGet(getDict,
				AppConfig.Instance.URL, "getDict", params);
		
		// The params list is reused, so the details request carries "mark" as well as "infoid".
		if(infoid!=0)
		{
			params.add(new BasicNameValuePair("infoid", infoid + "" ));
			NetFactory.instance().commonHttpCilentDoGet(myBlacklistDetails,
					AppConfig.Instance.URL, "myBlacklistDetails", params);
		}
		else
		{
			// A new record has nothing to load, so the spinner is closed here.
			dialog.dismiss();
		}
	 
	    
	}
	@Override
	public void onClick(View v) {
		// Any status other than 0 blocks the pickers, the image slots, save and delete, as it locks the form.
		if(status==0)
		{
			switch (v.getId()) {
			case R.id.tv_yqlx:
				   showDialog(overTypeItem, 0, "逾期类型",1);
				break;
			case R.id.tv_yqsj:
				 showDialog(delayTime, 0, "逾期时间",2);
				break;
			case R.id.tv_sscs: 
				 Intent intent = new Intent(context, ActSelectCity.class);
				 intent.putExtra("pid", area_pid);
				 intent.putExtra("id", area_id);
		           // The city result is matched in onActivityResult by resultCode 10, not by this
		           // request code 20.
		           startActivityForResult(intent, 20); 
				break;
			case R.id.img1:
				// The slot index is stored before the picker opens, because the upload reply later
				// reads it to decide which image and name to set.
				currentImgIndex=1;
				 Intent intent1 = new Intent(context, SelectPicActivity.class);
		           startActivityForResult(intent1, TO_SELECT_PHOTO); 
				break;
			case R.id.img2:
				currentImgIndex=2;
				 Intent intent2 = new Intent(context, SelectPicActivity.class);
		           startActivityForResult(intent2, TO_SELECT_PHOTO); 
				break;
			case R.id.img3:
				currentImgIndex=3;
				 Intent intent3 = new Intent(context, SelectPicActivity.class);
		           startActivityForResult(intent3, TO_SELECT_PHOTO); 
				break;
			case R.id.btn_save:  
				 insertOrUpdateBlackList();
				break;
			case R.id.btn_delete:  
				
				 deleteBlackListById();
				break;

			default:
				break;
			}

		}
	}
	private void deleteBlackListById()
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("infoid", infoid + "" ));
		// Only the record id is sent; deleteMyBlacklist finishes the screen on success.
		NetFactory.instance().commonHttpCilent(deleteMyBlacklist,
				AppConfig.Instance.URL, "deleteMyBlacklist", params);
	}
	
	 Handler deleteMyBlacklist = new Handler() {
			@Override
					public void handleMessage(Message msg) { 
								switch (msg.what) {
									case 0: 
										alert("黑名单删除成功"); 
										// Result 10 tells the caller the list changed, both here
										// and after a save.
										setResult(10);
										finish(); 
									break; 
									default:
										alert("删除失败");
									
								}
							} 

							};
	private void insertOrUpdateBlackList()
	{
		// Nothing is sent unless every check passes; checkValue has already shown the reason.
		if(checkValue())
		{
			String name=name1.getText().toString();
			String phone=et_phone.getText().toString();
			String yqlx=tv_yqlx.getText().toString();
			String yqsj=tv_yqsj.getText().toString();
			String xxms=et_xxms.getText().toString();
			 
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid", AppConfig.Instance.userId));
			// infoid is sent even when it is 0; updateBlacklist uses the same value to choose
			// between the "added" and "changed" messages.
			params.add(new BasicNameValuePair("infoid", infoid + ""));
			params.add(new BasicNameValuePair("name", name ));
			params.add(new BasicNameValuePair("phone", phone ));
			params.add(new BasicNameValuePair("overdue_type", yqlx ));
			params.add(new BasicNameValuePair("delay_time",yqsj ));
			params.add(new BasicNameValuePair("area_pid", area_pid+"" ));
			params.add(new BasicNameValuePair("area_id", area_id+"" ));
			params.add(new BasicNameValuePair("picture1", img1Name ));
			params.add(new BasicNameValuePair("picture2", img2Name ));
			params.add(new BasicNameValuePair("picture3", img3Name));
			params.add(new BasicNameValuePair("details", xxms ));
		 

			NetFactory.instance().commonHttpCilent(updateBlacklist,
					AppConfig.Instance.URL, "updateBlacklist", params);
		}
	}
	 Handler updateBlacklist = new Handler() {
			@Override
					public void handleMessage(Message msg) { 
								switch (msg.what) {
									case 0: 
									
									    
										if(infoid==0)
										{
											alert("黑名单新增成功"); 
											setResult(10);
											finish(); 
										}
										else
										{
											alert("黑名单修改成功"); 
											setResult(10);
											finish(); 
										}
									
									break;
									
								
								default:
									// On failure the reply object's text is shown as the toast.
									alert(msg.obj.toString());
								}
							} 

							};
	 private boolean checkValue()
	 {
		 // Checks run in order and stop at the first failure, so only one toast shows: for
		 // example, an empty name hides a wrong phone number.
		 boolean checkValue=false;
		 if(name1.getText().toString().equals(""))
			{
				alert("姓名不能为空");
			}
			else if(et_phone.getText().toString().equals(""))
			{
				alert("手机号码不能为空");
			}
			else if(!CheckTextFromat.checkPhoneNumber(et_phone.getText().toString()))
			{
				alert("请输入正确的手机号码");
			}
			else if(tv_yqlx.getText().toString().equals("点击选择"))
			{
				alert("请选择逾期类型");
			}
			else if(tv_yqsj.getText().toString().equals("点击选择"))
			{
				alert("请选择逾期时间");
			}
			else if(tv_sscs.getText().toString().equals("点击选择"))
			{
				alert("请选择所在城市");
			}
			else if(img1Name.equals("")&&img2Name.equals("")&&img3Name.equals(""))
			{
				alert("请上传凭证照片");
			}
			else
			{checkValue=true;}
			
			return checkValue;
	 }
	/**
	 * Request code for the picture picker; its own number space, apart from the handler's what
	 * codes below.
	 */
	public static final int TO_SELECT_PHOTO = 3;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (requestCode == TO_SELECT_PHOTO) {
			// Without returned data, nothing happens and the slot keeps its picture.
			if (data != null) {
				picPath = data.getStringExtra("photo_path");
				if (picPath != null) { 
					// The decode and upload go through handlerUpLoadPic instead of running inline
					// in this callback.
					handlerUpLoadPic.sendEmptyMessage(TO_UPLOAD_FILE);
					 
				} else {
					Toast.makeText(this, "上传的文件路径出错", Toast.LENGTH_LONG).show();
				}
			}
		}
		else if(resultCode ==10)
		{
			if(ActSelectCity.pName.equals(ActSelectCity.name))
			{
				 tv_sscs.setText(ActSelectCity.name);
			}
			else
			{
				  tv_sscs.setText(ActSelectCity.pName+","+ActSelectCity.name);
			}
		
			
			    area_pid=ActSelectCity.pid;
			    area_id=ActSelectCity.id;
			 
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Android 利用Matrix缩小放大图片
	 * */
	public void reduce(Bitmap bitmap, int newWidth, int newHeight, boolean isAdjust) {
		// Example: for 400x300 into 100x100, widthScale = 100/400 = 0.25 and heightScale = 100/300
		// = 0.3333 (4 digits, rounded down); with isAdjust both become 0.25 (100x75), without it
		// the image is stretched to about 100x100.
		float widthScale=0, heightScale=0;
		// Both sides must already be smaller for the bitmap to be saved unscaled; a 50x200 bitmap
		// is still scaled, by 2.0 wide and 0.5 high.
		if (bitmap.getWidth() < newWidth && bitmap.getHeight() < newHeight) {
			saveBitmapFile(bitmap);
			return;
		}
		// 计算比例
		widthScale = new BigDecimal(newWidth).divide(new BigDecimal(
				bitmap.getWidth()),4,BigDecimal.ROUND_DOWN).floatValue();
		heightScale = new BigDecimal(newHeight).divide(new BigDecimal(
				bitmap.getHeight()), 4,BigDecimal.ROUND_DOWN).floatValue();
		// 调整比例
		if (isAdjust) {
			if (widthScale < heightScale) {
				heightScale = widthScale;
			} else {
				widthScale = heightScale;
			}
		}
		// 建立矩阵
		Matrix m = new Matrix();
		// 设置比例
		m.postScale(widthScale, heightScale);
		// 创建新的Bitmap
		Bitmap bm2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), m, true);
		// The result replaces the picked file, which is the one toUploadFile sends.
		saveBitmapFile(bm2);
	}

	// 保存图片到指定File
	public void saveBitmapFile(Bitmap bitmap) {
		// Overwrites the file at picPath with a quality-100 JPEG; an IOException is only printed,
		// and the old file contents are then uploaded as they are.
		File file = new File(picPath);
		try {
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(file));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
private void toUploadFile() { 
		// The progress dialog stays up until onUploadDone dismisses it.
		progressDialog.setMessage("正在上传文件...");
		progressDialog.show();
		// The file goes up under the form field "img", with the user id as an extra parameter.
		String fileKey = "img"; 
		UploadUtil uploadUtil = UploadUtil.getInstance();
		uploadUtil.setOnUploadProcessListener(this); // 设置监听器监听上传状态 
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid",AppConfig.Instance.userId); 
		System.out.println(picPath);
		uploadUtil.uploadFile(picPath, fileKey, AppConfig.Instance.URL
				+ "uploadBlacklistVoucher", params);
	}

	/**
	 * Closes the progress dialog and passes the server's code and reply text on as
	 * UPLOAD_FILE_DONE.
	 */
	@Override
	public void onUploadDone(int responseCode, String message) {
		progressDialog.dismiss();
		Message msg = Message.obtain();
		msg.what = UPLOAD_FILE_DONE;
		msg.arg1 = responseCode;
		msg.obj = message;
		handlerUpLoadPic.sendMessage(msg);
	}

	/**
	 * Progress is forwarded, but the handler ignores it.
	 */
	@Override
	public void onUploadProcess(int uploadSize) {
		Message msg = Message.obtain();
		msg.what = UPLOAD_IN_PROCESS;
		msg.arg1 = uploadSize;
		handlerUpLoadPic.sendMessage(msg);
	}

	@Override
	public void initUpload(int fileSize) {
		Message msg = Message.obtain();
		msg.what = UPLOAD_INIT_PROCESS;
		msg.arg1 = fileSize;
		handlerUpLoadPic.sendMessage(msg);
	}

	/**
	 * what codes for handlerUpLoadPic; they must stay distinct from each other, but not from the
	 * request code TO_SELECT_PHOTO.
	 */
	protected static final int TO_UPLOAD_FILE = 1;									// 代表待上传文件
	protected static final int UPLOAD_FILE_DONE = 2; 								// 上传完成

    private static final int UPLOAD_INIT_PROCESS = 4;								// 上传初始化
    private static final int UPLOAD_IN_PROCESS = 5;									// 上传中
    Handler handlerUpLoadPic = new Handler() {
    	 

		@Override
		public void handleMessage(Message msg) {
			Map map;
			String tag = null;
			switch (msg.what) {
            // Start and progress messages carry sizes that nothing shows.
            case UPLOAD_INIT_PROCESS:
                break; 
			case TO_UPLOAD_FILE:
				System.out.println("到这里了,图片选取完毕开始上传");
	
					// A camera photo is decoded at the largest fraction that still covers 100x100,
					// so that it fits in memory.
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(picPath, opts);
					// Example: a 4000x3000 photo gives 3000/100 = 30; the decoder rounds that down
					// to the power of two 16, which gives about 250x187. A 150x150 photo gives 1,
					// and anything under 200 on its short side is decoded at full size.
					opts.inSampleSize = Math.max(1, Math.min(opts.outWidth, opts.outHeight) / 100);
					opts.inJustDecodeBounds = false;
					Bitmap bitmap = BitmapFactory.decodeFile(picPath, opts);
				 
					// isAdjust is false, so the result is stretched to 100x100 instead of keeping
					// its aspect ratio.
					reduce(bitmap, 100, 100, false);
					toUploadFile();
					
				break;
			case UPLOAD_FILE_DONE:

				String pathString=(String)msg.obj;
				map = JsonUtil.getMapByJsonStr(pathString);
				// A reply that does not parse as JSON is shown raw.
				if (map == null) {  
					alert(pathString);
				} else {
					tag = map.get("status").toString();
					if (tag.equals("error")) { 
						alert(map.get("info").toString());
					} else { 
						
						// The preview is decoded from the shrunk file at picPath, not from the
						// original photo.
						Bitmap bm = BitmapFactory.decodeFile(picPath);

						 // The slot comes from currentImgIndex as set by the click that opened the
						 // picker.
						 if(currentImgIndex==1)
							 {
						 		 img1.setImageBitmap(bm);  
						 		 img1Name=map.get("data").toString();
							 }
						 else if(currentImgIndex==2)
						 {  img2.setImageBitmap(bm);  
						 		 img2Name=map.get("data").toString();
						 }
						 else
						 {
							 img3.setImageBitmap(bm);  
					 		 img3Name=map.get("data").toString();
						 }
					 
					}

				}
 

				break;
			}

		}

	};
	
	
    /**
     * A failed load shows the default image, so a slot never keeps a stale picture; a null view is
     * ignored.
     */
    public class imageLoaderListener implements ImageLoaders.ImageLoaderListener {
		public void onImageLoad(View v, Bitmap bmp, String url) {
			ImageView iv = (ImageView) v;
			if (iv != null) {
				if (bmp != null) {
					iv.setImageBitmap(bmp);
				}
				 		else
					iv.setImageResource(R.drawable.brand_default_head);
			}
		}

		
	}
    /**
	 * 提示信息
	 * @param msg
	 */
	public void alert(String msg) {
		// Short toast in the saved activity context, used for every validation and result message.
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
