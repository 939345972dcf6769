/* Stand-in for the host tool's registry extension type (not rebuilt here). */
package lorlara.tresos.lib2.publicapi;

/**
 * Adds registrations to one of the host's registries.
 */
public interface IRegistryExtension {

	Class<? extends Object> getExtendedRegistry();

	void loadRegistrations();
}
