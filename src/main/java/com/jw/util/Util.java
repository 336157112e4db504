/*
 * Reads the device's active network state and switches Wi-Fi or mobile data on. The static fields
 * are shared state: init refreshes them from a Context, and hasNetWorkConnect calls init.
 * getNetworkConnectionType reads the info that this leaves behind, while toggleGPRS() without
 * arguments relies on the context saved by an earlier init.
 */
package com.jw.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class Util {
	private static final String TAG = "Util";
	private static Context context;
	private static ConnectivityManager connectivityManager;
	/**
	 * Snapshot of the active network taken at the last init call; it is null when no network is
	 * active.
	 */
	private static NetworkInfo info;

	private static void init(Context con) {
		try {
			context = con;
			connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			info = connectivityManager.getActiveNetworkInfo();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 检测是否有网络连接
	 */
	public static boolean hasNetWorkConnect(Context context){
		init(context);
		return (info != null) && info.isAvailable();
	}
	
	/**
	 * 获取网络连接类型
	 */
	public static String getNetworkConnectionType(Context context) {
		String result = "";
		if (hasNetWorkConnect(context)) {
			// info is the snapshot just refreshed by hasNetWorkConnect, so the type matches the
			// availability check; any type other than mobile or Wi-Fi gets the third label.
			if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
				result = "GPRS";
			} else if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
				result = "WIFI";
			} else {
				result = "未知网络";
			}
		} else {
			// With no connection a short toast is shown and the empty string is returned.
			Toast.makeText(context , "请先打开你的网络", Toast.LENGTH_SHORT).show();
		}
		return result;
	}
	
	/**
	 * 打开wifi
	 */
	public static void toggleWIFI(Context ct){
		WifiManager manager = (WifiManager) ct.getSystemService(Context.WIFI_SERVICE);
		// Always passes true, so this only turns Wi-Fi on.
		manager.setWifiEnabled(true);
	}
	
	
	public static void toggleGPRS()
	  {
	    try
	    {
	      // Uses the static context, so a prior hasNetWorkConnect or getNetworkConnectionType call
	      // must have run init; otherwise the null context throws and the catch below only logs
	      // it.
	      ConnectivityManager conMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	      Field iConMgrField = Class.forName(conMgr.getClass().getName()).getDeclaredField("mService");
	      iConMgrField.setAccessible(true);
	      Object iConMgr = iConMgrField.get(conMgr);
	      Class iConMgrClass = Class.forName(iConMgr.getClass().getName());
	      Method method = iConMgrClass.getDeclaredMethod("setMobileDataEnabled", new Class[] { Boolean.TYPE });
	      method.setAccessible(true);
	      method.invoke(iConMgr, new Object[] { Boolean.valueOf(true) });
	    }
	    catch (Exception e)
	    {
	      Log.e("Util", "打开GRPS出错 --> " + e.getMessage());
	      e.printStackTrace();
	    }
	  }
	  
	
	public static void toggleGPRS(Context ct)
	  {
	    try
	    {
	      // Reflection reads ConnectivityManager's mService field and calls its
	      // setMobileDataEnabled(boolean) with true, so this only turns mobile data on; if the
	      // field or method is absent, the exception is logged and nothing changes.
	      ConnectivityManager conMgr = (ConnectivityManager)ct.getSystemService(Context.CONNECTIVITY_SERVICE);
	      Field iConMgrField = Class.forName(conMgr.getClass().getName()).getDeclaredField("mService");
	      iConMgrField.setAccessible(true);
	      Object iConMgr = iConMgrField.get(conMgr);
	      Class iConMgrClass = Class.forName(iConMgr.getClass().getName());
	      Method method = iConMgrClass.getDeclaredMethod("setMobileDataEnabled", new Class[] { Boolean.TYPE });
	      method.setAccessible(true);
	      method.invoke(iConMgr, new Object[] { Boolean.valueOf(true) });
	    }
	    catch (Exception e)
	    {
	      Log.e("Util", "打开GRPS出错 --> " + e.getMessage());
	      e.printStackTrace();
	    }
	  }
	
}
