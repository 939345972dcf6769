/* Stand-in for the host tool's container node (not rebuilt here): a named node in a tree. */
package lorlara.tresos.datamodel2.data.node.types;

import lorlara.tresos.datamodel2.data.node.IDataNode;
import lorlara.tresos.lib2.util.InvalidOperationException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A named node with a type, attributes and children. A node in the tree exists.
 */
public class ContainerDataNode implements IDataNode {

	private final String name;
	private final String type;
	private final ContainerDataNode parent;
	private final Map<String, String> attributes = new HashMap<String, String>();
	private final List<ContainerDataNode> children = new ArrayList<ContainerDataNode>();

	/**
	 * Creates the node and adds it to the children of its parent, if any.
	 */
	public ContainerDataNode(ContainerDataNode parent, String name, String type) {
		this.parent = parent;
		this.name = name;
		this.type = type;
		if (parent != null) {
			parent.children.add(this);
		}
	}

	public void setAttribute(String attribute, String value) {
		attributes.put(attribute, value);
	}

	public List<ContainerDataNode> getChildren() {
		return children;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public ContainerDataNode getParent() {
		return parent;
	}

	@Override
	public boolean isExisting() throws InvalidOperationException {
		return true;
	}

	@Override
	public String getNodeType() {
		return type;
	}

	@Override
	public String getAttributeValueAsString(String attribute) {
		return attributes.get(attribute);
	}

	@Override
	public String toString() {
		return parent != null ? parent + "/" + name : "";
	}
}
