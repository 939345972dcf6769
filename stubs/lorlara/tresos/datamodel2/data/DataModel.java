/* Stand-in for the host tool's data model (not rebuilt here): a tree of container nodes. */
package lorlara.tresos.datamodel2.data;

import lorlara.tresos.datamodel2.data.node.INode;
import lorlara.tresos.datamodel2.data.node.PathPointer;
import lorlara.tresos.datamodel2.data.node.types.ContainerDataNode;
import lorlara.tresos.lib2.util.InvalidOperationException;
import lorlara.tresos.lib2.util.OperationStatus;

import org.eclipse.core.runtime.IStatus;

public class DataModel {

	private static final String AS_PATH = "ASPath:";

	private final ContainerDataNode root;

	public DataModel(ContainerDataNode root) {
		this.root = root;
	}

	public ContainerDataNode getRootNode() {
		return root;
	}

	/**
	 * Walks the names of an <code>ASPath:/a/b</code> path from the root.
	 * 
	 * @return the node, or null when there is none
	 * @throws InvalidOperationException for a path of another form
	 */
	public INode getNode(String path, PathPointer.TargetModel target) throws InvalidOperationException {
		if (!path.startsWith(AS_PATH + "/")) {
			throw new InvalidOperationException(new OperationStatus("Not an AS path: {0}", IStatus.ERROR, new Object[] { path }, false));
		}
		ContainerDataNode node = root;
		for (String name : path.substring(AS_PATH.length() + 1).split("/")) {
			ContainerDataNode next = null;
			for (ContainerDataNode child : node.getChildren()) {
				if (child.getName().equals(name)) {
					next = child;
					break;
				}
			}
			if (next == null) {
				return null;
			}
			node = next;
		}
		return node;
	}
}
