// Part of the backend stand-in (see Backend.java): a small working replacement for the app's backend.
package backend;

import java.util.Map;

import org.json.JSONObject;

/** Backend stand-in actions: accounts, profile, app information and the resume. */
class ActionsUser extends Actions {
	static final String[] BASIC = { "name", "highest_education", "work_experience", "expectation_area", "crrent_work", "expectation_work", "salary_expectation", "other_work" };
	static final String[] EDU = { "school_name", "education", "professional", "start_time", "end_time" };
	static final String[] WORK = { "company_name", "job_title", "start_time", "end_time", "job_description" };

	JSONObject login(Map<String, String> p) throws Exception {
		JSONObject u = db.find("users", "phone", p.get("mobile"));
		if (u == null || !u.getString("password").equals(p.get("password"))) return err("手机号码或密码错误");
		return ok(texts(u, "id", "phone", "name", "area_id", "invite_code", "is_certification", "avatar"));
	}

	JSONObject register(Map<String, String> p) throws Exception {
		if (!codeSent(p)) return err("验证码错误");
		JSONObject u = db.find("users", "phone", p.get("phone"));
		if (u != null) return err("该手机号码已注册");
		JSONObject inviter = p.get("invite_code").isEmpty() ? null : db.find("users", "invite_code", p.get("invite_code"));
		u = db.insert("users", new JSONObject().put("phone", p.get("phone")).put("password", p.get("password"))
				.put("invite_code", db.inviteCode()).put("inviter", inviter == null ? 0 : inviter.getInt("id")));
		return ok(u.get("id"));
	}

	JSONObject sendVCode(Map<String, String> p) {
		String phone = p.get("p");
		boolean known = db.find("users", "phone", phone) != null;
		if (phone.isEmpty()) return err("请输入手机号码");
		if (p.get("flag").isEmpty() && known) return reply("error", "该手机号码已注册", "phone_used");
		if (!p.get("flag").isEmpty() && !known) return err("手机号码不存在");
		String c = db.code(6, "0123456789");
		db.codes.put(phone, c);
		return ok(c);
	}

	/** Whether "vcode" is the code that sendVCode sent to "phone"; a code is good for one use. */
	boolean codeSent(Map<String, String> p) {
		String sent = db.codes.remove(p.get("phone"));
		return sent != null && sent.equals(p.get("vcode"));
	}

	JSONObject checkPhone(Map<String, String> p) {
		return db.find("users", "phone", p.get("phone")) == null ? err("手机号码不存在") : ok("");
	}

	JSONObject resetPassword(Map<String, String> p) throws Exception {
		JSONObject u = db.find("users", "phone", p.get("phone"));
		if (u == null) return err("手机号码不存在");
		if (!codeSent(p)) return err("验证码错误");
		u.put("password", p.get("new_pwd"));
		return ok("密码已重置", "");
	}

	JSONObject changePassword(Map<String, String> p) throws Exception {
		JSONObject u = user(p);
		if (u == null) return err("用户不存在");
		if (!u.getString("password").equals(p.get("oldpwd"))) return err("原密码错误");
		u.put("password", p.get("newpwd"));
		return ok("");
	}

	JSONObject saveUserAreaInfo(Map<String, String> p) throws Exception {
		JSONObject u = db.find("users", "phone", p.get("phone"));
		int pid = num(p.get("area_pid")), id = num(p.get("area_id"));
		if (u == null) return err("用户不存在");
		if (pid == 0 && id == 0) return err("请选择所在地区");
		u.put("area_pid", pid).put("area_id", id == 0 ? pid : id);
		return ok("");
	}

	JSONObject getAgencyByAreaId(Map<String, String> p) throws Exception {
		return ok(orEmpty(pickAll(db.where("agencies", "area_id", p.get("area_id")), "id", "full_name")));
	}

	JSONObject saveUserAgencyInfo(Map<String, String> p) throws Exception {
		JSONObject u = user(p), a = db.get("agencies", p.get("agencyid"));
		if (u == null || a == null) return err("机构不存在");
		u.put("agency_id", a.getInt("id"));
		return ok("");
	}

	String agencyName(JSONObject u) {
		JSONObject a = db.get("agencies", u.opt("agency_id"));
		return a == null ? "" : a.optString("full_name");
	}

	JSONObject profile(Map<String, String> p) throws Exception {
		JSONObject u = user(p);
		if (u == null) return err("用户不存在");
		return ok(new JSONObject().put("areaName", areaName(u.opt("area_id"))).put("is_certification", u.getString("is_certification"))
				.put("full_name", agencyName(u)));
	}

	JSONObject getAndroidLastVersion(Map<String, String> p) throws Exception {
		return ok(new JSONObject().put("version", db.config.getString("version")).put("address", b.base() + "files/apk/" + db.config.getString("apk")));
	}

	JSONObject getAppUpdate(Map<String, String> p) throws Exception {
		return ok(new JSONObject().put("version", db.config.getInt("versionCode")).put("address", b.base() + "files/apk/" + db.config.getString("apk")));
	}

	JSONObject useAgreement(Map<String, String> p) throws Exception {
		return ok(db.config.getString("agreement"));
	}

	JSONObject getAppBanner(Map<String, String> p) throws Exception {
		return ok(db.config.getJSONObject("banner"));
	}

	/** Resume completion in percent: 10 for each filled basic field and summary, 10 each for education and work. */
	int finish(JSONObject u) {
		int n = 0;
		for (String k : new String[] { "name", "highest_education", "work_experience", "expectation_area", "crrent_work", "expectation_work", "salary_expectation", "good_capacity" })
			if (!u.optString(k).isEmpty()) n += 10;
		if (!db.where("education", "userinfo_id", u.opt("id")).isEmpty()) n += 10;
		if (!db.where("work", "userinfo_id", u.opt("id")).isEmpty()) n += 10;
		return n;
	}

	JSONObject getWorkInfo(Map<String, String> p) throws Exception {
		JSONObject u = user(p);
		if (u == null) return err("用户不存在");
		return ok(pick(u, "name", "crrent_work").put("agency_full_name", agencyName(u)).put("finish_num", "" + finish(u)));
	}

	JSONObject getResumeFinishNum(Map<String, String> p) throws Exception {
		JSONObject u = user(p);
		return u == null ? err("用户不存在") : ok(new JSONObject().put("finish_num", "" + finish(u)));
	}

	JSONObject getResumeBasic(Map<String, String> p) throws Exception {
		JSONObject u = user(p);
		return u == null ? err("用户不存在") : ok(pick(u, BASIC).put("phone", u.getString("phone")));
	}

	JSONObject updateResumeBasic(Map<String, String> p) throws Exception {
		JSONObject u = user(p);
		if (u == null) return err("用户不存在");
		String name = u.getString("name");
		set(u, p, BASIC);
		if (p.get("name").isEmpty()) u.put("name", name);
		return ok("");
	}

	JSONObject getDict(Map<String, String> p) throws Exception {
		java.util.List<JSONObject> l = db.where("dict", "mark", p.get("mark"));
		l.sort(java.util.Comparator.comparingInt(r -> r.optInt("sort")));
		return ok(pickAll(l, "id", "mark", "sort", "code", "item"));
	}

	JSONObject getResumeGoodCapacity(Map<String, String> p) throws Exception {
		JSONObject u = user(p);
		return u == null ? err("用户不存在") : ok(pick(u, "good_capacity"));
	}

	JSONObject updateResumeGoodCapacity(Map<String, String> p) throws Exception {
		JSONObject u = user(p);
		if (u == null) return err("用户不存在");
		set(u, p, "good_capacity");
		return ok("");
	}

	JSONObject getResumePrivacy(Map<String, String> p) throws Exception {
		JSONObject u = user(p);
		return ok(pick(u == null ? new JSONObject() : u, "shield_company_name1", "shield_company_name2", "convenient_starttime", "convenient_endtime"));
	}

	JSONObject updateResumePrivacy(Map<String, String> p) throws Exception {
		JSONObject u = user(p);
		if (u == null) return err("用户不存在");
		u.put("shield_company_name1", p.get("name1")).put("shield_company_name2", p.get("name2"))
				.put("convenient_starttime", p.get("time1")).put("convenient_endtime", p.get("time2"));
		return ok("1");
	}

	JSONObject getEducationExperienceList(Map<String, String> p) throws Exception {
		return ok(orEmpty(pickAll(db.where("education", "userinfo_id", p.get("userid")), "id", "start_time", "userinfo_id", "school_name", "education", "professional", "end_time")));
	}

	JSONObject getWorkExperienceList(Map<String, String> p) throws Exception {
		return ok(orEmpty(pickAll(db.where("work", "userinfo_id", p.get("userid")), "id", "company_name", "start_time", "end_time", "job_title", "job_description")));
	}

	JSONObject details(String t, Map<String, String> p, String[] keys) throws Exception {
		JSONObject r = db.get(t, p.get("infoid"));
		return r == null ? err("记录不存在") : ok(pick(r, keys));
	}

	JSONObject educationExperienceDetails(Map<String, String> p) throws Exception {
		return details("education", p, EDU);
	}

	JSONObject workExperienceDetails(Map<String, String> p) throws Exception {
		return details("work", p, WORK);
	}

	/** infoid 0 adds a row for the user, otherwise the user's row is changed. */
	JSONObject save(String t, Map<String, String> p, String[] keys) throws Exception {
		JSONObject u = user(p), r = db.get(t, p.get("infoid"));
		if (u == null) return err("用户不存在");
		if (num(p.get("infoid")) == 0) r = db.insert(t, new JSONObject().put("userinfo_id", u.getInt("id")));
		else if (r == null || r.getInt("userinfo_id") != u.getInt("id")) return err("记录不存在");
		set(r, p, keys);
		return ok("");
	}

	JSONObject updateEducationExperience(Map<String, String> p) throws Exception {
		return save("education", p, EDU);
	}

	JSONObject updateWorkExperience(Map<String, String> p) throws Exception {
		return save("work", p, WORK);
	}

	/** Deletes the row only if it is the user's own. */
	boolean deleteOwn(String t, Map<String, String> p) {
		JSONObject r = db.get(t, p.get("infoid"));
		return r != null && Db.str(r.opt("userinfo_id")).equals(p.get("userid")) && db.delete(t, p.get("infoid"));
	}

	JSONObject deleteEducationExperience(Map<String, String> p) {
		return deleteOwn("education", p) ? ok("") : err("记录不存在");
	}

	JSONObject deleteWorkExperience(Map<String, String> p) {
		return deleteOwn("work", p) ? ok("") : err("记录不存在");
	}
}
