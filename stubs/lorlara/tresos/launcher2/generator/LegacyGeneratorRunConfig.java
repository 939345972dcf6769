/* Stand-in for the host tool's legacy run configuration (not rebuilt here): plain fields. */
package lorlara.tresos.launcher2.generator;

import lorlara.tresos.datamodel2.data.DataModel;
import lorlara.tresos.lib2.util.OperationStatus;

import java.io.File;
import java.util.Map;

/**
 * Runs a generator on a data model without a project; the project's values come as parameters.
 */
public class LegacyGeneratorRunConfig extends AbstractGeneratorRunConfig {

	private final DataModel dataModel;
	private final String moduleConfig;
	private final String[] moduleConfigs;
	private final File outputFile;
	private final String moduleConfigPath;

	/**
	 * @param moduleConfigPath AS path of the module configuration, without the "ASPath:" prefix
	 */
	public LegacyGeneratorRunConfig(String pluginId, String moduleId, String mode, Map<String, String> parameters,
			Map<String, String> variables, Boolean canRunParallel, DataModel dataModel, String moduleConfig,
			String[] moduleConfigs, File outputFile, String moduleConfigPath) {
		super(pluginId, moduleId, mode, parameters, variables, canRunParallel);
		this.dataModel = dataModel;
		this.moduleConfig = moduleConfig;
		this.moduleConfigs = moduleConfigs;
		this.outputFile = outputFile;
		this.moduleConfigPath = moduleConfigPath;
	}

	public DataModel getDataModel() {
		return dataModel;
	}

	public String getModuleConfig() {
		return moduleConfig;
	}

	public String[] getModuleConfigs() {
		return moduleConfigs;
	}

	/**
	 * @return the output folder
	 */
	public File getOutputFile(OperationStatus status) {
		return outputFile;
	}

	public String getModuleConfigPath() {
		return moduleConfigPath;
	}
}
