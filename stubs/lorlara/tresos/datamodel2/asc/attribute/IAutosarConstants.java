/* Stand-in for the host tool's AUTOSAR constants (not rebuilt here). */
package lorlara.tresos.datamodel2.asc.attribute;

public interface IAutosarConstants {

	/**
	 * The node type of a module configuration.
	 */
	String TYPE_DATA_MODULE_CONFIGURATION = "MODULE-CONFIGURATION";
}
