/*
 * Stand-in for the host tool's licence check (not rebuilt here). The stand-in has no licence
 * server: it always refuses, adding an error to the status. No key, setting or date lets it pass.
 */
package lorlara.tresos.launcher2.internal.licprot;

import lorlara.tresos.lib2.util.OperationStatus;

import org.eclipse.core.runtime.IStatus;

public final class LicProtUtils {

	private LicProtUtils() {
	}

	public static boolean isLicensed(Feature feature, OperationStatus status, boolean unused) {
		return refuse(feature, status);
	}

	public static boolean isModuleLicensed(String moduleId, OperationStatus status, boolean unused) {
		return refuse(moduleId, status);
	}

	private static boolean refuse(Object what, OperationStatus status) {
		status.addStatus(new OperationStatus("No licence for {0}: the stand-in host has no licence server", IStatus.ERROR,
				new Object[] { what }, false));
		return false;
	}
}
