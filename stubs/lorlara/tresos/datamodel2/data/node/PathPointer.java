/* Stand-in for the host tool's path pointer (not rebuilt here). */
package lorlara.tresos.datamodel2.data.node;

public final class PathPointer {

	private PathPointer() {
	}

	/**
	 * The model a path is resolved in.
	 */
	public enum TargetModel {
		NO_SYSTEM
	}
}
