package com.jw.seeker;

import static com.jw.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.jw.TestSupport;
import com.jw.acts.ActGuWenDetial;
import com.jw.acts.ActInterviewDetails;
import com.jw.acts.ActInterviewInvitation;
import com.jw.acts.ActJobGuide;
import com.jw.acts.ActJobGuideDetial;
import com.jw.acts.ActMessage;
import com.jw.acts.ActMyApplyJob;
import com.jw.acts.ActMyApplyJobDetial;
import com.jw.acts.ActMySelf;
import com.jw.acts.ActRecruitmentDetial;
import com.jw.acts.ActRegSelectAgency;
import com.jw.acts.ActYaoQingFriends;
import com.jw.acts.MyCollection;
import com.jw.acts.SelectPicActivity;
import com.jw.app.AppConfig;
import com.jw.app.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Job seeker: "me", saved and applied jobs, the job guide, interview invitations and the adviser. */
@RunWith(RobolectricTestRunner.class)
public class SeekerMineTest extends TestSupport {
	static final String U1 = "13800000001";

	static ActMySelf me() {
		return Robolectric.buildActivity(ActMySelf.class).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void savedJobsOpenAndSwipeDelete() {
		Backend b = TestSupport.backend();
		TestSupport.login(U1, "123456");
		ActMySelf me = me();
		me.findViewById(R.id.rl_sczw).performClick();
		MyCollection act = Seeker.next(me, MyCollection.class);
		ListView lv = act.findViewById(R.id.lv_collection);
		waitFor(() -> lv.getAdapter().getCount() == 2);
		assertTrue(Seeker.row(lv, 0).startsWith("客服专员|"));
		Seeker.tapRow(lv, 1);
		assertEquals(4, shadowOf(act).getNextStartedActivity().getIntExtra("id", 0));
		Seeker.swipeDelete(lv, 0);
		waitFor(() -> lv.getAdapter().getCount() == 1);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertNull(b.db.get("collections", 1));
		assertNotNull(b.db.get("collections", 2));
		assertTrue(Seeker.row(lv, 0).startsWith("销售经理|"));
	}

	@Test
	public void applicationDetailOpensItsPosting() throws Exception {
		TestSupport.backend();
		TestSupport.login(U1, "123456");
		ActMySelf me = me();
		me.findViewById(R.id.rl_sqzw).performClick();
		ActMyApplyJob list = Seeker.next(me, ActMyApplyJob.class);
		ListView lv = list.findViewById(R.id.lv_collection);
		waitFor(() -> lv.getAdapter().getCount() == 2);
		assertEquals("风控专员|申请中|深圳鹏程金融信息服务有限公司|等待客服跟进…|", Seeker.row(lv, 0));
		assertTrue(Seeker.row(lv, 1).startsWith("信贷专员|客服跟进中|"));
		// Application 2 is for posting 3.
		Seeker.tapRow(lv, 0);
		ActMyApplyJobDetial act = Seeker.next(list, ActMyApplyJobDetial.class);
		String url = Seeker.page(act.findViewById(R.id.wv_applyjob_details), "风控专员", "申请中，等待客服跟进");
		assertEquals(AppConfig.Instance.webViewURl + "Job/applyJobDetails/infoid/2", url);
		act.findViewById(R.id.ll_zhiwei).performClick();
		ActRecruitmentDetial post = Seeker.next(act, ActRecruitmentDetial.class);
		url = Seeker.page(post.findViewById(R.id.wv_recruitment_detial), "风控专员", "深圳鹏程金融信息服务有限公司");
		assertEquals(AppConfig.Instance.webViewURl + "Job/recruitmentDetails/id/3", url);
	}

	@Test
	public void onlyPendingApplicationsCanBeDeleted() {
		Backend b = TestSupport.backend();
		TestSupport.login(U1, "123456");
		ActMyApplyJob act = Robolectric.buildActivity(ActMyApplyJob.class).setup().get();
		ListView lv = act.findViewById(R.id.lv_collection);
		waitFor(() -> lv.getAdapter().getCount() == 2);
		Seeker.swipeDelete(lv, 1);
		Seeker.swipeDelete(lv, 0);
		waitFor(() -> lv.getAdapter().getCount() == 1);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertNull(b.db.get("applications", 2));
		assertNotNull(b.db.get("applications", 1));
		assertTrue(Seeker.row(lv, 0).startsWith("信贷专员|客服跟进中|"));
	}

	@Test
	public void meShowsWorkInfoChangesCompanyAndInvites() {
		Backend b = TestSupport.backend();
		TestSupport.login(U1, "123456");
		ActivityController<ActMySelf> c = Robolectric.buildActivity(ActMySelf.class).setup();
		ActMySelf me = c.get();
		waitFor(() -> text(me, R.id.tv_name).equals("张三") && text(me, R.id.tv_finish_num).equals("完成度100%"));
		assertEquals("客户经理", text(me, R.id.tv_zhiwei));
		assertEquals("广州信达金融服务有限公司", text(me, R.id.tv_company));
		me.findViewById(R.id.tv_company).performClick();
		waitFor(() -> shadowOf(me).peekNextStartedActivity() != null);
		ActRegSelectAgency pick = Seeker.next(me, ActRegSelectAgency.class);
		pick.findViewById(R.id.tv_agencyName).performClick();
		shadowOf(Seeker.dialog()).clickOnItem(1);
		Seeker.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("广州恒通贷款服务中心", text(pick, R.id.tv_agencyName));
		pick.findViewById(R.id.btn_ok).performClick();
		waitFor(pick::isFinishing);
		assertEquals(2, b.db.get("users", 1).optInt("agency_id"));
		c.pause().resume();
		waitFor(() -> text(me, R.id.tv_company).equals("广州恒通贷款服务中心"));
		me.findViewById(R.id.rl_yqhy).performClick();
		ActYaoQingFriends invite = Seeker.next(me, ActYaoQingFriends.class);
		assertEquals("ZS0001", text(invite, R.id.tv_mark));
		invite.findViewById(R.id.ll_fenxiang).performClick();
		me.findViewById(R.id.rl_qyzc).performClick();
		String shares = Seeker.shares();
		assertEquals(8, shares.split("\n").length);
		assertTrue(shares, shares.contains("platform=Wechat text=我在用这个应用找工作，注册时填写我的邀请码： url=http://localhost:8090/web/register?code=ZS0001 "));
	}

	@Test
	public void newUserSeesPlaceholdersAndKeepsAnUploadedHead() throws Exception {
		Backend b = TestSupport.backend();
		TestSupport.login("13800000003", "123456");
		ActivityController<ActMySelf> c = Robolectric.buildActivity(ActMySelf.class).setup();
		ActMySelf me = c.get();
		waitFor(() -> text(me, R.id.tv_finish_num).equals("未完善简历") && text(me, R.id.tv_zhiwei).equals("[当前岗位信息未完善]"));
		assertEquals("[请选择公司信息]", text(me, R.id.tv_company));
		me.findViewById(R.id.tv_company).performClick();
		waitFor(() -> "该地区暂无机构信息".equals(ShadowToast.getTextOfLatestToast()));
		// The completion follows what the resume holds.
		b.db.get("users", 3).put("highest_education", "本科");
		c.pause().resume();
		waitFor(() -> text(me, R.id.tv_finish_num).equals("完成度10%"));
		me.findViewById(R.id.img_Self_Head).performClick();
		Intent pick = shadowOf(me).getNextStartedActivity();
		assertEquals(SelectPicActivity.class.getName(), pick.getComponent().getClassName());
		File f = File.createTempFile("head", ".jpg");
		ImageIO.write(new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB), "jpg", f);
		shadowOf(me).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("photo_path", f.getPath()));
		waitFor(() -> "上传成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(Files.size(b.files.resolve("face/3.jpg")) > 0);
		assertEquals("3.jpg", b.db.get("users", 3).getString("avatar"));
		// Opened again, the screen loads the uploaded face.
		me();
		assertEquals(AppConfig.Instance.FaceURL + "3.jpg", AppConfig.Instance.userFaceCachePath);
	}

	@Test
	public void jobGuideListAndArticle() throws Exception {
		Backend b = TestSupport.backend();
		TestSupport.login(U1, "123456");
		ActMessage msg = Robolectric.buildActivity(ActMessage.class).setup().get();
		msg.findViewById(R.id.rl_qiuzhi).performClick();
		ActJobGuide list = Seeker.next(msg, ActJobGuide.class);
		ListView lv = list.findViewById(R.id.lv_job_guide);
		waitFor(() -> lv.getAdapter().getCount() == 2);
		String minute = b.db.get("guides", 1).getString("publish_date").substring(0, 16);
		assertEquals("面试前要做的五件事|" + minute + "|了解公司、准备简历、提前到达……|", Seeker.row(lv, 0));
		Seeker.tapRow(lv, 0);
		ActJobGuideDetial act = Seeker.next(list, ActJobGuideDetial.class);
		String url = Seeker.page(act.findViewById(R.id.wv_detial), "面试前要做的五件事", "一、了解应聘公司的业务。");
		assertEquals(AppConfig.Instance.webViewURl + "Job/jobGuideDetails/id/1", url);
	}

	@Test
	public void interviewInvitationsOfTheUserAndDetails() throws Exception {
		Backend b = TestSupport.backend();
		b.db.insert("invitations", new JSONObject().put("userid", 2).put("company_name", "别人的公司").put("time", "2030-01-01 10:00:00"));
		TestSupport.login(U1, "123456");
		ActInterviewInvitation list = Robolectric.buildActivity(ActInterviewInvitation.class).setup().get();
		ListView lv = list.findViewById(R.id.lv_interview);
		waitFor(() -> lv.getAdapter().getCount() >= 2);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("深圳鹏程金融信息服务有限公司|" + b.db.get("invitations", 2).getString("time") + "|", Seeker.row(lv, 1));
		Seeker.tapRow(lv, 1);
		ActInterviewDetails act = Seeker.next(list, ActInterviewDetails.class);
		String url = Seeker.page(act.findViewById(R.id.wv_interview_detial), "深圳市福田区深南大道 200 号", "面试约 30 分钟。");
		assertEquals(AppConfig.Instance.webViewURl + "Job/interviewDetails/id/2", url);
	}

	@Test
	public void adviserPageForTheUser() throws Exception {
		TestSupport.backend();
		TestSupport.login(U1, "123456");
		ActMessage msg = Robolectric.buildActivity(ActMessage.class).setup().get();
		msg.findViewById(R.id.rl_guwen).performClick();
		ActGuWenDetial act = Seeker.next(msg, ActGuWenDetial.class);
		String url = Seeker.page(act.findViewById(R.id.wv_detial), "张三，您好！", "王顾问", "4008001234");
		assertEquals(AppConfig.Instance.webViewURl + "Job/adviser/userid/1", url);
	}
}
