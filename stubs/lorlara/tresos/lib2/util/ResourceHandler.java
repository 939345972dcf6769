/* Stand-in for the host tool's message bundle registry (not rebuilt here). */
package lorlara.tresos.lib2.util;

import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

public final class ResourceHandler {

	private static final Map<String, String> BASE_NAMES = new ConcurrentHashMap<String, String>();
	private static final Map<String, ClassLoader> LOADERS = new ConcurrentHashMap<String, ClassLoader>();

	private ResourceHandler() {
	}

	/**
	 * A status whose bundle name is <code>name</code> reads its texts from the bundle
	 * <code>baseName</code> of the given class loader.
	 */
	public static void registerResourceBundle(String name, String baseName, ClassLoader loader) {
		BASE_NAMES.put(name, baseName);
		LOADERS.put(name, loader);
	}

	/**
	 * @return the text of <code>key</code> in the bundle registered as <code>name</code>, or null
	 */
	static String getText(String name, String key) {
		if (name == null || !BASE_NAMES.containsKey(name)) {
			return null;
		}
		ResourceBundle bundle = ResourceBundle.getBundle(BASE_NAMES.get(name), Locale.ROOT, LOADERS.get(name));
		return bundle.containsKey(key) ? bundle.getString(key) : null;
	}
}
