/*
 * Checks the settings screen reached from ActFirstPage: the agreement text fetched from the
 * backend config, the about page, the version check in both outcomes, and the login gate on
 * password change. The version tests set the backend's config version against the app's. An equal
 * version gives a toast and no dialog; a different one offers an update whose downloaded file is
 * then removed and never opened. No test logs in, so settings always shows the logged-out state.
 */
package com.jw.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;

import backend.Backend;

import com.jw.TestSupport;
import com.jw.acts.ActAboutUs;
import com.jw.acts.ActFirstPage;
import com.jw.acts.ActSetting;
import com.jw.acts.ActSoftwareProtocol;
import com.jw.app.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Settings: the use agreement, about, the version check with its download, and the password entry. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends TestSupport {

	/** The settings screen as the first page opens it. */
	static ActSetting settings() {
		// Opened through the first page's settings icon, as a user reaches it.
		ActFirstPage first = Robolectric.buildActivity(ActFirstPage.class).setup().get();
		return clickAndOpen(first, R.id.img_setting, ActSetting.class);
	}

	@Test
	public void agreementShowsTheServersText() throws Exception {
		Backend b = backend();
		ActSetting s = settings();
		ActSoftwareProtocol p = clickAndOpen(s, R.id.rlayout_xy, ActSoftwareProtocol.class);
		String agreement = b.db.config.getString("agreement");
		// Waits until the protocol view holds exactly the config's agreement string.
		waitFor(() -> agreement.equals(text(p, R.id.tv_protocol)));
		assertEquals("使用协议", text(p, R.id.tv_title));
	}

	@Test
	public void aboutOpensFromTheSettings() {
		backend();
		ActSetting s = settings();
		ActAboutUs about = clickAndOpen(s, R.id.rlayout_about_me, ActAboutUs.class);
		assertEquals("关于我们", text(about, R.id.tv_title));
		assertEquals(about.getString(R.string.app_name) + " V1.0", text(about, R.id.tv_company_name));
	}

	@Test
	public void sameVersionSaysItIsTheNewest() {
		backend();
		ActSetting s = settings();
		s.findViewById(R.id.rlayout_check_version).performClick();
		// The version-state label is visible while the check runs and hidden once the reply
		// arrives.
		assertEquals(View.VISIBLE, s.findViewById(R.id.tv_version_state).getVisibility());
		waitForToast("当前已经是最新版本了！");
		assertEquals(View.GONE, s.findViewById(R.id.tv_version_state).getVisibility());
		assertNull(latestAlert());
	}

	@Test
	public void otherVersionDownloadsButAnApkNotSignedLikeTheAppIsDeletedAndRefused() throws Exception {
		Backend b = backend();
		// A version other than the app's triggers the update offer; "2.0" also names the download
		// folder below.
		b.db.config.put("version", "2.0");
		// The served file's length is the expected maximum and final progress of the download
		// dialog.
		byte[] served = Files.readAllBytes(b.files.resolve("apk").resolve("jw.apk"));
		ActSetting s = settings();
		s.findViewById(R.id.rlayout_check_version).performClick();
		waitFor(() -> latestAlert() != null);
		AlertDialog d = latestAlert();
		assertEquals("服务器有新版本 2.0 \n马上更新？", dialogMessage(d));
		// Download target under external storage, in a folder named after the version.
		File apk = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/95rong/2.0/jw.apk");
		assertFalse(apk.exists());

		// The positive button starts the download with a progress dialog.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		ProgressDialog pd = (ProgressDialog) ShadowDialog.getLatestDialog();
		waitForToast("下载文件错误!");
		// The whole file came (TextHttpPost.getFile); the signature check then deleted it.
		assertEquals(served.length, pd.getMax());
		assertEquals(served.length, pd.getProgress());
		assertFalse(apk.exists());
		// After the refusal no installer or other activity is started.
		assertNull(shadowOf(s).getNextStartedActivity());
	}

	@Test
	public void changePasswordRequiresLogin() {
		backend();
		ActSetting s = settings();
		// Without a session the logout button shows the not-logged-in label.
		assertEquals("尚未登陆", text(s, R.id.btn_logout));
		s.findViewById(R.id.rlayout_change_password).performClick();
		assertEquals("请登录后再进行修改密码的操作！", toast());
		// Refused with a toast alone; no password screen is started.
		assertNull(shadowOf(s).getNextStartedActivity());
	}
}
