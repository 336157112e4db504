package com.jw.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.jw.TestSupport;
import com.jw.acts.*;
import com.jw.app.AppConfig;
import com.jw.app.R;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** The first page, sharing, the navigation screen and logging out. */
@RunWith(RobolectricTestRunner.class)
public class FirstPageTest extends TestSupport {
	/**
	 * The application context, used to read the app's preferences and strings.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/** The first page, started with saved credentials. */
	private static ActivityController<ActFirstPage> start(String phone, String password) {
		// Saved before the page is built, so the page finds the credentials in its settings and
		// logs in by itself.
		AppConfig.Instance.userName = phone;
		AppConfig.Instance.password = password;
		AppConfig.Instance.saveParameters();
		return Robolectric.buildActivity(ActFirstPage.class).setup();
	}

	@Test
	public void firstPageFillsTheAreasLogsInByItselfAndShowsTheBanner() {
		backend();
		ActFirstPage first = start("13800000001", "123456").get();
		TextView count = first.findViewById(R.id.tv_msgCount);
		waitFor(() -> count.getVisibility() == View.VISIBLE);
		// The expected values follow the seed: user 1 has two unread messages, invite code ZS0001,
		// face file 1.jpg and banner banner1.png.
		assertEquals("2", count.getText().toString());
		assertTrue(AppConfig.isLogin);
		assertEquals("ZS0001", AppConfig.Instance.invite_code);
		assertEquals(AppConfig.Instance.FaceURL + "1.jpg", AppConfig.Instance.userFaceCachePath);
		ImageView banner = first.findViewById(R.id.bi_img);
		waitFor(() -> banner.getVisibility() == View.VISIBLE);
		assertTrue(((BitmapDrawable) banner.getDrawable()).getBitmap().getWidth() > 0);
		assertEquals("banner1.png", AppConfig.Instance.banner);
		// The page stores a version of 1 under ver in the config preferences.
		assertEquals(1, app.getSharedPreferences("config", 0).getInt("ver", 0));
		waitFor(() -> AppConfig.Instance.IsInitCitys);
		// The area picker shows the areas filled in.
		ActSelectCity areas = Robolectric.buildActivity(ActSelectCity.class).setup().get();
		ListView provinces = areas.findViewById(R.id.lv_pcity), cities = areas.findViewById(R.id.lv_city);
		// There are four provinces. The first has three cities, and the first city row contains
		// 广州市.
		assertEquals(4, provinces.getAdapter().getCount());
		clickRow(provinces, 0);
		assertEquals(3, cities.getAdapter().getCount());
		assertTrue(rowText(cities, 0), rowText(cities, 0).contains("广州市|"));
	}

	@Test
	public void unreadCountHiddenAtZeroAndAreaZeroGoesToTheAreaStep() throws Exception {
		Backend b = backend();
		ActivityController<ActFirstPage> page = start("13800000001", "123456");
		ActFirstPage first = page.get();
		TextView count = first.findViewById(R.id.tv_msgCount);
		waitFor(() -> count.getVisibility() == View.VISIBLE);
		for (JSONObject m : b.db.where("messages", "userid", 1))
			m.put("is_read", 1);
		// Pausing and resuming makes the page ask for the count again. At zero the badge is hidden
		// but still reads "0".
		page.pause().resume();
		waitFor(() -> count.getVisibility() == View.GONE);
		assertEquals("0", count.getText().toString());

		// User 3's area is 0, so the page starts ActRegSelectCity and passes the phone to it.
		ActFirstPage other = start("13800000003", "123456").get();
		// peekNextStartedActivity leaves the intent queued, so openStarted can still take it.
		waitFor(() -> shadowOf(other).peekNextStartedActivity() != null);
		assertEquals("13800000003", openStarted(other, ActRegSelectCity.class).getIntent().getStringExtra("phone"));
	}

	private void assertShares(String code) {
		String url = app.getString(R.string.yaoqingzhuce_url) + code;
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("OnekeyShare");
		// One click logs four shares. The SinaWeibo entry carries the invite text followed by the
		// link in its text. The other three carry the link with shareType 4.
		assertEquals(4, logs.size());
		for (ShadowLog.LogItem l : logs) {
			if (l.msg.contains("platform=SinaWeibo "))
				assertTrue(l.msg, l.msg.contains("text=" + app.getString(R.string.yaoqingzhuce_context) + url + " "));
			else
				assertTrue(l.msg, l.msg.contains("url=" + url + " shareType=4"));
		}
		// Cleared, so the next call counts only its own shares.
		ShadowLog.clear();
	}

	@Test
	public void shareFromFirstPageAndMySelfCarriesTheInviteCode() {
		backend();
		login("13800000002", "123456");
		// Drops entries logged during login, so only the shares from the clicks below are counted.
		ShadowLog.clear();
		click(Robolectric.buildActivity(ActFirstPage.class).setup().get(), R.id.ll_in_blackList);
		// LS0002 is the invite code of user 2, who logged in above. Both screens must use it.
		assertShares("LS0002");
		click(Robolectric.buildActivity(ActMySelf.class).setup().get(), R.id.rl_qyzc);
		assertShares("LS0002");
	}

	@Test
	public void navigationOpensItsThreeScreensAndBackTwiceOffersExit() {
		backend();
		ActNavigation nav = Robolectric.buildActivity(ActNavigation.class).setup().get();
		int[] buttons = { R.id.btn_lt, R.id.btn_hmd, R.id.btn_cs };
		Class<?>[] screens = { ActEmploy.class, ActBlacklist.class, ActMain.class };
		// Each button must start its own screen. getNextStartedActivity takes the intents in the
		// order they were started.
		for (int i = 0; i < 3; i++) {
			click(nav, buttons[i]);
			assertEquals(screens[i].getName(), shadowOf(nav).getNextStartedActivity().getComponent().getClassName());
		}
		back(nav);
		// The first back only warns with a toast and opens no dialog. The second back asks to
		// confirm the exit.
		assertEquals("再按一次返回键退出", toast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		back(nav);
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认要退出吗？", shadowOf(exit).getMessage().toString());
		assertFalse(nav.isFinishing());
		// Confirming finishes the screen through the dialog's listener, which waitFor lets the
		// looper run.
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(nav::isFinishing);
	}

	@Test
	public void logOutClearsThePasswordAndThePageIsNoLongerLoggedIn() {
		backend();
		ActFirstPage first = start("13800000001", "123456").get();
		waitFor(() -> first.findViewById(R.id.tv_msgCount).getVisibility() == View.VISIBLE);
		ActSetting setting = clickAndOpen(first, R.id.img_setting, ActSetting.class);
		click(setting, R.id.btn_logout);
		// Logging out answers with result code 10, finishes the settings screen and clears the
		// saved password to an empty string.
		assertEquals(10, shadowOf(setting).getResultCode());
		assertTrue(setting.isFinishing());
		assertEquals("", app.getSharedPreferences("config", 0).getString("password", null));
		// lastStarted is the intent that opened the settings screen. It is handed back to the
		// first page with code 10 as the result.
		shadowOf(first).receiveResult(lastStarted, 10, null);
		assertFalse(AppConfig.isLogin);
		// Once logged out, the user icon leads to the login screen instead of the account.
		clickAndOpen(first, R.id.img_user, LoginActivity.class);
	}
}
