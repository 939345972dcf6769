/* Stand-in for the host tool's settings access (not rebuilt here): the JVM's system properties. */
package lorlara.tresos.lib2.util;

public final class SystemProperties {

	private SystemProperties() {
	}

	public static String getString(String key, String def) {
		return System.getProperty(key, def);
	}

	/**
	 * Sets the property, or clears it when the value is null.
	 */
	public static void setString(String key, String value) {
		if (value == null) {
			System.clearProperty(key);
		} else {
			System.setProperty(key, value);
		}
	}

	public static boolean getBoolean(String key) {
		return Boolean.getBoolean(key);
	}
}
