// Part of the backend stand-in (see Backend.java): a small working replacement for the app's backend.
package backend;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The backend stand-in's in-memory tables, loaded from the seed file. Each table is a list of
 * JSONObject rows with an int "id". Seed texts "now", "now-N" and "now+N" become timestamps N
 * seconds from the start time; "defaults" gives each table's missing fields.
 */
public class Db {
	public final Map<String, List<JSONObject>> tables = new LinkedHashMap<>();
	public final JSONObject config, defaults;
	/** Last verification code sent to each phone. */
	public final Map<String, String> codes = new HashMap<>();
	/** Blacklist searches used, keyed by day. */
	public final Map<String, Integer> searches = new HashMap<>();
	final Random rnd = new Random();

	public Db(String seedPath) throws Exception {
		JSONObject s = new JSONObject(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8));
		config = s.getJSONObject("config");
		defaults = s.has("defaults") ? s.getJSONObject("defaults") : new JSONObject();
		long now = System.currentTimeMillis();
		JSONArray names = s.names();
		for (int i = 0; i < names.length(); i++) {
			JSONArray a = s.optJSONArray(names.getString(i));
			if (a == null) continue;
			List<JSONObject> rows = table(names.getString(i));
			for (int j = 0; j < a.length(); j++) {
				JSONObject r = a.getJSONObject(j);
				JSONArray keys = r.names();
				for (int k = 0; k < keys.length(); k++) {
					String v = r.optString(keys.getString(k));
					if (v.matches("now([-+]\\d+)?"))
						r.put(keys.getString(k), time(now + 1000L * (v.length() > 3 ? Long.parseLong(v.substring(3).replace("+", "")) : 0)));
				}
				rows.add(fill(names.getString(i), r));
			}
		}
	}

	public synchronized List<JSONObject> table(String name) {
		return tables.computeIfAbsent(name, k -> new ArrayList<>());
	}

	JSONObject fill(String t, JSONObject r) throws Exception {
		JSONObject d = defaults.optJSONObject(t);
		JSONArray keys = d == null ? null : d.names();
		for (int i = 0; keys != null && i < keys.length(); i++)
			if (!r.has(keys.getString(i))) r.put(keys.getString(i), d.get(keys.getString(i)));
		return r;
	}

	/** A copy of the table's rows. */
	public List<JSONObject> all(String t) {
		return new ArrayList<>(table(t));
	}

	/** Rows whose field, as text, equals the value's text. */
	public List<JSONObject> where(String t, String key, Object v) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject r : table(t)) if (str(r.opt(key)).equals(String.valueOf(v))) l.add(r);
		return l;
	}

	public JSONObject find(String t, String key, Object v) {
		List<JSONObject> l = where(t, key, v);
		return l.isEmpty() ? null : l.get(0);
	}

	public JSONObject get(String t, Object id) {
		return find(t, "id", id);
	}

	/** Adds the row with the next free id and the table's defaults. */
	public JSONObject insert(String t, JSONObject r) throws Exception {
		int id = 1;
		for (JSONObject o : table(t)) id = Math.max(id, o.optInt("id") + 1);
		table(t).add(fill(t, r.put("id", id)));
		return r;
	}

	public boolean delete(String t, Object id) {
		return table(t).removeIf(r -> str(r.opt("id")).equals(String.valueOf(id)));
	}

	/** The rows newest first by a timestamp field. */
	static List<JSONObject> newest(List<JSONObject> l, String key) {
		l.sort(Comparator.comparing((JSONObject r) -> r.optString(key)).reversed());
		return l;
	}

	static String str(Object o) {
		return o == null || o == JSONObject.NULL ? "" : o.toString();
	}

	public static String time(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
	}

	public static String now() {
		return time(System.currentTimeMillis());
	}

	String code(int len, String chars) {
		StringBuilder b = new StringBuilder();
		while (b.length() < len) b.append(chars.charAt(rnd.nextInt(chars.length())));
		return b.toString();
	}

	/** A fresh 6-character invite code no user has. */
	String inviteCode() {
		String c;
		do c = code(6, "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"); while (find("users", "invite_code", c) != null);
		return c;
	}
}
