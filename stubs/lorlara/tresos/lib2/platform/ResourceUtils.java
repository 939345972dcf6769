/* Stand-in for the host tool's plug-in path lookup (not rebuilt here). */
package lorlara.tresos.lib2.platform;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public final class ResourceUtils {

	private ResourceUtils() {
	}

	/**
	 * @return the folder or jar of the installed bundle (or the path below it), or null when there
	 *         is no such bundle
	 */
	public static File pluginPathToFile(String pluginId, String path, boolean unused) {
		Bundle bundle = Platform.getBundle(pluginId);
		if (bundle == null) {
			return null;
		}
		try {
			File base = FileLocator.getBundleFile(bundle);
			return path != null ? new File(base, path) : base;
		} catch (IOException e) {
			return null;
		}
	}
}
