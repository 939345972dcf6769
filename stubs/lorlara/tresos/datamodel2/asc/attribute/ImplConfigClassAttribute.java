/* Stand-in for the host tool's configuration class attribute (not rebuilt here). */
package lorlara.tresos.datamodel2.asc.attribute;

public final class ImplConfigClassAttribute {

	private ImplConfigClassAttribute() {
	}

	public enum ConfigClass {
		PreCompile, Link, PostBuild
	}
}
