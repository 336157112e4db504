/*
 * Login screen that validates a mobile number and password and posts them to "login" through
 * NetFactory. On success, handler copies the returned profile into AppConfig.Instance and saves
 * it. It then opens city selection when area_id is "0", or otherwise finishes with result 100. The
 * register and forgot-password links start other screens for result, but onActivityResult treats
 * only request 100 as the end of login. onResume pre-fills the last user name from AppConfig. An
 * update check (checkUpdate → updateHandler → UpdateManager) and a log-service starter are public
 * here but not called within this class.
 */
package com.jw.acts;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jw.app.AppConfig;
import com.jw.app.R;
import com.jw.control.RoundImageView;
import com.jw.util.CheckTextFromat;
import com.jw.util.ImageLoaders;
import com.jw.util.JsonUtil;
import com.jw.util.NetFactory;
import com.jw.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 登录页面
 * 
 */
public class LoginActivity extends ActBase {

	private EditText etLoginUserName, etLoginPassword;// etLoginUserName:用户名，etLoginPassword：密码
	private RoundImageView rImgViewFace;// 用户头像
	private TextView tv_register, tv_forgetpwd;// tv_register:新用户注册，tv_forgetpwd：忘记密码
	Context context;
	// 网络是否正常变量
	private boolean isExistsNetWrok = true;

	/**
	 * Loads the avatar through imageLoaderListener, which shows either the bitmap or a default
	 * head image.
	 */
	private ImageLoaders imageLoaders = new ImageLoaders(context,
			new imageLoaderListener());// 加载用户头像
	private UpdateManager mUpdateManager;// 版本管理

	// 返回执行箭头
	ImageView img_login_back;

	/**
	 * Handles only what 0. It compares the server's "version" with the installed versionCode, and
	 * any difference starts an update, older or newer. For example, installed 12 against server 13
	 * updates, and so does server 11. If the package lookup fails, the installed code stays 0, so
	 * any non-zero server version triggers the update.
	 */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Map versionInfo = (Map) msg.obj;
				Map tempMap = JsonUtil.getMapByJsonStr(versionInfo.get("data")
						.toString());
				int APP_VERSION_CODE = 0;
				try {
					//获取应用程序的versionName和versionCode
					PackageInfo pkg = getPackageManager().getPackageInfo(
							getPackageName(), 0);
					String versionName = pkg.versionName;
					APP_VERSION_CODE = pkg.versionCode;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				//获取最新版本的VersionCode
				int NEW_APP_VERSION_CODE = Integer.parseInt(""
						+ tempMap.get("version"));
				if (NEW_APP_VERSION_CODE != APP_VERSION_CODE) {
					String address = "" + tempMap.get("address");
					// apkUrl is replaced only by a non-empty address; otherwise UpdateManager
					// keeps whatever static apkUrl it already held.
					if (tempMap.get("address") != null) {
						if (!tempMap.get("address").toString().equals("")) {
							UpdateManager.apkUrl = tempMap.get("address")
									.toString();
						}
					}
					mUpdateManager = new UpdateManager(LoginActivity.this);
					mUpdateManager.checkUpdateInfo();// 开始升级
				}
				break;
			}
		}

	};

	private String userName = "";// 用户名
	/**
	 * Filled by loginMethod at submit time. The login handler saves this value, not one from the
	 * reply, as the stored password.
	 */
	private String password = "";// 密码
	private ProgressDialog dialog;// 等待窗口

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置窗口风格
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		//设置状态栏的颜色
		initSystemBar(this);
		context = this;
		// 实例化用户授权编辑框组件
		etLoginUserName = (EditText) this.findViewById(R.id.etUserName);
		etLoginPassword = (EditText) this.findViewById(R.id.etpassword);
		// 头像
		rImgViewFace = (RoundImageView) findViewById(R.id.rImgViewFace);
		tv_register = (TextView) this.findViewById(R.id.tv_register);
		tv_forgetpwd = (TextView) this.findViewById(R.id.tv_forgetpwd);
		img_login_back = (ImageView) findViewById(R.id.img_login_back);
		img_login_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		tv_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, ActRegister.class);
				startActivityForResult(intent, 1000);
			}
		});
		tv_forgetpwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, ActGetForgotPassword.class);
				startActivityForResult(intent, 1001);
			}
		});

		// 用户授权按钮
		Button btnLogin = (Button) findViewById(R.id.btnLogin);
		// 登录按钮监听
		LoginButtonListener btnListener = new LoginButtonListener();
		btnLogin.setOnClickListener(btnListener);
		// 判断网络是否正常
		isExistsNetWrok = Util.hasNetWorkConnect(this);
		// 显示用户头像
		if (!AppConfig.Instance.userFaceCachePath.equals("")) {
			
			//获取View的背景
			ImageView image = new ImageView(context);
			image.setBackgroundResource(R.drawable.noface);
			BitmapDrawable bmap = getBitmapFromView(image);
			imageLoaders.loadImage_default(rImgViewFace,
					AppConfig.Instance.userFaceCachePath, bmap);// 加载用户头像，为默认有人没有头像时显示
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// This local shadows the field. After an earlier login the name is pre-filled and focus
		// moves to the password; otherwise focus stays on the user name. If reading AppConfig
		// throws, the catch leaves "".
		String userName = "";
		try {
			userName = AppConfig.Instance.userName;
		} catch (Exception e) {
		}
		//调整Focus
		if (userName.equals("")) {
			etLoginUserName.setFocusable(true);
			etLoginUserName.requestFocus();
			etLoginUserName.findFocus();
		} else {
			etLoginUserName.setText(userName);
			etLoginPassword.setFocusable(true);
			etLoginPassword.requestFocus();
			etLoginPassword.findFocus();
		}
	}

	/**
	 * Measures with UNSPECIFIED so the view takes the natural size of its background. It then lays
	 * out at the origin, so the whole image is drawn, and wraps the drawing cache in a drawable.
	 */
	public static BitmapDrawable getBitmapFromView(View view) {
		//测量view的宽高
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		//把自己放到（0，0，0，0）中，只有这样，绘制出来的图像是完整的而不是部分的
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		//获得View的Bitmap对象
		Bitmap bitmap = view.getDrawingCache();
		BitmapDrawable db = new BitmapDrawable(bitmap);
		return db;
	}

	public void checkUpdate() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		NetFactory.instance().commonHttpCilent(updateHandler, AppConfig.Instance.URL,
				"getAppUpdate", params);
	}

	/**
	 * 登录按钮监听事件类
	 */
	class LoginButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			loginMethod();
		}
	}

	/**
	 * 
	 * <p>
	 * Description:登陆的方法</br></br>
	 */
	private void loginMethod() {
		// The text is read untrimmed, so a lone space passes the emptiness check and is then
		// rejected by the phone-number check.
		userName = etLoginUserName.getText().toString();
		password = etLoginPassword.getText().toString();
		if (userName.equals("")) {
			Toast toast = Toast.makeText(this, "请输入用户名！", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else if (password.equals("")) {
			Toast toast = Toast.makeText(this, "请输入密码！", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		// 验证手机号码
		else if (!CheckTextFromat.checkPhoneNumber(userName)) {
			Toast toast = Toast.makeText(this, "用户名输入错误，请输入正确的手机号码！",
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			etLoginUserName.setFocusable(true);
			etLoginUserName.requestFocus();
			etLoginUserName.findFocus();
		} else {
			// Rechecks the network only if the last check failed. If it is still down, it calls
			// Util.toggleGPRS and sends the request anyway.
			if (!isExistsNetWrok) {
				isExistsNetWrok = Util.hasNetWorkConnect(this);
			}
			if (!isExistsNetWrok) {
				Util.toggleGPRS(this);
			}
			// 用户名或密码校验成功
			dialog = ProgressDialog.show(this, "", "登录中请稍后...");
			dialog.setCancelable(true);
			dialog.show();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("mobile", userName));
			params.add(new BasicNameValuePair("password", password));
			NetFactory.instance().commonHttpCilent(handler,
					AppConfig.Instance.URL, "login", params);

		}
	}

	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				dialog.dismiss();
				Map map = (Map) msg.obj;
				System.out.println(map.toString());
				// The "data" entry is a JSON string of the user profile. "phone" becomes the
				// stored user name, and is_certification is true only for "1".
				Map tempMap = JsonUtil
						.getMapByJsonStr(map.get("data").toString());
				AppConfig.Instance.userName = tempMap.get("phone").toString();// 登录成功保存用户手机号码为默认用户名
				AppConfig.Instance.password = password;// 登录成功保存当前用户密码
				AppConfig.Instance.realName = tempMap.get("name").toString();// 登录成功保存当前用户名
				AppConfig.Instance.userId = tempMap.get("id").toString();
				AppConfig.Instance.areaId = tempMap.get("area_id").toString();
				AppConfig.Instance.invite_code = tempMap.get("invite_code")
						.toString();
				// A null avatar becomes "". The cache path is updated only for a real name: both
				// "" and the text "null" leave the previous path in place.
				String faceImg = tempMap.get("avatar") == null ? "" : tempMap
						.get("avatar").toString();
				AppConfig.Instance.userFaceImagePath = faceImg;
				// 0未认证 1已认证
				AppConfig.Instance.is_certification = tempMap
						.get("is_certification").toString().equals("1");
				if (!faceImg.equals("") && !faceImg.equals("null")) {
					AppConfig.Instance.userFaceCachePath = AppConfig.Instance.FaceURL + faceImg;
				}
				// Parameters are saved before navigating, so the profile persists whichever branch
				// follows.
				AppConfig.Instance.saveParameters();
				AppConfig.isLogin = true;
				// Area "0" means no city is set yet. City selection starts with request code 100,
				// which onActivityResult turns into the end of login.
				if (AppConfig.Instance.areaId.equals("0")) {
					Intent intent = new Intent(context,
							ActRegSelectCity.class);
					intent.putExtra("phone", AppConfig.Instance.userName);
					startActivityForResult(intent, 100);
				} else {
					setResult(100);
					finish();
				}

				break;
			case 101:
				dialog.dismiss();
				// Code 101 is reported as a timeout, 103 as a network error that also toggles
				// GPRS, and 1 carries the server's error text.
				Toast.makeText(getApplicationContext(), "网络连接超时",
						Toast.LENGTH_SHORT).show();
				break;
			case 103:
				dialog.dismiss();
				Util.toggleGPRS(LoginActivity.this);
				Toast.makeText(getApplicationContext(), "网络连接异常，请稍后再试。",
						Toast.LENGTH_LONG).show();
				break;
			case 1:
				dialog.dismiss();
				Toast.makeText(getApplicationContext(), msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the area step (100) follows a login; register and forgot password come back here.
		if (requestCode != 100)
			return;
		// Result 100 is returned whatever the city screen's own result was.
		setResult(100);
		finish();
	}

	/**
	 * <p>
	 * Description:启动程序日志服务</br></br>
	 */
	public void startAppLogServive() {
		// Runs only when AppConfig.isWriteAppLogFile is set. The thread only calls startService
		// for LogService.
		if (AppConfig.isWriteAppLogFile) {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					Intent service = new Intent(getApplicationContext(),
							LogService.class);
					startService(service);
				}
			});
			// 执行线程
			thread.start();
		}
	}

	/**
	 * 图片获取背景资源
	 */
	public class imageLoaderListener implements
			ImageLoaders.ImageLoaderListener {
		@Override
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
