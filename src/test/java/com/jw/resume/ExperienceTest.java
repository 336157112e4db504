package com.jw.resume;

import static com.jw.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.jw.TestSupport;
import com.jw.acts.ActEducationExperience;
import com.jw.acts.ActEducationExperienceDetails;
import com.jw.acts.ActResume;
import com.jw.acts.ActWorkExperience;
import com.jw.acts.ActWorkExperienceDetails;
import com.jw.app.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Education and work entries: the list, add (infoid 0), edit and delete, each followed by a reload. */
@RunWith(RobolectricTestRunner.class)
public class ExperienceTest extends TestSupport {
	/** The list's rows as "first line|second line". */
	static List<String> rows(Activity list, int id) {
		ListView lv = list.findViewById(id);
		List<String> l = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			l.add(((TextView) v.findViewById(R.id.tv_name1)).getText() + "|" + ((TextView) v.findViewById(R.id.tv_name2)).getText());
		}
		return l;
	}

	static Intent started;

	/** Opens the details screen the list starts, by a row (index >= 0) or by its add button. */
	static <T extends Activity> T details(Activity list, int listId, int index, int addId, Class<T> c) {
		ListView lv = list.findViewById(listId);
		if (index < 0)
			list.findViewById(addId).performClick();
		else
			lv.performItemClick(lv.getAdapter().getView(index, null, lv), index, index);
		started = shadowOf(list).getNextStartedActivity();
		assertEquals(c.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(c, started).setup().get();
	}

	static String set(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
		return s;
	}

	static String get(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String click(Activity a, int id) {
		ShadowToast.reset();
		a.findViewById(id).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Clicks the save or delete button, expects the toast and result 1, and hands the result back to the list. */
	static void done(Activity list, Activity details, int button, String toast) {
		assertEquals(toast, click(details, button));
		assertTrue(details.isFinishing());
		assertEquals(1, shadowOf(details).getResultCode());
		shadowOf(list).receiveResult(started, 1, null);
	}

	static void pickEducation(Activity a, int index) {
		a.findViewById(R.id.tv_education).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(d).clickOnItem(index);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> get(a, R.id.tv_education).equals(shadowOf(d).getItems()[index].toString()));
	}

	@Test
	public void educationEntriesAreAddedEditedAndDeleted() throws Exception {
		Backend b = TestSupport.backend();
		TestSupport.login("13800000001", "123456");
		ActResume resume = Robolectric.buildActivity(ActResume.class).setup().get();
		resume.findViewById(R.id.tv_edu_jl).performClick();
		Activity list = Robolectric.buildActivity(ActEducationExperience.class, shadowOf(resume).getNextStartedActivity()).setup().get();
		waitFor(() -> rows(list, R.id.lv_edu_exp).size() == 2);
		assertEquals("华南理工大学|2012-09 ~ 2016-06,本科/金融学", rows(list, R.id.lv_edu_exp).get(0));

		ActEducationExperienceDetails add = details(list, R.id.lv_edu_exp, -1, R.id.img_add_education, ActEducationExperienceDetails.class);
		assertEquals(View.GONE, add.findViewById(R.id.btn_del_edu).getVisibility());
		set(add, R.id.et_school_name, "中山大学");
		set(add, R.id.et_professional, "会计学");
		pickEducation(add, 3);
		set(add, R.id.et_beginTime, "2016-09");
		set(add, R.id.et_endTime, "2019.06");
		done(list, add, R.id.btn_add_update_edu, "添加成功");
		waitFor(() -> rows(list, R.id.lv_edu_exp).size() == 3);
		assertEquals("中山大学|2016-09 ~ 2019.06,硕士/会计学", rows(list, R.id.lv_edu_exp).get(2));
		List<JSONObject> mine = b.db.where("education", "userinfo_id", 1);
		JSONObject row = mine.get(2);
		assertEquals("中山大学", row.getString("school_name"));

		ActEducationExperienceDetails edit = details(list, R.id.lv_edu_exp, 2, 0, ActEducationExperienceDetails.class);
		waitFor(() -> get(edit, R.id.et_school_name).equals("中山大学"));
		assertEquals("硕士", get(edit, R.id.tv_education));
		assertEquals("2019.06", get(edit, R.id.et_endTime));
		set(edit, R.id.et_professional, "审计学");
		done(list, edit, R.id.btn_add_update_edu, "修改成功");
		waitFor(() -> rows(list, R.id.lv_edu_exp).get(2).endsWith("硕士/审计学"));
		assertEquals("审计学", b.db.get("education", row.getInt("id")).getString("professional"));

		ActEducationExperienceDetails del = details(list, R.id.lv_edu_exp, 2, 0, ActEducationExperienceDetails.class);
		waitFor(() -> get(del, R.id.et_school_name).equals("中山大学"));
		done(list, del, R.id.btn_del_edu, "删除成功");
		waitFor(() -> rows(list, R.id.lv_edu_exp).size() == 2);
		assertEquals(2, b.db.where("education", "userinfo_id", 1).size());
	}

	@Test
	public void educationFieldsAreCheckedInOrder() throws Exception {
		Backend b = TestSupport.backend();
		TestSupport.login("13800000003", "123456");
		ShadowToast.reset();
		Activity list = Robolectric.buildActivity(ActEducationExperience.class).setup().get();
		waitFor(() -> "您还没有添加过教育经历".equals(ShadowToast.getTextOfLatestToast()));
		ActEducationExperienceDetails d = details(list, R.id.lv_edu_exp, -1, R.id.img_add_education, ActEducationExperienceDetails.class);
		int save = R.id.btn_add_update_edu;
		assertEquals("请输入学校名称", click(d, save));
		set(d, R.id.et_school_name, "中山大学");
		assertEquals("请输入专业名称", click(d, save));
		set(d, R.id.et_professional, "会计学");
		assertEquals("请选择学历", click(d, save));
		pickEducation(d, 0);
		assertEquals("请输入开始时间", click(d, save));
		set(d, R.id.et_beginTime, "2016/09");
		assertEquals("请输入结束时间", click(d, save));
		set(d, R.id.et_endTime, "2019-13");
		assertEquals("开始时间格式错误", click(d, save));
		set(d, R.id.et_beginTime, "2016-09");
		assertEquals("结束时间格式错误", click(d, save));
		assertTrue(b.db.where("education", "userinfo_id", 3).isEmpty());
		set(d, R.id.et_endTime, "2019-07");
		assertEquals("添加成功", click(d, save));
		assertEquals("本科", b.db.where("education", "userinfo_id", 3).get(0).getString("education"));
	}

	@Test
	public void workEntriesAreAddedEditedAndDeleted() throws Exception {
		Backend b = TestSupport.backend();
		TestSupport.login("13800000001", "123456");
		ActResume resume = Robolectric.buildActivity(ActResume.class).setup().get();
		resume.findViewById(R.id.tv_work_jl).performClick();
		Activity list = Robolectric.buildActivity(ActWorkExperience.class, shadowOf(resume).getNextStartedActivity()).setup().get();
		waitFor(() -> rows(list, R.id.lv_work_exp).size() == 2);
		assertEquals("广州信达金融服务有限公司|2018-03 ~ 2024-01,客户经理", rows(list, R.id.lv_work_exp).get(0));

		ActWorkExperienceDetails add = details(list, R.id.lv_work_exp, -1, R.id.img_add_work, ActWorkExperienceDetails.class);
		assertEquals(View.GONE, add.findViewById(R.id.btn_del_work).getVisibility());
		set(add, R.id.et_company_name, "深圳小贷公司");
		set(add, R.id.et_work_name, "风控专员");
		set(add, R.id.et_beginTime, "2024-02");
		set(add, R.id.et_endTime, "2025-01");
		set(add, R.id.et_work_description, "审核贷款申请。");
		done(list, add, R.id.btn_add_update_work, "添加成功");
		waitFor(() -> rows(list, R.id.lv_work_exp).size() == 3);
		assertEquals("深圳小贷公司|2024-02 ~ 2025-01,风控专员", rows(list, R.id.lv_work_exp).get(2));
		JSONObject row = b.db.where("work", "userinfo_id", 1).get(2);
		assertEquals("审核贷款申请。", row.getString("job_description"));

		ActWorkExperienceDetails edit = details(list, R.id.lv_work_exp, 2, 0, ActWorkExperienceDetails.class);
		waitFor(() -> get(edit, R.id.et_company_name).equals("深圳小贷公司"));
		assertEquals("审核贷款申请。", get(edit, R.id.et_work_description));
		set(edit, R.id.et_work_name, "风控主管");
		done(list, edit, R.id.btn_add_update_work, "修改成功");
		waitFor(() -> rows(list, R.id.lv_work_exp).get(2).endsWith(",风控主管"));
		assertEquals("风控主管", b.db.get("work", row.getInt("id")).getString("job_title"));

		ActWorkExperienceDetails del = details(list, R.id.lv_work_exp, 2, 0, ActWorkExperienceDetails.class);
		waitFor(() -> get(del, R.id.et_company_name).equals("深圳小贷公司"));
		done(list, del, R.id.btn_del_work, "删除成功");
		waitFor(() -> rows(list, R.id.lv_work_exp).size() == 2);
		assertEquals(2, b.db.where("work", "userinfo_id", 1).size());
	}

	@Test
	public void workFieldsAreCheckedInOrder() throws Exception {
		Backend b = TestSupport.backend();
		TestSupport.login("13800000003", "123456");
		ShadowToast.reset();
		Activity list = Robolectric.buildActivity(ActWorkExperience.class).setup().get();
		waitFor(() -> "您还没有添加过工作经历".equals(ShadowToast.getTextOfLatestToast()));
		ActWorkExperienceDetails d = details(list, R.id.lv_work_exp, -1, R.id.img_add_work, ActWorkExperienceDetails.class);
		int save = R.id.btn_add_update_work;
		assertEquals("请输入公司名称", click(d, save));
		set(d, R.id.et_company_name, "深圳小贷公司");
		assertEquals("请输入职位名称", click(d, save));
		set(d, R.id.et_work_name, "风控专员");
		assertEquals("请输入开始时间", click(d, save));
		set(d, R.id.et_beginTime, "202402");
		assertEquals("请输入结束时间", click(d, save));
		set(d, R.id.et_endTime, "2025-1");
		assertEquals("开始时间格式错误", click(d, save));
		set(d, R.id.et_beginTime, "2024-02");
		assertEquals("结束时间格式错误", click(d, save));
		assertTrue(b.db.where("work", "userinfo_id", 3).isEmpty());
		set(d, R.id.et_endTime, "2025-01");
		assertEquals("添加成功", click(d, save));
		assertEquals("", b.db.where("work", "userinfo_id", 3).get(0).getString("job_description"));
	}

	@Test
	public void errorRepliesAreShownAndTheScreenStays() throws Exception {
		Backend b = TestSupport.backend();
		TestSupport.login("13800000001", "123456");
		Activity edu = Robolectric.buildActivity(ActEducationExperience.class).setup().get();
		waitFor(() -> rows(edu, R.id.lv_edu_exp).size() == 2);
		ActEducationExperienceDetails e = details(edu, R.id.lv_edu_exp, 0, 0, ActEducationExperienceDetails.class);
		waitFor(() -> get(e, R.id.et_school_name).equals("华南理工大学"));
		b.db.delete("education", 1);
		assertEquals("记录不存在", click(e, R.id.btn_add_update_edu));
		assertTrue(!e.isFinishing());

		Activity work = Robolectric.buildActivity(ActWorkExperience.class).setup().get();
		waitFor(() -> rows(work, R.id.lv_work_exp).size() == 2);
		ActWorkExperienceDetails w = details(work, R.id.lv_work_exp, 0, 0, ActWorkExperienceDetails.class);
		waitFor(() -> get(w, R.id.et_company_name).equals("广州信达金融服务有限公司"));
		b.db.delete("work", 1);
		assertEquals("记录不存在", click(w, R.id.btn_del_work));
		assertTrue(!w.isFinishing());
	}
}
