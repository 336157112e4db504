// Part of the backend stand-in (see Backend.java): a small working replacement for the app's backend.
package backend;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** Backend stand-in actions: job messages, guides, invitations, postings, favourites, applications and the wallet. */
class ActionsJob extends Actions {
	static final String[] POSTING = { "company_name", "work_name", "location", "treatment", "num" };

	JSONObject getUnreadJobMessageCount(Map<String, String> p) {
		int n = 0;
		for (JSONObject m : db.where("messages", "userid", p.get("userid"))) if (m.optInt("is_read") == 0) n++;
		return ok(n);
	}

	JSONObject getJobMessageList(Map<String, String> p) throws Exception {
		return ok(orEmpty(pickAll(Db.newest(db.where("messages", "userid", p.get("userid")), "send_date"), "id", "title", "send_date", "recruitment_id", "is_read")));
	}

	JSONObject updateJobMessageAsRead(Map<String, String> p) throws Exception {
		JSONObject m = db.get("messages", p.get("infoid"));
		if (m == null) return err("消息不存在");
		m.put("is_read", 1);
		return ok("");
	}

	JSONObject getJobGuideList(Map<String, String> p) throws Exception {
		return ok(pickAll(Db.newest(db.all("guides"), "publish_date"), "id", "title", "publish_date", "title_image", "intro"));
	}

	JSONObject getInterviewInvitationList(Map<String, String> p) throws Exception {
		return ok(pickAll(db.where("invitations", "userid", p.get("userid")), "id", "company_name", "time"));
	}

	JSONObject getResumeStatus(Map<String, String> p) throws Exception {
		JSONObject u = user(p);
		return ok(u == null ? "1" : u.getString("resume_status"));
	}

	JSONObject updateResumeStatus(Map<String, String> p) throws Exception {
		JSONObject u = user(p);
		if (u == null || !p.get("status").matches("[01]")) return err("状态更改失败");
		u.put("resume_status", p.get("status"));
		return ok("1");
	}

	JSONObject getRecruitmentList(Map<String, String> p) throws Exception {
		return ok(orEmpty(pickAll(Db.newest(db.all("postings"), "operation_time"), "id", "company_name", "work_name", "location", "treatment", "operation_time")));
	}

	JSONObject getScrollMessageList(Map<String, String> p) throws Exception {
		return ok(orEmpty(pickAll(db.table("notices"), "content")));
	}

	/** Checks the user and posting of a favourite or application; null when both exist and the user has none yet. */
	String check(String t, Map<String, String> p, String again) {
		JSONObject u = user(p);
		if (u == null) return "请先登录";
		if (db.get("postings", p.get("infoid")) == null) return "职位不存在";
		for (JSONObject r : db.where(t, "userid", u.opt("id")))
			if (Db.str(r.opt("recruitment_id")).equals(p.get("infoid"))) return again;
		return null;
	}

	JSONObject recruitCollection(Map<String, String> p) throws Exception {
		String e = check("collections", p, "您已经收藏过该职位");
		if (e != null) return err(e);
		db.insert("collections", new JSONObject().put("userid", num(p.get("userid"))).put("recruitment_id", num(p.get("infoid"))).put("operation_time", Db.now()));
		return ok("1");
	}

	JSONObject applyJob(Map<String, String> p) throws Exception {
		String e = check("applications", p, "您已经申请过该职位");
		if (e != null) return err(e);
		db.insert("applications", new JSONObject().put("userid", num(p.get("userid"))).put("recruitment_id", num(p.get("infoid")))
				.put("apply_time", Db.now()).put("state", "0").put("remark", "").put("remark_time", ""));
		return ok("1", "");
	}

	/** The user's rows of a table, each with its posting's fields. */
	JSONArray withPostings(String t, Map<String, String> p, String date, String... keys) throws Exception {
		JSONArray a = new JSONArray();
		for (JSONObject r : Db.newest(db.where(t, "userid", p.get("userid")), date)) {
			JSONObject j = pick(r, keys), post = db.get("postings", r.opt("recruitment_id"));
			for (String k : POSTING) j.put(k, post == null ? "" : post.getString(k));
			a.put(j);
		}
		return a;
	}

	JSONObject getRecruitCollectionList(Map<String, String> p) throws Exception {
		return ok(orEmpty(withPostings("collections", p, "operation_time", "id", "recruitment_id", "operation_time")));
	}

	JSONObject deleteRecruitCollection(Map<String, String> p) {
		return db.delete("collections", p.get("infoid")) ? ok("") : err("收藏不存在");
	}

	JSONObject getJobApplyList(Map<String, String> p) throws Exception {
		JSONArray a = withPostings("applications", p, "apply_time", "id", "apply_time", "state", "recruitment_id", "remark_time");
		for (int i = 0; i < a.length(); i++) a.put(i, texts(a.getJSONObject(i), "id", "apply_time", "num", "location", "company_name", "treatment", "state", "work_name", "recruitment_id", "remark_time"));
		return ok(orEmpty(a));
	}

	JSONObject deleteJobApply(Map<String, String> p) {
		JSONObject a = db.get("applications", p.get("infoid"));
		if (a == null) return err("申请不存在");
		if (!a.optString("state").equals("0")) return err("客服已在跟进，不能取消");
		db.delete("applications", p.get("infoid"));
		return ok("");
	}

	JSONObject getWithdrawDepositList(Map<String, String> p) throws Exception {
		JSONArray a = new JSONArray();
		for (JSONObject r : Db.newest(db.where("withdrawals", "userid", p.get("userid")), "apply_time"))
			a.put(texts(r, "running_number", "amount", "id", "apply_time", "agree_time", "remark", "withdraw_account", "state"));
		return ok(orEmpty(a));
	}

	JSONObject getJobOrderList(Map<String, String> p) throws Exception {
		JSONArray a = new JSONArray();
		for (JSONObject r : Db.newest(db.where("payouts", "userid", p.get("userid")), "create_time"))
			a.put(texts(r, "create_time", "amount", "pay_rank", "recruitment_id", "order_num", "apply_name", "apply_id"));
		return ok(orEmpty(a));
	}

	JSONObject getWithdrawAccountInfo(Map<String, String> p) throws Exception {
		JSONObject u = user(p);
		if (u == null) return err("用户不存在");
		return ok(new JSONObject().put("cash_account_balance", money(u.getDouble("wallet")))
				.put("account_numbers", new JSONArray().put(pick(u, "account_number", "account_name"))));
	}

	JSONObject applyWithdraw(Map<String, String> p) throws Exception {
		JSONObject u = user(p);
		int amount = num(p.get("amount"));
		if (u == null) return err("用户不存在");
		if (p.get("account_number").isEmpty()) return err("请先绑定提现账号");
		if (amount <= 0 || amount > u.getDouble("wallet")) return err("提现金额不正确");
		JSONObject w = db.insert("withdrawals", new JSONObject().put("userid", u.getInt("id")).put("amount", "" + amount).put("apply_time", Db.now())
				.put("agree_time", "").put("remark", "").put("withdraw_account", p.get("account_number")).put("state", "0"));
		w.put("running_number", "TX" + Db.now().replaceAll("\\D", "") + w.getInt("id"));
		u.put("wallet", u.getDouble("wallet") - amount);
		return ok("1", "");
	}

	JSONObject bindingAccountNumber(Map<String, String> p) throws Exception {
		JSONObject u = user(p);
		if (u == null || p.get("weixin_num").trim().isEmpty()) return err("绑定失败");
		u.put("account_number", p.get("weixin_num").trim()).put("account_name", "微信");
		return ok("");
	}
}
