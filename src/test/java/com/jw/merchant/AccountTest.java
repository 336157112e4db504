/*
 * Drives the merchant account screen against an in-process backend. The first test reads the
 * balances, edits the user row in the backend's db and presses refresh, then sets the daily
 * promotion limit through a prompt and checks both the label and the stored day_amount_budget. The
 * second test covers an empty entry, which brings an error alert and then the prompt again, and an
 * update sent for a user id the db lacks.
 */
package com.jw.merchant;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;

import backend.Backend;

import com.jw.TestSupport;
import com.jw.acts.ActMyAccount;
import com.jw.app.AppConfig;
import com.jw.app.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The account tab: balances, refresh, and the daily promotion budget. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends TestSupport {
	@Test
	public void balancesRefreshAndDailyBudget() throws Exception {
		Backend b = backendWithMerchantLoggedIn();
		ActMyAccount acc = Robolectric.buildActivity(ActMyAccount.class).setup().get();
		// The balance arrives asynchronously, so the test waits for it before reading the other
		// labels.
		waitFor(() -> text(acc, R.id.tv_myAccountMoney).equals("1500"));
		assertEquals("860元", text(acc, R.id.tv_ljxfje));
		assertEquals("2000元", text(acc, R.id.tv_ljczje));
		assertEquals("360元", text(acc, R.id.tv_djjje));
		assertEquals("200元", text(acc, R.id.tv_tgrxfxe));

		JSONObject u = b.db.get("users", 2);
		// Editing the JSON object that db.get returned changes what the next refresh reports;
		// 1234.5 comes back with two decimals as "1234.50".
		u.put("cash_account_balance", 1234.5).put("gift_card_balances", 0);
		acc.findViewById(R.id.iv_refresh_account).performClick();
		waitFor(() -> text(acc, R.id.tv_myAccountMoney).equals("1234.50"));
		assertEquals("0元", text(acc, R.id.tv_djjje));

		for (String v : new String[] { "300", "0" }) {
			acc.findViewById(R.id.rl_tgrxfxe).performClick();
			AlertDialog d = enterInPrompt(v);
			assertEquals("修改推广日限额，0为不限额", dialogTitle(d));
			// Zero is shown as the unlimited text instead of "0元"; any other value gets the 元
			// suffix, e.g. 300 becomes "300元".
			String shown = v.equals("0") ? "无限额" : v + "元";
			waitFor(() -> text(acc, R.id.tv_tgrxfxe).equals(shown));
			// u is the object read before the loop, so the stored budget is checked without
			// another db lookup.
			assertEquals(Integer.parseInt(v), u.getInt("day_amount_budget"));
		}
		// A newly opened tab shows the unlimited budget too.
		ActMyAccount fresh = Robolectric.buildActivity(ActMyAccount.class).setup().get();
		waitFor(() -> text(fresh, R.id.tv_tgrxfxe).equals("无限额"));
	}

	@Test
	public void emptyEntryRefusedAndErrorShown() throws Exception {
		Backend b = backendWithMerchantLoggedIn();
		ActMyAccount acc = Robolectric.buildActivity(ActMyAccount.class).setup().get();
		waitFor(() -> text(acc, R.id.tv_tgrxfxe).equals("200元"));
		acc.findViewById(R.id.rl_tgrxfxe).performClick();
		enterInPrompt("");
		waitFor(() -> "请输入有效金额".equals(dialogMessage(latestAlert())));
		// Dismissing the error with the negative button leaves the stored budget at 200.
		pressDialogButton(AlertDialog.BUTTON_NEGATIVE);
		// The prompt opens again with the current limit.
		assertEquals("修改推广日限额，0为不限额", dialogTitle(latestAlert()));
		assertEquals(200, b.db.get("users", 2).getInt("day_amount_budget"));

		// User id "99" has no row, so the update fails with a toast and the label keeps "200元".
		AppConfig.Instance.userId = "99";
		enterInPrompt("50");
		waitForToast("用户不存在");
		assertEquals("200元", text(acc, R.id.tv_tgrxfxe));
	}
}
