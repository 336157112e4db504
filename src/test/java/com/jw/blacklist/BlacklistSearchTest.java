/*
 * Tests the blacklist search screen. It reads the number of searches left only when it opens,
 * checks the name and phone before sending, finds only reviewed entries, and refuses once the
 * daily allowance is used up. Without a login, a search or the folder icon points the user to the
 * login screen. The backend's `searches` and `config` show what the server counted and the limit
 * it applies.
 */
package com.jw.blacklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.jw.TestSupport;
import com.jw.acts.ActBlacklist;
import com.jw.acts.ActFirstPage;
import com.jw.acts.LoginActivity;
import com.jw.app.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** ActBlacklist: the searches left, the search with its checks and allowance, and the way to login. */
@RunWith(RobolectricTestRunner.class)
public class BlacklistSearchTest extends TestSupport {

	/**
	 * Opens the search screen from the first page's blacklist menu.
	 */
	static ActBlacklist open(ActFirstPage home) {
		return clickAndOpen(home, R.id.llayout_menu_black, ActBlacklist.class);
	}

	/**
	 * Waits until the count label ends with "次", which happens once the count request has filled
	 * it.
	 */
	static String left(ActBlacklist act) {
		TextView t = act.findViewById(R.id.tv_search_limit);
		waitFor(() -> t.getText().toString().endsWith("次"));
		return t.getText().toString();
	}

	static void search(ActBlacklist act, String name, String phone) {
		((EditText) act.findViewById(R.id.et_search_name)).setText(name);
		((EditText) act.findViewById(R.id.et_search_phone)).setText(phone);
		act.findViewById(R.id.btn_search).performClick();
	}

	/**
	 * Each row is name, phone and cause, joined by spaces.
	 */
	static List<String> rows(ListView lv) {
		return rowTexts(lv, " ", R.id.tv_Black_uName, R.id.tv_Black_uPhone, R.id.tv_Black_uCause);
	}

	@Test
	public void searchFindsReviewedEntriesAndTheCountLeftDrops() {
		backend();
		login("13800000002", "123456");
		ActFirstPage home = Robolectric.buildActivity(ActFirstPage.class).setup().get();
		ActBlacklist act = open(home);
		// Without a changed config the allowance is 5.
		assertEquals("5次", left(act));
		search(act, "黄大", "13600000001");
		ListView lv = act.findViewById(R.id.lv_blacklist);
		waitFor(() -> lv.getAdapter().getCount() > 0);
		// Both reviewed entries named for the search come back; the second has another phone and
		// city.
		assertEquals(List.of("黄大(广州市) 13600000001 两年内逾期,贷款逾期", "黄大(宁波市) 13600000009 两年之前逾期,贷款逾期"), rows(lv));
		// The screen reads the count only when it opens; the next opening shows one search fewer.
		assertEquals("5次", text(act, R.id.tv_search_limit));
		assertEquals("4次", left(open(home)));
	}

	@Test
	public void searchChecksItsFieldsOnlyFindsReviewedEntriesAndStopsAtTheLimit() throws Exception {
		Backend b = backend();
		login("13800000002", "123456");
		ActBlacklist act = Robolectric.buildActivity(ActBlacklist.class).setup().get();
		ListView lv = act.findViewById(R.id.lv_blacklist);
		String[][] bad = { { "", "13600000002", "姓名不能为空" }, { "曹二", "", "手机号不能为空" }, { "曹二", "1360000000", "请输入正确手机号码" } };
		for (String[] c : bad) {
			search(act, c[0], c[1]);
			assertEquals(c[2], toast());
		}
		// Searches refused by the local checks are never recorded by the server.
		assertTrue(b.db.searches.isEmpty());
		// Lowering the limit to 2 lets the third search reach it.
		b.db.config.put("search_limit", 2);
		search(act, "黄大", "13600000001");
		waitFor(() -> lv.getAdapter().getCount() == 2);
		// Waiting (0) and failed (2) entries are not found.
		search(act, "曹二", "13600000003");
		// A search with no hits still uses up the allowance.
		waitFor(() -> lv.getAdapter().getCount() == 0);
		search(act, "黄大", "13600000001");
		// The third search is refused, and the list keeps its empty state.
		waitForToast("今日查询次数已用完");
		assertEquals(0, lv.getAdapter().getCount());
	}

	@Test
	public void notLoggedInTheDialogLeadsToLogin() {
		backend();
		ActBlacklist act = Robolectric.buildActivity(ActBlacklist.class).setup().get();
		// The count is shown even without a login.
		assertEquals("5次", left(act));
		search(act, "黄大", "13600000001");
		assertEquals("请登录后再进行操作！", toast());
		act.findViewById(R.id.img_folder).performClick();
		// Without a login the folder icon starts nothing and shows a dialog instead.
		assertEquals(null, shadowOf(act).getNextStartedActivity());
		assertEquals("请登录后再进行操作...", dialogMessage(latestAlert()));
		// The negative button of that dialog finishes the screen and starts the login screen.
		pressDialogButton(AlertDialog.BUTTON_NEGATIVE);
		waitFor(act::isFinishing);
		assertEquals(LoginActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}
}
