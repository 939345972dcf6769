/* Stand-in for the host tool's preferences (not rebuilt here): the JVM's system properties. */
package lorlara.tresos.lib2.platform;

public final class DefaultPreferencesProperties {

	public static final DefaultPreferencesProperties INSTANCE = new DefaultPreferencesProperties();

	private DefaultPreferencesProperties() {
	}

	public boolean containsKey(String key) {
		return System.getProperty(key) != null;
	}

	public boolean get(String key, boolean def) {
		String value = System.getProperty(key);
		return value != null ? Boolean.parseBoolean(value) : def;
	}
}
