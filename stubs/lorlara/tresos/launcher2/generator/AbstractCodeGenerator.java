/* Stand-in for the host tool's generator base class (not rebuilt here), over the project stand-in. */
package lorlara.tresos.launcher2.generator;

import lorlara.tresos.datamodel2.data.DataModel;
import lorlara.tresos.launcher2.module.ModuleConfiguration;
import lorlara.tresos.launcher2.module.ModuleHandle;
import lorlara.tresos.launcher2.project.ConfigurationProject;
import lorlara.tresos.lib2.util.OperationStatus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Keeps the run configuration and runs {@link #doRun(IProgressMonitor, OperationStatus)}. Lists of
 * ids and names are separated by spaces.
 */
public abstract class AbstractCodeGenerator implements ICodeGenerator {

	private AbstractGeneratorRunConfig config;

	@Override
	public void run(AbstractGeneratorRunConfig runConfig, IProgressMonitor monitor, OperationStatus status) {
		this.config = runConfig;
		doRun(monitor, status);
	}

	protected abstract void doRun(IProgressMonitor monitor, OperationStatus status);

	public AbstractGeneratorRunConfig getConfig() {
		return config;
	}

	/**
	 * @return the project's output folder
	 */
	protected String getGenerationPath(ConfigurationProject project, ModuleConfiguration moduleConfig, OperationStatus status) {
		return project.getGenerationPath().getAbsolutePath();
	}

	/**
	 * @return the project's output folder
	 */
	protected String getProjectGenerationPath(ConfigurationProject project, ModuleConfiguration moduleConfig, OperationStatus status) {
		return project.getGenerationPath().getAbsolutePath();
	}

	protected String getModules(ConfigurationProject project) {
		return join(project.getModuleConfigurations(), c -> true, c -> c.getModule().getId());
	}

	protected String getGenerateModules(ConfigurationProject project, OperationStatus status) {
		return join(project.getModuleConfigurations(), ModuleConfiguration::isGenerate, c -> c.getModule().getId());
	}

	protected String getEnabledModules(ConfigurationProject project, OperationStatus status) {
		return join(project.getModuleConfigurations(), ModuleConfiguration::isEnabled, c -> c.getModule().getId());
	}

	protected String getGenerateConfigs(ConfigurationProject project, OperationStatus status) {
		return join(project.getModuleConfigurations(), ModuleConfiguration::isGenerate, ModuleConfiguration::getName);
	}

	protected String getEnabledConfigs(ConfigurationProject project, OperationStatus status) {
		return join(project.getModuleConfigurations(), ModuleConfiguration::isEnabled, ModuleConfiguration::getName);
	}

	/**
	 * @return the module's configurations, or null when there are none or there is no module
	 */
	protected ModuleConfiguration[] getModuleConfigs(ConfigurationProject project, ModuleHandle module) {
		List<ModuleConfiguration> configs = new ArrayList<ModuleConfiguration>();
		for (ModuleConfiguration config : project.getModuleConfigurations()) {
			if (module != null && config.getModule().getId().equals(module.getId())) {
				configs.add(config);
			}
		}
		return configs.isEmpty() ? null : configs.toArray(new ModuleConfiguration[0]);
	}

	protected String getModuleCfgString(ModuleConfiguration[] configs) {
		return join(List.of(configs), c -> true, ModuleConfiguration::getName);
	}

	protected String getModuleCfgString(String[] configs) {
		return String.join(" ", configs);
	}

	/**
	 * @return "generationPaths": the output folder of each configuration selected for generation,
	 *         and "generationPathsDistinct": the same without repeats; null when none is selected
	 */
	protected Map<String, Collection<String>> getGenerationPathVariables(ConfigurationProject project, OperationStatus status) {
		List<String> paths = new ArrayList<String>();
		for (ModuleConfiguration config : project.getModuleConfigurations()) {
			if (config.isGenerate()) {
				paths.add(getGenerationPath(project, config, status));
			}
		}
		if (paths.isEmpty()) {
			return null;
		}
		Map<String, Collection<String>> variables = new HashMap<String, Collection<String>>();
		variables.put("generationPaths", paths);
		variables.put("generationPathsDistinct", new LinkedHashSet<String>(paths));
		return variables;
	}

	/**
	 * @return the root node's "postBuildVariant" attribute, or null
	 */
	protected String getPostBuildVariant(DataModel model, OperationStatus status) {
		return model.getRootNode().getAttributeValueAsString("postBuildVariant");
	}

	protected String getLegacyProject() {
		return config.getParameters().get("project");
	}

	protected String getLegacyProjectDir() {
		return config.getParameters().get("projectDir");
	}

	protected String getLegcyTarget() {
		return config.getParameters().get("target");
	}

	protected String getLegacyDerivate() {
		return config.getParameters().get("derivate");
	}

	protected String getLegacyEcuId() {
		return config.getParameters().get("ecuid");
	}

	private static String join(Collection<ModuleConfiguration> configs, Predicate<ModuleConfiguration> filter,
			Function<ModuleConfiguration, String> key) {
		LinkedHashSet<String> values = new LinkedHashSet<String>();
		for (ModuleConfiguration config : configs) {
			if (filter.test(config)) {
				values.add(key.apply(config));
			}
		}
		return String.join(" ", values);
	}
}
