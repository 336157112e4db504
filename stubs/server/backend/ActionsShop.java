// Part of the backend stand-in (see Backend.java): a small working replacement for the app's backend.
package backend;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** Backend stand-in actions for merchants: orders, cash account, promotions, bid packets and the blacklist. */
class ActionsShop extends Actions {
	static final String[] BLACK = { "name", "phone", "overdue_type", "delay_time", "area_pid", "area_id", "picture1", "picture2", "picture3", "details" };

	JSONObject getOrderNum(Map<String, String> p) throws Exception {
		List<JSONObject> l = db.where("orders", "userid", p.get("userid"));
		int day = 0;
		for (JSONObject o : l) if (o.optString("date").startsWith(Db.now().substring(0, 10))) day++;
		return ok(new JSONObject().put("totalNum", "" + l.size()).put("dayNum", "" + day));
	}

	JSONObject getOrderList(Map<String, String> p) throws Exception {
		List<JSONObject> l = Db.newest(db.where("orders", "userid", p.get("userid")), "date");
		return ok("" + l.size(), orEmpty(pickAll(l, "id", "borrower_name", "borrower_phone", "date", "status")));
	}

	JSONObject orderDetails(Map<String, String> p) throws Exception {
		JSONObject o = db.get("orders", p.get("orderid"));
		return o == null ? err("订单不存在") : ok(pick(o, "borrower_name", "borrower_phone", "amount", "term", "date", "professional", "is_social_security",
				"is_provident_fund", "two_years_credit", "real_estate_type", "is_automotive", "status"));
	}

	JSONObject getCashAccount(Map<String, String> p) throws Exception {
		JSONObject u = user(p), o = new JSONObject();
		if (u == null) return err("用户不存在");
		for (String k : new String[] { "cash_account_balance", "total_expense_amount", "cash_recharge_total", "gift_card_balances" }) o.put(k, money(u.getDouble(k)));
		return ok(o.put("day_amount_budget", "" + u.getInt("day_amount_budget")));
	}

	JSONObject updateDayBudget(Map<String, String> p) throws Exception {
		JSONObject u = user(p);
		if (u == null) return err("用户不存在");
		if (!p.get("budget").trim().matches("\\d+")) return err("预算必须是整数");
		u.put("day_amount_budget", num(p.get("budget")));
		return ok("");
	}

	/** The area's products by section (agency, credit, shop) with the floor, the top bid and this user's bid (null when not promoted). */
	JSONObject getPromotion(Map<String, String> p) throws Exception {
		JSONObject d = new JSONObject();
		String[] sections = { "agency", "credit", "shop" };
		for (String s : sections) d.put(s, new JSONArray());
		for (JSONObject pr : db.where("products", "area_id", p.get("areaid"))) {
			String max = pr.getString("lowPrice");
			Object mine = JSONObject.NULL;
			for (JSONObject bid : db.where("bids", "productid", pr.get("id"))) {
				if (Double.parseDouble(bid.getString("price")) > Double.parseDouble(max)) max = bid.getString("price");
				if (Db.str(bid.get("userid")).equals(p.get("userid"))) mine = bid.getString("price");
			}
			d.getJSONArray(sections[pr.getInt("type") - 1]).put(new JSONObject().put("id", "" + pr.getInt("id")).put("title", pr.getString("title"))
					.put("lowPrice", pr.getString("lowPrice")).put("maxPrice", max).put("price", mine).put("type", pr.getInt("type")));
		}
		return ok(d);
	}

	/** isupdate 0 starts, 1 changes the price of, 2 stops this user's promotion of a product. */
	JSONObject setPromotion(Map<String, String> p) throws Exception {
		JSONObject pr = db.get("products", p.get("productid")), bid = null;
		String mode = p.get("isupdate");
		if (pr == null || user(p) == null || !mode.matches("[012]")) return err("推广设置失败");
		for (JSONObject r : db.where("bids", "productid", pr.get("id"))) if (Db.str(r.get("userid")).equals(p.get("userid"))) bid = r;
		if (mode.equals("2")) {
			if (bid != null) db.delete("bids", bid.get("id"));
			return ok(mode, 1);
		}
		double price;
		try {
			price = Double.parseDouble(p.get("price"));
		} catch (NumberFormatException e) {
			price = -1;
		}
		if (price < Double.parseDouble(pr.getString("lowPrice"))) return err("价格不能低于底价" + pr.getString("lowPrice") + "元");
		if (bid == null) bid = db.insert("bids", new JSONObject().put("userid", num(p.get("userid"))).put("productid", pr.getInt("id")));
		bid.put("price", p.get("price").trim());
		return ok(mode, 1);
	}

	JSONObject getBidPacketList(Map<String, String> p) throws Exception {
		JSONArray a = new JSONArray();
		for (JSONObject k : Db.newest(db.where("packets", "userinfo_id", p.get("userid")), "grab_date"))
			a.put(pick(k, "id", "grab_date", "is_open", "price", "release_data", "rule_id", "userinfo_id").put("records_number", k.getJSONArray("records").length()));
		return ok("" + a.length(), orEmpty(a));
	}

	/** Searches left today. The app names no user here, so all of this stand-in's callers share the day's allowance. */
	JSONObject getBlacklistSearchTopLimit(Map<String, String> p) throws Exception {
		return ok(db.config.getInt("search_limit") - db.searches.getOrDefault(Db.now().substring(0, 10), 0));
	}

	/** Approved entries (status 1) with the name or the phone searched for; uses one of the day's searches. */
	JSONObject searchBlacklist(Map<String, String> p) throws Exception {
		String name = p.get("name").trim(), phone = p.get("phone").trim();
		if (name.isEmpty() || phone.isEmpty()) return err("请输入姓名和手机号码");
		String day = Db.now().substring(0, 10);
		int used = db.searches.getOrDefault(day, 0);
		if (used >= db.config.getInt("search_limit")) return err("今日查询次数已用完");
		db.searches.put(day, used + 1);
		JSONArray a = new JSONArray();
		for (JSONObject r : db.where("blacklist", "status", 1))
			if (r.getString("name").equals(name) || r.getString("phone").equals(phone))
				a.put(pick(r, "name", "phone", "delay_time", "overdue_type").put("areaName", areaName(r.get("area_id"))));
		return ok(a);
	}

	JSONObject getBlacklist(Map<String, String> p) throws Exception {
		JSONArray a = new JSONArray();
		for (JSONObject r : db.where("blacklist", "userid", p.get("userid")))
			a.put(texts(r, "id", "name", "status", "phone", "delay_time", "overdue_type").put("parname", areaName(r.get("area_pid"))).put("areaname", areaName(r.get("area_id"))));
		return ok(a);
	}

	JSONObject myBlacklistDetails(Map<String, String> p) throws Exception {
		JSONObject r = db.get("blacklist", p.get("infoid"));
		return r == null ? err("记录不存在") : ok(pick(r, BLACK).put("status", r.getInt("status")));
	}

	/** infoid 0 adds an entry waiting for review (status 0); an entry can be changed only while it waits. */
	JSONObject updateBlacklist(Map<String, String> p) throws Exception {
		JSONObject u = user(p), r = db.get("blacklist", p.get("infoid"));
		if (u == null) return err("请先登录");
		if (num(p.get("infoid")) == 0) r = db.insert("blacklist", new JSONObject().put("userid", u.getInt("id")));
		else if (r == null || r.getInt("userid") != u.getInt("id")) return err("记录不存在");
		else if (r.getInt("status") != 0) return err("已审核的记录不能修改");
		set(r, p, BLACK).put("status", 0);
		return ok("");
	}

	JSONObject deleteMyBlacklist(Map<String, String> p) {
		return db.delete("blacklist", p.get("infoid")) ? ok("") : err("删除失败");
	}
}
