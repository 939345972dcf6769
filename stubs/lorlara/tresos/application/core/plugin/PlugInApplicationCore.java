/* Stand-in for the host tool's application core (not rebuilt here). */
package lorlara.tresos.application.core.plugin;

/**
 * The stand-in host's own identity.
 */
public final class PlugInApplicationCore {

	private static final PlugInApplicationCore DEFAULT = new PlugInApplicationCore();

	private PlugInApplicationCore() {
	}

	public static PlugInApplicationCore getDefault() {
		return DEFAULT;
	}

	public String getVariant() {
		return "STANDIN";
	}

	public String getBuildNr() {
		return "0";
	}

	public String getReleaseVersion() {
		return "1.0.0";
	}
}
