/*
 * Checks the merchant tab host and its first tab. The tab test clicks the three tab buttons in a
 * fixed order. After each click it compares the current tab's tag, the activity class in the tab's
 * content intent, and the colour of every tab's label and icon. The page test dates some orders
 * now so that today's count is known, taps each link and checks which activity the started intent
 * names, and ends by handing the settings screen's logout result back.
 */
package com.jw.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import backend.Backend;

import com.jw.acts.ActBid;
import com.jw.acts.ActBlacklist;
import com.jw.acts.ActFirstPage;
import com.jw.acts.ActMain;
import com.jw.acts.ActMyAccount;
import com.jw.acts.ActMyPage;
import com.jw.acts.ActSelfInfomation;
import com.jw.acts.ActSetting;
import com.jw.acts.OrderActivity;
import com.jw.acts.PromotionActivity;
import com.jw.app.R;
import com.jw.TestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTabHost;

/** The merchant host ActMain and its first tab ActMyPage. Robolectric's TabHost starts no tab activities, so tabs are opened directly. */
@RunWith(RobolectricTestRunner.class)
public class MerchantTabsTest extends TestSupport {
	/**
	 * ORANGE marks the selected tab and GRAY the others; both are fully opaque.
	 */
	static final int ORANGE = Color.argb(255, 255, 165, 0), GRAY = Color.argb(255, 136, 136, 136);

	@Test
	public void tabsSwitchAndRecolour() {
		backendWithMerchantLoggedIn();
		ActFirstPage first = Robolectric.buildActivity(ActFirstPage.class).setup().get();
		ActMain main = clickAndOpen(first, R.id.llayout_menu_shop, ActMain.class);
		TabHost host = main.getTabHost();
		// Each row holds one tab's clickable layout, label and icon, in the same index order as
		// tags and screens.
		int[][] tabs = { { R.id.ll_zhiwei, R.id.tv_zhiwei, R.id.img_zhiwei }, { R.id.ll_message, R.id.tv_message, R.id.img_message },
				{ R.id.ll_myself, R.id.tv_myself, R.id.img_myself } };
		String[] tags = { "我的主页", "我的账户", "个人资料" };
		Class<?>[] screens = { ActMyPage.class, ActMyAccount.class, ActSelfInfomation.class };
		// -1 checks the state right after opening, with no click, and Math.max maps it to tab 0;
		// clicking 2, 1, 0 then shows each tab selected once and always moves away from the
		// previous one.
		for (int t : new int[] { -1, 2, 1, 0 }) {
			if (t >= 0)
				main.findViewById(tabs[t][0]).performClick();
			int cur = Math.max(t, 0);
			assertEquals(tags[cur], host.getCurrentTabTag());
			ShadowTabHost.ShadowTabSpec spec = shadowOf(shadowOf(host).getCurrentTabSpec());
			assertEquals(screens[cur].getName(), spec.getContentAsIntent().getComponent().getClassName());
			// All three tabs are checked each time, so a tab that kept its highlight after being
			// left also fails.
			for (int k = 0; k < 3; k++) {
				int c = k == cur ? ORANGE : GRAY;
				assertEquals(c, ((TextView) main.findViewById(tabs[k][1])).getCurrentTextColor());
				// assertEquals needs the filter to compare equal by colour and mode, so the tint
				// must use SRC_ATOP.
				assertEquals(new PorterDuffColorFilter(c, PorterDuff.Mode.SRC_ATOP), ((ImageView) main.findViewById(tabs[k][2])).getColorFilter());
			}
		}
	}

	@Test
	public void myPageCountsOrdersAndOpensItsLinks() throws Exception {
		Backend b = backendWithMerchantLoggedIn();
		// The merchant has 5 seed orders; 3 of them are made today's, whatever the hour.
		b.db.insert("orders", new JSONObject().put("userid", 2).put("borrower_name", "新客").put("borrower_phone", "13900000009")
				.put("date", backend.Db.now()).put("status", 0));
		// The inserted order plus orders 1 and 2, all dated now, make three today; the total goes
		// from five seed orders to 6.
		b.db.get("orders", 1).put("date", backend.Db.now());
		b.db.get("orders", 2).put("date", backend.Db.now());
		ActMyPage page = Robolectric.buildActivity(ActMyPage.class).setup().get();
		waitFor(() -> text(page, R.id.btn_DayOrderNumber).equals("\u3000今日新订单3个\u3000"));
		assertEquals("6", text(page, R.id.tv_TodayOrderNumber));

		int[] links = { R.id.llayout_orderNum, R.id.btn_DayOrderNumber, R.id.llayout_orderManager, R.id.llayout_spreadManager,
				R.id.llayout_biddingManager, R.id.llayout_blackList, R.id.img_setting };
		Class<?>[] to = { OrderActivity.class, OrderActivity.class, OrderActivity.class, PromotionActivity.class, ActBid.class,
				ActBlacklist.class, ActSetting.class };
		for (int i = 0; i < links.length; i++) {
			page.findViewById(links[i]).performClick();
			// getNextStartedActivity takes the intent off Robolectric's queue, so each click is
			// checked against its own started activity.
			Intent it = shadowOf(page).getNextStartedActivity();
			assertEquals(to[i].getName(), it.getComponent().getClassName());
		}
		// Settings return 10 after a logout, which closes the page too.
		shadowOf(page).receiveResult(new Intent(page, ActSetting.class), 10, null);
		assertTrue(page.isFinishing());
	}
}
