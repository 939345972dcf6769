/* Stand-in for the host tool's status code registry (not rebuilt here). */
package lorlara.tresos.lib2.util.eclipse;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Records, per status class, the name and severity of each status code. The code is the number
 * given at registration.
 */
public final class OperationStatusRegistry {

	private static final Map<String, String> NAMES = new ConcurrentHashMap<String, String>();
	private static final Map<String, Integer> SEVERITIES = new ConcurrentHashMap<String, Integer>();

	private OperationStatusRegistry() {
	}

	/**
	 * @return the code of the registered status
	 * @throws IllegalArgumentException if the class has registered that number already
	 */
	public static String register(Class<?> type, String name, String number, int severity) {
		String key = type.getName() + "#" + number;
		if (NAMES.putIfAbsent(key, name) != null) {
			throw new IllegalArgumentException("Status number " + number + " is already taken in " + type.getName());
		}
		SEVERITIES.put(key, severity);
		return number;
	}

	public static int getSeverity(Class<?> type, String code) {
		Integer severity = SEVERITIES.get(type.getName() + "#" + code);
		if (severity == null) {
			throw new IllegalArgumentException("Status code " + code + " is not registered for " + type.getName());
		}
		return severity;
	}

	/**
	 * @return the name registered for the code, or null
	 */
	public static String getName(Class<?> type, String code) {
		return NAMES.get(type.getName() + "#" + code);
	}
}
