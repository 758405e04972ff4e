/*
 * Converts an org.json object into plain Java maps, lists and values. fromJson reads each key with
 * opt and passes the value to fromJsonValue, which calls back into fromJson for a nested object
 * and into itself for each array element, so nesting of any depth is copied.
 */
package app.api.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Turns a JSON object into properties: nested objects become maps and arrays lists.
 */
public final class ModelJsonParser {

	private ModelJsonParser() {
	}

	/**
	 * A null object gives no properties.
	 */
	public static Map<String, Object> fromJson(JSONObject json) {
		Map<String, Object> properties = new HashMap<>();
		if (json != null) {
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// opt returns the stored value without throwing, so every key present in the
				// object gets an entry.
				properties.put(key, fromJsonValue(json.opt(key)));
			}
		}
		return properties;
	}

	private static Object fromJsonValue(Object value) {
		if (value instanceof JSONObject) {
			return fromJson((JSONObject) value);
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			List<Object> list = new ArrayList<>();
			for (int i = 0; i < array.length(); i++) {
				list.add(fromJsonValue(array.opt(i)));
			}
			return list;
		}
		// JSONObject.NULL is org.json's marker for a JSON null; it becomes a real null, both as a
		// map value and as a list element.
		return value == JSONObject.NULL ? null : value;
	}
}
