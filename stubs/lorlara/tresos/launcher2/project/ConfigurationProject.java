/* Stand-in for the host tool's configuration project (not rebuilt here): plain fields. */
package lorlara.tresos.launcher2.project;

import lorlara.tresos.datamodel2.data.DataModel;
import lorlara.tresos.datamodel2.data.node.types.ContainerDataNode;
import lorlara.tresos.launcher2.module.ModuleConfiguration;
import lorlara.tresos.launcher2.module.ModuleHandle;
import lorlara.tresos.lib2.util.InvalidOperationException;
import lorlara.tresos.lib2.util.OperationStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A project over a data model. Each module configuration node of the model is one configuration,
 * named after its parent node, of the module that its definition gives.
 */
public class ConfigurationProject {

	private final String name;
	private final File projectPath;
	private final File generationPath;
	private final DataModel dataModel;
	private final String target;
	private final String derivate;
	private final String ecuId;
	private final boolean unixLf;
	private final Map<String, ModuleHandle> modules = new LinkedHashMap<String, ModuleHandle>();
	private final List<ModuleConfiguration> configurations = new ArrayList<ModuleConfiguration>();

	/**
	 * @throws InvalidOperationException when a definition gives no module
	 */
	public ConfigurationProject(String name, File projectPath, File generationPath, DataModel dataModel, String target,
			String derivate, String ecuId, boolean unixLf) throws InvalidOperationException {
		this.name = name;
		this.projectPath = projectPath;
		this.generationPath = generationPath;
		this.dataModel = dataModel;
		this.target = target;
		this.derivate = derivate;
		this.ecuId = ecuId;
		this.unixLf = unixLf;
		for (ContainerDataNode node : lorlara.tresos.datamodel2.asc.utility.ModuleConfiguration.getAll(dataModel, OperationStatus.getOkStatus())) {
			String id = ModuleHandle.idOf(node);
			ModuleHandle module = modules.get(id);
			if (module == null) {
				module = new ModuleHandle(this, String.valueOf(id), dataModel);
				modules.put(id, module);
			}
			configurations.add(new ModuleConfiguration(node.getParent().getName(), module, node));
		}
	}

	public String getName() {
		return name;
	}

	public File getProjectPath() {
		return projectPath;
	}

	/**
	 * @return the project's output folder
	 */
	public File getGenerationPath() {
		return generationPath;
	}

	public DataModel getDataModel() {
		return dataModel;
	}

	public Collection<ModuleHandle> getModules() {
		return modules.values();
	}

	public List<ModuleConfiguration> getModuleConfigurations() {
		return configurations;
	}

	public String getTarget() {
		return target;
	}

	public String getDerivate() {
		return derivate;
	}

	public String getEcuId() {
		return ecuId;
	}

	public boolean getUnixLfGenerator(OperationStatus status) {
		return unixLf;
	}
}
