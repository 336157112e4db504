/*
 * Turns the text of a JSON object into an ordered map of String values, and builds the backend's
 * error envelope. getMapByJsonStr wraps the parsed object in JsonMap. JsonMap flattens each value
 * to text as it is added, and keeps the parsed object so that its toString can give each value its
 * JSON type again.
 */
package com.jw.util;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

	/**
	 * Parses the text of a JSON object into a map whose values are all Strings: scalars as their
	 * text, JSON null as "null", nested objects and arrays as their JSON text. The map's toString()
	 * is JSON again, so the result can be parsed a second time. Returns null when the text is not a
	 * JSON object.
	 */
	public static Map<String, Object> getMapByJsonStr(String json) {
		// Any exception during parsing gives null, so callers must check for null before using the
		// map.
		try {
			return new JsonMap(new JSONObject(json));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * An error reply in the backend's envelope: {"status":"error","info":message,"data":""}.
	 */
	public static String returnResErrJson(String message) {
		try {
			JSONObject json = new JSONObject();
			json.put("status", "error");
			json.put("info", message == null ? "" : message);
			json.put("data", "");
			return json.toString();
		} catch (JSONException e) {
			return "{\"status\":\"error\",\"info\":\"\",\"data\":\"\"}";
		}
	}

	/**
	 * Keeps the parsed object so toString() can write each value back with its JSON type (number,
	 * object, array, null) as long as the entry still holds the text it was made from.
	 */
	private static class JsonMap extends LinkedHashMap<String, Object> {

		private final JSONObject source;

		JsonMap(JSONObject json) {
			source = json;
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// JSON null comes back from opt as JSONObject.NULL and is stored as the text
				// "null". For example {"n":1,"o":{"a":2}} gives n="1" and o="{\"a\":2}".
				put(key, String.valueOf(json.opt(key)));
			}
		}

		@Override
		public String toString() {
			try {
				JSONObject json = new JSONObject();
				for (Map.Entry<String, Object> e : entrySet()) {
					Object value = e.getValue();
					Object original = source.opt(e.getKey());
					// The typed original is used only while the entry still equals its text. n="1"
					// goes out as the number 1, but after put("n","2") it goes out as the string
					// "2".
					if (original != null && String.valueOf(original).equals(value)) {
						value = original;
					}
					// A null that a caller put in the map becomes JSON null, so the key is kept.
					json.put(e.getKey(), value == null ? JSONObject.NULL : value);
				}
				return json.toString();
			} catch (JSONException e) {
				return super.toString();
			}
		}
	}
}
