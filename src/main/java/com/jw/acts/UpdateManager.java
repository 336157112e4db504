/*
 * Takes an update through three steps. checkUpdateInfo asks the user. downloadApk then fetches
 * apkUrl into a fixed file on external storage, on a worker thread, while a progress dialog shows.
 * Finally the handler either opens the package installer or deletes the file, depending on the
 * signature check. downloadApk sets savePath and pd and the handler reads them, so the handler
 * relies on a download having started first.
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
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.jw.util.TextHttpPost;

import java.io.File;
import java.util.Arrays;

/**
 * Offers the new version at apkUrl, downloads it with a progress dialog and opens the installer.
 * As in ActSetting, the archive is installed only if it is signed like this app.
 */
public class UpdateManager {
	/**
	 * Static, so every instance reads the same value when its download starts.
	 */
	public static String apkUrl = "";
	private Context context;
	private ProgressDialog pd;
	private String savePath;

	public UpdateManager(Context context) {
		this.context = context;
	}

	public void checkUpdateInfo() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("软件版本更新");
		builder.setMessage("有最新的软件包，是否下载更新？");
		builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				downloadApk();
			}
		});
		builder.setNegativeButton("以后再说", null);
		builder.create().show();
	}

	private void downloadApk() {
		File dir = new File(Environment.getExternalStorageDirectory(), "jw/update");
		dir.mkdirs();
		// Because the name is fixed, each download overwrites the previous one.
		savePath = new File(dir, "update.apk").getAbsolutePath();
		pd = new ProgressDialog(context);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新");
		pd.show();
		new Thread() {
			@Override
			public void run() {
				File file = null;
				try {
					file = TextHttpPost.getFile(apkUrl, savePath, pd);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 1 means a file came back; 0 means a null result or an exception. The message
				// carries no other data.
				handler.sendEmptyMessage(file != null ? 1 : 0);
			}
		}.start();
	}

	/**
	 * The handler is created while the instance is constructed, so handleMessage runs on that
	 * thread, where dialogs and toasts can be shown.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pd.dismiss();
			if (msg.what == 1 && isSignedLikeThisApp(savePath)) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(savePath)),
						"application/vnd.android.package-archive");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} else {
				new File(savePath).delete();
				Toast.makeText(context, "下载文件错误!", Toast.LENGTH_SHORT).show();
			}
		}
	};

	private boolean isSignedLikeThisApp(String apkPath) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath,
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0) {
				return false;
			}
			PackageInfo own = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Both the package name and the whole signature array must match. Arrays.equals
			// compares the signatures element by element, in order.
			return context.getPackageName().equals(archive.packageName)
					&& Arrays.equals(own.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
