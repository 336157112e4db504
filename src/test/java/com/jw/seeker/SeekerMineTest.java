/*
 * Exercises the job seeker's personal area: saved jobs and applications with swipe-to-delete, and
 * the application and posting detail pages. It also covers the "me" screen's profile, company
 * change, invite sharing and avatar upload, the job guide, interview invitations reached from the
 * job list, and the adviser page. Tests start the backend, log in, and open screens either
 * directly or by clicking through from ActMySelf, ActMessage or ActEmploy. They wait for replies
 * before comparing views with db rows. swipeDelete drives a row's hidden menu with synthetic touch
 * events. The quick-delete test holds the backend's db monitor across both swipes, so both delete
 * requests are out before any reply.
 */
package com.jw.seeker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import backend.Backend;

import com.jw.TestSupport;
import com.jw.acts.ActEmploy;
import com.jw.acts.ActGuWenDetial;
import com.jw.acts.ActInterviewDetails;
import com.jw.acts.ActInterviewInvitation;
import com.jw.acts.ActJobGuide;
import com.jw.acts.ActJobGuideDetial;
import com.jw.acts.ActMessage;
import com.jw.acts.ActMyApplyJob;
import com.jw.acts.ActMyApplyJobDetial;
import com.jw.acts.ActMySelf;
import com.jw.acts.ActRecruitmentDetial;
import com.jw.acts.ActRegSelectAgency;
import com.jw.acts.ActYaoQingFriends;
import com.jw.acts.LoginActivity;
import com.jw.acts.MyCollection;
import com.jw.app.AppConfig;
import com.jw.app.R;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Job seeker: "me", saved and applied jobs, the job guide, interview invitations from the job list, and the adviser. */
@RunWith(RobolectricTestRunner.class)
public class SeekerMineTest extends TestSupport {
	static final String U1 = "13800000001";

	/**
	 * A new ActMySelf on each call, so it loads from the backend again.
	 */
	static ActMySelf me() {
		return Robolectric.buildActivity(ActMySelf.class).setup().get();
	}

	/** Swipes the row left by half the list's width, then taps the first item of the menu that opened. */
	static void swipeDelete(ListView lv, int i) {
		// Lets pending main-looper work run for 100 ms so the row is laid out before touches are
		// aimed at it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Child views are indexed from the first visible row, so list position i is child i minus
		// getFirstVisiblePosition.
		View rowView = lv.getChildAt(i - lv.getFirstVisiblePosition());
		// The touch starts 10 px in from the right edge at the row's vertical centre; for a
		// 480-wide list it goes down at 470, moves to 350 then 230, and lifts at 230.
		float x = lv.getWidth() - 10, y = rowView.getTop() + rowView.getHeight() / 2f;
		// Event times step forward 10 ms per event.
		long t = SystemClock.uptimeMillis();
		for (float[] e : new float[][] { { MotionEvent.ACTION_DOWN, x }, { MotionEvent.ACTION_MOVE, x - lv.getWidth() / 4f },
				{ MotionEvent.ACTION_MOVE, x - lv.getWidth() / 2f }, { MotionEvent.ACTION_UP, x - lv.getWidth() / 2f } }) {
			MotionEvent ev = MotionEvent.obtain(t, t += 10, (int) e[0], e[1], y, 0);
			lv.dispatchTouchEvent(ev);
			ev.recycle();
		}
		// The row's second child is the menu the swipe reveals; it must be visible before its
		// first item is clicked.
		View menu = ((ViewGroup) rowView).getChildAt(1);
		assertEquals(View.VISIBLE, menu.getVisibility());
		((ViewGroup) menu).getChildAt(0).performClick();
	}

	@Test
	public void savedJobsOpenAndSwipeDelete() {
		Backend b = backend();
		login(U1, "123456");
		ActMySelf me = me();
		MyCollection act = clickAndOpen(me, R.id.rl_sczw, MyCollection.class);
		ListView lv = act.findViewById(R.id.lv_collection);
		// User 1 has two saved jobs; the second row opens posting 4.
		waitFor(() -> lv.getAdapter().getCount() == 2);
		assertTrue(rowText(lv, 0).startsWith("客服专员|"));
		clickRow(lv, 1);
		assertEquals(4, shadowOf(act).getNextStartedActivity().getIntExtra("id", 0));
		// Deleting row 0 removes collection 1 and leaves collection 2 as the only row.
		swipeDelete(lv, 0);
		waitFor(() -> lv.getAdapter().getCount() == 1);
		assertEquals("删除成功", toast());
		assertNull(b.db.get("collections", 1));
		assertNotNull(b.db.get("collections", 2));
		assertTrue(rowText(lv, 0).startsWith("销售经理|"));
	}

	@Test
	public void applicationDetailOpensItsPosting() throws Exception {
		backend();
		login(U1, "123456");
		ActMySelf me = me();
		ActMyApplyJob list = clickAndOpen(me, R.id.rl_sqzw, ActMyApplyJob.class);
		ListView lv = list.findViewById(R.id.lv_collection);
		waitFor(() -> lv.getAdapter().getCount() == 2);
		assertEquals("风控专员|申请中|深圳鹏程金融信息服务有限公司|等待客服跟进…|", rowText(lv, 0));
		assertTrue(rowText(lv, 1).startsWith("信贷专员|客服跟进中|"));
		// Application 2 is for posting 3.
		clickRow(lv, 0);
		ActMyApplyJobDetial act = openStarted(list, ActMyApplyJobDetial.class);
		String url = loadedPage(act.findViewById(R.id.wv_applyjob_details), "申请中，等待客服跟进");
		// This URL carries the application id (2), while the posting link below carries posting 3.
		assertEquals(AppConfig.Instance.webViewURl + "Job/applyJobDetails/infoid/2", url);
		ActRecruitmentDetial post = clickAndOpen(act, R.id.ll_zhiwei, ActRecruitmentDetial.class);
		url = loadedPage(post.findViewById(R.id.wv_recruitment_detial), "风控专员");
		assertEquals(AppConfig.Instance.webViewURl + "Job/recruitmentDetails/id/3", url);
	}

	@Test
	public void onlyPendingApplicationsCanBeDeleted() {
		Backend b = backend();
		login(U1, "123456");
		ActMyApplyJob act = Robolectric.buildActivity(ActMyApplyJob.class).setup().get();
		ListView lv = act.findViewById(R.id.lv_collection);
		waitFor(() -> lv.getAdapter().getCount() == 2);
		// Row 1's application is past the pending state, so its delete leaves it in place; only
		// row 0, application 2, goes.
		swipeDelete(lv, 1);
		swipeDelete(lv, 0);
		waitFor(() -> lv.getAdapter().getCount() == 1);
		assertEquals("删除成功", toast());
		assertNull(b.db.get("applications", 2));
		assertNotNull(b.db.get("applications", 1));
		assertTrue(rowText(lv, 0).startsWith("信贷专员|客服跟进中|"));
	}

	/** Two rows deleted before the first reply: each reply removes its own row. */
	@Test
	public void twoQuickDeletesRemoveTheirOwnRows() throws Exception {
		Backend b = backend();
		// Making application 1 pending as well lets both rows be deleted.
		b.db.get("applications", 1).put("state", "0");
		login(U1, "123456");
		ActMyApplyJob apply = Robolectric.buildActivity(ActMyApplyJob.class).setup().get();
		ListView lv = apply.findViewById(R.id.lv_collection);
		waitFor(() -> lv.getAdapter().getCount() == 2);
		synchronized (b.db) { // the stand-in answers only once both deletes are sent
			swipeDelete(lv, 0);
			swipeDelete(lv, 1);
		}
		// Once the monitor is released the two replies run; each must remove the row it was sent
		// for, so both lists end empty rather than losing one row twice.
		finishRequests();
		assertEquals(0, lv.getAdapter().getCount());
		assertTrue(b.db.where("applications", "userid", 1).isEmpty());
		MyCollection saved = Robolectric.buildActivity(MyCollection.class).setup().get();
		ListView lc = saved.findViewById(R.id.lv_collection);
		waitFor(() -> lc.getAdapter().getCount() == 2);
		synchronized (b.db) { // the stand-in answers only once both deletes are sent
			swipeDelete(lc, 0);
			swipeDelete(lc, 1);
		}
		finishRequests();
		assertEquals(0, lc.getAdapter().getCount());
		assertTrue(b.db.where("collections", "userid", 1).isEmpty());
	}

	@Test
	public void meShowsWorkInfoChangesCompanyAndInvites() {
		Backend b = backend();
		login(U1, "123456");
		ActivityController<ActMySelf> c = Robolectric.buildActivity(ActMySelf.class).setup();
		ActMySelf me = c.get();
		// Name and completion arrive in separate replies, so both are awaited.
		waitFor(() -> text(me, R.id.tv_name).equals("张三") && text(me, R.id.tv_finish_num).equals("完成度100%"));
		assertEquals("客户经理", text(me, R.id.tv_zhiwei));
		assertEquals("广州信达金融服务有限公司", text(me, R.id.tv_company));
		me.findViewById(R.id.tv_company).performClick();
		// The company row starts its picker only after a reply, so the wait is for the start
		// intent.
		waitFor(() -> shadowOf(me).peekNextStartedActivity() != null);
		ActRegSelectAgency pick = openStarted(me, ActRegSelectAgency.class);
		pick.findViewById(R.id.tv_agencyName).performClick();
		// Picks the second entry in the dialog, which saving stores as agency_id 2 on user 1.
		pickInDialog(1);
		assertEquals("广州恒通贷款服务中心", text(pick, R.id.tv_agencyName));
		pick.findViewById(R.id.btn_ok).performClick();
		waitFor(pick::isFinishing);
		assertEquals(2, b.db.get("users", 1).optInt("agency_id"));
		// The resume refetch shows the newly chosen company.
		c.pause().resume();
		waitFor(() -> text(me, R.id.tv_company).equals("广州恒通贷款服务中心"));
		ActYaoQingFriends invite = clickAndOpen(me, R.id.rl_yqhy, ActYaoQingFriends.class);
		assertEquals("ZS0001", text(invite, R.id.tv_mark));
		invite.findViewById(R.id.ll_fenxiang).performClick();
		String shares = shares();
		// Four share requests, one per line.
		assertEquals(4, shares.split("\n").length);
		assertTrue(shares, shares.contains("platform=Wechat text=我在用这个应用找工作，注册时填写我的邀请码： url=http://localhost:8090/web/register?code=ZS0001 "));
	}

	@Test
	public void newUserSeesPlaceholdersAndKeepsAnUploadedHead() throws Exception {
		Backend b = backend();
		login("13800000003", "123456");
		ActMySelf me = me();
		// User 3 has no resume or job details, so the placeholders show.
		waitFor(() -> text(me, R.id.tv_finish_num).equals("未完善简历") && text(me, R.id.tv_zhiwei).equals("[当前岗位信息未完善]"));
		assertEquals("[请选择公司信息]", text(me, R.id.tv_company));
		me.findViewById(R.id.tv_company).performClick();
		// For this user the company click gives a toast instead of opening the picker.
		waitForToast("该地区暂无机构信息");
		// Before the upload the head is not the 200-wide stored image.
		assertNotEquals(200, bitmapWidth(me, R.id.img_Self_Head));
		// A 300 by 300 photo is picked and uploaded; the backend records it as 3.jpg for user 3.
		pickPhoto(me, R.id.img_Self_Head, 300, 300);
		waitForToast("上传成功！");
		assertEquals("3.jpg", b.db.get("users", 3).getString("avatar"));
		// Opened again, the screen loads the uploaded face (stored 200 wide).
		ActMySelf again = me();
		waitFor(() -> bitmapWidth(again, R.id.img_Self_Head) == 200);
	}

	@Test
	public void jobGuideListAndArticle() throws Exception {
		Backend b = backend();
		login(U1, "123456");
		ActMessage msg = Robolectric.buildActivity(ActMessage.class).setup().get();
		ActJobGuide list = clickAndOpen(msg, R.id.rl_qiuzhi, ActJobGuide.class);
		ListView lv = list.findViewById(R.id.lv_job_guide);
		waitFor(() -> lv.getAdapter().getCount() == 2);
		// Rows show publish_date cut to its first 16 characters.
		String minute = b.db.get("guides", 1).getString("publish_date").substring(0, 16);
		assertEquals("面试前要做的五件事|" + minute + "|了解公司、准备简历、提前到达……|", rowText(lv, 0));
		// A publish date in another form leaves that entry's date empty, and the list still fills.
		b.db.get("guides", 2).put("publish_date", "2024/01/02");
		ActJobGuide other = clickAndOpen(msg, R.id.rl_qiuzhi, ActJobGuide.class);
		ListView lo = other.findViewById(R.id.lv_job_guide);
		waitFor(() -> lo.getAdapter().getCount() == 2);
		assertEquals("如何写好一份简历||简历要简洁、真实、突出重点。|", rowText(lo, 1));
		// Clicks the first list, which is still open, to open guide 1.
		clickRow(lv, 0);
		ActJobGuideDetial act = openStarted(list, ActJobGuideDetial.class);
		String url = loadedPage(act.findViewById(R.id.wv_detial), "面试前要做的五件事");
		assertEquals(AppConfig.Instance.webViewURl + "Job/jobGuideDetails/id/1", url);
	}

	@Test
	public void interviewInvitationsOpenFromTheJobListWhenLoggedIn() throws Exception {
		Backend b = backend();
		// An invitation for user 2 is added so the list must show only user 1's two invitations.
		b.db.insert("invitations", new JSONObject().put("userid", 2).put("company_name", "别人的公司").put("time", "2030-01-01 10:00:00"));
		ActEmploy jobs = Robolectric.buildActivity(ActEmploy.class).setup().get();
		assertEquals("面试邀请", text(jobs, R.id.msyq));
		click(jobs, R.id.msyq);
		assertEquals("请登录后再进行操作...", dialogMessage(latestAlert()));
		pressDialogButton(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(LoginActivity.class.getName(), shadowOf(jobs).getNextStartedActivity().getComponent().getClassName());
		login(U1, "123456");
		ActInterviewInvitation list = clickAndOpen(jobs, R.id.msyq, ActInterviewInvitation.class);
		ListView lv = list.findViewById(R.id.lv_interview);
		// Waits for at least two rows and then asserts exactly two, so a stray row from user 2
		// fails the test instead of timing it out.
		waitFor(() -> lv.getAdapter().getCount() >= 2);
		assertEquals(2, lv.getAdapter().getCount());
		// The time is shown as stored, with no reformatting.
		assertEquals("深圳鹏程金融信息服务有限公司|" + b.db.get("invitations", 2).getString("time") + "|", rowText(lv, 1));
		clickRow(lv, 1);
		ActInterviewDetails act = openStarted(list, ActInterviewDetails.class);
		String url = loadedPage(act.findViewById(R.id.wv_interview_detial), "深圳市福田区深南大道 200 号");
		// The detail URL carries invitation id 2.
		assertEquals(AppConfig.Instance.webViewURl + "Job/interviewDetails/id/2", url);
		// With the stand-in gone the network layer's error reply is shown instead of crashing.
		b.stop();
		// Toasts are cleared so the one found afterwards can only come from the failed load.
		ShadowToast.reset();
		Robolectric.buildActivity(ActInterviewInvitation.class).setup();
		finishRequests();
		assertNotNull(toast());
	}

	@Test
	public void adviserPageForTheUser() throws Exception {
		backend();
		login(U1, "123456");
		ActMessage msg = Robolectric.buildActivity(ActMessage.class).setup().get();
		ActGuWenDetial act = clickAndOpen(msg, R.id.rl_guwen, ActGuWenDetial.class);
		String url = loadedPage(act.findViewById(R.id.wv_detial), "张三，您好！");
		// The adviser URL carries user 1's id.
		assertEquals(AppConfig.Instance.webViewURl + "Job/adviser/userid/1", url);
	}
}
