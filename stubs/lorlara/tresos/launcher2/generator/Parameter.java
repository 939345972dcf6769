/* Stand-in for the host tool's generator parameter (not rebuilt here). */
package lorlara.tresos.launcher2.generator;

/**
 * A parameter given to the generators of one mode.
 */
public class Parameter {

	private final String mode;
	private final String name;
	private final String value;

	public Parameter(String mode, String name, String value) {
		this.mode = mode;
		this.name = name;
		this.value = value;
	}

	public String getMode() {
		return mode;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
