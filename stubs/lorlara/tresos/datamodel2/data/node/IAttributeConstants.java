/* Stand-in for the host tool's attribute names (not rebuilt here). */
package lorlara.tresos.datamodel2.data.node;

public interface IAttributeConstants {

	/**
	 * The attribute holding the definition reference (<code>ASPath:/...</code>).
	 */
	String ATTR_DEF = "def";
}
