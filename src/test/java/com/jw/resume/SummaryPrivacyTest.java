package com.jw.resume;

import static com.jw.TestSupport.waitFor;
import static com.jw.resume.ExperienceTest.click;
import static com.jw.resume.ExperienceTest.get;
import static com.jw.resume.ExperienceTest.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import backend.Backend;

import com.jw.TestSupport;
import com.jw.acts.ActEducationExperience;
import com.jw.acts.ActEducationExperienceDetails;
import com.jw.acts.ActMySelf;
import com.jw.acts.ActPrivacySetting;
import com.jw.acts.ActResume;
import com.jw.acts.ActResumeGoodCapacity;
import com.jw.acts.ActWorkExperience;
import com.jw.acts.ActWorkExperienceDetails;
import com.jw.app.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The self summary, the privacy settings, and the resume completion that follows the resume screens. */
@RunWith(RobolectricTestRunner.class)
public class SummaryPrivacyTest extends TestSupport {
	/** Opens the screen that the resume's row starts, and waits until its spinner is gone. */
	static Activity fromResume(int row) {
		ActResume resume = Robolectric.buildActivity(ActResume.class).setup().get();
		resume.findViewById(row).performClick();
		Intent i = shadowOf(resume).getNextStartedActivity();
		Activity a = Robolectric.buildActivity(classOf(i.getComponent().getClassName()), i).setup().get();
		Dialog spinner = ShadowDialog.getLatestDialog();
		waitFor(() -> !spinner.isShowing());
		return a;
	}

	static Class<? extends Activity> classOf(String name) {
		try {
			return Class.forName(name).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void selfSummaryIsSavedAndShownAgain() throws Exception {
		Backend b = TestSupport.backend();
		TestSupport.login("13800000001", "123456");
		Activity a = fromResume(R.id.tv_self_zj);
		assertTrue(a instanceof ActResumeGoodCapacity);
		assertEquals("沟通能力强，熟悉信贷业务。", get(a, R.id.et_self_good_capacity));
		set(a, R.id.et_self_good_capacity, "熟悉风控流程。");
		assertEquals("修改成功", click(a, R.id.btn_update_good_capacity));
		assertTrue(a.isFinishing());
		assertEquals("熟悉风控流程。", b.db.get("users", 1).getString("good_capacity"));
		assertEquals("熟悉风控流程。", get(fromResume(R.id.tv_self_zj), R.id.et_self_good_capacity));
	}

	@Test
	public void privacyIsSavedAndShownAgain() throws Exception {
		Backend b = TestSupport.backend();
		TestSupport.login("13800000001", "123456");
		Activity a = fromResume(R.id.tv_Privacy_setting);
		assertTrue(a instanceof ActPrivacySetting);
		assertEquals("", get(a, R.id.name1));
		set(a, R.id.name1, "广州信达金融服务有限公司");
		set(a, R.id.name2, "广州银通商贸有限公司");
		set(a, R.id.et_begin_time, "9:00");
		set(a, R.id.et_end_time, "18:00");
		assertEquals("更改成功", click(a, R.id.btn_save));
		assertTrue(a.isFinishing());
		JSONObject u = b.db.get("users", 1);
		assertEquals("广州银通商贸有限公司", u.getString("shield_company_name2"));
		assertEquals("18:00", u.getString("convenient_endtime"));
		Activity again = fromResume(R.id.tv_Privacy_setting);
		assertEquals("广州信达金融服务有限公司", get(again, R.id.name1));
		assertEquals("广州银通商贸有限公司", get(again, R.id.name2));
		assertEquals("9:00", get(again, R.id.et_begin_time));
		assertEquals("18:00", get(again, R.id.et_end_time));
	}

	@Test
	public void completionFollowsWhatTheResumeScreensFilled() throws Exception {
		TestSupport.backend();
		TestSupport.login("13800000003", "123456");
		ActivityController<ActMySelf> me = Robolectric.buildActivity(ActMySelf.class).setup();
		waitFor(() -> get(me.get(), R.id.tv_finish_num).equals("未完善简历"));

		Activity summary = fromResume(R.id.tv_self_zj);
		set(summary, R.id.et_self_good_capacity, "踏实肯干。");
		assertEquals("修改成功", click(summary, R.id.btn_update_good_capacity));
		me.pause().resume();
		waitFor(() -> get(me.get(), R.id.tv_finish_num).equals("完成度10%"));

		Activity edu = Robolectric.buildActivity(ActEducationExperience.class).setup().get();
		ActEducationExperienceDetails e = ExperienceTest.details(edu, R.id.lv_edu_exp, -1, R.id.img_add_education, ActEducationExperienceDetails.class);
		set(e, R.id.et_school_name, "中山大学");
		set(e, R.id.et_professional, "会计学");
		ExperienceTest.pickEducation(e, 0);
		set(e, R.id.et_beginTime, "2016-09");
		set(e, R.id.et_endTime, "2020-06");
		assertEquals("添加成功", click(e, R.id.btn_add_update_edu));
		Activity work = Robolectric.buildActivity(ActWorkExperience.class).setup().get();
		ActWorkExperienceDetails w = ExperienceTest.details(work, R.id.lv_work_exp, -1, R.id.img_add_work, ActWorkExperienceDetails.class);
		set(w, R.id.et_company_name, "深圳小贷公司");
		set(w, R.id.et_work_name, "风控专员");
		set(w, R.id.et_beginTime, "2020-07");
		set(w, R.id.et_endTime, "2024-01");
		assertEquals("添加成功", click(w, R.id.btn_add_update_work));
		me.pause().resume();
		waitFor(() -> get(me.get(), R.id.tv_finish_num).equals("完成度30%"));
	}
}
