/*
 * Follows the bidding flow from the merchant's page. The bidding screen's WebView must load an
 * index URL built from the user and area ids, and the test fetches that page itself. It finds the
 * take link for packet 1 by regex, resolves it against the index URL, checks that the WebView
 * client keeps the link inside the WebView, and fetches it so the backend records the grab. The
 * list of taken packets and one packet's detail page then reflect the grab. The second test covers
 * a merchant with no packets and an empty userId.
 */
package com.jw.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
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

/** Bidding: the server's page of open packets, taking one, the list of taken packets and one packet's page. WebViews don't render here, so pages are fetched. */
@RunWith(RobolectricTestRunner.class)
public class BidTest extends TestSupport {
	@Test
	public void takeAPacketAndSeeIt() throws Exception {
		Backend b = backendWithMerchantLoggedIn();
		ActMyPage page = Robolectric.buildActivity(ActMyPage.class).setup().get();
		ActBid bid = clickAndOpen(page, R.id.llayout_biddingManager, ActBid.class);
		WebView wv = bid.findViewById(R.id.wv_index);
		String index = shadowOf(wv).getLastLoadedUrl();
		assertEquals(AppConfig.Instance.webViewURl + "Bid/index/userid/2/areaid/101", index);
		String html = fetch(index);
		assertTrue(html, html.contains("#包1：2条数据"));

		// The group captures the href of the first link after the packet-1 text; [^<]* keeps the
		// match from running past the next tag.
		Matcher m = Pattern.compile("#包1：[^<]*<a href=\"([^\"]+)\"").matcher(html);
		assertTrue(m.find());
		// The href may be relative, so it is resolved against the index URL; a path starting with
		// "/" keeps only the index's scheme and host.
		String take = new URL(new URL(index), m.group(1)).toString();
		// A link followed in the page stays in the WebView.
		assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, take));
		// A true return, with the URL recorded as last loaded, shows the client loads the link in
		// the same WebView itself.
		assertEquals(take, shadowOf(wv).getLastLoadedUrl());
		fetch(take); // what the WebView would load

		ActMyBid mine = clickAndOpen(bid, R.id.img_bid_folder, ActMyBid.class);
		ListView l = mine.findViewById(R.id.lv_bid);
		// Three rows are expected: packet 1, just taken, together with packets 3 and 4.
		waitFor(() -> l.getAdapter().getCount() == 3);
		String[] names = { "#包1", "#包3", "#包4" };
		for (int i = 0; i < 3; i++)
			assertEquals(names[i], text(row(l, i), R.id.tv_mybid_name));
		// Row 0's detail line joins packet 1's grab_date from the db with its record count of 2.
		assertEquals(b.db.get("packets", 1).getString("grab_date") + "抢到，包中有2条数据", text(row(l, 0), R.id.tv_mybid_detial));

		clickRow(l, 0);
		ActMyBidPackageDetial detail = openStarted(mine, ActMyBidPackageDetial.class);
		String url = loadedPage(detail.findViewById(R.id.wv_packageDetial), "刘一");
		assertEquals(AppConfig.Instance.webViewURl + "Bid/details/id/1", url);
	}

	@Test
	public void noPacketsAndNoUser() {
		// A merchant without packets (info 0) gets an empty list.
		backend();
		login("13800000003", "123456");
		ActMyBid mine = Robolectric.buildActivity(ActMyBid.class).setup().get();
		Dialog spinner = dialogOf(mine);
		// The list is filled once the loading dialog closes, so waiting for the dialog to close
		// means the reply has been handled.
		waitFor(() -> !spinner.isShowing());
		assertEquals(0, ((ListView) mine.findViewById(R.id.lv_bid)).getAdapter().getCount());
		// Without a user the bidding page loads nothing.
		AppConfig.Instance.userId = "";
		ActBid bid = Robolectric.buildActivity(ActBid.class).setup().get();
		// With an empty userId, no URL is ever loaded into the WebView.
		assertNull(shadowOf((WebView) bid.findViewById(R.id.wv_index)).getLastLoadedUrl());
	}
}
