/* Stand-in for the host tool's status printer (not rebuilt here). */
package lorlara.tresos.lib2.util;

import java.io.PrintStream;

import org.eclipse.core.runtime.IStatus;

/**
 * Prints one line per status entry whose severity is in the mask: its severity and its message,
 * errors to the error stream and the rest to the output stream.
 */
public final class OperationStatusPrinter {

	private OperationStatusPrinter() {
	}

	public static void printErrors(OperationStatus status) {
		printErrors(status, IStatus.INFO | IStatus.WARNING | IStatus.ERROR, System.out, System.err);
	}

	public static void printErrors(OperationStatus status, int severityMask, PrintStream out, PrintStream err) {
		int severity = status.getSeverity();
		if ((severity & severityMask) != 0) {
			String label = severity == IStatus.ERROR ? "ERROR" : severity == IStatus.WARNING ? "WARNING" : "INFO";
			String cause = status.getException() != null ? " (" + status.getException() + ")" : "";
			(severity == IStatus.ERROR ? err : out).println(label + ": " + status.getMessage() + cause);
		}
		for (OperationStatus entry : status.getEntries()) {
			printErrors(entry, severityMask, out, err);
		}
	}
}
