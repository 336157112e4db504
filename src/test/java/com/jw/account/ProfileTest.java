/*
 * Checks what the profile screen shows for logged-in users in each certification state, and the
 * face upload. A picked photo is sent to the backend, stored there as a 200x200 JPEG named after
 * the user id, and recorded in the user row. A later profile screen loads that face from the
 * server through `AppConfig.userFaceCachePath`.
 */
package com.jw.account;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;

import backend.Backend;

import com.jw.TestSupport;
import com.jw.acts.*;
import com.jw.app.AppConfig;
import com.jw.app.R;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The profile screen and the face upload. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends TestSupport {
	/**
	 * Builds the profile screen directly with the extra "flag" set to 1, the same way for every
	 * test here.
	 */
	private static ActSelfInfomation profile() {
		return Robolectric.buildActivity(ActSelfInfomation.class, new Intent().putExtra("flag", 1)).setup().get();
	}

	@Test
	public void profileShowsTheAccountAndAnUploadedFaceLoadsFromTheServer() throws Exception {
		Backend b = backend();
		login("13800000004", "654321");
		ActFirstPage first = Robolectric.buildActivity(ActFirstPage.class).setup().get();
		ActSelfInfomation p = clickAndOpen(first, R.id.img_user, ActSelfInfomation.class);
		// The profile fields arrive with a request, so the test waits until the city text has been
		// filled.
		waitFor(() -> text(p, R.id.tv_address).equals("杭州市"));
		assertEquals("杭州融信金融服务有限公司 认证失败 13800000004",
				text(p, R.id.tv_jg_name) + " " + text(p, R.id.tv_rz_state) + " " + text(p, R.id.tv_regPhoneNum));

		// A 400x300 photo goes in; the backend ends up storing 200x200.
		File photo = pickPhoto(p, R.id.img_Self_Head, 400, 300);
		waitForToast("上传成功！");
		assertEquals("4.jpg", b.db.get("users", 4).optString("avatar"));
		BufferedImage stored = ImageIO.read(b.files.resolve("face").resolve("4.jpg").toFile());
		assertEquals("200x200", stored.getWidth() + "x" + stored.getHeight());
		// The temporary photo file is gone after the upload.
		assertFalse(photo.exists());

		ActSelfInfomation again = profile();
		assertEquals(AppConfig.Instance.FaceURL + "4.jpg", AppConfig.Instance.userFaceCachePath);
		waitFor(() -> bitmapWidth(again, R.id.img_Self_Head) == 200);
	}

	@Test
	public void profileShowsEachCertificationStateAndEmptyPlaces() {
		String[][] users = { { "13800000001", "已通过认证", "广州市", "广州信达金融服务有限公司" },
				{ "13800000002", "等待认证", "广州市", "广州恒通贷款服务中心" }, { "13800000003", "未提交认证", "--", "--" } };
		for (String[] u : users) {
			// A fresh backend for each user, so every pass of the loop starts from the seeded
			// data.
			backend();
			login(u[0], "123456");
			ActSelfInfomation p = profile();
			// The certification text starts out empty and is set when the profile reply arrives.
			waitFor(() -> !text(p, R.id.tv_rz_state).equals(""));
			assertEquals(u[1] + " " + u[2] + " " + u[3], text(p, R.id.tv_rz_state) + " " + text(p, R.id.tv_address) + " " + text(p, R.id.tv_jg_name));
			// The certified badge is visible only for the user who passed certification.
			assertEquals(u[1].equals("已通过认证"), p.findViewById(R.id.imAuthStatu).getVisibility() == View.VISIBLE);
		}
	}
}
