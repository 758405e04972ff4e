package beans;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads a bean's properties through its public getters (getX and isX).
 */
public final class PropertyReader {

	private PropertyReader() {
	}

	/**
	 * @param includeNulls   whether properties whose value is null are kept
	 * @param includeObjects whether getters declared by Object, such as getClass, are read
	 */
	public static Map<String, Object> getProperties(Object bean, boolean includeNulls, boolean includeObjects) {
		Map<String, Object> properties = new HashMap<String, Object>();
		for (Method method : bean.getClass().getMethods()) {
			if (method.getParameterTypes().length != 0 || Modifier.isStatic(method.getModifiers())
					|| (!includeObjects && method.getDeclaringClass() == Object.class)) {
				continue;
			}
			String name = method.getName();
			String property;
			if (name.startsWith("get") && name.length() > 3) {
				property = name.substring(3);
			} else if (name.startsWith("is") && name.length() > 2 && method.getReturnType() == boolean.class) {
				property = name.substring(2);
			} else {
				continue;
			}
			try {
				Object value = method.invoke(bean);
				if (value != null || includeNulls) {
					properties.put(Character.toLowerCase(property.charAt(0)) + property.substring(1), value);
				}
			} catch (Exception e) {
				// A getter that fails is left out
			}
		}
		return properties;
	}
}
