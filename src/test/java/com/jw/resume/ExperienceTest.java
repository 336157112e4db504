/*
 * Exercises the resume's education and work lists and their detail screens. The helpers open a
 * details screen from a row or from the add button, press save or delete and expect a toast and
 * result code 1, then pass that result back to the list, which reloads. Rows are compared as
 * joined text. Add, edit and delete each check both the list and the db tables education and work,
 * keyed by userinfo_id. The validation tests fill fields one at a time, so each save shows the
 * next missing or malformed field. The error test deletes db rows while a screen is open.
 */
package com.jw.resume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import backend.Backend;

import com.jw.TestSupport;
import com.jw.acts.ActEducationExperience;
import com.jw.acts.ActEducationExperienceDetails;
import com.jw.acts.ActResume;
import com.jw.acts.ActWorkExperience;
import com.jw.acts.ActWorkExperienceDetails;
import com.jw.app.R;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Education and work entries: the list, add (infoid 0), edit and delete, each followed by a reload. */
@RunWith(RobolectricTestRunner.class)
public class ExperienceTest extends TestSupport {
	/** The list's rows as "first line|second line". */
	static List<String> rows(Activity list, int id) {
		// Joins each row's two text views with "|", e.g. a school name, then its dates with degree
		// and major.
		return rowTexts(list.findViewById(id), "|", R.id.tv_name1, R.id.tv_name2);
	}

	/** Opens the details screen the list starts, by a row (index >= 0) or by its add button. */
	static <T extends Activity> T details(Activity list, int listId, int index, int addId, Class<T> c) {
		// A negative index means add; the add button id is used only then, which is why the edit
		// and delete calls pass 0.
		if (index < 0)
			click(list, addId);
		else
			clickRow(list.findViewById(listId), index);
		// Either click makes the list start the details screen, which is then opened from the
		// started intent.
		return openStarted(list, c);
	}

	/** Clicks the save or delete button, expects the reply's toast and result 1, and hands the result back to the list. */
	static void done(Activity list, Activity details, int button, String toast) {
		// clickExpectingToast checks that the reply's toast matches, so success and error messages
		// are told apart.
		clickExpectingToast(details, button, toast);
		assertTrue(details.isFinishing());
		assertEquals(1, shadowOf(details).getResultCode());
		// The result is handed to the list by hand; the later waits for the row count to change
		// depend on the list reloading after result 1.
		shadowOf(list).receiveResult(lastStarted, 1, null);
	}

	static void pickEducation(Activity a, int index) {
		click(a, R.id.tv_education);
		AlertDialog d = pickInDialog(index);
		// The expected text is read from the dialog's own items, so the test does not hard-code
		// the picker's list.
		waitFor(() -> text(a, R.id.tv_education).equals(shadowOf(d).getItems()[index].toString()));
	}

	@Test
	public void educationEntriesAreAddedEditedAndDeleted() throws Exception {
		Backend b = backend();
		login("13800000001", "123456");
		ActResume resume = Robolectric.buildActivity(ActResume.class).setup().get();
		// User 1 starts with two education entries.
		Activity list = clickAndOpen(resume, R.id.tv_edu_jl, ActEducationExperience.class);
		waitFor(() -> rows(list, R.id.lv_edu_exp).size() == 2);
		assertEquals("华南理工大学|2012-09 ~ 2016-06,本科/金融学", rows(list, R.id.lv_edu_exp).get(0));

		ActEducationExperienceDetails add = details(list, R.id.lv_edu_exp, -1, R.id.img_add_education, ActEducationExperienceDetails.class);
		// A new entry has no delete button.
		assertEquals(View.GONE, add.findViewById(R.id.btn_del_edu).getVisibility());
		type(add, R.id.et_school_name, "中山大学");
		type(add, R.id.et_professional, "会计学");
		pickEducation(add, 3);
		type(add, R.id.et_beginTime, "2016-09");
		// End time "2019.06" is accepted, while "2016/09" and "2019-13" are rejected further down,
		// so a dot passes the format check but a slash or month 13 does not.
		type(add, R.id.et_endTime, "2019.06");
		done(list, add, R.id.btn_add_update_edu, "添加成功");
		waitFor(() -> rows(list, R.id.lv_edu_exp).size() == 3);
		// The new entry is appended as the third row, and picker index 3 shows as 硕士.
		assertEquals("中山大学|2016-09 ~ 2019.06,硕士/会计学", rows(list, R.id.lv_edu_exp).get(2));
		List<JSONObject> mine = b.db.where("education", "userinfo_id", 1);
		// The third db row is taken as the new entry, and its id is kept for the edit and delete
		// checks.
		JSONObject row = mine.get(2);
		assertEquals("中山大学", row.getString("school_name"));

		ActEducationExperienceDetails edit = details(list, R.id.lv_edu_exp, 2, 0, ActEducationExperienceDetails.class);
		// The detail fields fill from a reply, so the test waits before editing.
		waitFor(() -> text(edit, R.id.et_school_name).equals("中山大学"));
		// The stored degree comes back into the picker field, and the dotted end time is kept as
		// typed.
		assertEquals("硕士", text(edit, R.id.tv_education));
		assertEquals("2019.06", text(edit, R.id.et_endTime));
		type(edit, R.id.et_professional, "审计学");
		done(list, edit, R.id.btn_add_update_edu, "修改成功");
		waitFor(() -> rows(list, R.id.lv_edu_exp).get(2).endsWith("硕士/审计学"));
		// The edit updates the same row id instead of adding a new one.
		assertEquals("审计学", b.db.get("education", row.getInt("id")).getString("professional"));

		ActEducationExperienceDetails del = details(list, R.id.lv_edu_exp, 2, 0, ActEducationExperienceDetails.class);
		waitFor(() -> text(del, R.id.et_school_name).equals("中山大学"));
		done(list, del, R.id.btn_del_edu, "删除成功");
		waitFor(() -> rows(list, R.id.lv_edu_exp).size() == 2);
		// Deleting removes the db row, leaving user 1 with two entries again.
		assertEquals(2, b.db.where("education", "userinfo_id", 1).size());
	}

	@Test
	public void educationFieldsAreCheckedInOrder() throws Exception {
		Backend b = backend();
		// User 3 has no education entries, so the list shows a toast instead of rows.
		login("13800000003", "123456");
		Activity list = Robolectric.buildActivity(ActEducationExperience.class).setup().get();
		waitForToast("您还没有添加过教育经历");
		ActEducationExperienceDetails d = details(list, R.id.lv_edu_exp, -1, R.id.img_add_education, ActEducationExperienceDetails.class);
		int save = R.id.btn_add_update_edu;
		// clickToast returns the toast that the save click shows, so each assertion names the
		// first failing field: school, major, degree, begin, end, then the two formats.
		assertEquals("请输入学校名称", clickToast(d, save));
		type(d, R.id.et_school_name, "中山大学");
		assertEquals("请输入专业名称", clickToast(d, save));
		type(d, R.id.et_professional, "会计学");
		assertEquals("请选择学历", clickToast(d, save));
		pickEducation(d, 0);
		assertEquals("请输入开始时间", clickToast(d, save));
		type(d, R.id.et_beginTime, "2016/09");
		assertEquals("请输入结束时间", clickToast(d, save));
		type(d, R.id.et_endTime, "2019-13");
		// With both times filled, the begin format is checked first; "2016/09" fails even though
		// the end time is also wrong.
		assertEquals("开始时间格式错误", clickToast(d, save));
		type(d, R.id.et_beginTime, "2016-09");
		assertEquals("结束时间格式错误", clickToast(d, save));
		// No failed check writes to the db.
		assertTrue(b.db.where("education", "userinfo_id", 3).isEmpty());
		type(d, R.id.et_endTime, "2019-07");
		clickExpectingToast(d, save, "添加成功");
		// Picker index 0 is stored as 本科.
		assertEquals("本科", b.db.where("education", "userinfo_id", 3).get(0).getString("education"));
	}

	@Test
	public void workEntriesAreAddedEditedAndDeleted() throws Exception {
		Backend b = backend();
		login("13800000001", "123456");
		ActResume resume = Robolectric.buildActivity(ActResume.class).setup().get();
		// User 1 starts with two work entries as well.
		Activity list = clickAndOpen(resume, R.id.tv_work_jl, ActWorkExperience.class);
		waitFor(() -> rows(list, R.id.lv_work_exp).size() == 2);
		assertEquals("广州信达金融服务有限公司|2018-03 ~ 2024-01,客户经理", rows(list, R.id.lv_work_exp).get(0));

		ActWorkExperienceDetails add = details(list, R.id.lv_work_exp, -1, R.id.img_add_work, ActWorkExperienceDetails.class);
		// As for education, a new work entry has no delete button.
		assertEquals(View.GONE, add.findViewById(R.id.btn_del_work).getVisibility());
		type(add, R.id.et_company_name, "深圳小贷公司");
		type(add, R.id.et_work_name, "风控专员");
		type(add, R.id.et_beginTime, "2024-02");
		type(add, R.id.et_endTime, "2025-01");
		type(add, R.id.et_work_description, "审核贷款申请。");
		done(list, add, R.id.btn_add_update_work, "添加成功");
		waitFor(() -> rows(list, R.id.lv_work_exp).size() == 3);
		assertEquals("深圳小贷公司|2024-02 ~ 2025-01,风控专员", rows(list, R.id.lv_work_exp).get(2));
		JSONObject row = b.db.where("work", "userinfo_id", 1).get(2);
		// The description is stored in the work table's job_description column.
		assertEquals("审核贷款申请。", row.getString("job_description"));

		ActWorkExperienceDetails edit = details(list, R.id.lv_work_exp, 2, 0, ActWorkExperienceDetails.class);
		waitFor(() -> text(edit, R.id.et_company_name).equals("深圳小贷公司"));
		assertEquals("审核贷款申请。", text(edit, R.id.et_work_description));
		type(edit, R.id.et_work_name, "风控主管");
		done(list, edit, R.id.btn_add_update_work, "修改成功");
		waitFor(() -> rows(list, R.id.lv_work_exp).get(2).endsWith(",风控主管"));
		// The position is stored as job_title, updated in place under the same id.
		assertEquals("风控主管", b.db.get("work", row.getInt("id")).getString("job_title"));

		ActWorkExperienceDetails del = details(list, R.id.lv_work_exp, 2, 0, ActWorkExperienceDetails.class);
		waitFor(() -> text(del, R.id.et_company_name).equals("深圳小贷公司"));
		done(list, del, R.id.btn_del_work, "删除成功");
		waitFor(() -> rows(list, R.id.lv_work_exp).size() == 2);
		assertEquals(2, b.db.where("work", "userinfo_id", 1).size());
	}

	@Test
	public void workFieldsAreCheckedInOrder() throws Exception {
		Backend b = backend();
		login("13800000003", "123456");
		Activity list = Robolectric.buildActivity(ActWorkExperience.class).setup().get();
		waitForToast("您还没有添加过工作经历");
		ActWorkExperienceDetails d = details(list, R.id.lv_work_exp, -1, R.id.img_add_work, ActWorkExperienceDetails.class);
		int save = R.id.btn_add_update_work;
		assertEquals("请输入公司名称", clickToast(d, save));
		type(d, R.id.et_company_name, "深圳小贷公司");
		assertEquals("请输入职位名称", clickToast(d, save));
		type(d, R.id.et_work_name, "风控专员");
		assertEquals("请输入开始时间", clickToast(d, save));
		// "202402", without a separator, later fails the begin format check.
		type(d, R.id.et_beginTime, "202402");
		assertEquals("请输入结束时间", clickToast(d, save));
		// "2025-1" has a one-digit month and fails the end format check once the begin time is
		// fixed.
		type(d, R.id.et_endTime, "2025-1");
		assertEquals("开始时间格式错误", clickToast(d, save));
		type(d, R.id.et_beginTime, "2024-02");
		assertEquals("结束时间格式错误", clickToast(d, save));
		assertTrue(b.db.where("work", "userinfo_id", 3).isEmpty());
		type(d, R.id.et_endTime, "2025-01");
		clickExpectingToast(d, save, "添加成功");
		// An empty description still saves and is stored as an empty string; it is the only field
		// not checked.
		assertEquals("", b.db.where("work", "userinfo_id", 3).get(0).getString("job_description"));
	}

	@Test
	public void errorRepliesAreShownAndTheScreenStays() throws Exception {
		Backend b = backend();
		login("13800000001", "123456");
		Activity edu = Robolectric.buildActivity(ActEducationExperience.class).setup().get();
		waitFor(() -> rows(edu, R.id.lv_edu_exp).size() == 2);
		ActEducationExperienceDetails e = details(edu, R.id.lv_edu_exp, 0, 0, ActEducationExperienceDetails.class);
		waitFor(() -> text(e, R.id.et_school_name).equals("华南理工大学"));
		// With the db row deleted while the screen is open, save and delete both get an error
		// reply that is shown as a toast, and the screen stays open.
		b.db.delete("education", 1);
		clickExpectingToast(e, R.id.btn_add_update_edu, "记录不存在");
		assertTrue(!e.isFinishing());
		clickExpectingToast(e, R.id.btn_del_edu, "记录不存在");
		assertTrue(!e.isFinishing());

		Activity work = Robolectric.buildActivity(ActWorkExperience.class).setup().get();
		waitFor(() -> rows(work, R.id.lv_work_exp).size() == 2);
		ActWorkExperienceDetails w = details(work, R.id.lv_work_exp, 0, 0, ActWorkExperienceDetails.class);
		waitFor(() -> text(w, R.id.et_company_name).equals("广州信达金融服务有限公司"));
		b.db.delete("work", 1);
		// For work only the delete is tried, and it fails the same way.
		clickExpectingToast(w, R.id.btn_del_work, "记录不存在");
		assertTrue(!w.isFinishing());
	}
}
