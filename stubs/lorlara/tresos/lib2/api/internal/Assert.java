/* Stand-in for the host tool's argument checks (not rebuilt here). */
package lorlara.tresos.lib2.api.internal;

/**
 * Argument checks; each throws {@link IllegalArgumentException} when it fails.
 */
public final class Assert {

	private Assert() {
	}

	public static void assertNotEmpty(String name, String value) {
		assertTrue(name + " must not be empty", value != null && !value.isEmpty());
	}

	public static void assertNotNull(String name, Object value) {
		assertTrue(name + " must not be null", value != null);
	}

	public static void assertTrue(String message, boolean condition) {
		if (!condition) {
			throw new IllegalArgumentException(message);
		}
	}

	public static void assertFalse(String message, boolean condition) {
		assertTrue(message, !condition);
	}
}
