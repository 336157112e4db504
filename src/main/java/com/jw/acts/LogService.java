/*
 * Runs logcat as a child process that writes to a timestamped file, with one process per service
 * lifetime. onStartCommand starts the process only while none is held, and onDestroy kills it and
 * clears the field.
 */
package com.jw.acts;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 程序日志服务: writes the app's logcat output to log/app_<time>.log in the app's external files
 * directory (internal files directory if there is none) until the service is stopped.
 */
public class LogService extends Service {
	private Process process;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Repeated start commands reuse the running process instead of opening a second log file.
		if (process == null) {
			File dir = getExternalFilesDir("log");
			if (dir == null) {
				dir = new File(getFilesDir(), "log");
			}
			dir.mkdirs();
			String name = "app_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)
					.format(new Date()) + ".log";
			try {
				// From Android 4.1 an app reads only its own log lines.
				process = Runtime.getRuntime().exec(new String[] { "logcat", "-v", "time",
						"-f", new File(dir, name).getAbsolutePath() });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// START_STICKY asks the system to restart the service if it is killed. The new instance
		// holds no process, so it starts a fresh file.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		if (process != null) {
			process.destroy();
			process = null;
		}
		super.onDestroy();
	}
}

