/* Stand-in for the host tool's debug logging (not rebuilt here). */
package lorlara.tresos.lib2.api.internal;

import lorlara.tresos.lib2.errorlog.ErrorLog;
import lorlara.tresos.lib2.util.OperationStatus;

public final class Debug {

	private Debug() {
	}

	/**
	 * Logs a status that is not OK to the error log.
	 */
	public static void error(OperationStatus status) {
		if (!status.isOk()) {
			ErrorLog.INSTANCE.log(status);
		}
	}
}
