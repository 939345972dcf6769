/* Stand-in for the host tool's run configuration (not rebuilt here): plain fields. */
package lorlara.tresos.launcher2.generator;

import java.util.Map;

public abstract class AbstractGeneratorRunConfig {

	private final String pluginId;
	private final String moduleId;
	private final String mode;
	private final Map<String, String> parameters;
	private final Map<String, String> variables;
	private final Boolean canRunParallel;

	/**
	 * @param variables the run's variables; the host puts the session id under "session"
	 * @param canRunParallel null when the configuration has no preference
	 */
	protected AbstractGeneratorRunConfig(String pluginId, String moduleId, String mode, Map<String, String> parameters,
			Map<String, String> variables, Boolean canRunParallel) {
		this.pluginId = pluginId;
		this.moduleId = moduleId;
		this.mode = mode;
		this.parameters = parameters;
		this.variables = variables;
		this.canRunParallel = canRunParallel;
	}

	public String getPluginId() {
		return pluginId;
	}

	public String getModuleId() {
		return moduleId;
	}

	public String getMode() {
		return mode;
	}

	public Map<String, String> getParameters() {
		return parameters;
	}

	public Map<String, String> getVariables() {
		return variables;
	}

	public Boolean canRunParallel() {
		return canRunParallel;
	}
}
