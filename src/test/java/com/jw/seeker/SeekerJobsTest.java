/*
 * Covers the job seeker's main flows: the tab host with its login gate and unread badge, the job
 * list with its notices and seeking-status switch, a posting's collect, apply and share actions,
 * and the job messages list. Each test starts the backend, builds its activity with Robolectric,
 * and polls with waitFor until the backend's replies have reached the views. It then checks both
 * the views and the backend's db rows. Logged-out cases expect a login dialog whose negative
 * button starts LoginActivity. Tests that log in part-way rebuild or pause-resume the screen so it
 * fetches again with the new session.
 */
package com.jw.seeker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import backend.Backend;

import com.jw.TestSupport;
import com.jw.acts.ActEmploy;
import com.jw.acts.ActJobGuide;
import com.jw.acts.ActMessage;
import com.jw.acts.ActRecruitment;
import com.jw.acts.ActRecruitmentDetial;
import com.jw.acts.ActResume;
import com.jw.acts.ActSecondMain;
import com.jw.acts.LoginActivity;
import com.jw.app.AppConfig;
import com.jw.app.R;
import com.jw.control.switchbtn.SwitchButton;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job seeker: the tab host, the job list, a posting, and the job messages. */
@RunWith(RobolectricTestRunner.class)
public class SeekerJobsTest extends TestSupport {
	/**
	 * Login of the backend's user 1, whose row the tests read back as id 1.
	 */
	static final String U1 = "13800000001";

	/** Tabs run their screens through LocalActivityManager, which Robolectric does not start: the host's own logic is checked here. */
	@Test
	public void tabsNeedLoginAndShowTheUnreadBadge() {
		backend();
		ActivityController<ActSecondMain> c = Robolectric.buildActivity(ActSecondMain.class).setup();
		ActSecondMain host = c.get();
		TabHost tabs = host.getTabHost();
		TextView badge = host.findViewById(R.id.tv_msgCount);
		// Both gated tabs must refuse a logged-out user the same way: a dialog, LoginActivity
		// started from its negative button, and the current tab left on the job tab.
		for (int id : new int[] { R.id.ll_message, R.id.ll_myself }) {
			host.findViewById(id).performClick();
			AlertDialog d = latestAlert();
			assertEquals("请登录后再进行操作...", dialogMessage(d));
			pressDialogButton(AlertDialog.BUTTON_NEGATIVE);
			assertEquals(LoginActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
			assertEquals("职位", tabs.getCurrentTabTag());
		}
		login(U1, "123456");
		// Pause and resume make the host ask for the unread count again now that a session exists.
		c.pause().resume();
		waitFor(() -> badge.getVisibility() == View.VISIBLE);
		// User 1 has two unread messages, so the badge shows 2.
		assertEquals("2", badge.getText().toString());
		host.findViewById(R.id.ll_message).performClick();
		assertEquals("消息", tabs.getCurrentTabTag());
		host.findViewById(R.id.ll_myself).performClick();
		assertEquals("我", tabs.getCurrentTabTag());
		host.findViewById(R.id.ll_zhiwei).performClick();
		assertEquals("职位", tabs.getCurrentTabTag());
	}

	/** Counts the seeking-status writes of user 1 (the action updateResumeStatus stores them into the user's row). */
	private static AtomicInteger countStatusWrites(Backend b) throws JSONException {
		AtomicInteger writes = new AtomicInteger();
		List<JSONObject> users = b.db.table("users");
		JSONObject user = b.db.get("users", 1);
		// The row is swapped in the table's list for a copy whose put counts resume_status writes;
		// other keys pass straight through. indexOf finds the exact object get returned, since
		// JSONObject does not override equals.
		users.set(users.indexOf(user), new JSONObject(user.toString()) {
			@Override
			public JSONObject put(String key, Object value) throws JSONException {
				if (key.equals("resume_status"))
					writes.incrementAndGet();
				return super.put(key, value);
			}
		});
		return writes;
	}

	@Test
	public void jobListNoticesAndSeekingSwitch() throws Exception {
		Backend b = backend();
		login(U1, "123456");
		// Installed before the screen opens, so a write caused by the first status load would be
		// counted too.
		AtomicInteger sent = countStatusWrites(b);
		ActEmploy act = Robolectric.buildActivity(ActEmploy.class).setup().get();
		ListView lv = act.findViewById(R.id.lv_employ);
		SwitchButton sw = act.findViewById(R.id.qzzt_check);
		TextView notices = act.findViewById(R.id.tv_new_jobinfos);
		// List, switch and notices are filled by separate replies, so the wait covers all three
		// together.
		waitFor(() -> lv.getAdapter().getCount() == 4 && sw.isChecked() && notices.length() > 0);
		// The row shows only the first ten characters of operation_time, the day part.
		String day = b.db.get("postings", 1).getString("operation_time").substring(0, 10);
		assertEquals("信贷专员|6000-9000元/月|广州信达金融服务有限公司|" + day + "  广州市天河区|", rowText(lv, 0));
		assertEquals("张** 通过推荐成功入职，获得奖励 200 元.本周新增职位 20 个", notices.getText().toString());
		assertEquals(View.VISIBLE, act.findViewById(R.id.ll_status).getVisibility());
		sw.performClick();
		waitFor(() -> b.db.get("users", 1).optString("resume_status").equals("1"));
		// Exactly one write after one click shows that setting the switch from the loaded status
		// sent no update of its own.
		assertEquals("the status read from the server is not sent back", 1, sent.get());
		sw.performClick();
		// The second click turns the status back to 0, bringing the count to two writes.
		waitFor(() -> b.db.get("users", 1).optString("resume_status").equals("0"));
		assertEquals(2, sent.get());
	}

	@Test
	public void jobListRulesWithoutAndWithLogin() {
		backend();
		ActEmploy act = Robolectric.buildActivity(ActEmploy.class).setup().get();
		ListView lv = act.findViewById(R.id.lv_employ);
		SwitchButton sw = act.findViewById(R.id.qzzt_check);
		// Without login the list still loads all four postings, but the switch stays off.
		waitFor(() -> lv.getAdapter().getCount() == 4);
		assertFalse(sw.isChecked());
		for (int id : new int[] { R.id.img_qzbd, R.id.wdjl }) {
			act.findViewById(id).performClick();
			pressDialogButton(AlertDialog.BUTTON_NEGATIVE);
			assertEquals(LoginActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		}
		// The server refuses the status of a user it does not know, and the screen says so.
		sw.performClick();
		waitForToast("状态更改失败");
		// After login the same buttons open their screens directly, with no dialog first.
		login(U1, "123456");
		act.findViewById(R.id.img_qzbd).performClick();
		assertEquals(ActJobGuide.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		act.findViewById(R.id.wdjl).performClick();
		assertEquals(ActResume.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void postingPageApplyAndShare() throws Exception {
		Backend b = backend();
		login(U1, "123456");
		ActEmploy list = Robolectric.buildActivity(ActEmploy.class).setup().get();
		ListView lv = list.findViewById(R.id.lv_employ);
		waitFor(() -> lv.getAdapter().getCount() == 4);
		// The second row is posting 2, as the detail URL below shows.
		clickRow(lv, 1);
		ActRecruitmentDetial act = openStarted(list, ActRecruitmentDetial.class);
		String url = loadedPage(act.findViewById(R.id.wv_recruitment_detial), "客服专员");
		assertEquals(AppConfig.Instance.webViewURl + "Job/recruitmentDetails/id/2", url);
		act.findViewById(R.id.tv_apply_job).performClick();
		AlertDialog d = latestAlert();
		assertEquals("确定要申请该工作吗？", dialogMessage(d));
		// In this dialog the negative button confirms; the backend then stores one application for
		// posting 2 in state "0".
		pressDialogButton(AlertDialog.BUTTON_NEGATIVE);
		waitForToast("申请成功");
		assertEquals(1, b.db.where("applications", "recruitment_id", 2).size());
		assertEquals("0", b.db.find("applications", "recruitment_id", 2).getString("state"));
		act.findViewById(R.id.ll_fenxiang).performClick();
		// shares() gathers the share requests made; each of the four platforms must appear, and
		// the shared content must carry user 1's invite code.
		String shares = shares();
		for (String p : new String[] { "SinaWeibo", "Wechat", "WechatMoments", "WechatFavorite" })
			assertTrue(shares, shares.contains("platform=" + p + " "));
		assertTrue(shares, shares.contains("ZS0001"));
	}

	@Test
	public void postingRulesSaveRepeatsAndLogin() {
		Backend b = backend();
		// Posting 1 is passed as an int extra, and the same intent is reused for the logged-in
		// screen below.
		Intent one = new Intent().putExtra("id", 1);
		ActRecruitmentDetial anon = Robolectric.buildActivity(ActRecruitmentDetial.class, one).setup().get();
		for (int id : new int[] { R.id.ll_shoucang, R.id.tv_apply_job, R.id.ll_fenxiang }) {
			// Collect, apply and share each answer with the same login toast instead of acting.
			assertEquals("请登录后操作…", clickToast(anon, id));
		}
		AlertDialog apply = latestAlert();
		// Passes when there is no alert at all, or when the latest alert is not the apply
		// confirmation.
		assertTrue("no apply dialog", apply == null || !"确定要申请该工作吗？".equals(dialogMessage(apply)));
		// Nothing was shared while logged out.
		assertEquals("", shares());
		login(U1, "123456");
		ActRecruitmentDetial act = Robolectric.buildActivity(ActRecruitmentDetial.class, one).setup().get();
		act.findViewById(R.id.ll_shoucang).performClick();
		waitForToast("收藏成功！");
		act.findViewById(R.id.ll_shoucang).performClick();
		waitForToast("您已经收藏过该职位");
		// The repeated collect is refused, so only one collection row exists for posting 1.
		assertEquals(1, b.db.where("collections", "recruitment_id", 1).size());
		act.findViewById(R.id.tv_apply_job).performClick();
		pressDialogButton(AlertDialog.BUTTON_NEGATIVE);
		// User 1 has already applied to posting 1, so the backend refuses and no second row is
		// added.
		waitForToast("您已经申请过该职位");
		assertEquals(1, b.db.where("applications", "recruitment_id", 1).size());
		// No posting id: the screen closes.
		assertTrue(Robolectric.buildActivity(ActRecruitmentDetial.class).setup().get().isFinishing());
	}

	@Test
	public void messagesMarkReadAndTheCountDrops() throws Exception {
		Backend b = backend();
		// A message's own id and its posting's id differ here, so a mix-up shows.
		b.db.get("messages", 1).put("recruitment_id", 3);
		login(U1, "123456");
		ActivityController<ActMessage> c = Robolectric.buildActivity(ActMessage.class).setup();
		TextView badge = c.get().findViewById(R.id.tv_msgCount);
		waitFor(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("2", badge.getText().toString());
		c.get().findViewById(R.id.rl_zhaopin).performClick();
		ActRecruitment act = openStarted(c.get(), ActRecruitment.class);
		ListView lv = act.findViewById(R.id.lv_recruitment);
		waitFor(() -> lv.getAdapter().getCount() == 3);
		assertTrue(rowText(lv, 0).startsWith("信贷专员职位正在招聘|"));
		clickRow(lv, 0);
		Intent open = shadowOf(act).getNextStartedActivity();
		assertEquals(ActRecruitmentDetial.class.getName(), open.getComponent().getClassName());
		// The opened posting id comes from the message's recruitment_id (3), not from the
		// message's own id (1).
		assertEquals(3, open.getIntExtra("id", 0));
		// Opening the message marks it read in the backend.
		waitFor(() -> b.db.get("messages", 1).optInt("is_read") == 1);
		// Handing back a result makes the list load again; the wait ends when row 0's title is
		// drawn in the plain default typeface.
		shadowOf(act).receiveResult(open, 0, null);
		waitFor(() -> lv.getAdapter().getCount() == 3
				&& ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_item_title)).getTypeface() == Typeface.DEFAULT);
		c.pause().resume();
		// After the refetch the badge drops from 2 to 1.
		waitFor(() -> badge.getText().toString().equals("1"));
		clickRow(lv, 1);
		waitFor(() -> b.db.get("messages", 2).optInt("is_read") == 1);
		c.pause().resume();
		// With no unread messages left, the badge is hidden.
		waitFor(() -> badge.getVisibility() == View.GONE);
	}
}
