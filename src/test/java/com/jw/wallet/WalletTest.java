package com.jw.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.jw.TestSupport;
import com.jw.acts.ActApplayFor;
import com.jw.acts.ActBoundWeChart;
import com.jw.acts.ActMessage;
import com.jw.acts.ActMyWallet;
import com.jw.acts.ActRecruitmentDetial;
import com.jw.app.R;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The wallet: withdrawal and payout records, the withdrawal and binding the withdrawal account. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest extends TestSupport {

	/**
	 * User 1 has two withdrawals and two payouts. The list shows the newest first, so the user's
	 * second stored withdrawal (still pending) is row 0 and the first (paid out) is row 1. Times
	 * are compared on their first 16 characters, which is all the list shows.
	 */
	@Test
	public void walletShowsWithdrawalsAndPayoutsAndARowOpensItsPosting() throws Exception {
		Backend b = backend();
		login("13800000001", "123456");
		ActMessage msg = Robolectric.buildActivity(ActMessage.class).setup().get();
		ActMyWallet w = clickAndOpen(msg, R.id.rl_qianbao, ActMyWallet.class);
		ListView tx = w.findViewById(R.id.lv_txjl), fx = w.findViewById(R.id.lv_fxjl);
		waitFor(() -> tx.getAdapter().getCount() == 2);
		List<JSONObject> rows = b.db.where("withdrawals", "userid", 1);
		JSONObject pending = rows.get(1), done = rows.get(0);
		View r0 = row(tx, 0), r1 = row(tx, 1);
		assertEquals("￥50元", text(r0, R.id.tv_money));
		assertEquals("提现申请中…", text(r0, R.id.tv_state));
		assertEquals("等待客服处理", text(r0, R.id.tv_mark));
		assertEquals(pending.getString("apply_time").substring(0, 16), text(r0, R.id.tv_time));
		assertEquals("提现成功", text(r1, R.id.tv_state));
		assertEquals("已转账到微信", text(r1, R.id.tv_mark));
		assertEquals(done.getString("apply_time").substring(0, 16), text(r1, R.id.tv_time));

		// Switching to the payout tab hides the withdrawal list, and its rows are read only after
		// a wait because they arrive asynchronously.
		w.findViewById(R.id.btn_fxjl).performClick();
		assertEquals(View.GONE, tx.getVisibility());
		assertEquals(View.VISIBLE, fx.getVisibility());
		waitFor(() -> fx.getAdapter().getCount() == 2);
		// Payout 2 is the newest, so it is row 0. The pay_rank text differs between the rows, one
		// for an indirect and one for a direct referrer.
		JSONObject newest = b.db.get("payouts", 2);
		View p0 = row(fx, 0);
		assertEquals("￥50元", text(p0, R.id.amount));
		assertEquals("王五成功入职，推荐奖励", text(p0, R.id.apply_name));
		assertEquals("你是间接推荐人（一级推荐）", text(p0, R.id.pay_rank));
		assertEquals(newest.getString("create_time").substring(0, 16), text(p0, R.id.create_time));
		assertEquals("你是直接推荐人", text(row(fx, 1), R.id.pay_rank));

		// Clicking the older payout opens the posting it belongs to. The detail page loads a web
		// URL ending in that posting's id, 1 here.
		clickRow(fx, 1);
		ActRecruitmentDetial d = openStarted(w, ActRecruitmentDetial.class);
		WebView web = d.findViewById(R.id.wv_recruitment_detial);
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("web/Job/recruitmentDetails/id/1"));

		// Switching back shows the withdrawal list again; the two tabs are two lists toggled
		// between VISIBLE and GONE.
		w.findViewById(R.id.btn_txjl).performClick();
		assertEquals(View.VISIBLE, tx.getVisibility());
		assertEquals(View.GONE, fx.getVisibility());
	}

	@Test
	public void walletWithoutRecordsSaysSoOnBothTabs() {
		backend();
		login("13800000003", "123456");
		ActMyWallet w = Robolectric.buildActivity(ActMyWallet.class).setup().get();
		waitForToast("暂无数据");
		// Clearing the recorded toasts means the second wait needs a new toast from the payout
		// tab, not the one already shown.
		ShadowToast.reset();
		w.findViewById(R.id.btn_fxjl).performClick();
		waitForToast("暂无数据");
		assertEquals(0, ((ListView) w.findViewById(R.id.lv_txjl)).getAdapter().getCount());
		assertEquals(0, ((ListView) w.findViewById(R.id.lv_fxjl)).getAdapter().getCount());
	}

	/**
	 * Checks that a reload answered with "" clears the two rows shown before instead of leaving
	 * them stale.
	 */
	@Test
	public void recordsReloadedEmptyLeaveAnEmptyList() {
		Backend b = backend();
		login("13800000001", "123456");
		ActivityController<ActMyWallet> wc = Robolectric.buildActivity(ActMyWallet.class).setup();
		ListView tx = wc.get().findViewById(R.id.lv_txjl);
		waitFor(() -> tx.getCount() == 2);
		// The table is emptied between loads; pausing and resuming makes the activity fetch the
		// list again.
		b.db.table("withdrawals").clear();
		wc.pause().resume();
		waitForToast("暂无数据");
		assertEquals(0, tx.getCount());
	}

	@Test
	public void withdrawalLowersTheBalanceAndShowsInTheRecords() throws Exception {
		Backend b = backend();
		login("13800000001", "123456");
		ActivityController<ActMyWallet> wc = Robolectric.buildActivity(ActMyWallet.class).setup();
		ActMyWallet w = wc.get();
		ListView tx = w.findViewById(R.id.lv_txjl);
		waitFor(() -> tx.getAdapter().getCount() == 2);
		ActApplayFor a = clickAndOpen(w, R.id.tv_tixian, ActApplayFor.class);
		TextView money = a.findViewById(R.id.tv_account_money);
		waitFor(() -> "320.00".equals(money.getText().toString()));
		assertEquals("微信(wx_zhangsan)", text(a, R.id.tv_account_name));
		type(a, R.id.tv_txje, "120");
		a.findViewById(R.id.btn_tx).performClick();
		// The form closes itself once the backend accepts the request. Waiting on isFinishing
		// keeps the toast and database checks from running too early.
		waitFor(a::isFinishing);
		assertEquals("提现申请已提交，请等待客服处理…", toast());
		assertEquals(200.0, b.db.get("users", 1).getDouble("wallet"), 0.001);
		JSONObject rec = b.db.get("withdrawals", 3);
		assertEquals("120", rec.getString("amount"));
		assertEquals("wx_zhangsan", rec.getString("withdraw_account"));

		// After resume the list reloads with three rows, and the new pending withdrawal is the
		// newest, so it is row 0.
		wc.pause().resume();
		waitFor(() -> tx.getAdapter().getCount() == 3);
		View r0 = row(tx, 0);
		assertEquals("￥120元", text(r0, R.id.tv_money));
		assertEquals("提现申请中…", text(r0, R.id.tv_state));
		assertEquals(rec.getString("apply_time").substring(0, 16), text(r0, R.id.tv_time));
	}

	@Test
	public void amountChecksRefuseEmptyZeroAndAboveTheBalance() throws Exception {
		Backend b = backend();
		login("13800000001", "123456");
		ActApplayFor a = Robolectric.buildActivity(ActApplayFor.class).setup().get();
		TextView money = a.findViewById(R.id.tv_account_money);
		waitFor(() -> "320.00".equals(money.getText().toString()));
		String[][] cases = { { "", "请输入正确的金额数" }, { "0", "请输入正确的金额数" }, { "-100", "请输入正确的金额数" }, { "12.5", "请输入正确的金额数" }, { "321", "输入金额大于账户余额" } };
		for (String[] c : cases) {
			type(a, R.id.tv_txje, c[0]);
			assertEquals(c[1], clickToast(a, R.id.btn_tx));
		}
		assertFalse(a.isFinishing());
		assertEquals(2, b.db.where("withdrawals", "userid", 1).size());
	}

	/**
	 * User 4 has no bound account and a zero balance. The form starts the binding screen for
	 * result (request code 1) on its own after loading, and pressing withdraw only toasts a
	 * reminder.
	 */
	@Test
	public void noBoundAccountOpensBindingWhichStoresItAndReloads() throws Exception {
		Backend b = backend();
		login("13800000004", "654321");
		ActApplayFor a = Robolectric.buildActivity(ActApplayFor.class).setup().get();
		waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
		assertEquals(1, shadowOf(a).peekNextStartedActivityForResult().requestCode);
		assertEquals("0.00", text(a, R.id.tv_account_money));
		a.findViewById(R.id.btn_tx).performClick();
		assertEquals("请先进行帐号绑定", toast());
		Intent bind = shadowOf(a).peekNextStartedActivity();
		ActBoundWeChart bw = openStarted(a, ActBoundWeChart.class);

		bw.findViewById(R.id.btn_bind).performClick();
		assertEquals("请输入微信号", toast());
		type(bw, R.id.et_account, "wx_zhaoliu");
		bw.findViewById(R.id.btn_bind).performClick();
		waitFor(bw::isFinishing);
		assertEquals("绑定成功", toast());
		assertEquals(1, shadowOf(bw).getResultCode());
		assertEquals("wx_zhaoliu", b.db.get("users", 4).getString("account_number"));

		shadowOf(a).receiveResult(bind, shadowOf(bw).getResultCode(), shadowOf(bw).getResultIntent());
		TextView name = a.findViewById(R.id.tv_account_name);
		waitFor(() -> "微信(wx_zhaoliu)".equals(name.getText().toString()));
		// No started activity remains, so the reload, now with a bound account, opens no second
		// binding screen.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void bindingPrefillsTheAccountAndShowsARefusal() throws Exception {
		Backend b = backend();
		login("13800000001", "123456");
		ActBoundWeChart bw = Robolectric.buildActivity(ActBoundWeChart.class).setup().get();
		EditText account = bw.findViewById(R.id.et_account);
		waitFor(() -> "wx_zhangsan".equals(account.getText().toString()));
		type(bw, R.id.et_account, "   ");
		bw.findViewById(R.id.btn_bind).performClick();
		waitForToast("绑定失败");
		assertFalse(bw.isFinishing());
		assertEquals("wx_zhangsan", b.db.get("users", 1).getString("account_number"));
	}
}
