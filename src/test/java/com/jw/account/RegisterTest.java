/*
 * Covers registration and the steps after it. The register screen checks its fields in a fixed
 * order, the server accepts a code only for the phone it was sent to, and a phone already in use
 * is refused. A user with area 0 goes from the login screen to `ActRegSelectCity`, which may start
 * `ActRegSelectAgency`. Results pass back up the chain: the agency step returns 10, the city step
 * turns that into 101, and the login screen then returns 100 and finishes. The tests deliver these
 * results by hand with `receiveResult`.
 */
package com.jw.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import backend.Backend;

import com.jw.TestSupport;
import com.jw.acts.*;
import com.jw.app.AppConfig;
import com.jw.app.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Registering, then the area and agency steps. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends TestSupport {
	/**
	 * Types all five register fields in screen order; an empty string clears a field.
	 */
	private static void fill(ActRegister reg, String phone, String pwd, String pwd2, String code, String invite) {
		type(reg, R.id.et_phoneNumber, phone);
		type(reg, R.id.pwd1, pwd);
		type(reg, R.id.pwd2, pwd2);
		type(reg, R.id.et_vCode, code);
		type(reg, R.id.et_yqm, invite);
	}

	/** Asks for a code for the typed phone and returns it once the request is over (the screen then holds it). */
	private static String sendCode(Backend b, ActRegister reg, String phone) throws InterruptedException {
		type(reg, R.id.et_phoneNumber, phone);
		click(reg, R.id.tv_sendVCode);
		// The code request must be over before `db.codes` holds the code for this phone.
		finishRequests();
		return b.db.codes.get(phone);
	}

	@Test
	public void registerCreatesTheAccountAndGoesOnToTheAreaStep() throws Exception {
		Backend b = backend();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		ActRegister reg = clickAndOpen(login, R.id.tv_register, ActRegister.class);
		String code = sendCode(b, reg, "13912345678");
		fill(reg, "13912345678", "abc123", "abc123", code, "ZS0001");
		click(reg, R.id.btn_register);
		// Registering is asynchronous; the area step being started is the sign that it succeeded.
		waitFor(() -> shadowOf(reg).peekNextStartedActivity() != null);
		assertEquals("13912345678", openStarted(reg, ActRegSelectCity.class).getIntent().getStringExtra("phone"));
		JSONObject u = b.db.find("users", "phone", "13912345678");
		// The inviter is 1 because user 1's invite code is "ZS0001", and a new account starts with
		// area 0.
		assertEquals("abc123 1 0", u.optString("password") + " " + u.optInt("inviter") + " " + u.optInt("area_id"));
		// The backend gives the new account its own invite code of six uppercase letters or
		// digits.
		assertTrue(u.optString("invite_code").matches("[A-Z0-9]{6}"));
		// Registering also logs the new user in under the new row's id.
		assertEquals(u.optString("id"), AppConfig.Instance.userId);
	}

	@Test
	public void registerChecksItsFieldsInOrderAndRefusesAUsedPhone() throws Exception {
		Backend b = backend();
		ActRegister reg = Robolectric.buildActivity(ActRegister.class).setup().get();
		String p = "13912345678", w = "abc123", phone = "请输入正确的手机号码！";
		// Each row is phone, password, repeat, code and the expected toast; each row fails at a
		// later check than the one before, so together they show the order. An empty code asks for
		// one to be sent, and "000000" is refused before any code exists.
		String[][] cases = { { "", w, w, "1", phone }, { "12345678901", w, w, "1", phone }, { p, "", w, "1", "请输入密码" },
				{ p, "abc12", "abc12", "1", "请正确输入6~20位的密码" }, { p, w, "abc124", "1", "两次密码不一致" },
				{ p, w, w, "", "请获取验证码" }, { p, w, w, "000000", "请正确填写验证码信息" } };
		for (String[] t : cases) {
			fill(reg, t[0], t[1], t[2], t[3], "");
			assertEquals(t[4], clickToast(reg, R.id.btn_register));
		}
		String code = sendCode(b, reg, "13912345678");
		fill(reg, "13912345678", "abc123", "abc123", code, "ZS001");
		// An invite code of 5 characters is refused before the request.
		assertEquals("请正确输入邀请码", clickToast(reg, R.id.btn_register));
		// The server takes the code only for the phone it was sent to.
		fill(reg, "13912345679", "abc123", "abc123", code, "");
		// The code was sent to the other phone, so the server refuses it and creates neither
		// account.
		click(reg, R.id.btn_register);
		waitForToast("验证码错误");
		assertNull(b.db.find("users", "phone", "13912345678"));
		assertNull(b.db.find("users", "phone", "13912345679"));

		ActRegister used = Robolectric.buildActivity(ActRegister.class).setup().get();
		type(used, R.id.et_phoneNumber, "13800000001");
		click(used, R.id.tv_sendVCode);
		waitForToast("该手机号码已注册");
		// `AppConfig.errorMsg` keeps the server's error key beside the text shown in the toast.
		assertEquals("phone_used", AppConfig.errorMsg);
		// After the refusal the send-code button goes back to its starting label.
		waitFor(() -> text(used, R.id.tv_sendVCode).equals("获取验证码"));
		// No code is stored for a phone that is already registered.
		assertNull(b.db.codes.get("13800000001"));
	}

	/**
	 * Set by `loginWithAreaZero` so the tests can read the user rows afterward.
	 */
	private Backend b;

	/** Fills the area table as the first page does, and logs in a user whose area is 0. */
	private LoginActivity loginWithAreaZero() {
		b = backend();
		// The area table must be filled before login, or the area picker has no rows.
		fillAreaTable();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.etUserName, "13800000003");
		type(login, R.id.etpassword, "123456");
		click(login, R.id.btnLogin);
		// User 3 has area 0, so the login starts the area step instead of finishing.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		return login;
	}

	/**
	 * Picks province p, then city c, in the area picker and hands the choice back; the step then asks
	 * whether the area has agencies, and shows nothing of the reply until btn_ok, so the request is let end.
	 */
	private static void pick(ActRegSelectCity city, int p, int c) throws InterruptedException {
		ActSelectCity sel = clickAndOpen(city, R.id.ll_select_city, ActSelectCity.class);
		// The starting intent is kept so the picker's result can be delivered against it.
		Intent request = lastStarted;
		clickRow(sel.findViewById(R.id.lv_pcity), p);
		clickRow(sel.findViewById(R.id.lv_city), c);
		assertTrue(sel.isFinishing());
		// The result comes back with no data; only the picker's result code is passed on.
		shadowOf(city).receiveResult(request, shadowOf(sel).getResultCode(), null);
		finishRequests();
	}

	@Test
	public void areaAndAgencyStepsSaveThePicksAndCloseTheChain() throws Exception {
		LoginActivity login = loginWithAreaZero();
		ActRegSelectCity city = openStarted(login, ActRegSelectCity.class);
		Intent cityRequest = lastStarted;
		// Province 0, city 0 is area 101 under province 1, as the asserts below show.
		pick(city, 0, 0);
		assertEquals("广东省,广州市", text(city, R.id.tv_cityName));
		click(city, R.id.btn_ok);
		waitFor(() -> shadowOf(city).peekNextStartedActivity() != null);
		ActRegSelectAgency agency = openStarted(city, ActRegSelectAgency.class);
		Intent agencyRequest = lastStarted;
		// The city step saved the pick both in `AppConfig` and in user 3's row.
		assertEquals("101", AppConfig.Instance.areaId);
		JSONObject u = b.db.get("users", 3);
		assertEquals("1 101", u.optInt("area_pid") + " " + u.optInt("area_id"));
		click(agency, R.id.tv_agencyName);
		// Row 1 of the agency list is saved as agency id 2 when the step is confirmed.
		pickInDialog(1);
		waitFor(() -> text(agency, R.id.tv_agencyName).equals("广州恒通贷款服务中心"));
		// A row tapped and then cancelled is not saved.
		click(agency, R.id.tv_agencyName);
		shadowOf(latestAlert()).clickOnItem(0);
		// Tapping row 0 and then cancelling keeps the earlier pick.
		pressDialogButton(AlertDialog.BUTTON_NEGATIVE);
		click(agency, R.id.btn_ok);
		waitFor(agency::isFinishing);
		// Confirming returns 10, and only then is the agency id written to the user row.
		assertEquals(10, shadowOf(agency).getResultCode());
		assertEquals(2, u.optInt("agency_id"));
		shadowOf(city).receiveResult(agencyRequest, 10, null);
		// The city step answers the agency step's 10 by returning 101 itself.
		assertEquals(101, shadowOf(city).getResultCode());
		shadowOf(login).receiveResult(cityRequest, 101, null);
		// The login screen answers 101 with 100 and finishes, which closes the chain.
		assertEquals(100, shadowOf(login).getResultCode());
		assertTrue(login.isFinishing());
	}

	@Test
	public void areaStepsRefuseNoPickKeepBackAndSkipTheAgencyStepWithoutAgencies() throws Exception {
		LoginActivity login = loginWithAreaZero();
		ActRegSelectCity city = openStarted(login, ActRegSelectCity.class);
		// Confirming with nothing picked only shows a toast.
		click(city, R.id.btn_ok);
		assertEquals("请选择所在地区", toast());
		// Back does not leave the area step.
		back(city);
		assertFalse(city.isFinishing());
		pick(city, 0, 0);
		// The second pick replaces the first; province 0, city 2 is area 103, which has no
		// agencies.
		pick(city, 0, 2);
		assertEquals("广东省,东莞市", text(city, R.id.tv_cityName));
		click(city, R.id.btn_ok);
		// Without agencies the city step finishes with 101 and never starts the agency step.
		waitFor(city::isFinishing);
		assertEquals(101, shadowOf(city).getResultCode());
		assertNull(shadowOf(city).getNextStartedActivity());
		assertEquals(103, b.db.get("users", 3).optInt("area_id"));

		// The agency step is built directly with a "data" bundle holding the "names" and "ids"
		// arrays it lists.
		android.os.Bundle data = new android.os.Bundle();
		data.putSerializable("names", new String[] { "a", "b" });
		data.putSerializable("ids", new int[] { 1, 2 });
		Intent in = new Intent().putExtra("data", data);
		ActRegSelectAgency agency = Robolectric.buildActivity(ActRegSelectAgency.class, in).setup().get();
		click(agency, R.id.btn_ok);
		assertEquals("请选择机构信息", toast());
		// The skip link also returns 10.
		click(agency, R.id.tv_over);
		assertEquals(10, shadowOf(agency).getResultCode());
		Activity other = Robolectric.buildActivity(ActRegSelectAgency.class, in).setup().get();
		// Back on the agency step returns 101 and finishes it.
		back(other);
		assertEquals(101, shadowOf(other).getResultCode());
		assertTrue(other.isFinishing());
		// Neither way out saved an agency for user 3.
		assertEquals(0, b.db.get("users", 3).optInt("agency_id"));
	}
}
