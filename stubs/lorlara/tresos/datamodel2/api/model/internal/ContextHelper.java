/* Stand-in for the host tool's context options (not rebuilt here). */
package lorlara.tresos.datamodel2.api.model.internal;

import lorlara.tresos.datamodel2.asc.attribute.ImplConfigClassAttribute;

public final class ContextHelper {

	private ContextHelper() {
	}

	/**
	 * @return 0 without a class, else one bit per class: 8, 16, 32
	 */
	public static int getConfigClassOptionsForContext(ImplConfigClassAttribute.ConfigClass configClass) {
		return configClass == null ? 0 : 8 << configClass.ordinal();
	}
}
