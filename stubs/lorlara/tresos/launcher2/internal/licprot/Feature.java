/* Stand-in for the host tool's licensed features (not rebuilt here). */
package lorlara.tresos.launcher2.internal.licprot;

public enum Feature {
	GENERATOR_NG
}
