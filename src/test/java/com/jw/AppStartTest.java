/*
 * Checks app start under Robolectric against a fresh backend. The launcher intent must resolve to
 * ActFirstPage with its menu shown. Every activity the manifest declares must survive create,
 * start and resume.
 */
package com.jw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.jw.acts.ActFirstPage;
import com.jw.acts.ActRegSelectAgency;
import com.jw.acts.ActSecondMain;
import com.jw.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app starts from its launcher, and every activity in the manifest can be created. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends TestSupport {
	@Test
	public void launcherShowsItsMenu() {
		backend();
		Intent main = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.jw.app");
		// Pins the launcher to the first page, so a changed manifest fails here rather than in
		// later steps.
		assertEquals(ActFirstPage.class.getName(), main.getComponent().getClassName());
		Activity act = Robolectric.buildActivity(ActFirstPage.class, main).setup().get();
		for (int id : new int[] { R.id.llayout_menu_work, R.id.llayout_menu_black, R.id.llayout_menu_shop,
				R.id.img_setting, R.id.img_user })
			assertEquals(View.VISIBLE, act.findViewById(id).getVisibility());
		// The job-seeker menu leads to the job-seeker tabs.
		clickAndOpen(act, R.id.llayout_menu_work, ActSecondMain.class);
	}

	@Test
	public void everyActivityOfTheManifestOpens() throws Exception {
		backend();
		ActivityInfo[] acts = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo("com.jw.app", PackageManager.GET_ACTIVITIES).activities;
		// Guards against an empty or misread manifest, which would let the loop below pass without
		// checking anything.
		assertTrue(acts.length > 40);
		for (ActivityInfo info : acts) {
			Class<? extends Activity> c = Class.forName(info.name).asSubclass(Activity.class);
			// The same generic extras go to every screen, whichever of them it reads.
			Intent intent = new Intent().putExtra("id", 1).putExtra("infoid", 1).putExtra("orderid", 1);
			// This screen reads two parallel arrays, names and ids, from a Bundle under "data", so
			// it is given a one-entry pair.
			if (c == ActRegSelectAgency.class) {
				Bundle data = new Bundle();
				data.putSerializable("names", new String[] { "a" });
				data.putSerializable("ids", new int[] { 1 });
				intent.putExtra("data", data);
			}
			// setup() runs create, start and resume, and any exception thrown there fails the
			// test.
			Robolectric.buildActivity(c, intent).setup();
		}
	}
}
