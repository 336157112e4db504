/*
 * Shows the signed-in user's profile summary (name, current job, company, resume completion) and
 * routes taps to the resume, collection, applied-job, invite and share screens. Network calls go
 * through NetFactory, and their results come back to Handler fields, where msg.what 0 is the only
 * case handled. Changing the avatar is a chain of steps: onActivityResult stores picPath,
 * handlerUpLoadPic shrinks the picture and overwrites that file, toUploadFile sends it, and the
 * UploadUtil callbacks post messages back to handlerUpLoadPic. Once the server accepts the upload,
 * the new path is written into the shared AppConfig.Instance.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeDemo;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click listener for every tappable row. It is also the upload listener: each
 * UploadUtil callback is turned into a Message for handlerUpLoadPic, so view updates run on that
 * handler's thread.
 */
public class ActMySelf extends ActBase implements View.OnClickListener,
		UploadUtil.OnUploadProcessListener {

	Context context;
	String TAG = "ACT";
	/** 去上传文件 */
	protected static final int TO_UPLOAD_FILE = 1;
	/** 上传文件响应 */
	protected static final int UPLOAD_FILE_DONE = 2;
	/**
	 * Request code for the photo picker; onActivityResult matches on it. TO_UPLOAD_FILE and
	 * UPLOAD_FILE_DONE are handler message codes, not request codes.
	 */
	public static final int TO_SELECT_PHOTO = 3;
	ImageView img_back;
	TextView tv_title;

	RelativeLayout rl_wdjl, rl_sczw, rl_sqzw;
	RelativeLayout rl_qyzc, rl_yqhy;
	RoundImageView img_Self_Head;
	TextView tv_name;
	TextView tv_zhiwei;
	TextView tv_company;
	TextView tv_finish_num;
	/**
	 * 图片上传路径
	 */
	private String picPath = null;
	/** 上传初始化 */
	private static final int UPLOAD_INIT_PROCESS = 4;
	/** 上传中 */
	private static final int UPLOAD_IN_PROCESS = 5;
	/**
	 * Created in LoadView, shown by toUploadFile and dismissed in onUploadDone.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_myself);
		 initSystemBar(this);
		this.context = this;
		// LoadView must run before LoadData, because the response handlers write into the text
		// views that LoadView looks up.
		LoadView();
		LoadData();
	}

	/**
	 * Posts userid to the "getWorkInfo" method at AppConfig.Instance.URL. The reply arrives in the
	 * getWorkInfo handler.
	 */
	private void LoadData() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid", AppConfig.Instance.userId));
		NetFactory.instance().commonHttpCilent(getWorkInfo,
				AppConfig.Instance.URL, "getWorkInfo", params);
	}

	Handler getWorkInfo = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Map<String, Object> map = (Map<String, Object>) msg.obj;
				System.out.println(map.toString());
				// Assumes the reply map holds a "data" entry whose text is a JSON object.
				String dataStr = map.get("data").toString();
				try {
					JSONObject jo = new JSONObject(dataStr);
					String name = jo.optString("name");
					String current_wrok = jo.optString("crrent_work");
					String current_full_name = jo
							.optString("agency_full_name");
					// The server may send the literal text "null", so it is treated like an empty
					// value. An empty name stays blank, while an empty job or company gets a
					// placeholder prompt.
					if (name == null || name.equals("") || name.equals("null")) {
						name = "";
					}
					if (current_wrok == null || current_wrok.equals("")
							|| current_wrok.equals("null")) {
						current_wrok = "[当前岗位信息未完善]";
					}
					if (current_full_name == null
							|| current_full_name.equals("")
							|| current_full_name.equals("null")) {
						current_full_name = "[请选择公司信息]";
					}
					tv_name.setText(name);
					tv_zhiwei.setText(current_wrok);
					tv_company.setText(current_full_name);
					// For example, finish_num "60" shows "完成度60%", and "0" shows the
					// unfinished-resume prompt. A missing key gives "" from optString and so shows
					// "完成度%".
					if (!jo.optString("finish_num").equals("0")) {
						tv_finish_num.setText("完成度"
								+ jo.optString("finish_num") +"%");
					} else {
						tv_finish_num.setText("未完善简历");
					}

				} catch (JSONException e) {
				}
				break;

			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so profile and completion are refreshed after
		// editing the resume. On first launch it follows onCreate, so getWorkInfo is requested
		// again there.
		LoadData();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid", AppConfig.Instance.userId));
		NetFactory.instance().commonHttpCilent(getResumeFinishNum,
				AppConfig.Instance.URL, "getResumeFinishNum", params);

	}

	/**
	 * Updates only the completion label, using the same "0" rule as getWorkInfo.
	 */
	Handler getResumeFinishNum = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Map<String, Object> map = (Map<String, Object>) msg.obj;
				System.out.println(map.toString());
				String dataStr = map.get("data").toString();
				try {
					JSONObject jo = new JSONObject(dataStr);
					if (!jo.optString("finish_num").equals("0")) {
						tv_finish_num.setText("完成度"
								+ jo.optString("finish_num") +"%");
					} else {
						tv_finish_num.setText("未完善简历");
					}
				} catch (JSONException e) {
				}
				break;

			}
		}
	};

	private void LoadView() {
		int currentVersion = Build.VERSION.SDK_INT;
		// From KitKat on, the root layout is padded by the status bar height so its content starts
		// below the bar.
		if(currentVersion >= Build.VERSION_CODES.KITKAT){
			LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
			ll.setPadding(0, SysUtils.getStatusHeight(this), 0, 0);
		}
		progressDialog = new ProgressDialog(this);
		img_Self_Head = (RoundImageView) findViewById(R.id.img_Self_Head);
		img_back = (ImageView) findViewById(R.id.img_back);
		// The back arrow is hidden; the back key is handled in onKeyDown instead.
		img_back.setVisibility(View.GONE);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("我");
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_zhiwei = (TextView) findViewById(R.id.tv_zhiwei);
		tv_company = (TextView) findViewById(R.id.tv_company);
		tv_finish_num = (TextView) findViewById(R.id.tv_finish_num);
		rl_wdjl = (RelativeLayout) findViewById(R.id.rl_wdjl);
		rl_sczw = (RelativeLayout) findViewById(R.id.rl_sczw);
		rl_sqzw = (RelativeLayout) findViewById(R.id.rl_sqzw);
		rl_qyzc = (RelativeLayout) findViewById(R.id.rl_qyzc);
		rl_yqhy = (RelativeLayout) findViewById(R.id.rl_yqhy);
		// Called after img_Self_Head is found, since the loader draws into it.
		loadFacePicture();
		img_Self_Head.setOnClickListener(this);
		rl_wdjl.setOnClickListener(this);
		rl_sczw.setOnClickListener(this);
		rl_sqzw.setOnClickListener(this);
		rl_qyzc.setOnClickListener(this);
		rl_yqhy.setOnClickListener(this);
		tv_company.setOnClickListener(this);
	}

	/**
	 * The avatar URL is FaceURL followed by the stored relative image path. It is also recorded as
	 * userFaceCachePath before the load starts.
	 */
	private void loadFacePicture() {
		String url = AppConfig.Instance.FaceURL
				+ AppConfig.Instance.userFaceImagePath;
		// A throwaway ImageView with the noface background is rendered off-screen to get the
		// placeholder shown while the real image loads.
		ImageView image = new ImageView(context);
		image.setBackgroundResource(R.drawable.noface);
		BitmapDrawable bmap = getBitmapFromView(image);
		AppConfig.Instance.userFaceCachePath = url;
		imageLoaders.loadImage_default(img_Self_Head, url, bmap);
	}

	/**
	 * Built when the activity object is constructed; its listener decides what goes into the view
	 * once a load finishes.
	 */
	private ImageLoaders imageLoaders = new ImageLoaders(context,
			new imageLoaderListener());

	public static BitmapDrawable getBitmapFromView(View view) {
		// UNSPECIFIED specs let the view take its natural size, which here is the intrinsic size
		// of its background drawable.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		// The drawing cache holds the rendered pixels, and getDrawingCache returns them as the
		// bitmap that gets wrapped.
		view.buildDrawingCache();
		Bitmap bitmap = view.getDrawingCache();
		BitmapDrawable db = new BitmapDrawable(bitmap);
		return db;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}

		// Only back is consumed here, by finishing; other keys go to the system.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * Dispatches on the tapped view's id. The avatar and company entries start screens that return
	 * results; the others just open a screen.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_Self_Head:
			Intent intent = new Intent(context, SelectPicActivity.class);
			startActivityForResult(intent, TO_SELECT_PHOTO);
			break;
		case R.id.tv_company:
			// Opens no screen directly; the agency list is fetched first, and its handler opens
			// the picker.
			getAgencyByAreaId();
			break;
		case R.id.rl_wdjl:
			Intent wdjl = new Intent(context, ActResume.class);
			startActivity(wdjl);
			break;

		case R.id.rl_sczw:
			intent = new Intent(context, MyCollection.class);
			startActivity(intent);
			break;
		case R.id.rl_sqzw:
			intent = new Intent(context, ActMyApplyJob.class);
			startActivity(intent);
			break;

		case R.id.rl_qyzc:
			showShare();
			break;

		case R.id.rl_yqhy:
			showYaoQingFriends();
			break;
		}

	}

	/**
	 * 获取当前地区的机构列表
	 */
	private void getAgencyByAreaId() {
		// Sends the current area id to "getAgencyByAreaId"; the reply goes to the handler field of
		// the same name.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("area_id", AppConfig.Instance.areaId));
		NetFactory.instance().commonHttpCilent(getAgencyByAreaId,
				AppConfig.Instance.URL, "getAgencyByAreaId", params);
	}

	/**
	 * 获取用户城市机构跳转
	 */
	String[] agency_name = null;
	/**
	 * Parallel arrays with one entry per agency: agency_name[i] belongs to agency_id[i]. They are
	 * kept between taps and replaced only when a non-empty list arrives.
	 */
	int[] agency_id = null;
	Handler getAgencyByAreaId = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Unlike the other handlers, this reply arrives as a JSON string and is parsed
				// with JsonUtil.
				Map<String, Object> map = JsonUtil.getMapByJsonStr(msg.obj
						.toString());
				// Prefixing "" turns a missing value into the text "null", which the next check
				// catches.
				String dataStr = "" + map.get("data");
				if ("".equals(dataStr) || dataStr.equals("null")) {
					alert("该地区暂无机构信息");
					return;
				}
				try {
					JSONArray ja = new JSONArray(dataStr);
					// With an empty array the fields are not replaced, so the earlier arrays, or
					// null, are passed on.
					if (ja.length() > 0) {
						agency_name = new String[ja.length()];
						agency_id = new int[ja.length()];
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jo = ja.getJSONObject(i);
							agency_name[i] = jo.optString("full_name");
							// The id arrives as text and is parsed to an int.
							agency_id[i] = Integer.parseInt(jo.optString("id"));
						}

					}
					Intent intent = new Intent(context,
							ActRegSelectAgency.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("names", agency_name);
					bundle.putSerializable("ids", agency_id);
					// The two arrays go inside a Bundle stored under the extra "data", with keys
					// "names" and "ids".
					intent.putExtra("data", bundle);
					startActivityForResult(intent, 101);
				} catch (JSONException e) {
				}
				break;
			}
		}
	};
	/**
	 * Only the photo picker result is handled here; resultCode is not checked, just whether data
	 * and its "photo_path" are present.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == TO_SELECT_PHOTO) {
			if (data != null) {
				picPath = data.getStringExtra("photo_path");
				if (picPath != null) {
					// The upload is started with a handler message rather than a direct call, so
					// decoding and scaling run in handlerUpLoadPic.
					handlerUpLoadPic.sendEmptyMessage(TO_UPLOAD_FILE);
				} else {
					Toast.makeText(this, "上传的文件路径出错", Toast.LENGTH_LONG).show();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void showYaoQingFriends() {
		Intent intent = new Intent(context, ActYaoQingFriends.class);
		startActivity(intent);
	}

	/**
	 * 第三方分享
	 */
	private void showShare() {
		// The SDK is initialised on every share before the share panel is built.
		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();
		// 标题
		oks.setTitle(getResources().getString(R.string.yaoqingzhuce_title));
		// 分享文本
		oks.setText(getResources().getString(R.string.yaoqingzhuce_context));
		// 标题链接，附带邀请码
		oks.setTitleUrl(getResources().getString(R.string.yaoqingzhuce_url)+AppConfig.Instance.invite_code);
		// The title link ends with the user's invite code, so whoever follows it carries that
		// code.
		oks.setImageUrl(getResources().getString(R.string.yaoqingzhuce_pic));
		oks.setVenueName("zhuce");
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
		// 启动分享GUI
		oks.show(context);
	}

	/**
	 * 压缩图片
	 * 
	 * @param bitmap
	 *            需要压缩的图片
	 * @param width
	 *            生成压缩图最大宽
	 * @param height
	 *            生成压缩图片最大高
	 * @param isAdjust
	 *            是否按原图长宽比
	 * 
	 */
	public void reduce(Bitmap bitmap, int width, int height, boolean isAdjust) {
		// A bitmap is saved unscaled only when both sides are strictly smaller than the limits.
		// For example, 150x400 still scales: sx = 200/150 = 1.3333, which stretches the width, and
		// sy = 0.5, giving 200x200.
		if (bitmap.getWidth() < width && bitmap.getHeight() < height) {
			saveBitmapFile(bitmap);
		} else {
			BigDecimal bdWidth = new BigDecimal(width);
			BigDecimal bdCurWidth = new BigDecimal(bitmap.getWidth());
			// Ratios are cut to 4 decimal places, rounding down. For example, 200/800 = 0.25 and
			// 200/600 = 0.3333.
			float sx = bdWidth.divide(bdCurWidth, 4, BigDecimal.ROUND_DOWN)
					.floatValue();

			BigDecimal bdHeight = new BigDecimal(height);
			BigDecimal bdCurHeight = new BigDecimal(bitmap.getHeight());
			float sy = bdHeight.divide(bdCurHeight, 4, BigDecimal.ROUND_DOWN)
					.floatValue();

			// With isAdjust the smaller ratio is used for both sides, so 800x600 becomes 200x150.
			// Without it, each side scales separately and 800x600 becomes 200x200.
			if (isAdjust) {
				if (sx < sy) {
					sy = sx;
				} else {
					sx = sy;
				}
			}
			Matrix matrix = new Matrix();
			matrix.postScale(sx, sy);
			// The final true turns on bilinear filtering while the scaling matrix is applied.
			Bitmap tmpBmp = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			saveBitmapFile(tmpBmp);

		}
	}

	/**
	 * 把bitmap转为文件
	 */
	public void saveBitmapFile(Bitmap bitmap) {
		// Overwrites the picked file at picPath in place as JPEG at quality 100. An IOException is
		// only printed, and the caller carries on with the upload.
		File file = new File(picPath);// 将要保存图片的路径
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
	 * Shows the progress dialog, then sends picPath as multipart field "img" to URL +
	 * "uploadFace/userid/" + the user id, with userid also sent as a form parameter.
	 */
	private void toUploadFile() {
		progressDialog.setMessage("正在上传文件...");
		progressDialog.show();
		String fileKey = "img";
		UploadUtil uploadUtil = UploadUtil.getInstance();
		uploadUtil.setOnUploadProcessListener(this); // 设置监听器监听上传状态

		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", AppConfig.Instance.userId);
		System.out.println(picPath);
		uploadUtil.uploadFile(picPath, fileKey, AppConfig.Instance.URL
				+ "uploadFace/userid/" + AppConfig.Instance.userId, params);
	}

	/**
	 * 上传服务器响应回调
	 */
	@Override
	public void onUploadDone(int responseCode, String message) {
		// The dialog is closed here, before the response is parsed in the handler.
		progressDialog.dismiss();
		Message msg = Message.obtain();
		msg.what = UPLOAD_FILE_DONE;
		msg.arg1 = responseCode;
		// arg1 carries the HTTP response code and obj carries the response body as text.
		msg.obj = message;
		handlerUpLoadPic.sendMessage(msg);
	}

	/**
	 * 上传服务器进度回调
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

	Handler handlerUpLoadPic = new Handler() {
		public void handleMessage(Message msg) {
			Bitmap bitmap;
			switch (msg.what) {
			case TO_UPLOAD_FILE:
				System.out.println("到这里了,图片选取完毕开始上传");
				Log.d(TAG, picPath);
				// Order matters: reduce overwrites the file at picPath, so toUploadFile sends the
				// reduced image, not the picked original.
				// A camera photo is decoded at the largest fraction that still covers 200x200, so that
				// it fits in memory.
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				// This first pass reads only the width and height and allocates no pixels.
				BitmapFactory.decodeFile(picPath, opts);
				// For example, a 3000x4000 photo gives 3000/200 = 15. The decoder rounds
				// inSampleSize down to a power of two, 8, and returns 375x500. A 150x150 image
				// gives 0, which is raised to 1.
				opts.inSampleSize = Math.max(1, Math.min(opts.outWidth, opts.outHeight) / 200);
				opts.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeFile(picPath, opts);
				reduce(bitmap, 200, 200, false);
				toUploadFile();
				break;
			case UPLOAD_FILE_DONE:
				String pathString = (String) msg.obj;
				Map<String, Object> map = JsonUtil
						.getMapByJsonStr(pathString);
				// The body is JSON: status "error" shows the server's "info" text, and anything
				// else counts as success, with "data" holding the new relative image path.
				if (map.get("status").toString().equals("error")) {
					alert(map.get("info").toString());
				} else {
					// The reduced file is decoded for display before it is deleted on the next
					// lines.
					Bitmap bm = BitmapFactory.decodeFile(picPath);
					img_Self_Head.setImageBitmap(bm);
					Toast.makeText(context, "上传成功！", Toast.LENGTH_LONG).show();
					File deleteFile = new File(picPath);
					deleteFile.delete();
					// The new path is stored both as a full URL and as a relative path, then saved
					// through saveParameters so later avatar loads use it.
					String url = AppConfig.Instance.FaceURL
							+ map.get("data").toString();
					AppConfig.Instance.userFaceCachePath = url;
					AppConfig.Instance.userFaceImagePath = map.get("data").toString();
					AppConfig.Instance.saveParameters();
				}
				break;
			}
		}
	};
	public void alert(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public class imageLoaderListener implements ImageLoaders.ImageLoaderListener {

		/**
		 * Shows the loaded bitmap, or the default head image when the load returned no bitmap.
		 */
		public void onImageLoad(View v, Bitmap bmp, String url) {
			ImageView iv = (ImageView) v;
			if (iv != null) {
				if (bmp != null) {
					iv.setImageBitmap(bmp);
				} else {
					iv.setImageResource(R.drawable.brand_default_head);
				}
			}
		}
	}
}
