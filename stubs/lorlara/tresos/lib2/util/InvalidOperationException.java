/* Stand-in for the host tool's checked failure (not rebuilt here). */
package lorlara.tresos.lib2.util;

/**
 * A failed operation, carrying its status.
 */
public class InvalidOperationException extends Exception {

	private static final long serialVersionUID = 1L;

	private final OperationStatus status;

	public InvalidOperationException(OperationStatus status) {
		super(status.getMessage());
		this.status = status;
	}

	public OperationStatus getStatus() {
		return status;
	}
}
