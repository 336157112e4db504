/*
 * Holds the app-wide settings in one shared instance. The constructor derives every server address
 * from SERVER through setServer, and the user fields start empty. getParameters must run first,
 * because it opens the preferences file and loads the fields. saveParameters writes them all back
 * in one commit, and does nothing if getParameters was never called.
 */
package com.jw.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings: the backend addresses, the logged-in user and the cached banner. The user and
 * banner fields are kept in SharedPreferences by saveParameters and read back by getParameters.
 */
public class AppConfig {
	/**
	 * These static flags live outside the instance and are not stored by saveParameters.
	 */
	public static boolean isLogin = false;
	public static String errorMsg = "";
	public static boolean isWriteAppLogFile = false;
	public static AppConfig Instance = new AppConfig();

	/** The backend's base address; the addresses below follow from it. */
	public static final String SERVER = "http://localhost:8090/";

	public String URL = "";
	public String webViewURl = "";
	public String FaceURL = "";
	public String BannerURl = "";
	public String BlackURl = "";

	public String userId = "";
	public String userName = "";
	public String password = "";
	public String realName = "";
	public String areaId = "";
	public String invite_code = "";
	public String userFaceImagePath = "";
	public String userFaceCachePath = "";
	public boolean is_certification = false;
	public boolean IsInitCitys = false;
	public String banner = "";
	public int ver = 0;

	/**
	 * Set only by getParameters; saveParameters checks it for null and skips saving until it is
	 * set.
	 */
	private SharedPreferences sp;

	private AppConfig() {
		setServer(SERVER);
	}

	/**
	 * Every address is the base plus a fixed path, so the base must end with a slash; for example,
	 * a base of "X/" gives "X/api/".
	 */
	public void setServer(String base) {
		URL = base + "api/";
		webViewURl = base + "web/";
		FaceURL = base + "files/face/";
		BannerURl = base + "files/banner/";
		BlackURl = base + "files/blacklist/";
	}

	public void getParameters(Context ctx) {
		// Going through the application context means the stored preferences do not hold on to an
		// activity that passed itself in.
		sp = ctx.getApplicationContext().getSharedPreferences("config", Context.MODE_PRIVATE);
		userId = sp.getString("userId", "");
		userName = sp.getString("userName", "");
		password = sp.getString("password", "");
		realName = sp.getString("realName", "");
		areaId = sp.getString("areaId", "");
		invite_code = sp.getString("invite_code", "");
		userFaceImagePath = sp.getString("userFaceImagePath", "");
		userFaceCachePath = sp.getString("userFaceCachePath", "");
		is_certification = sp.getBoolean("is_certification", false);
		IsInitCitys = sp.getBoolean("IsInitCitys", false);
		banner = sp.getString("banner", "");
		ver = sp.getInt("ver", 0);
	}

	public void saveParameters() {
		if (sp == null)
			return;
		// commit writes synchronously, blocking the calling thread until the preferences file is
		// written.
		sp.edit().putString("userId", userId).putString("userName", userName)
				.putString("password", password).putString("realName", realName)
				.putString("areaId", areaId).putString("invite_code", invite_code)
				.putString("userFaceImagePath", userFaceImagePath)
				.putString("userFaceCachePath", userFaceCachePath)
				.putBoolean("is_certification", is_certification)
				.putBoolean("IsInitCitys", IsInitCitys).putString("banner", banner)
				.putInt("ver", ver).commit();
	}
}
