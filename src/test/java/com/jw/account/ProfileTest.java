package com.jw.account;

import static com.jw.TestSupport.waitFor;
import static com.jw.account.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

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
	private static ActSelfInfomation profile() {
		return Robolectric.buildActivity(ActSelfInfomation.class, new Intent().putExtra("flag", 1)).setup().get();
	}

	private static boolean faceWidth(Activity a, int width) {
		ImageView face = a.findViewById(R.id.img_Self_Head);
		return face.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) face.getDrawable()).getBitmap().getWidth() == width;
	}

	@Test
	public void profileShowsTheAccountAndAnUploadedFaceLoadsFromTheServer() throws Exception {
		Backend b = TestSupport.backend();
		TestSupport.login("13800000004", "654321");
		ActFirstPage first = Robolectric.buildActivity(ActFirstPage.class).setup().get();
		click(first, R.id.img_user);
		ActSelfInfomation p = next(first, ActSelfInfomation.class);
		waitFor(() -> text(p, R.id.tv_address).equals("杭州市"));
		assertEquals("杭州融信金融服务有限公司 认证失败 13800000004",
				text(p, R.id.tv_jg_name) + " " + text(p, R.id.tv_rz_state) + " " + text(p, R.id.tv_regPhoneNum));

		click(p, R.id.img_Self_Head);
		Intent pick = shadowOf(p).getNextStartedActivity();
		assertEquals(SelectPicActivity.class.getName(), pick.getComponent().getClassName());
		File photo = File.createTempFile("photo_", ".jpg");
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("photo_path", photo.getPath()));
		waitFor(() -> "上传成功！".equals(toast()));
		assertEquals("4.jpg", b.db.get("users", 4).optString("avatar"));
		BufferedImage stored = ImageIO.read(b.files.resolve("face").resolve("4.jpg").toFile());
		assertEquals("200x200", stored.getWidth() + "x" + stored.getHeight());
		assertFalse(photo.exists());

		ActSelfInfomation again = profile();
		assertEquals(AppConfig.Instance.FaceURL + "4.jpg", AppConfig.Instance.userFaceCachePath);
		waitFor(() -> faceWidth(again, 200));
	}

	@Test
	public void profileShowsEachCertificationStateAndEmptyPlaces() {
		String[][] users = { { "13800000001", "已通过认证", "广州市", "广州信达金融服务有限公司" },
				{ "13800000002", "等待认证", "广州市", "广州恒通贷款服务中心" }, { "13800000003", "未提交认证", "--", "--" } };
		for (String[] u : users) {
			TestSupport.backend();
			TestSupport.login(u[0], "123456");
			ActSelfInfomation p = profile();
			waitFor(() -> !text(p, R.id.tv_rz_state).equals(""));
			assertEquals(u[1] + " " + u[2] + " " + u[3], text(p, R.id.tv_rz_state) + " " + text(p, R.id.tv_address) + " " + text(p, R.id.tv_jg_name));
			assertEquals(u[1].equals("已通过认证"), p.findViewById(R.id.imAuthStatu).getVisibility() == View.VISIBLE);
		}
	}
}
