/* Stand-in for the host tool's error log (not rebuilt here): standard error. */
package lorlara.tresos.lib2.errorlog;

import lorlara.tresos.lib2.util.OperationStatus;
import lorlara.tresos.lib2.util.OperationStatusPrinter;

import org.eclipse.core.runtime.IStatus;

public final class ErrorLog {

	public static final ErrorLog INSTANCE = new ErrorLog();

	private ErrorLog() {
	}

	public void log(OperationStatus status) {
		OperationStatusPrinter.printErrors(status, IStatus.INFO | IStatus.WARNING | IStatus.ERROR, System.err, System.err);
	}

	public void log(Throwable exception) {
		exception.printStackTrace(System.err);
	}
}
