/*
 * Drives the login screen against the test backend that `backend()` starts, which every test does
 * before it builds any screen. It covers a login from the first page, the local field checks and
 * the server's refusal, coming back from the register and forgot-password screens, and a reply
 * slower than the app's timeout. The private `login` helper only types the fields and taps the
 * button, so each test then waits on `AppConfig.isLogin` or a toast, because the request answers
 * later.
 */
package com.jw.account;

import static org.junit.Assert.*;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.jw.TestSupport;
import com.jw.acts.*;
import com.jw.app.AppConfig;
import com.jw.app.R;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Logging in from the first page, and what the login screen refuses. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends TestSupport {
	/**
	 * Types the phone, then the password, then taps login; nothing here waits, so the caller must
	 * wait for the outcome before asserting anything.
	 */
	private static void login(LoginActivity act, String phone, String password) {
		type(act, R.id.etUserName, phone);
		type(act, R.id.etpassword, password);
		click(act, R.id.btnLogin);
	}

	@Test
	public void logInFromTheFirstPageFillsAndSavesTheSettingsAndShowsTheFace() {
		backend();
		ActFirstPage first = Robolectric.buildActivity(ActFirstPage.class).setup().get();
		// Opening the login screen from the first page's face image gives it an opener, so its
		// result code can be checked after login.
		LoginActivity act = clickAndOpen(first, R.id.img_user, LoginActivity.class);
		login(act, "13800000001", "123456");
		// The login request is asynchronous; `AppConfig.isLogin` turns true only once the server's
		// success reply has been handled.
		waitFor(() -> AppConfig.isLogin);
		// 100 is the code the login screen returns on success; the register chain expects the same
		// 100 after the area step.
		assertEquals(100, shadowOf(act).getResultCode());
		assertTrue(act.isFinishing());
		AppConfig c = AppConfig.Instance;
		// Joining the five fields into one string lets a single assert show every mismatch at
		// once.
		assertEquals("1 张三 101 ZS0001 true", c.userId + " " + c.realName + " " + c.areaId + " " + c.invite_code + " " + c.is_certification);
		// Mode 0 is `Context.MODE_PRIVATE`; the login saves the typed phone and password and the
		// face path in the "config" preferences.
		SharedPreferences saved = RuntimeEnvironment.getApplication().getSharedPreferences("config", 0);
		assertEquals("13800000001/123456", saved.getString("userName", "") + "/" + saved.getString("password", ""));
		// The saved face path is `FaceURL` followed by the user id and ".jpg", so user 1 gives
		// "1.jpg".
		assertEquals(c.FaceURL + "1.jpg", saved.getString("userFaceCachePath", ""));
		// The next login screen shows the saved face.
		ImageView face = Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.rImgViewFace);
		// Waiting for a bitmap 200 px wide shows the saved face was fetched and shown; uploaded
		// faces are stored at 200x200.
		waitFor(() -> face.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) face.getDrawable()).getBitmap().getWidth() == 200);
	}

	@Test
	public void loginRefusesEmptyFieldsBadPhonesAndWrongPasswordsAndAreaZeroGoesOn() {
		backend();
		LoginActivity act = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Each row holds the phone, the password and the expected toast; these are refused before
		// any request, so `clickToast` can read the toast right after the tap.
		String[][] cases = { { "", "123456", "请输入用户名！" }, { "13800000001", "", "请输入密码！" },
				{ "1380000000", "123456", "用户名输入错误，请输入正确的手机号码！" } };
		for (String[] t : cases) {
			type(act, R.id.etUserName, t[0]);
			type(act, R.id.etpassword, t[1]);
			assertEquals(t[2], clickToast(act, R.id.btnLogin));
		}
		// A wrong password passes the local checks, so the refusal comes from the server later and
		// needs `waitForToast`.
		login(act, "13800000001", "654321");
		waitForToast("手机号码或密码错误");
		assertFalse(AppConfig.isLogin);
		assertFalse(act.isFinishing());

		// User 3 has area 0, so the login is accepted but the screen goes on to the area step
		// instead of finishing.
		login(act, "13800000003", "123456");
		waitFor(() -> AppConfig.isLogin);
		assertEquals("0", AppConfig.Instance.areaId);
		// The area step gets the phone as the "phone" extra.
		assertEquals("13800000003", openStarted(act, ActRegSelectCity.class).getIntent().getStringExtra("phone"));
		assertFalse(act.isFinishing());
		// `openStarted` took the area step off the queue; no second screen was started after it.
		assertNull(shadowOf(act).getNextStartedActivity());
	}

	@Test
	public void comingBackFromRegisterOrForgotPasswordKeepsTheLoginScreen() {
		backend();
		LoginActivity act = Robolectric.buildActivity(LoginActivity.class).setup().get();
		clickAndOpen(act, R.id.tv_register, ActRegister.class);
		// `lastStarted` is the intent `clickAndOpen` just used; a cancelled result must leave the
		// login screen open.
		shadowOf(act).receiveResult(lastStarted, Activity.RESULT_CANCELED, null);
		clickAndOpen(act, R.id.tv_forgetpwd, ActGetForgotPassword.class);
		shadowOf(act).receiveResult(lastStarted, Activity.RESULT_CANCELED, null);
		assertFalse(act.isFinishing());
	}

	/** A server that sends its reply a few bytes every 3 s, so that it ends after the app's 10 s limit. */
	@Test
	public void aReplyThatComesAfterTheTimeoutIsDropped() throws Exception {
		backend();
		LoginActivity act = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Port 0 picks a free port, the backlog is 1 and only the loopback address is bound, so
		// only this test's single request reaches it.
		try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// From here on the app sends its requests to the slow socket instead of the backend.
			AppConfig.Instance.setServer("http://127.0.0.1:" + slow.getLocalPort() + "/");
			login(act, "13800000001", "654321");
			// If this arrived in time it would raise the wrong-password toast, which the end of
			// the test rules out.
			byte[] reply = "{\"status\":\"error\",\"info\":\"手机号码或密码错误\",\"data\":\"\"}".getBytes(UTF_8);
			try (Socket s = slow.accept(); OutputStream o = s.getOutputStream()) {
				// Sending the headers at once with the full Content-Length keeps the client
				// reading until the last chunk.
				o.write(("HTTP/1.1 200 OK\r\nContent-Length: " + reply.length + "\r\n\r\n").getBytes(UTF_8));
				for (int i = 0; i < 4; i++) {
					// Four pauses of 3 s make 12 s, so the last bytes arrive after the 10 s limit.
					Thread.sleep(3000);
					// Each chunk is a quarter of the body; the last one also carries the remainder
					// of the division by 4.
					o.write(reply, i * reply.length / 4, reply.length / 4 + (i == 3 ? reply.length % 4 : 0));
					o.flush();
				}
			}
		}
		// The socket is closed by now; this lets the app's request settle so its toast is shown.
		finishRequests();
		// The timeout toast, not the server's message, proves the late reply was dropped.
		assertEquals("网络连接超时", toast());
		assertFalse(act.isFinishing());
	}
}
