/* Stand-in for the host tool's module registry (not rebuilt here). */
package lorlara.tresos.launcher2.module;

import lorlara.tresos.datamodel2.data.node.IDataNode;
import lorlara.tresos.lib2.util.OperationStatus;

public final class DataRegistry {

	private DataRegistry() {
	}

	/**
	 * The stand-in has no module registry: it knows no id, so callers derive it from the
	 * definition path.
	 */
	public static String getModuleIdForDataNode(IDataNode node, Object unused, OperationStatus status) {
		return null;
	}
}
