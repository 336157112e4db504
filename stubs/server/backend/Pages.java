// Part of the backend stand-in (see Backend.java): a small working replacement for the app's backend.
package backend;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** The backend stand-in's WebView pages under /web/, rendered as HTML from its tables. */
class Pages {
	final Backend b;
	final Db db;

	Pages(Backend b) {
		this.b = b;
		db = b.db;
	}

	static String esc(Object o) {
		return Db.str(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("\n", "<br>");
	}

	static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title)
				+ "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
	}

	/** Paragraphs "label：value" of a row, from label/key pairs. */
	static String fields(JSONObject r, String... lk) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < lk.length; i += 2) s.append("<p>").append(esc(lk[i])).append("：").append(esc(r.opt(lk[i + 1]))).append("</p>");
		return s.toString();
	}

	/** The page named like "Job/recruitmentDetails"; p holds the path's name/value pairs (id, userid, ...). Null for an unknown page. */
	String render(String page, Map<String, String> p) throws Exception {
		JSONObject r;
		switch (page) {
		case "Job/recruitmentDetails":
			r = db.get("postings", p.get("id"));
			return r == null ? html("职位不存在", "") : html(r.getString("work_name"), fields(r, "公司", "company_name", "工作地点", "location", "薪资待遇", "treatment",
					"招聘人数", "num", "发布时间", "operation_time") + "<p>" + esc(r.opt("description")) + "</p>");
		case "Job/applyJobDetails":
			r = db.get("applications", p.get("infoid"));
			if (r == null) return html("申请不存在", "");
			JSONObject post = db.get("postings", r.get("recruitment_id"));
			String[] states = { "申请中，等待客服跟进", "客服跟进中", "申请成功", "申请失败" };
			return html("我的申请", fields(post == null ? new JSONObject() : post, "职位", "work_name", "公司", "company_name", "薪资待遇", "treatment")
					+ fields(new JSONObject().put("s", states[Math.min(Math.max(r.optInt("state"), 0), 3)]), "状态", "s")
					+ fields(r, "申请时间", "apply_time", "客服回复", "remark", "回复时间", "remark_time"));
		case "Job/interviewDetails":
			r = db.get("invitations", p.get("id"));
			return r == null ? html("邀请不存在", "") : html("面试邀请", fields(r, "公司", "company_name", "面试时间", "time", "面试地点", "place", "备注", "remark"));
		case "Job/jobGuideDetails":
			r = db.get("guides", p.get("id"));
			return r == null ? html("文章不存在", "") : html(r.getString("title"), fields(r, "发布时间", "publish_date") + "<p>" + esc(r.opt("content")) + "</p>");
		case "Job/adviser":
			r = db.config.getJSONObject("adviser");
			JSONObject u = db.get("users", p.get("userid"));
			if (u == null) return html("用户不存在", "");
			return html("我的顾问", "<p>" + esc(u.optString("name").isEmpty() ? u.opt("phone") : u.opt("name")) + "，您好！</p>" + fields(r, "顾问", "name", "电话", "phone") + "<p>" + esc(r.opt("intro")) + "</p><p><a href=\"tel:" + esc(r.opt("phone")) + "\">拨打电话</a></p>");
		case "Bid/index":
			return html("客户竞价", bidIndex(p, ""));
		case "Bid/grab":
			return html("客户竞价", bidIndex(p, grab(p)));
		case "Bid/details":
			r = db.get("packets", p.get("id"));
			if (r == null) return html("数据包不存在", "");
			r.put("is_open", 1);
			StringBuilder s = new StringBuilder("<table border=\"1\"><tr><th>姓名</th><th>电话</th><th>金额</th></tr>");
			JSONArray recs = r.getJSONArray("records");
			for (int i = 0; i < recs.length(); i++) {
				JSONObject c = recs.getJSONObject(i);
				s.append("<tr><td>").append(esc(c.opt("name"))).append("</td><td>").append(esc(c.opt("phone"))).append("</td><td>").append(esc(c.opt("amount"))).append("</td></tr>");
			}
			return html("#包" + r.get("id"), fields(r, "抢到时间", "grab_date", "价格(元)", "price") + s + "</table>");
		}
		return null;
	}

	/** The open packets of the area, each with a link that grabs it for the user. */
	String bidIndex(Map<String, String> p, String note) throws Exception {
		JSONObject u = db.get("users", p.get("userid"));
		if (u == null) return "<p>用户不存在</p>";
		StringBuilder s = new StringBuilder(note.isEmpty() ? "" : "<p><b>" + esc(note) + "</b></p>");
		s.append("<p>账户余额：").append(Actions.money(u.getDouble("cash_account_balance"))).append("元</p><ul>");
		String base = "/web/Bid/grab/userid/" + u.get("id") + "/areaid/" + esc(p.get("areaid")) + "/id/";
		int n = 0;
		for (JSONObject k : db.where("packets", "area_id", p.get("areaid")))
			if (k.getInt("userinfo_id") == 0) {
				n++;
				s.append("<li>#包").append(k.get("id")).append("：").append(k.getJSONArray("records").length()).append("条数据，").append(esc(k.get("price")))
						.append("元，发布于").append(esc(k.get("release_data"))).append(" <a href=\"").append(base).append(k.get("id")).append("\">抢包</a></li>");
			}
		return s.append("</ul>").append(n == 0 ? "<p>暂无可抢的数据包</p>" : "").toString();
	}

	/** Gives the packet to the user if it is still open in the area and the balance covers its price. */
	String grab(Map<String, String> p) throws Exception {
		JSONObject u = db.get("users", p.get("userid")), k = db.get("packets", p.get("id"));
		if (u == null || k == null || k.getInt("userinfo_id") != 0 || !Db.str(k.get("area_id")).equals(p.get("areaid"))) return "该数据包已被抢走";
		double price = Double.parseDouble(k.getString("price"));
		if (u.getDouble("cash_account_balance") < price) return "账户余额不足";
		k.put("userinfo_id", u.getInt("id")).put("grab_date", Db.now()).put("is_open", 0);
		u.put("cash_account_balance", u.getDouble("cash_account_balance") - price).put("total_expense_amount", u.getDouble("total_expense_amount") + price);
		return "抢包成功：#包" + k.get("id");
	}
}
