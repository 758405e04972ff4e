/*
 * Builds entities of one class by reflection: createObject makes a new instance with the
 * no-argument constructor and then copies the given properties into it.
 */
package app.api.model;

import java.util.Map;

/**
 * Makes entities of one class from parsed properties.
 */
public class ObjectFactory<T extends Entity> {
	private final Class<T> type;

	public ObjectFactory(Class<T> type) {
		this.type = type;
	}

	public T createObject(Map<String, ?> properties) {
		try {
			T object = type.newInstance();
			object.setProperties(properties);
			return object;
		} catch (InstantiationException | IllegalAccessException e) {
			// An abstract class or an inaccessible constructor ends here, rethrown unchecked with
			// the class name.
			throw new IllegalArgumentException("Cannot create " + type.getName(), e);
		}
	}
}
