/*
 * Tests the resume's basic information against the users table. open waits until the phone label
 * fills, which means the profile reply has been handled. pick opens a picker, returns its item
 * texts and confirms one; save returns the toast of a field check, or null when the request went
 * out. The tests save a full profile and read it back, check each required field in order, and
 * check that a certified user keeps the name.
 */
package com.jw.resume;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import backend.Backend;

import com.jw.TestSupport;
import com.jw.acts.ActResume;
import com.jw.app.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** ActResume: the basic information, its pickers, its save checks and the "user know" dialog. */
@RunWith(RobolectricTestRunner.class)
public class ResumeBasicTest extends TestSupport {
	static ActResume open() {
		ActResume a = Robolectric.buildActivity(ActResume.class).setup().get();
		// The phone label stays empty until the profile reply arrives.
		waitFor(() -> text(a, R.id.tv_resume_phone).length() > 0);
		return a;
	}

	/** Opens a picker by its field (again until it has items) and confirms the item at the index. */
	static String[] pick(ActResume a, int field, int index) {
		// Each retry clicks the field again and reads the latest alert, so a picker opened before
		// its items arrive is passed over.
		waitFor(() -> {
			a.findViewById(field).performClick();
			return shadowOf(latestAlert()).getItems().length > 0;
		});
		CharSequence[] shown = shadowOf(latestAlert()).getItems();
		// The item texts are copied before pickInDialog confirms the choice, so the wait below can
		// compare the field with the chosen text.
		String[] items = new String[shown.length];
		for (int i = 0; i < items.length; i++) items[i] = shown[i].toString();
		pickInDialog(index);
		waitFor(() -> text(a, field).equals(items[index]));
		return items;
	}

	/** Saves: a field check shows its toast at once; null means the save went out. */
	static String save(ActResume a) {
		return clickToast(a, R.id.btn_saveResume_basic);
	}

	/** Saves and waits for the reply's toast. */
	static void saveAndWait(ActResume a) {
		// A null toast at click time means no field check failed; the success toast comes only
		// with the reply.
		assertNull(save(a));
		waitForToast("简历信息修改成功");
	}

	@Test
	public void basicInfoIsSavedAndShownAgain() throws Exception {
		Backend b = backend();
		login("13800000003", "123456");
		ActResume a = Robolectric.buildActivity(ActResume.class).setup().get();
		waitFor(() -> text(a, R.id.tv_resume_phone).equals("13800000003"));
		// User 3 has no certified name, so the name is an edit field and the text label is hidden.
		assertEquals(View.VISIBLE, a.findViewById(R.id.et_resume_realName).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.tv_resume_realName).getVisibility());
		type(a, R.id.et_resume_realName, "王五");
		assertArrayEquals(new String[] { "本科", "大专", "博士", "硕士", "高中" }, pick(a, R.id.tv_resume_diploma, 3));
		// The work-time picker has seven entries, and index 6 is stored as 五年以上.
		assertEquals(7, pick(a, R.id.tv_resume_workTime, 6).length);
		type(a, R.id.et_resume_area, "深圳");
		assertArrayEquals(new String[] { "信贷专员", "客服专员", "风控专员", "销售经理" }, pick(a, R.id.tv_resume_job, 2));
		type(a, R.id.et_resume_pay, "9000");
		type(a, R.id.et_current_work, "银行柜员");
		saveAndWait(a);

		JSONObject u = b.db.get("users", 3);
		assertEquals("王五", u.getString("name"));
		assertEquals("硕士", u.getString("highest_education"));
		assertEquals("五年以上", u.getString("work_experience"));
		assertEquals("深圳", u.getString("expectation_area"));
		assertEquals("风控专员", u.getString("expectation_work"));
		assertEquals("9000", u.getString("salary_expectation"));
		assertEquals("银行柜员", u.getString("crrent_work"));
		// A fresh screen loads the saved values from the server, so it shows what was stored, not
		// the state of the old screen.
		ActResume again = open();
		assertEquals("王五", text(again, R.id.et_resume_realName));
		assertEquals("硕士", text(again, R.id.tv_resume_diploma));
		assertEquals("五年以上", text(again, R.id.tv_resume_workTime));
		assertEquals("风控专员", text(again, R.id.tv_resume_job));
		assertEquals("9000", text(again, R.id.et_resume_pay));
		assertEquals("银行柜员", text(again, R.id.et_current_work));

		again.findViewById(R.id.ll_user_know).performClick();
		AlertDialog know = latestAlert();
		assertTrue(know.isShowing());
		// The "user know" dialog is showing and has a positive button labelled 知道了.
		assertEquals("知道了", know.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void saveChecksEachFieldInOrder() throws Exception {
		Backend b = backend();
		login("13800000003", "123456");
		ActResume a = open();
		assertEquals("请输入姓名信息", save(a));
		type(a, R.id.et_resume_realName, "王五");
		assertEquals("请选择学历", save(a));
		pick(a, R.id.tv_resume_diploma, 0);
		assertEquals("请选择工作年限", save(a));
		pick(a, R.id.tv_resume_workTime, 0);
		assertEquals("请输入期望工作地区", save(a));
		type(a, R.id.et_resume_area, "深圳");
		assertEquals("请选择期望职位", save(a));
		pick(a, R.id.tv_resume_job, 0);
		// Salary is the last field checked and is never filled, so nothing is saved and the name
		// in the db stays empty.
		assertEquals("请输入期望月薪", save(a));
		assertEquals("", b.db.get("users", 3).getString("name"));
	}

	@Test
	public void certifiedUserCannotChangeTheName() throws Exception {
		Backend b = backend();
		login("13800000001", "123456");
		ActResume a = open();
		// User 1 is certified: the name shows as a label and the edit field is gone.
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_resume_realName).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.et_resume_realName).getVisibility());
		assertEquals("张三", text(a, R.id.tv_resume_realName));
		type(a, R.id.et_resume_pay, "12000");
		saveAndWait(a);
		// The save still updates the other fields, while the name stays unchanged.
		assertEquals("张三", b.db.get("users", 1).getString("name"));
		assertEquals("12000", b.db.get("users", 1).getString("salary_expectation"));
	}
}
