/* Stand-in for the host tool's module configuration lookup (not rebuilt here). */
package lorlara.tresos.datamodel2.asc.utility;

import lorlara.tresos.datamodel2.asc.attribute.IAutosarConstants;
import lorlara.tresos.datamodel2.data.DataModel;
import lorlara.tresos.datamodel2.data.node.types.ContainerDataNode;
import lorlara.tresos.lib2.util.OperationStatus;

import java.util.ArrayList;
import java.util.List;

public final class ModuleConfiguration {

	private ModuleConfiguration() {
	}

	/**
	 * @return every node of the module configuration type, in tree order
	 */
	public static List<ContainerDataNode> getAll(DataModel model, OperationStatus status) {
		List<ContainerDataNode> result = new ArrayList<ContainerDataNode>();
		collect(model.getRootNode(), result);
		return result;
	}

	private static void collect(ContainerDataNode node, List<ContainerDataNode> result) {
		if (IAutosarConstants.TYPE_DATA_MODULE_CONFIGURATION.equals(node.getNodeType())) {
			result.add(node);
		}
		for (ContainerDataNode child : node.getChildren()) {
			collect(child, result);
		}
	}
}
