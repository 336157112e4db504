/*
 * Tests the promotion list of the merchant's area: nine rows that mix section headers and
 * products, each product showing its current bid or the not-promoted text. Tapping a product opens
 * a sheet whose start, edit and delete entries depend on whether the merchant already bids. The
 * chosen entry leads to a price prompt or a confirmation, and the bids table is checked
 * afterwards. The second test covers headers that open no menu, prices below the floor, an error
 * reply and another merchant's area.
 */
package com.jw.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import backend.Backend;

import com.jw.TestSupport;
import com.jw.acts.ActMyPage;
import com.jw.acts.PromotionActivity;
import com.jw.app.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Promotions of the merchant's area: start, change and stop, with the floor price checked in the app. */
@RunWith(RobolectricTestRunner.class)
public class PromotionTest extends TestSupport {
	static String price(ListView l, int i) {
		return text(row(l, i), R.id.tv_current_price);
	}

	/**
	 * Scans the product's bids for merchant 2 and returns his price, or null when he has none;
	 * this is how a stopped promotion is checked.
	 */
	static String bid(Backend b, int product) {
		for (JSONObject r : b.db.where("bids", "productid", product))
			if (r.optInt("userid") == 2)
				return r.optString("price");
		return null;
	}

	/** Taps the row and then the menu entry; the menu must offer it. */
	static void menu(ListView l, int row, int entry) {
		clickRow(l, row);
		Dialog sheet = ShadowDialog.getLatestDialog();
		// Checking visibility first gives a clear failure when the sheet hides the entry, instead
		// of clicking a view that is gone.
		assertEquals(View.VISIBLE, sheet.findViewById(entry).getVisibility());
		sheet.findViewById(entry).performClick();
	}

	static ListView load(PromotionActivity a, int rows) {
		ListView l = a.findViewById(R.id.lvPromotion);
		// Rows come from an async reply, so waiting for the count means the load has finished.
		waitFor(() -> l.getAdapter().getCount() == rows);
		return l;
	}

	@Test
	public void startChangeAndStop() {
		Backend b = backendWithMerchantLoggedIn();
		ActMyPage page = Robolectric.buildActivity(ActMyPage.class).setup().get();
		ListView l = load(clickAndOpen(page, R.id.llayout_spreadManager, PromotionActivity.class), 9);
		String[] titles = { "机构产品", "信达经营贷", "恒通房抵贷", "个人产品", "个人信用贷", "工薪快贷", "店铺", "店铺首页推荐", "店铺列表置顶" };
		for (int i = 0; i < 9; i++)
			assertEquals(titles[i], text(row(l, i), R.id.tvTitle));
		assertEquals("当前出价60元", price(l, 1));
		assertEquals("未推广", price(l, 2));
		assertEquals("当前出价120元", price(l, 7));

		clickRow(l, 2);
		Dialog sheet = ShadowDialog.getLatestDialog();
		assertEquals("恒通房抵贷", text(sheet.getWindow().getDecorView(), R.id.tv_name));
		// A product without a bid offers only start; the edit and delete entries are gone.
		assertEquals(View.GONE, sheet.findViewById(R.id.llayout_edit_price).getVisibility());
		assertEquals(View.GONE, sheet.findViewById(R.id.llayout_del_price).getVisibility());
		sheet.findViewById(R.id.llayout_start_price).performClick();
		// The title carries the product's floor of 80; 90 is above it, so the bid is stored.
		assertEquals("请输入推广价格,底价80元起", dialogTitle(enterInPrompt("90")));
		waitFor(() -> price(l, 2).equals("当前出价90元"));
		assertEquals("90", bid(b, 2));

		clickRow(l, 1);
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.llayout_start_price).getVisibility());
		menu(l, 1, R.id.llayout_edit_price);
		// Editing shows both the floor and the highest bid; 70 is below the highest bid of 75 but
		// above the floor of 50, and it is accepted.
		assertEquals("请输入推广价格,底价50元起,当前最高出价75元", dialogTitle(enterInPrompt("70")));
		waitFor(() -> price(l, 1).equals("当前出价70元"));
		assertEquals("70", bid(b, 1));

		menu(l, 7, R.id.llayout_del_price);
		pressDialogButton(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> price(l, 7).equals("未推广"));
		// After the delete is confirmed, merchant 2 has no bid left on product 5, the product in
		// row 7.
		assertNull(bid(b, 5));
	}

	@Test
	public void floorHeadersErrorsAndArea() {
		Backend b = backendWithMerchantLoggedIn();
		ListView l = load(Robolectric.buildActivity(PromotionActivity.class).setup().get(), 9);
		// The number of shown dialogs is counted before and after the click, which is how a header
		// is shown to open nothing.
		int shown = ShadowDialog.getShownDialogs().size();
		clickRow(l, 3);
		assertEquals("a header opens no menu", shown, ShadowDialog.getShownDialogs().size());

		menu(l, 4, R.id.llayout_start_price);
		// Both a low price and an empty entry fail the app's floor check, show an error alert, and
		// return to the prompt when dismissed.
		for (String low : new String[] { "10", "" }) {
			enterInPrompt(low);
			assertEquals("价格输入错误，不能低于最低价30元", dialogTitle(latestAlert()));
			pressDialogButton(AlertDialog.BUTTON_NEGATIVE);
			assertEquals("请输入推广价格,底价30元起", dialogTitle(latestAlert()));
		}
		// The floor check runs before any request, so no bid is stored.
		assertNull(bid(b, 3));

		// An error reply is shown and the list stays as it was.
		b.db.delete("products", 4);
		menu(l, 5, R.id.llayout_start_price);
		enterInPrompt("25");
		waitForToast("推广设置失败");
		assertEquals(9, l.getAdapter().getCount());

		// Another merchant sees the products of his own area; an empty section keeps its header.
		login("13800000004", "654321");
		ListView other = load(Robolectric.buildActivity(PromotionActivity.class).setup().get(), 5);
		String[] titles = { "机构产品", "融信车贷", "个人产品", "店铺", "店铺首页推荐" };
		for (int i = 0; i < 5; i++)
			assertEquals(titles[i], text(row(other, i), R.id.tvTitle));
	}
}
