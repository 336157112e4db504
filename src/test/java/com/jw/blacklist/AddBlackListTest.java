/*
 * Tests the blacklist editor, which `open` builds with an "infoid" extra: 0 starts a new entry and
 * any other value loads that entry. The overdue type and time come from pickers filled from the
 * backend's dictionary, the city comes back from `ActSelectCity`, and each voucher photo is
 * uploaded right away and stored by the backend as a 100x100 JPEG. Saving or deleting finishes
 * with result 10. Entries already reviewed are shown locked, and a save with missing fields
 * reports the first missing one.
 */
package com.jw.blacklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import backend.Backend;

import com.jw.TestSupport;
import com.jw.acts.ActAddBlackList;
import com.jw.acts.ActSelectCity;
import com.jw.app.R;

import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** ActAddBlackList: add an entry with pickers, city and voucher photo; load, change, lock and delete one. */
@RunWith(RobolectricTestRunner.class)
public class AddBlackListTest extends TestSupport {

	/** Logs in, then starts the launcher, which fills the city table on a first start. */
	static void start(String phone, String pw) {
		// Logs in through the server, then fills the city table that the city picker and the area
		// names need.
		login(phone, pw);
		fillAreaTable();
	}

	static ActAddBlackList open(int infoid) {
		return Robolectric.buildActivity(ActAddBlackList.class, new Intent().putExtra("infoid", infoid)).setup().get();
	}

	/**
	 * Taps a picker, picks row `index` in its list dialog and waits until the dialog has closed.
	 */
	static void pick(Activity a, int id, int index) {
		click(a, id);
		AlertDialog d = pickInDialog(index);
		waitFor(() -> !d.isShowing());
	}

	/**
	 * Appends each value followed by "|", so an empty value shows as two bars side by side.
	 */
	static String fields(JSONObject r, String... keys) {
		StringBuilder sb = new StringBuilder();
		for (String k : keys)
			sb.append(r.opt(k)).append('|');
		return sb.toString();
	}

	@Test
	public void addsAnEntryWithTypeTimeCityAndVoucher() throws Exception {
		Backend b = backend();
		start("13800000002", "123456");
		ActAddBlackList a = open(0);
		// Opens and dismisses the type dialog until it lists 3 rows, which means the dictionary
		// request is over.
		waitFor(() -> {
			a.findViewById(R.id.tv_yqlx).performClick();
			AlertDialog d = latestAlert();
			d.dismiss();
			return d.getListView().getAdapter().getCount() == 3;
		});
		pick(a, R.id.tv_yqlx, 1);
		pick(a, R.id.tv_yqsj, 1);
		assertEquals("贷款逾期", text(a, R.id.tv_yqlx));
		assertEquals("两年之前逾期", text(a, R.id.tv_yqsj));

		a.findViewById(R.id.tv_sscs).performClick();
		// The city picker is started for a result, so it is built here from that intent.
		IntentForResult city = shadowOf(a).getNextStartedActivityForResult();
		ActSelectCity sel = Robolectric.buildActivity(ActSelectCity.class, city.intent).setup().get();
		clickRow(sel.findViewById(R.id.lv_pcity), 1);
		clickRow(sel.findViewById(R.id.lv_city), 1);
		// The picker returns 10 once a province and a city have been tapped.
		assertEquals(10, shadowOf(sel).getResultCode());
		shadowOf(a).receiveResult(city.intent, 10, null);
		// Row 1 then row 1 gives this city, saved below as area_pid 2 and area_id 202.
		assertEquals("江苏省,苏州市", text(a, R.id.tv_sscs));

		// A 300x200 photo for the second slot is stored as "v2_1.jpg" at 100x100 and shown at that
		// width.
		pickPhoto(a, R.id.img2, 300, 200);
		waitFor(() -> bitmapWidth(a, R.id.img2) == 100);
		BufferedImage sent = ImageIO.read(b.files.resolve("blacklist").resolve("v2_1.jpg").toFile());
		assertEquals(100, sent.getWidth());
		assertEquals(100, sent.getHeight());

		((EditText) a.findViewById(R.id.name1)).setText("周八");
		((EditText) a.findViewById(R.id.et_phone)).setText("13600000008");
		((EditText) a.findViewById(R.id.et_xxms)).setText("欠款不还");
		a.findViewById(R.id.btn_save).performClick();
		waitFor(a::isFinishing);
		assertEquals("黑名单新增成功", toast());
		assertEquals(10, shadowOf(a).getResultCode());
		// With four seeded entries the new one gets id 5; the upload fills only picture2, and
		// status 0 means it waits for review.
		assertEquals("2|周八|13600000008|贷款逾期|两年之前逾期|2|202||v2_1.jpg||欠款不还|0|", fields(b.db.get("blacklist", 5), "userid", "name", "phone",
				"overdue_type", "delay_time", "area_pid", "area_id", "picture1", "picture2", "picture3", "details", "status"));
	}

	@Test
	public void loadsAnEntryWithItsPhotosAndChangesIt() throws Exception {
		Backend b = backend();
		start("13800000002", "123456");
		ActAddBlackList a = open(2);
		// Entry 2 loads asynchronously; its name shows that the load is over.
		waitFor(() -> text(a, R.id.name1).equals("曹二"));
		assertEquals("13600000002 信用卡逾期 两年之前逾期 广东省,深圳市", text(a, R.id.et_phone) + " " + text(a, R.id.tv_yqlx) + " "
				+ text(a, R.id.tv_yqsj) + " " + text(a, R.id.tv_sscs));
		// A waiting entry can be deleted.
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_delete).getVisibility());
		waitFor(() -> bitmapWidth(a, R.id.img1) == 100 && bitmapWidth(a, R.id.img2) == 100);
		// Entry 2 has no third picture, so the third slot never gets a 100 px image.
		assertTrue(bitmapWidth(a, R.id.img3) != 100);

		((EditText) a.findViewById(R.id.name1)).setText("曹二妹");
		a.findViewById(R.id.btn_save).performClick();
		waitFor(a::isFinishing);
		assertEquals("黑名单修改成功", toast());
		assertEquals(10, shadowOf(a).getResultCode());
		// Saving a change keeps the stored pictures and the area, and the status stays 0.
		assertEquals("曹二妹|bl2.jpg|bl3.jpg||102|0|", fields(b.db.get("blacklist", 2), "name", "picture1", "picture2", "picture3", "area_id", "status"));
	}

	@Test
	public void reviewedEntriesAreLockedAndAWaitingOneIsDeleted() throws Exception {
		Backend b = backend();
		start("13800000002", "123456");
		// Entries 1 and 3 have been reviewed, so the editor opens them read-only.
		for (int id : new int[] { 1, 3 }) {
			ActAddBlackList a = open(id);
			waitFor(() -> !text(a, R.id.name1).isEmpty());
			for (int v : new int[] { R.id.name1, R.id.et_phone, R.id.et_xxms })
				assertFalse(a.findViewById(v).isEnabled());
			assertEquals(View.GONE, a.findViewById(R.id.btn_save).getVisibility());
			assertEquals(View.GONE, a.findViewById(R.id.btn_delete).getVisibility());
			assertEquals(View.VISIBLE, a.findViewById(R.id.btn_cannotedit).getVisibility());
			// Status 1 (passed) and 2 (failed) also block the pickers.
			a.findViewById(R.id.tv_sscs).performClick();
			// A locked entry starts no city picker.
			assertNull(shadowOf(a).getNextStartedActivity());
		}

		// Two screens on entry 2; the second is stale once the first has deleted it.
		ActAddBlackList a = open(2), stale = open(2);
		waitFor(() -> text(a, R.id.name1).equals("曹二") && text(stale, R.id.name1).equals("曹二"));
		a.findViewById(R.id.btn_delete).performClick();
		waitFor(a::isFinishing);
		assertEquals("黑名单删除成功", toast());
		assertEquals(10, shadowOf(a).getResultCode());
		assertNull(b.db.get("blacklist", 2));
		stale.findViewById(R.id.btn_delete).performClick();
		// The server refuses to delete an entry that is already gone, and that screen stays open.
		waitForToast("删除失败");
		assertFalse(stale.isFinishing());
	}

	@Test
	public void saveChecksTheFieldsInOrderAndAFailedUploadFillsNoSlot() throws Exception {
		Backend b = backend();
		// Without overdue types from the dictionary, confirming the empty picker picks none.
		b.db.table("dict").clear();
		ActAddBlackList a = open(0);
		// Lets the dictionary request end before the picker is opened.
		finishRequests();
		click(a, R.id.tv_yqlx);
		pressDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals("点击选择", text(a, R.id.tv_yqlx));
		// Each step is a view id (0 means type nothing), its text, and the toast expected next;
		// filling what the last toast asked for reaches the following check. Typing the picker
		// texts is enough to pass the type, time and city checks.
		Object[][] steps = { { 0, "", "姓名不能为空" }, { R.id.name1, "周八", "手机号码不能为空" }, { R.id.et_phone, "1360000000", "请输入正确的手机号码" },
				{ R.id.et_phone, "13600000008", "请选择逾期类型" }, { R.id.tv_yqlx, "贷款逾期", "请选择逾期时间" }, { R.id.tv_yqsj, "两年内逾期", "请选择所在城市" },
				{ R.id.tv_sscs, "广东省,广州市", "请上传凭证照片" } };
		for (Object[] s : steps) {
			if ((int) s[0] != 0)
				type(a, (int) s[0], (String) s[1]);
			a.findViewById(R.id.btn_save).performClick();
			assertEquals(s[2], toast());
		}
		// Not logged in, the upload is refused; its message is shown and the slot stays empty.
		pickPhoto(a, R.id.img1, 300, 200);
		waitForToast("用户不存在");
		a.findViewById(R.id.btn_save).performClick();
		assertEquals("请上传凭证照片", toast());
		// Nothing was saved: the four seeded entries remain and none has the typed name.
		assertEquals(4, b.db.table("blacklist").size());
		assertTrue(b.db.where("blacklist", "name", "周八").isEmpty());
	}
}
