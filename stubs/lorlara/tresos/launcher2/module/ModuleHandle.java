/* Stand-in for the host tool's module handle (not rebuilt here), over the data model stand-in. */
package lorlara.tresos.launcher2.module;

import lorlara.tresos.datamodel2.data.DataModel;
import lorlara.tresos.datamodel2.data.node.IAttributeConstants;
import lorlara.tresos.datamodel2.data.node.types.ContainerDataNode;
import lorlara.tresos.launcher2.project.ConfigurationProject;
import lorlara.tresos.lib2.util.InvalidOperationException;
import lorlara.tresos.lib2.util.OperationStatus;

import org.eclipse.core.runtime.IStatus;
import org.osgi.framework.Version;

/**
 * A module, found through the module configuration node whose definition
 * <code>ASPath:/A/B/C</code> gives its id <code>C_B_A</code>; its values are that node's
 * attributes.
 */
public class ModuleHandle {

	private final String id;
	private final ContainerDataNode node;

	/**
	 * @throws InvalidOperationException when no module configuration node gives that id
	 */
	public ModuleHandle(ConfigurationProject project, String moduleId, DataModel model) throws InvalidOperationException {
		this.id = moduleId;
		this.node = find(moduleId, model);
	}

	private static ContainerDataNode find(String moduleId, DataModel model) throws InvalidOperationException {
		for (ContainerDataNode node : lorlara.tresos.datamodel2.asc.utility.ModuleConfiguration.getAll(model, OperationStatus.getOkStatus())) {
			if (moduleId.equals(idOf(node))) {
				return node;
			}
		}
		throw new InvalidOperationException(new OperationStatus("No module configuration of module {0}", IStatus.ERROR,
				new Object[] { moduleId }, false));
	}

	/**
	 * @return the id that the node's definition gives (<code>ASPath:/A/B/C</code> gives
	 *         <code>C_B_A</code>), or null
	 */
	public static String idOf(ContainerDataNode node) {
		String[] fragments = fragments(node);
		if (fragments.length < 2) {
			return null;
		}
		StringBuilder id = new StringBuilder();
		for (int i = fragments.length - 1; i >= 0; i--) {
			id.append(fragments[i]).append(i > 0 ? "_" : "");
		}
		return id.toString();
	}

	private static String[] fragments(ContainerDataNode node) {
		String definition = node.getAttributeValueAsString(IAttributeConstants.ATTR_DEF);
		if (definition == null || !definition.startsWith("ASPath:/")) {
			return new String[0];
		}
		return definition.substring("ASPath:/".length()).split("/");
	}

	public String getId() {
		return id;
	}

	/**
	 * @return the last fragment of the definition
	 */
	public String getType() {
		String[] fragments = fragments(node);
		return fragments[fragments.length - 1];
	}

	public String getLayer() {
		return node.getAttributeValueAsString("layer");
	}

	public String getCategory() {
		return node.getAttributeValueAsString("category");
	}

	public Version getSpecVersion() {
		return Version.parseVersion(node.getAttributeValueAsString("specVersion"));
	}

	public Version getSoftwareVersion() {
		return Version.parseVersion(node.getAttributeValueAsString("softwareVersion"));
	}

	public Version getReleaseVersion() {
		return Version.parseVersion(node.getAttributeValueAsString("releaseVersion"));
	}
}
