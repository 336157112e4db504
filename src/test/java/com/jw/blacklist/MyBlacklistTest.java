/*
 * Tests the screen that lists the logged-in user's own blacklist entries, each with its area and
 * review status. Tapping add or a row starts the editor for a result with request code 10 and an
 * "infoid" extra. A result of 10 makes the list load again from the server, and a user with no
 * entries gets a toast and an empty list.
 */
package com.jw.blacklist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import backend.Backend;

import com.jw.TestSupport;
import com.jw.acts.ActAddBlackList;
import com.jw.acts.ActBlacklist;
import com.jw.acts.ActMyBlacklist;
import com.jw.app.R;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** ActMyBlacklist: the user's own entries with their areas and review status; add, open and reload. */
@RunWith(RobolectricTestRunner.class)
public class MyBlacklistTest extends TestSupport {

	/**
	 * Each row is the name with its area, the status, the phone and the cause.
	 */
	static List<String> rows(ListView lv) {
		return rowTexts(lv, " ", R.id.tv_Black_uName, R.id.tv_status, R.id.tv_Black_uPhone, R.id.tv_Black_uCause);
	}

	@Test
	public void listsOwnEntriesOpensTheEditorAndReloadsOnResult10() throws Exception {
		Backend b = backend();
		login("13800000002", "123456");
		ActBlacklist search = Robolectric.buildActivity(ActBlacklist.class).setup().get();
		ActMyBlacklist act = clickAndOpen(search, R.id.img_folder, ActMyBlacklist.class);
		ListView lv = act.findViewById(R.id.lv_myblacklist);
		waitFor(() -> lv.getAdapter().getCount() > 0);
		// User 2's three entries cover the three review states.
		assertEquals(List.of("黄大(广东省,广州市) 审核成功 13600000001 两年内逾期,贷款逾期",
				"曹二(广东省,深圳市) 等待审核 13600000002 两年之前逾期,信用卡逾期",
				"彭三(浙江省,杭州市) 审核失败 13600000003 两年内逾期,恶意拖欠"), rows(lv));

		act.findViewById(R.id.img_add_black).performClick();
		IntentForResult add = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(ActAddBlackList.class.getName(), add.intent.getComponent().getClassName());
		// Adding starts the editor with request code 10 and infoid 0, so it opens as a new entry.
		assertEquals(10, add.requestCode);
		assertEquals(0, add.intent.getIntExtra("infoid", 0));
		// Row 1 opens the entry with id 2.
		clickRow(lv, 1);
		IntentForResult open = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(ActAddBlackList.class.getName(), open.intent.getComponent().getClassName());
		assertEquals(2, open.intent.getIntExtra("infoid", 0));

		// This row is inserted without an overdue type or time, so its cause shows only the
		// separating comma.
		b.db.insert("blacklist", new JSONObject().put("userid", 2).put("name", "孙七").put("phone", "13600000007").put("area_pid", 2).put("area_id", 201));
		// Result 10 reloads the list from the server, so it goes from 3 rows to 4.
		shadowOf(act).receiveResult(add.intent, 10, null);
		waitFor(() -> lv.getAdapter().getCount() == 4);
		assertEquals("孙七(江苏省,南京市) 等待审核 13600000007 ,", rows(lv).get(3));
	}

	@Test
	public void aUserWithoutEntriesIsTold() {
		backend();
		login("13800000003", "123456");
		ActMyBlacklist act = Robolectric.buildActivity(ActMyBlacklist.class).setup().get();
		// User 3 has no entries of its own.
		waitForToast("您还未添加过黑名单用户");
		assertEquals(0, ((ListView) act.findViewById(R.id.lv_myblacklist)).getAdapter().getCount());
	}
}
