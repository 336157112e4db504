package com.jw.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.jw.TestSupport;
import com.jw.acts.*;
import com.jw.app.AppConfig;
import com.jw.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Logging in from the first page, and what the login screen refuses. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends TestSupport {
	private static void login(LoginActivity act, String phone, String password) {
		type(act, R.id.etUserName, phone);
		type(act, R.id.etpassword, password);
		click(act, R.id.btnLogin);
	}

	@Test
	public void logInFromTheFirstPageFillsAndSavesTheSettingsAndShowsTheFace() {
		backend();
		ActFirstPage first = Robolectric.buildActivity(ActFirstPage.class).setup().get();
		LoginActivity act = clickAndOpen(first, R.id.img_user, LoginActivity.class);
		login(act, "13800000001", "123456");
		waitFor(() -> AppConfig.isLogin);
		assertEquals(100, shadowOf(act).getResultCode());
		assertTrue(act.isFinishing());
		AppConfig c = AppConfig.Instance;
		assertEquals("1 张三 101 ZS0001 true", c.userId + " " + c.realName + " " + c.areaId + " " + c.invite_code + " " + c.is_certification);
		SharedPreferences saved = RuntimeEnvironment.getApplication().getSharedPreferences("config", 0);
		assertEquals("13800000001/123456", saved.getString("userName", "") + "/" + saved.getString("password", ""));
		assertEquals(c.FaceURL + "1.jpg", saved.getString("userFaceCachePath", ""));
		// The next login screen shows the saved face.
		ImageView face = Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.rImgViewFace);
		waitFor(() -> face.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) face.getDrawable()).getBitmap().getWidth() == 200);
	}

	@Test
	public void loginRefusesEmptyFieldsBadPhonesAndWrongPasswordsAndAreaZeroGoesOn() {
		backend();
		LoginActivity act = Robolectric.buildActivity(LoginActivity.class).setup().get();
		String[][] cases = { { "", "123456", "请输入用户名！" }, { "13800000001", "", "请输入密码！" },
				{ "1380000000", "123456", "用户名输入错误，请输入正确的手机号码！" } };
		for (String[] t : cases) {
			type(act, R.id.etUserName, t[0]);
			type(act, R.id.etpassword, t[1]);
			assertEquals(t[2], clickToast(act, R.id.btnLogin));
		}
		login(act, "13800000001", "654321");
		waitForToast("手机号码或密码错误");
		assertFalse(AppConfig.isLogin);
		assertFalse(act.isFinishing());

		login(act, "13800000003", "123456");
		waitFor(() -> AppConfig.isLogin);
		assertEquals("0", AppConfig.Instance.areaId);
		assertEquals("13800000003", openStarted(act, ActRegSelectCity.class).getIntent().getStringExtra("phone"));
		assertFalse(act.isFinishing());
		assertNull(shadowOf(act).getNextStartedActivity());
	}
}
