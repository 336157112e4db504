/*
 * Settings screen that opens the protocol, about and password screens, logs the user out and runs
 * an in-app update. A version check goes through NetFactory and returns to handler_LastVersion,
 * which compares the server's version string with the installed one. When they differ, it stores
 * the download address and offers an update dialog. Accepting builds a target path, downloads on a
 * worker thread and posts the outcome to handler. handler starts the installer only for an archive
 * with this app's package name and signatures. fileurl, new_version and newFilename carry state
 * between these steps, so they must be set in that order.
 */
package com.jw.acts;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jw.app.AppConfig;
import com.jw.app.R;
import com.jw.util.NetFactory;
import com.jw.util.TextHttpPost;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ActSetting extends ActBase implements View.OnClickListener {
	RelativeLayout rlayout_xy, rlayout_about_me, rlayout_check_version,
			rlayout_change_password;
	Button btn_logout;
	ImageView img_back;
	TextView tv_title, tv_version_state;
	Context context;
	String new_version = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; requesting one after content is
		// set throws at runtime.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_setting);
		initSystemBar(this);
		context = ActSetting.this;
		loadView();
	}

	private void loadView() {
		rlayout_xy = (RelativeLayout) findViewById(R.id.rlayout_xy);
		rlayout_about_me = (RelativeLayout) findViewById(R.id.rlayout_about_me);
		rlayout_check_version = (RelativeLayout) findViewById(R.id.rlayout_check_version);
		rlayout_change_password = (RelativeLayout) findViewById(R.id.rlayout_change_password);
		btn_logout = (Button) findViewById(R.id.btn_logout);
		img_back = (ImageView) findViewById(R.id.img_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_version_state = (TextView) findViewById(R.id.tv_version_state);
		// Hidden until a version check starts; the reply handler hides it again on any result.
		tv_version_state.setVisibility(View.GONE);
		tv_title.setText("设置");
		rlayout_xy.setOnClickListener(this);
		rlayout_about_me.setOnClickListener(this);
		rlayout_check_version.setOnClickListener(this);
		rlayout_change_password.setOnClickListener(this);
		btn_logout.setOnClickListener(this);
		img_back.setOnClickListener(this);
		// Only the label changes here; the click handler then ignores logout taps while logged
		// out.
		if (!AppConfig.isLogin) {
			btn_logout.setText("尚未登陆");
		}
	}

	/**
	 * Runs on the main thread with the reply to checkVersion. what 0 carries a map whose data
	 * entry is a JSON string with version and address fields; any other what shows msg.obj as a
	 * toast. Example: server version 1.2 against installed 1.1 sets new_version to 1.2 and fileurl
	 * to the address, then opens the update dialog.
	 */
	Handler handler_LastVersion = new Handler() {
		public void handleMessage(android.os.Message msg) {
			tv_version_state.setVisibility(View.GONE);
			switch (msg.what) {
			case 0:
				Map<String, Object> map = (Map<String, Object>) msg.obj;
				String dataStr = map.get("data").toString();
				try {
					JSONObject jo = new JSONObject(dataStr);
					String versionName = getVersionName();
					// An empty name means the installed version could not be read, so the check
					// ends without any message.
					if (versionName.equals("")) {
						return;
					} else {
						// Compared as plain strings, so any difference, not only a higher server
						// version, counts as an update.
						if (jo.getString("version").equals(versionName)) {
							alert("当前已经是最新版本了！");
							return;
						} else {
							String url = jo.getString("address");
							new_version = jo.getString("version");
							fileurl = url;
							updateApp();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				System.out.println(map.toString());
				break;
			default:
				alert(msg.obj.toString());
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.rlayout_xy:
			Intent intent_xy = new Intent(context, ActSoftwareProtocol.class);
			startActivity(intent_xy);
			break;
		case R.id.rlayout_about_me:
			Intent intent_am = new Intent(context, ActAboutUs.class);
			startActivity(intent_am);
			break;
		case R.id.rlayout_check_version:
			tv_version_state.setVisibility(View.VISIBLE);
			checkVersion();
			break;
		case R.id.rlayout_change_password:
			if (AppConfig.isLogin) {
				Intent intent_mp = new Intent(context, ActModifyPassword.class);
				startActivity(intent_mp);
			} else {
				Alert();
			}
			break;
		case R.id.btn_logout:
			// Clears and saves the stored password before dropping the login flag, then returns
			// result code 10 to the caller; when not logged in the tap does nothing.
			if (AppConfig.isLogin) {
				AppConfig.Instance.password = "";
				AppConfig.Instance.saveParameters();
				AppConfig.isLogin = false;
				setResult(10);
				finish();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Time of the last shown login hint; starting at 0 makes the first call always show it.
	 */
	private long firstime = 0;

	// shows the login hint at most once every 3 seconds
	public void Alert() {
		long secondtime = System.currentTimeMillis();
		// Example: a hint shown at t=10000 blocks calls up to t=13000; a call at t=13001 shows it
		// again and resets firstime.
		if (secondtime - firstime > 3000) {
			Toast.makeText(context, "请登录后再进行修改密码的操作！", Toast.LENGTH_SHORT)
					.show();
			firstime = System.currentTimeMillis();
		}
	}

	private void checkVersion() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		// Sends no parameters; the method name selects the server call and the reply is delivered
		// to handler_LastVersion.
		NetFactory.instance().commonHttpCilent(handler_LastVersion,
				AppConfig.Instance.URL, "getAndroidLastVersion", params);
	}

	private void alert(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	String fileurl = "";

	protected void updateApp() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("更新提示");
		builder.setMessage("服务器有新版本 " + new_version + " \n马上更新？");
		builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The path must exist before downLoad, whose worker thread reads newFilename.
				setNewFileName();
				downLoad();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.create().show();
	}

	private ProgressDialog pd;
	String newFilename = "";

	/**
	 * Builds the target as external storage + /95rong/ + new_version, creating missing folders.
	 * The substring keeps the last slash, so an address ending in /app.apk with version 1.2 gives
	 * .../95rong/1.2/app.apk.
	 */
	public void setNewFileName() {
		String dir = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/95rong/" + new_version;
		File file = new File(dir);
		if (!file.exists()) {
			file.mkdirs();
		}
		String fileName = fileurl.substring(fileurl.lastIndexOf("/"));
		newFilename = dir + fileName;
		System.out.println(newFilename);
	}

	/**
	 * getFile runs off the main thread and the result goes back through handler. If getFile
	 * throws, the error is posted and the dialog closed as for a failed download.
	 */
	private void downLoad() {
		pd = new ProgressDialog(context);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.show();
		new Thread() {
			@Override
			public void run() {
				try {
					// A null result is reported the same way as a thrown error.
					File filedoc = TextHttpPost.getFile(fileurl, newFilename, pd);
					Message msg = Message.obtain();
					if (filedoc != null) {
						msg.what = DOWNLOAD_SUCCESS;
						msg.obj = filedoc;
					} else {
						msg.what = DOWNLOAD_ERROR;
					}
					handler.sendMessage(msg);
					pd.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(DOWNLOAD_ERROR);
					pd.dismiss();
				}
			}
		}.start();
	}

	public static final int DOWNLOAD_ERROR = 2;
	public static final int DOWNLOAD_SUCCESS = 1;

	/**
	 * Receives download outcomes on the main thread. On success it checks the archive before
	 * starting the system installer with the APK MIME type; a rejected archive is deleted and
	 * reported like a failed download. Case 101 only shows a toast.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_ERROR:
				Toast.makeText(context, "下载文件错误!", Toast.LENGTH_SHORT).show();
				break;
			case DOWNLOAD_SUCCESS:
				if (!isSignedLikeThisApp(newFilename)) {
					new File(newFilename).delete();
					Toast.makeText(context, "下载文件错误!", Toast.LENGTH_SHORT).show();
					break;
				}
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(newFilename)),
						"application/vnd.android.package-archive");
				startActivity(intent);
				break;
			case 101:
				Toast.makeText(context, "当前网络不可用！", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * True only when the archive's package name matches this app and its signature array equals
	 * the installed one element by element, same order and count. An unreadable archive, no
	 * signatures or a failed lookup gives false.
	 */
	private boolean isSignedLikeThisApp(String apkPath) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath,
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0) {
				return false;
			}
			PackageInfo own = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return getPackageName().equals(archive.packageName)
					&& Arrays.equals(own.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Returns the installed versionName, or an empty string when the package lookup fails.
	 */
	private String getVersionName() {
		String versionName = "";
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
}
