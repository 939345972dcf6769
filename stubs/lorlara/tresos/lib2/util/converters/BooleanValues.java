/* Stand-in for the host tool's value converters (not rebuilt here). */
package lorlara.tresos.lib2.util.converters;

public final class BooleanValues {

	private BooleanValues() {
	}

	/**
	 * @return the value of "true" or "false" in any case, <code>ifNullOrEmpty</code> for null or
	 *         "", else <code>ifUnknown</code>
	 */
	public static boolean toBoolean(String value, boolean ifUnknown, boolean ifNullOrEmpty) {
		if (value == null || value.isEmpty()) {
			return ifNullOrEmpty;
		}
		if ("true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value)) {
			return Boolean.parseBoolean(value);
		}
		return ifUnknown;
	}
}
