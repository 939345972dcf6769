/* Stand-in for the host tool's module configuration (not rebuilt here). */
package lorlara.tresos.launcher2.module;

import lorlara.tresos.datamodel2.data.node.IDataNode;
import lorlara.tresos.datamodel2.data.node.types.ContainerDataNode;
import lorlara.tresos.lib2.util.OperationStatus;

/**
 * A configuration of a module: its node in the data model. It is enabled and selected for
 * generation unless the node's attribute "enabled" or "generate" is "false".
 */
public class ModuleConfiguration {

	private final String name;
	private final ModuleHandle module;
	private final ContainerDataNode node;

	public ModuleConfiguration(String name, ModuleHandle module, ContainerDataNode node) {
		this.name = name;
		this.module = module;
		this.node = node;
	}

	public String getName() {
		return name;
	}

	public ModuleHandle getModule() {
		return module;
	}

	public IDataNode[] getConfigurationNodes(OperationStatus status) {
		return new IDataNode[] { node };
	}

	public boolean isEnabled() {
		return !"false".equals(node.getAttributeValueAsString("enabled"));
	}

	public boolean isGenerate() {
		return !"false".equals(node.getAttributeValueAsString("generate"));
	}
}
