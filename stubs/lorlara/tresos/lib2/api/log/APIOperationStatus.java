/* Stand-in for the host tool's API status (not rebuilt here). */
package lorlara.tresos.lib2.api.log;

import lorlara.tresos.lib2.util.OperationStatus;

import java.util.Date;

import org.eclipse.core.runtime.IStatus;

/**
 * The status type that generators written against the API report.
 */
public class APIOperationStatus extends OperationStatus {

	public APIOperationStatus(String code, int severity, Object[] params, boolean userStatus) {
		super(code, severity, params, userStatus);
	}

	public APIOperationStatus(String code, int severity, Object[] params, boolean userStatus, Date timestamp) {
		super(code, severity, params, userStatus, timestamp);
	}

	public static APIOperationStatus getOkStatus() {
		return new APIOperationStatus(OK_CODE, IStatus.OK, null, false);
	}
}
