/*
 * Drives the resume's self-summary and privacy-setting screens against the test backend and checks
 * that each save lands in user 1's row and shows again when the screen reopens. Every test starts
 * the backend and logs in, then reaches its screen through fromResume. fromResume clicks a row of
 * a freshly set up ActResume and waits for the load spinner to close, so assertions only see
 * loaded data. The privacy test also stops the backend to check that the spinner still closes on a
 * network error. The completion test checks that ActMySelf's completion text moves from the
 * unfilled wording to 10% after one summary save.
 */
package com.jw.resume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import backend.Backend;

import com.jw.TestSupport;
import com.jw.acts.ActMySelf;
import com.jw.acts.ActPrivacySetting;
import com.jw.acts.ActResume;
import com.jw.acts.ActResumeGoodCapacity;
import com.jw.app.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The self summary, the privacy settings, and the resume completion that follows the resume screens. */
@RunWith(RobolectricTestRunner.class)
public class SummaryPrivacyTest extends TestSupport {
	/** Opens the screen that the resume's row starts, and waits until its spinner (shown while it loads) is gone. */
	static <T extends Activity> T fromResume(int row, Class<T> cls) {
		ActResume resume = Robolectric.buildActivity(ActResume.class).setup().get();
		T a = clickAndOpen(resume, row, cls);
		// The dialog is captured once so the wait polls this very spinner; returning before it
		// closes would let callers read fields the load has not filled yet.
		Dialog spinner = dialogOf(a);
		waitFor(() -> !spinner.isShowing());
		return a;
	}

	@Test
	public void selfSummaryIsSavedAndShownAgain() throws Exception {
		Backend b = backend();
		login("13800000001", "123456");
		Activity a = fromResume(R.id.tv_self_zj, ActResumeGoodCapacity.class);
		assertEquals("沟通能力强，熟悉信贷业务。", text(a, R.id.et_self_good_capacity));
		type(a, R.id.et_self_good_capacity, "熟悉风控流程。");
		clickExpectingToast(a, R.id.btn_update_good_capacity, "修改成功");
		// A successful save closes the screen, so finishing shows the reply was handled and not
		// just sent.
		assertTrue(a.isFinishing());
		assertEquals("熟悉风控流程。", b.db.get("users", 1).getString("good_capacity"));
		// A new ActResume and summary screen are built here, so the text must come back from the
		// backend rather than from the closed activity's field.
		assertEquals("熟悉风控流程。", text(fromResume(R.id.tv_self_zj, ActResumeGoodCapacity.class), R.id.et_self_good_capacity));
	}

	@Test
	public void privacyIsSavedAndShownAgain() throws Exception {
		Backend b = backend();
		login("13800000001", "123456");
		Activity a = fromResume(R.id.tv_Privacy_setting, ActPrivacySetting.class);
		// User 1 starts with no shielded company, so an empty field shows the load did not put in
		// a value of its own.
		assertEquals("", text(a, R.id.name1));
		type(a, R.id.name1, "广州信达金融服务有限公司");
		type(a, R.id.name2, "广州银通商贸有限公司");
		type(a, R.id.et_begin_time, "9:00");
		type(a, R.id.et_end_time, "18:00");
		clickExpectingToast(a, R.id.btn_save, "更改成功");
		assertTrue(a.isFinishing());
		JSONObject u = b.db.get("users", 1);
		assertEquals("广州银通商贸有限公司", u.getString("shield_company_name2"));
		assertEquals("18:00", u.getString("convenient_endtime"));
		Activity again = fromResume(R.id.tv_Privacy_setting, ActPrivacySetting.class);
		assertEquals("广州信达金融服务有限公司", text(again, R.id.name1));
		assertEquals("广州银通商贸有限公司", text(again, R.id.name2));
		assertEquals("9:00", text(again, R.id.et_begin_time));
		assertEquals("18:00", text(again, R.id.et_end_time));
		// With the stand-in gone the network layer's error reply closes the spinner instead of crashing.
		b.stop();
		// Built after stop so its load request reaches no server; finishRequests lets the pending
		// work run until the error reply has been handled.
		Activity off = Robolectric.buildActivity(ActPrivacySetting.class).setup().get();
		Dialog spinner = dialogOf(off);
		finishRequests();
		assertTrue(!spinner.isShowing());
	}

	@Test
	public void completionFollowsWhatTheResumeScreensFilled() throws Exception {
		backend();
		login("13800000003", "123456");
		ActivityController<ActMySelf> me = Robolectric.buildActivity(ActMySelf.class).setup();
		waitFor(() -> text(me.get(), R.id.tv_finish_num).equals("未完善简历"));

		Activity summary = fromResume(R.id.tv_self_zj, ActResumeGoodCapacity.class);
		type(summary, R.id.et_self_good_capacity, "踏实肯干。");
		clickExpectingToast(summary, R.id.btn_update_good_capacity, "修改成功");
		// Pausing and resuming the same controller makes ActMySelf fetch again, which is how the
		// completion text picks up the new summary.
		me.pause().resume();
		// For user 3, filling only the summary moves the figure from the unfilled text to 10%.
		waitFor(() -> text(me.get(), R.id.tv_finish_num).equals("完成度10%"));
	}
}
