package com.jw.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;

import backend.Backend;

import com.jw.TestSupport;
import com.jw.acts.ActBid;
import com.jw.acts.ActMyBid;
import com.jw.acts.ActMyBidPackageDetial;
import com.jw.acts.ActMyPage;
import com.jw.app.AppConfig;
import com.jw.app.R;

import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Bidding: the server's page of open packets, taking one, the list of taken packets and one packet's page. WebViews don't render here, so pages are fetched. */
@RunWith(RobolectricTestRunner.class)
public class BidTest extends TestSupport {
	@Test
	public void takeAPacketAndSeeIt() throws Exception {
		Backend b = M.merchant();
		ActMyPage page = Robolectric.buildActivity(ActMyPage.class).setup().get();
		ActBid bid = M.open(page, R.id.llayout_biddingManager, ActBid.class);
		WebView wv = bid.findViewById(R.id.wv_index);
		String index = shadowOf(wv).getLastLoadedUrl();
		assertEquals(AppConfig.Instance.webViewURl + "Bid/index/userid/2/areaid/101", index);
		String html = M.fetch(index);
		assertTrue(html.contains("#包1：2条数据") && html.contains("#包2：3条数据"));
		assertFalse("taken or of another area", html.contains("#包3") || html.contains("#包4") || html.contains("#包5"));

		Matcher m = Pattern.compile("#包1：[^<]*<a href=\"([^\"]+)\"").matcher(html);
		assertTrue(m.find());
		String take = new URL(new URL(index), m.group(1)).toString();
		// A link followed in the page stays in the WebView.
		assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, take));
		assertEquals(take, shadowOf(wv).getLastLoadedUrl());
		assertTrue(M.fetch(take).contains("抢包成功：#包1"));
		assertEquals(2, b.db.get("packets", 1).getInt("userinfo_id"));
		assertFalse(M.fetch(index).contains("#包1："));

		ActMyBid mine = M.open(bid, R.id.img_bid_folder, ActMyBid.class);
		ListView l = mine.findViewById(R.id.lv_bid);
		TestSupport.waitFor(() -> l.getAdapter().getCount() == 3);
		String[] names = { "#包1", "#包3", "#包4" };
		for (int i = 0; i < 3; i++)
			assertEquals(names[i], M.text(M.row(l, i), R.id.tv_mybid_name));
		assertEquals(b.db.get("packets", 1).getString("grab_date") + "抢到，包中有2条数据", M.text(M.row(l, 0), R.id.tv_mybid_detial));

		M.clickRow(l, 0);
		ActMyBidPackageDetial detail = M.open(mine, 0, ActMyBidPackageDetial.class);
		String url = shadowOf((WebView) detail.findViewById(R.id.wv_packageDetial)).getLastLoadedUrl();
		assertEquals(AppConfig.Instance.webViewURl + "Bid/details/id/1", url);
		String d = M.fetch(url);
		assertTrue(d.contains("刘一") && d.contains("13700000001") && d.contains("何二"));
	}

	@Test
	public void noPacketsAndNoUser() {
		// A merchant without packets (info 0) gets an empty list.
		TestSupport.backend();
		TestSupport.login("13800000003", "123456");
		ActMyBid mine = Robolectric.buildActivity(ActMyBid.class).setup().get();
		TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, ((ListView) mine.findViewById(R.id.lv_bid)).getAdapter().getCount());
		// Without a user the bidding page loads nothing.
		AppConfig.Instance.userId = "";
		ActBid bid = Robolectric.buildActivity(ActBid.class).setup().get();
		assertNull(shadowOf((WebView) bid.findViewById(R.id.wv_index)).getLastLoadedUrl());
	}
}
