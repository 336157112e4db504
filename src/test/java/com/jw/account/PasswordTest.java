/*
 * Tests the forgot-password screen, which moves through three panels (phone, code, new password),
 * and the change-password screen reached from settings. Both run against the test backend: the
 * sent codes are read from `b.db.codes` and the stored passwords from the users rows, so the
 * asserts check both the screen and the server. Local checks give their toast at once and are read
 * with `toast()` or `clickToast`, while server refusals need `waitForToast`.
 */
package com.jw.account;

import static org.junit.Assert.*;

import backend.Backend;

import com.jw.TestSupport;
import com.jw.acts.*;
import com.jw.app.AppConfig;
import com.jw.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Forgotten and changed passwords. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest extends TestSupport {
	@Test
	public void forgotPasswordResetsItAfterTheCodeAndTheNewOneLogsIn() throws Exception {
		// The `Backend` is kept so the test can read the sent codes and the stored passwords.
		Backend b = backend();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		ActGetForgotPassword f = clickAndOpen(login, R.id.tv_forgetpwd, ActGetForgotPassword.class);
		type(f, R.id.et_reg_phone, "13800000004");
		click(f, R.id.btn_first_step);
		// The code panel appears only after the server has accepted the phone.
		waitFor(() -> shown(f, R.id.ll_step_2));
		// Step 2 asks for the code; once that request is over the screen holds the code.
		finishRequests();
		// The "x" prefix gives a wrong code; the toast is read straight after the tap because the
		// screen compares against the code it holds.
		type(f, R.id.et_vCode, "x" + b.db.codes.get("13800000004"));
		click(f, R.id.btn_second_step);
		assertEquals("输入验证码有误", toast());
		// A wrong code keeps the new-password panel hidden.
		assertFalse(shown(f, R.id.ll_step_3));
		type(f, R.id.et_vCode, b.db.codes.get("13800000004"));
		click(f, R.id.btn_second_step);
		assertTrue(shown(f, R.id.ll_step_3));
		type(f, R.id.et_new_pwd, "abc654");
		type(f, R.id.et_new_pwd1, "abc654");
		click(f, R.id.btn_save_new_pwd);
		waitFor(f::isFinishing);
		// `db.get("users", 4)` is the row with id 4, the owner of this phone.
		assertEquals("abc654", b.db.get("users", 4).optString("password"));
		// The backend removes a code once a reset has used it, so it cannot be used twice.
		assertNull("the reset used the code", b.db.codes.get("13800000004"));
		// The inherited two-argument `login` proves the new password works against the server.
		login("13800000004", "abc654");
		assertEquals("4", AppConfig.Instance.userId);
	}

	/** Each check on a new screen: the screen shows one toast per 3 s. */
	private static String saveNew(String pwd, String again) {
		// No phone or code step is done on this screen; the save checks run on the two fields
		// alone.
		ActGetForgotPassword f = Robolectric.buildActivity(ActGetForgotPassword.class).setup().get();
		type(f, R.id.et_new_pwd, pwd);
		type(f, R.id.et_new_pwd1, again);
		return clickToast(f, R.id.btn_save_new_pwd);
	}

	@Test
	public void forgotPasswordRefusesUnknownPhonesAndBadNewPasswordsAndTheResendLinkWorks() throws Exception {
		Backend b = backend();
		ActGetForgotPassword f = Robolectric.buildActivity(ActGetForgotPassword.class).setup().get();
		type(f, R.id.et_reg_phone, "13912345678");
		click(f, R.id.btn_first_step);
		// An unknown phone is refused by the server, and the screen stays on the first panel.
		waitForToast("手机号码不存在");
		assertTrue(shown(f, R.id.ll_step_1));
		// A separate screen is used because the first one may still hold back a new toast; a
		// 10-digit phone is refused before any request.
		ActGetForgotPassword bad = Robolectric.buildActivity(ActGetForgotPassword.class).setup().get();
		type(bad, R.id.et_reg_phone, "1391234567");
		click(bad, R.id.btn_first_step);
		assertEquals("请输入正确的手机号", toast());

		// Each call changes one thing: an empty field, 5 characters (under the minimum of 6), an
		// underscore (refused by the format check), or a repeat that differs.
		assertEquals("请输入新密码", saveNew("", "abc123"));
		assertEquals("请重复输入新密码", saveNew("abc123", ""));
		assertEquals("请输入6~20位密码", saveNew("abc12", "abc12"));
		assertEquals("密码格式不正确", saveNew("abc_123", "abc_123"));
		assertEquals("两次密码不一致，请重新输入", saveNew("abc123", "abc124"));
		// None of the refused saves touched user 1's stored password.
		assertEquals("123456", b.db.get("users", 1).optString("password"));

		// The resend link (a GET) asks for a code before the phone check's own request goes out.
		ActGetForgotPassword again = Robolectric.buildActivity(ActGetForgotPassword.class).setup().get();
		type(again, R.id.et_reg_phone, "13800000001");
		click(again, R.id.btn_first_step);
		// The resend link is tapped right after the phone step, before its request has answered.
		click(again, R.id.tv_sendVCode);
		waitFor(() -> shown(again, R.id.ll_step_2));
		finishRequests();
		// The code is read for this phone after `finishRequests`, so it is the one the screen
		// holds.
		type(again, R.id.et_vCode, b.db.codes.get("13800000001"));
		click(again, R.id.btn_second_step);
		assertTrue(shown(again, R.id.ll_step_3));
	}

	@Test
	public void changePasswordFromSettings() {
		Backend b = backend();
		// Changing the password needs a logged-in user; this helper logs in against the server.
		login("13800000001", "123456");
		ActSetting setting = Robolectric.buildActivity(ActSetting.class).setup().get();
		ActModifyPassword m = clickAndOpen(setting, R.id.rlayout_change_password, ActModifyPassword.class);
		// The helper's quick toast is ignored here; the success toast comes from the server and is
		// awaited below.
		change(m, "123456", "abc123", "abc123");
		waitForToast("密码修改完成");
		assertTrue(m.isFinishing());
		assertEquals("abc123", b.db.get("users", 1).optString("password"));
	}

	/**
	 * Fills the old, new and repeated password and taps save; the toast it returns is discarded,
	 * so callers read toasts themselves.
	 */
	private static void change(ActModifyPassword m, String old, String pwd, String again) {
		type(m, R.id.et_old_pwd, old);
		type(m, R.id.et_new_pwd, pwd);
		type(m, R.id.et_again_new_pwd, again);
		clickToast(m, R.id.btn_save_change);
	}

	@Test
	public void changePasswordChecksItsFieldsAndRefusesAWrongOldOne() {
		Backend b = backend();
		login("13800000001", "123456");
		ActModifyPassword m = Robolectric.buildActivity(ActModifyPassword.class).setup().get();
		// Each row is old, new, repeat and the expected toast; these are all refused locally, in
		// this order, and 5 characters fail the length check for both the old and the new
		// password.
		String[][] cases = { { "", "abc123", "abc123", "请输入原始密码" }, { "123456", "", "abc123", "请输入新密码" },
				{ "123456", "abc123", "", "请再次输入新密码" }, { "123456", "abc123", "abc124", "新密码两次输入不一致，请确认" },
				{ "12345", "abc123", "abc123", "原始密码输入有误，密码长度大于6位，小于20位" },
				{ "123456", "abc12", "abc12", "新密码输入有误，密码长度大于6位，小于20位" } };
		for (String[] t : cases) {
			change(m, t[0], t[1], t[2]);
			assertEquals(t[3], toast());
			// Only the mismatch case clears the repeat field; the other failures leave it as
			// typed.
			if (t[3].equals("新密码两次输入不一致，请确认"))
				assertEquals("the repeat is cleared", "", text(m, R.id.et_again_new_pwd));
		}
		// A 6-character old password passes the local checks, so the server is the one that
		// refuses it.
		change(m, "654321", "abc123", "abc123");
		waitForToast("原密码错误");
		assertFalse(m.isFinishing());
		// The refused change left user 1's password as seeded.
		assertEquals("123456", b.db.get("users", 1).optString("password"));
	}
}
