/*
 * Tests the order list screen and one order's detail screen against the backend's orders for
 * merchant 2. The list loads five rows. A search by name or phone narrows them at once, and an
 * empty search reloads from the server. The details are compared field by field with the db row,
 * and the call button must start ACTION_CALL on the order's number. The second test maps each
 * status number to its label, then covers an empty phone, an unknown order id and a merchant with
 * no orders.
 */
package com.jw.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import backend.Backend;

import com.jw.TestSupport;
import com.jw.acts.ActMyPage;
import com.jw.acts.OrderActivity;
import com.jw.acts.OrderViewActivity;
import com.jw.app.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Customers: the order list with its local search, and one order's details with the call button. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest extends TestSupport {
	/**
	 * Sets the query text before the click, since the button reads the field when pressed.
	 */
	static void search(OrderActivity a, String s) {
		((EditText) a.findViewById(R.id.et_searchOrder)).setText(s);
		a.findViewById(R.id.btn_search).performClick();
	}

	@Test
	public void listSearchDetailsAndCall() throws Exception {
		Backend b = backendWithMerchantLoggedIn();
		ActMyPage page = Robolectric.buildActivity(ActMyPage.class).setup().get();
		OrderActivity orders = clickAndOpen(page, R.id.llayout_orderManager, OrderActivity.class);
		ListView list = orders.findViewById(R.id.listView2);
		waitFor(() -> list.getAdapter().getCount() == 5);
		assertEquals("陈一", text(row(list, 0), R.id.tv_UserName));
		// The phone and a relative age in minutes are separated by three spaces; \\d+ allows any
		// minute count because the age depends on when the test runs.
		assertTrue(text(row(list, 0), R.id.tv_phoneAndDate).matches("13900000001   \\d+分钟前"));
		assertEquals("孙五", text(row(list, 4), R.id.tv_UserName));

		// The non-empty searches are asserted without waiting, so they filter the loaded rows at
		// once; only the empty search below needs a wait.
		search(orders, "周");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("周二", text(row(list, 0), R.id.tv_UserName));
		// No name contains "0005", so this match shows the search also looks at phone numbers.
		search(orders, "0005");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("孙五", text(row(list, 0), R.id.tv_UserName));
		// An empty search asks the server again, so a new order shows up.
		b.db.insert("orders", new JSONObject().put("userid", 2).put("borrower_name", "新客").put("borrower_phone", "13900000009")
				.put("date", backend.Db.now()).put("status", 0));
		search(orders, "");
		waitFor(() -> list.getAdapter().getCount() == 6);

		// Clicking row 2 must open order 2, whose db row the displayed fields are compared with.
		clickRow(list, 2);
		OrderViewActivity view = openStarted(orders, OrderViewActivity.class);
		waitFor(() -> text(view, R.id.name).equals("周二"));
		JSONObject o = b.db.get("orders", 2);
		int[] ids = { R.id.phone, R.id.amount, R.id.term, R.id.date, R.id.profess, R.id.is_social_security, R.id.is_provident_fund,
				R.id.two_years_credit, R.id.real_estate_type, R.id.is_automotive };
		String[] keys = { "borrower_phone", "amount", "term", "date", "professional", "is_social_security", "is_provident_fund",
				"two_years_credit", "real_estate_type", "is_automotive" };
		for (int i = 0; i < ids.length; i++)
			assertEquals(keys[i], o.getString(keys[i]), text(view, ids[i]));
		assertEquals("订单跟进中", text(view, R.id.status));
		view.findViewById(R.id.btnCall).performClick();
		Intent call = shadowOf(view).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The call uses the phone of order 2 as a tel: URI.
		assertEquals("tel:13900000002", call.getDataString());
	}

	@Test
	public void statusTextsEmptyPhoneAndErrors() throws Exception {
		Backend b = backendWithMerchantLoggedIn();
		String[] states = { "新订单", "订单跟进中", "放款失败", "放款成功", "无效电话" };
		b.db.get("orders", 5).put("borrower_phone", "");
		for (int id = 1; id <= 5; id++) {
			OrderViewActivity v = Robolectric.buildActivity(OrderViewActivity.class, new Intent().putExtra("orderid", id)).setup().get();
			// The status integer indexes states directly, so statuses 0 to 4 map to the five
			// labels.
			String want = states[b.db.get("orders", id).getInt("status")];
			waitFor(() -> text(v, R.id.status).equals(want));
			if (id == 5) {
				v.findViewById(R.id.btnCall).performClick();
				// With an empty phone no call intent is started, and a toast explains why.
				assertNull(shadowOf(v).getNextStartedActivity());
				assertEquals("申请人号码为空，不能进行直接拨号", toast());
			}
		}
		// An unknown order: the error reply is shown and the screen closes.
		OrderViewActivity gone = Robolectric.buildActivity(OrderViewActivity.class, new Intent().putExtra("orderid", 99)).setup().get();
		waitFor(gone::isFinishing);
		assertEquals("发生了错误", toast());

		// A merchant without orders (info 0) gets an empty list.
		login("13800000003", "123456");
		OrderActivity none = Robolectric.buildActivity(OrderActivity.class).setup().get();
		Dialog spinner = dialogOf(none);
		waitFor(() -> !spinner.isShowing());
		assertEquals(0, ((ListView) none.findViewById(R.id.listView2)).getAdapter().getCount());
	}
}
