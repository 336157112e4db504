package com.jw.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import backend.Backend;

import com.jw.TestSupport;
import com.jw.acts.ActAboutUs;
import com.jw.acts.ActFirstPage;
import com.jw.acts.ActModifyPassword;
import com.jw.acts.ActSetting;
import com.jw.acts.ActSoftwareProtocol;
import com.jw.app.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings: the use agreement, about, the version check with its download, and the password entry. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends TestSupport {

	static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** The settings screen as the first page opens it. */
	static ActSetting settings() {
		ActFirstPage first = Robolectric.buildActivity(ActFirstPage.class).setup().get();
		first.findViewById(R.id.img_setting).performClick();
		return next(first, ActSetting.class);
	}

	static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	@Test
	public void agreementShowsTheServersText() throws Exception {
		Backend b = TestSupport.backend();
		ActSetting s = settings();
		s.findViewById(R.id.rlayout_xy).performClick();
		ActSoftwareProtocol p = next(s, ActSoftwareProtocol.class);
		String agreement = b.db.config.getString("agreement");
		TestSupport.waitFor(() -> agreement.equals(text(p, R.id.tv_protocol)));
		assertEquals("使用协议", text(p, R.id.tv_title));
	}

	@Test
	public void aboutOpensFromTheSettings() {
		TestSupport.backend();
		ActSetting s = settings();
		s.findViewById(R.id.rlayout_about_me).performClick();
		ActAboutUs about = next(s, ActAboutUs.class);
		assertEquals("关于我们", text(about, R.id.tv_title));
		assertEquals(about.getString(R.string.app_name) + " V1.0", text(about, R.id.tv_company_name));
	}

	@Test
	public void sameVersionSaysItIsTheNewest() {
		TestSupport.backend();
		ActSetting s = settings();
		s.findViewById(R.id.rlayout_check_version).performClick();
		assertEquals(View.VISIBLE, s.findViewById(R.id.tv_version_state).getVisibility());
		TestSupport.waitFor(() -> "当前已经是最新版本了！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, s.findViewById(R.id.tv_version_state).getVisibility());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void otherVersionDownloadsButAnApkNotSignedLikeTheAppIsDeletedAndRefused() throws Exception {
		Backend b = TestSupport.backend();
		b.db.config.put("version", "2.0");
		byte[] served = Files.readAllBytes(b.files.resolve("apk").resolve("jw.apk"));
		ActSetting s = settings();
		s.findViewById(R.id.rlayout_check_version).performClick();
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("服务器有新版本 2.0 \n马上更新？", shadowOf(d).getMessage().toString());
		File apk = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/95rong/2.0/jw.apk");
		assertFalse(apk.exists());

		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		ProgressDialog pd = (ProgressDialog) ShadowDialog.getLatestDialog();
		TestSupport.waitFor(() -> "下载文件错误!".equals(ShadowToast.getTextOfLatestToast()));
		// The whole file came (TextHttpPost.getFile); the signature check then deleted it.
		assertEquals(served.length, pd.getMax());
		assertEquals(served.length, pd.getProgress());
		assertFalse(apk.exists());
		assertNull(shadowOf(s).getNextStartedActivity());
	}

	@Test
	public void changePasswordRequiresLogin() {
		TestSupport.backend();
		ActSetting s = settings();
		assertEquals("尚未登陆", ((TextView) s.findViewById(R.id.btn_logout)).getText().toString());
		s.findViewById(R.id.rlayout_change_password).performClick();
		assertEquals("请登录后再进行修改密码的操作！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(s).getNextStartedActivity());

		TestSupport.login("13800000001", "123456");
		ActSetting in = settings();
		in.findViewById(R.id.rlayout_change_password).performClick();
		next(in, ActModifyPassword.class);
	}
}
