/* Stand-in for the host tool's data node type (not rebuilt here). */
package lorlara.tresos.datamodel2.data.node;

import lorlara.tresos.lib2.util.InvalidOperationException;

public interface IDataNode extends INode {

	String getName();

	IDataNode getParent();

	boolean isExisting() throws InvalidOperationException;

	String getNodeType();

	String getAttributeValueAsString(String attribute) throws InvalidOperationException;
}
