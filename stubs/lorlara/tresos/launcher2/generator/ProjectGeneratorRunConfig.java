/* Stand-in for the host tool's project run configuration (not rebuilt here): plain fields. */
package lorlara.tresos.launcher2.generator;

import lorlara.tresos.launcher2.module.ModuleConfiguration;
import lorlara.tresos.launcher2.module.ModuleHandle;
import lorlara.tresos.launcher2.project.ConfigurationProject;

import java.util.Map;

/**
 * Runs a generator on a project, for one module and configuration or (both null) for all.
 */
public class ProjectGeneratorRunConfig extends AbstractGeneratorRunConfig {

	private final ConfigurationProject project;
	private final ModuleHandle moduleHandle;
	private final ModuleConfiguration moduleConfiguration;

	public ProjectGeneratorRunConfig(String pluginId, String mode, Map<String, String> parameters, Map<String, String> variables,
			Boolean canRunParallel, ConfigurationProject project, ModuleHandle moduleHandle, ModuleConfiguration moduleConfiguration) {
		super(pluginId, moduleHandle != null ? moduleHandle.getId() : null, mode, parameters, variables, canRunParallel);
		this.project = project;
		this.moduleHandle = moduleHandle;
		this.moduleConfiguration = moduleConfiguration;
	}

	public ConfigurationProject getProject() {
		return project;
	}

	public ModuleHandle getModuleHandle() {
		return moduleHandle;
	}

	public ModuleConfiguration getModuleConfiguration() {
		return moduleConfiguration;
	}
}
