/* Stand-in for the host tool's generator parameters (not rebuilt here). */
package lorlara.tresos.launcher2.generator;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParameterSet {

	private final List<Parameter> parameters;

	public ParameterSet(List<Parameter> parameters) {
		this.parameters = parameters;
	}

	/**
	 * @return the names and values of the mode's parameters, or null for an unknown mode
	 */
	public Map<String, String> getNameValueMap(String mode) {
		Map<String, String> map = null;
		for (Parameter parameter : parameters) {
			if (parameter.getMode().equals(mode)) {
				if (map == null) {
					map = new HashMap<String, String>();
				}
				map.put(parameter.getName(), parameter.getValue());
			}
		}
		return map;
	}

	public Collection<Parameter> getAll() {
		return parameters;
	}
}
