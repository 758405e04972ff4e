package app.api.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A model read from the api: its properties by name.
 */
public class Entity {
	private final Map<String, Object> properties = new HashMap<>();

	public Object get(String name) {
		return properties.get(name);
	}

	public void setProperties(Map<String, ?> properties) {
		this.properties.putAll(properties);
	}
}
