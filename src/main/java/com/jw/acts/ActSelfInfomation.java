/*
 * Profile screen that shows the user's area, organization name, certification state and login
 * name, and lets the user replace the avatar. LoadData sends a profile request, and the reply
 * handler fills the text views. loadFacePicture loads the current avatar from the AppConfig paths.
 * Tapping the avatar opens SelectPicActivity; the returned path goes to handlerUpLoadPic, which
 * shrinks the file in place and uploads it with UploadUtil. When onUploadDone reports back, the
 * new picture is shown and its path is stored in AppConfig.
 */
package com.jw.acts;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jw.app.AppConfig;
import com.jw.app.R;
import com.jw.control.RoundImageView;
import com.jw.util.ImageLoaders;
import com.jw.util.JsonUtil;
import com.jw.util.NetFactory;
import com.jw.util.SysUtils;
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
import org.json.JSONException;
import org.json.JSONObject;

/* 我的个人信息类
 */
@SuppressWarnings("deprecation")
public class ActSelfInfomation extends ActBase implements View.OnClickListener,UploadUtil.OnUploadProcessListener {
	Context context;
	String TAG = "ACT";
	TextView tv_address,tv_jg_name,tv_rz_state,tv_regPhoneNum;
	RoundImageView img_Self_Head;
	ImageView img_information_back,imAuthStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题
		setContentView(R.layout.act_selfinfomation);

		ActBase.initSystemBar(this);
		context = this;
		LoadView();
		LoadData();
	}

	private void LoadData() {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid", AppConfig.Instance.userId));

		NetFactory.instance().commonHttpCilent(handler, AppConfig.Instance.URL,
				"profile", params);
	}

	/**
	 * Code 0 carries a map whose data entry is JSON object text. Blank or literal null area and
	 * name values show as --. is_certification maps 1 to certified (and reveals imAuthStatus), -1
	 * to failed, -2 to waiting, and anything else to not submitted. Because getString throws when
	 * a key is absent, one missing field leaves every view unchanged.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				Map<String, Object> map = (Map<String, Object>) msg.obj;
				System.out.println(map.toString());
				String dataStr = map.get("data").toString(); // 获取data 返回数据
				// 解析json
				JSONObject jo;
				try {
					jo = new JSONObject(dataStr);
					String areaName = jo.getString("areaName"); // 城市地区
					String is_certification = jo.getString("is_certification");
					String full_name = jo.getString("full_name"); // "机构/公司名称":
					String state;
					if (areaName == null || areaName.equals("")
							|| areaName.equals("null")) {
						areaName = "--";
					}
					// 认证状态
					if (is_certification == null || is_certification.equals("")
							|| is_certification.equals("null")) {
						state = "未提交认证";
					} else if (is_certification.equals("1")) {
						state = "已通过认证";			
						imAuthStatus.setVisibility(View.VISIBLE);
					} else if (is_certification.equals("-1")) {
						state = "认证失败";
					} else if (is_certification.equals("-2")) {
						state = "等待认证";
					}else{
						state = "未提交认证";
					}					
					if (full_name == null || full_name.equals("")
							|| full_name.equals("null")) {
						full_name = "--";
					}
					tv_rz_state.setText(state);
					tv_address.setText(areaName);
					tv_jg_name.setText(full_name);
					tv_regPhoneNum.setText(AppConfig.Instance.userName);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;

			default:
				break;
			}
		};
	};

	private void LoadView() {
		// flag 1 gives a back button and no padding. flag 0, also the default when the extra is
		// absent, adds the status-bar padding on KitKat and later and hides the back button. Any
		// other value gets both the padding and the button.
		if (getIntent().getIntExtra("flag", 0) != 1) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				// 获得状态栏高度
				LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
				ll.setPadding(0, SysUtils.getStatusHeight(this), 0, 0);
			}
		}
		progressDialog = new ProgressDialog(this);
		img_Self_Head = (RoundImageView) findViewById(R.id.img_Self_Head);
		imAuthStatus = (ImageView) findViewById(R.id.imAuthStatu);
		imAuthStatus.setVisibility(View.GONE);
		
		tv_rz_state = (TextView) findViewById(R.id.tv_rz_state);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_jg_name = (TextView) findViewById(R.id.tv_jg_name);
		tv_regPhoneNum = (TextView) findViewById(R.id.tv_regPhoneNum);
		img_information_back = (ImageView) findViewById(R.id.img_information_back);

		int isFirst = getIntent().getIntExtra("flag", 0);
		if (isFirst == 0) {
			img_information_back.setVisibility(View.GONE);
		}
		loadFacePicture();
		img_Self_Head.setOnClickListener(this);
		img_information_back.setOnClickListener(this);
	}
	
	/**
	 * The noface background is drawn into a bitmap that the loader uses as its default image, and
	 * the full URL is saved as userFaceCachePath before loading starts.
	 */
	private void loadFacePicture(){
		//头像
		String url = AppConfig.Instance.FaceURL+AppConfig.Instance.userFaceImagePath;
		 //用于取默认头像图片的ImgeView
		ImageView image = new ImageView(context);
		image.setBackgroundResource(R.drawable.noface);
		BitmapDrawable bmap = getBitmapFromView(image);
		AppConfig.Instance.userFaceCachePath = url ;
		AppConfig.Instance.saveParameters();
		imageLoaders.loadImage_default(img_Self_Head, url, bmap);
	}
	
	/**
	 * Measuring with unspecified specs gives the view its natural content size. The view is then
	 * laid out at that size and its drawing cache is wrapped in a drawable, without the view ever
	 * joining a window.
	 */
	public static BitmapDrawable getBitmapFromView(View view) { 
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)); 
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight()); 
        view.buildDrawingCache(); 
        Bitmap bitmap = view.getDrawingCache(); 
        BitmapDrawable db = new BitmapDrawable(bitmap); 
        return db; 
    } ;
   
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_Self_Head:
			Intent intent = new Intent(context, SelectPicActivity.class);
			startActivityForResult(intent, TO_SELECT_PHOTO);
			break;

		case R.id.img_information_back:
			finish();
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null result intent is ignored, and a result with no photo_path shows an error toast
		// instead of uploading.
		if (requestCode == TO_SELECT_PHOTO) {
			if (data != null) {
				picPath = data.getStringExtra("photo_path");
				if (picPath != null) {
					handlerUpLoadPic.sendEmptyMessage(TO_UPLOAD_FILE);
				} else {
					Toast.makeText(this, "上传的文件路径出错", Toast.LENGTH_LONG).show();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Request code for SelectPicActivity. The constants below are handlerUpLoadPic message codes
	 * and must stay distinct from one another.
	 */
	public static final int TO_SELECT_PHOTO = 3;
	/**
	 * The chosen photo file is overwritten with the shrunk JPEG, uploaded, and deleted after a
	 * successful upload.
	 */
	private String picPath = null;
	protected static final int TO_UPLOAD_FILE = 1;
	protected static final int UPLOAD_FILE_DONE =  2;  //上传文件完成
	private static final int UPLOAD_INIT_PROCESS = 4;
	private static final int UPLOAD_IN_PROCESS = 5;
	private ProgressDialog progressDialog;
	private ImageLoaders imageLoaders = new ImageLoaders(context,new imageLoaderListener());
	/**
	 * Shows the loaded bitmap, or brand_default_head when none was produced.
	 */
	public class imageLoaderListener implements ImageLoaders.ImageLoaderListener{
		@Override
		public void onImageLoad(View v, Bitmap bmp, String url) {
			ImageView iv=(ImageView) v;
			if(iv!=null){
				if(bmp != null){
					iv.setImageBitmap(bmp);
				}else{
					iv.setImageResource(R.drawable.brand_default_head);
				}
			}			
		}
	}

	
	/**
	 * UPLOAD_FILE_DONE expects JSON whose status is either error, with an info message, or
	 * something else with a data entry holding the new relative avatar path.
	 */
	Handler handlerUpLoadPic = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case TO_UPLOAD_FILE:
				// 需要先进行处理
				// 大图按不小于200x200的比例读入，以免内存不足
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// The first decode reads only the dimensions, and the sample size is the shorter
				// side divided by 200, at least 1. Example: 3000x4000 gives 15, while 150x300
				// gives 0, which is raised to 1.
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(picPath, opts);
				opts.inSampleSize = Math.max(1, Math.min(opts.outWidth, opts.outHeight) / 200);
				opts.inJustDecodeBounds = false;
				Bitmap bitmap = BitmapFactory.decodeFile(picPath, opts);
				// reduce writes its result back to picPath, so it must finish before toUploadFile
				// sends that file.
				reduce(bitmap, 200, 200,false);
				toUploadFile();
				break;
			case UPLOAD_FILE_DONE:
				String pathString = (String) msg.obj;
				Map<String, Object> map = JsonUtil.getMapByJsonStr(pathString);
				if (map.get("status").toString().equals("error")) {
					alert(map.get("info").toString());
				} else {
					// 上传成功 更新头像
					Bitmap bm = BitmapFactory.decodeFile(picPath);
					img_Self_Head.setImageBitmap(bm);
					Toast.makeText(context, "上传成功！", Toast.LENGTH_LONG).show();
					// 要删除临时拍摄的文件
					File deleteFile = new File(picPath);
					deleteFile.delete();
					// The data entry is stored twice: as the relative path, and with the FaceURL
					// prefix as the full URL that loadFacePicture also builds.
					String url = AppConfig.Instance.FaceURL+map.get("data").toString();
					//保存用户头像
					AppConfig.Instance.userFaceCachePath  = url;
					AppConfig.Instance.userFaceImagePath = map.get("data").toString();
					AppConfig.Instance.saveParameters();
				}
				break;
			}
		}
	};

	/**
	 * 判断原图片是否大小超过指定质量，如果小于就不进行缩小。默认保存为方图，即高宽一致。
	 * 
	 * @param bitmap
	 *            原图片
	 * @param width
	 *            缩放的宽度 比此规格大时进行缩小
	 * @param height
	 *            缩放的高度 比此规格大时进行缩小
	 * @param adjust
	 *            是否按比例缩放，按比例缩放时新图片为比例较小的。
	 */
	public void reduce(Bitmap bitmap, int width, int height, boolean adjust) {
		Bitmap bmp;
		// The image is kept unscaled only when both sides are under the limits; otherwise each
		// factor is the limit over the side, cut to four decimals. Example at 200x200: 800x600
		// gives 0.25 and 0.3333, about 200x200 without adjust and 200x150 with adjust. 100x300
		// gives 2 and 0.6666, so its width grows to about 200.
		if (bitmap.getWidth() < width && bitmap.getHeight() < height) {
			// 判断原尺寸是否超过指定尺寸，如果小于规定尺寸，就按原尺寸保存。
			saveBitmapFile(bitmap);
		} else {
			float scaleWidth = ((new BigDecimal(width)).divide(new BigDecimal(
					bitmap.getWidth()), 4, BigDecimal.ROUND_DOWN))
					.floatValue();
			float scaleHeight = ((new BigDecimal(height)).divide(new BigDecimal(
					bitmap.getHeight()), 4, BigDecimal.ROUND_DOWN))
					.floatValue();
			if (adjust) {
				if (scaleWidth < scaleHeight) {
					scaleHeight = scaleWidth;
				} else {
					scaleWidth = scaleHeight;
				}
			}
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
			saveBitmapFile(bmp);
		}
	}
	/**
	 * Writes a JPEG at quality 100 over picPath. An IOException is only printed, and the upload
	 * still sends whatever is at picPath.
	 */
	public void saveBitmapFile(Bitmap bitmap) {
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

	/**
	 * The user id goes both in the URL path and in the form params, and the file is sent under the
	 * field name img. Progress and completion come back through the listener methods below.
	 */
	private void toUploadFile() {
		progressDialog.setMessage("正在上传文件...");
		progressDialog.show();
		String fileKey = "img";
		UploadUtil uploadUtil = UploadUtil.getInstance();
		uploadUtil.setOnUploadProcessListener(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", AppConfig.Instance.userId);
		System.out.println(picPath);
		uploadUtil.uploadFile(picPath, fileKey, AppConfig.Instance.URL
				+ "uploadFace/userid/" + AppConfig.Instance.userId, params);
	}

	/**
	 * Posting to handlerUpLoadPic runs the result handling on the thread the activity was created
	 * on. message is the raw response text.
	 */
	public void onUploadDone(int responseCode, String message) {
		progressDialog.dismiss();
		Message msg = Message.obtain();
		msg.what = UPLOAD_FILE_DONE;
		msg.arg1 = responseCode;
		msg.obj = message;
		handlerUpLoadPic.sendMessage(msg);
	}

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

	public void alert(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
