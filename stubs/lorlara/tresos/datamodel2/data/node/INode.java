/* Stand-in for the host tool's data model node type (not rebuilt here). */
package lorlara.tresos.datamodel2.data.node;

/**
 * A node of the host's data model.
 */
public interface INode {
}
