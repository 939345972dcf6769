/* Stand-in for the host tool's container entry filter (not rebuilt here). */
package lorlara.tresos.lib2.cryptocontainer;

public interface IFilenameFilter {

	boolean accept(CryptoFile file);
}
