/* Stand-in for the host tool's status tree (not rebuilt here). */
package lorlara.tresos.lib2.util;

import lorlara.tresos.lib2.util.eclipse.OperationStatusRegistry;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.IStatus;

/**
 * A status with a code, a severity (the {@link IStatus} values), message parameters and the
 * entries added below it. Its message is the text of its code in the bundle named by
 * {@link #getResourceBundleName()}; a status whose code has no registered text uses the code
 * itself as the message pattern. The user flag and the timestamp are not kept by the stand-in.
 */
public class OperationStatus {

	protected static final String OK_CODE = "OK";

	private final String code;
	private final int severity;
	private final Object[] params;
	private final List<OperationStatus> entries = new ArrayList<OperationStatus>();
	private Throwable exception;

	public OperationStatus(String code, int severity, Object[] params, boolean userStatus) {
		this.code = code;
		this.severity = severity;
		this.params = params != null ? params : new Object[0];
	}

	public OperationStatus(String code, int severity, Object[] params, boolean userStatus, Date timestamp) {
		this(code, severity, params, userStatus);
	}

	public static OperationStatus getOkStatus() {
		return new OperationStatus(OK_CODE, IStatus.OK, null, false);
	}

	/**
	 * @return true while neither this status nor any entry below it is a warning or worse
	 */
	public boolean isOk() {
		if (severity >= IStatus.WARNING) {
			return false;
		}
		for (OperationStatus entry : entries) {
			if (!entry.isOk()) {
				return false;
			}
		}
		return true;
	}

	public void addStatus(OperationStatus status) {
		entries.add(status);
	}

	public void addStatus(OperationStatus status, Throwable exception) {
		status.exception = exception;
		entries.add(status);
	}

	/**
	 * Adds the entries of the given status below this one.
	 */
	public void addSubStati(OperationStatus status) {
		entries.addAll(status.entries);
	}

	public String getResourceBundleName() {
		return null;
	}

	public int getSeverity() {
		return severity;
	}

	public List<OperationStatus> getEntries() {
		return entries;
	}

	public Throwable getException() {
		return exception;
	}

	public String getMessage() {
		String name = OperationStatusRegistry.getName(getClass(), code);
		String text = name != null ? ResourceHandler.getText(getResourceBundleName(), name) : null;
		return MessageFormat.format(text != null ? text : code, params);
	}

	@Override
	public String toString() {
		return getMessage();
	}
}
