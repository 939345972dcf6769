/*
 * Adapts a code generator, created from a plug-in extension element, to the launcher's generator
 * interface and runs it against a configuration data model. doRun first calls initContext, which
 * builds the CodeGeneratorContext shared through m_context. It fills that context with variables
 * and model contexts from either a project run configuration or a legacy run configuration. doRun
 * then checks licenses, lets a generator that implements ICodeGenerator2 verify the system model,
 * calls generate only if verification passed, and disposes the context. The wrapped generator is
 * created lazily and cached in m_generator, so each later call reuses one instance.
 */
package lorlara.tresos.generator.api.generator.internal;

import lorlara.tresos.application.core.plugin.PlugInApplicationCore;
import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.datamodel2.asc.attribute.IAutosarConstants;
import lorlara.tresos.datamodel2.data.DataModel;
import lorlara.tresos.datamodel2.data.node.IAttributeConstants;
import lorlara.tresos.datamodel2.data.node.IDataNode;
import lorlara.tresos.datamodel2.data.node.INode;
import lorlara.tresos.datamodel2.data.node.PathPointer;
import lorlara.tresos.datamodel2.data.node.types.ContainerDataNode;
import lorlara.tresos.datamodel2.generated.operationstatus.GeneratorOperationStatus;
import lorlara.tresos.generator.api.generator.CodeGeneratorContext;
import lorlara.tresos.generator.api.generator.ICodeGenerator2;
import lorlara.tresos.launcher2.generator.AbstractCodeGenerator;
import lorlara.tresos.launcher2.generator.AbstractGeneratorRunConfig;
import lorlara.tresos.launcher2.generator.ICodeGenerator;
import lorlara.tresos.launcher2.generator.LegacyGeneratorRunConfig;
import lorlara.tresos.launcher2.generator.ParameterSet;
import lorlara.tresos.launcher2.generator.ProjectGeneratorRunConfig;
import lorlara.tresos.launcher2.internal.licprot.Feature;
import lorlara.tresos.launcher2.internal.licprot.LicProtUtils;
import lorlara.tresos.launcher2.module.DataRegistry;
import lorlara.tresos.launcher2.module.ModuleConfiguration;
import lorlara.tresos.launcher2.module.ModuleHandle;
import lorlara.tresos.launcher2.project.ConfigurationProject;
import lorlara.tresos.lib2.api.internal.Debug;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.lib2.errorlog.ErrorLog;
import lorlara.tresos.lib2.platform.DefaultPreferencesProperties;
import lorlara.tresos.lib2.platform.ResourceUtils;
import lorlara.tresos.lib2.util.InvalidOperationException;
import lorlara.tresos.lib2.util.OperationStatus;
import lorlara.tresos.lib2.util.SystemProperties;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Wrapper generator for code generator api support.
 *
 */
public class GeneratorWrapper extends AbstractCodeGenerator implements
		ICodeGenerator {
	/**
	 * Preference key read by canRunParallel; parallel runs are refused only when this key is
	 * present and set to false, so an absent key allows them.
	 */
	public static final String PREFERENCE_GENERATE_PARALLEL = "generateNGParallel";

	/**
	 * Extension element whose "class" attribute names the generator class; stays null when the
	 * deprecated constructor is used.
	 */
	private IConfigurationElement m_element = null;
	/**
	 * Context built anew by each initContext call; the addVariables, addModels and
	 * getGenerationPath helpers all read or write it, so they only work after initContext has
	 * assigned it.
	 */
	private CodeGeneratorContext m_context = null;
	/**
	 * Cached generator instance, set either by the deprecated constructor or by the first
	 * successful createGenerator call.
	 */
	private lorlara.tresos.generator.api.generator.ICodeGenerator m_generator = null;

	/**
	 * Only stores the element; the generator class is not instantiated until createGenerator is
	 * first called.
	 */
	public GeneratorWrapper(IConfigurationElement elt) {
		m_element = elt;
	}

	/**
	 * Wraps an existing generator instance; m_element stays null, which works because
	 * createGenerator returns the cached instance before it reads the element.
	 */
	@Deprecated
	protected GeneratorWrapper(
			lorlara.tresos.generator.api.generator.ICodeGenerator generator) {
		m_generator = generator;
	}

	/**
	 * Returns the cached instance if there is one, otherwise instantiates the "class" attribute of
	 * the element and caches the result if it implements the API generator interface. A
	 * CoreException is rethrown as IllegalStateException with the class name, and an object of the
	 * wrong type also ends in IllegalStateException without being cached.
	 */
	@SuppressWarnings("deprecation")
	private lorlara.tresos.generator.api.generator.ICodeGenerator createGenerator() {
		if (m_generator != null) {
			return m_generator;
		}
		String className = m_element.getAttribute("class"); //$NON-NLS-1$
		try {
			Object o = m_element.createExecutableExtension("class"); //$NON-NLS-1$
			if (o == null) {
				throw new IllegalStateException("Missing class attribute"); //$NON-NLS-1$
			}

			if (o instanceof lorlara.tresos.generator.api.generator.ICodeGenerator) {
				return (m_generator = (lorlara.tresos.generator.api.generator.ICodeGenerator) o);

			}
		} catch (CoreException e) {
			throw new IllegalStateException("Failed to instantiate ICodeGenerator \""
					+ className + "\": " + e.getLocalizedMessage(), e);
		}

		throw new IllegalStateException("Class does not implement lorlara.tresos.generator.api.generator.ICodeGenerator");

	}

	/**
	 * Wraps the launcher ParameterSet in the API ParameterSet type and asks the wrapped generator
	 * for its modes.
	 */
	@SuppressWarnings("deprecation")
	public String[] getAvailableModes(ParameterSet params) {
		lorlara.tresos.generator.api.generator.ICodeGenerator generator = createGenerator();
		lorlara.tresos.generator.api.generator.ParameterSet parameterSet = new lorlara.tresos.generator.api.generator.ParameterSet(
				params);

		return generator.getAvailableModes(parameterSet);
	}

	/**
	 * Delegates to the wrapped generator, creating it first if needed.
	 */
	@SuppressWarnings("deprecation")
	public String getDefaultMode() {
		lorlara.tresos.generator.api.generator.ICodeGenerator generator = createGenerator();
		return generator.getDefaultMode();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * lorlara.tresos.launcher2.generator.AbstractCodeGenerator#doRun(org.eclipse
	 * .core.runtime.IProgressMonitor,
	 * lorlara.tresos.lib2.util.OperationStatus)
	 */
	@SuppressWarnings("deprecation")
	public void doRun(IProgressMonitor monitor, OperationStatus status) {
		AbstractGeneratorRunConfig config = getConfig();

		// Must come first, because m_context is assigned here and used on the next two lines; the
		// context is created even when status already reports an error.
		initContext(config, status);

		m_context.setMonitor(monitor);
		// The logger writes every message from the generator into this run's status, so generator
		// output and wrapper errors end up in one place.
		m_context.setLogger(new GeneratorLogger(status));

		// A failed context setup ends the run before the license check.
		if (!status.isOk()) {
			return;
		}

		String moduleId = config.getModuleId();

		// The GENERATOR_NG feature is checked before the module license; if either check fails the
		// run ends, and the status is logged only when it carries errors.
		if (!LicProtUtils.isLicensed(Feature.GENERATOR_NG, status, false)
				|| !LicProtUtils.isModuleLicensed(moduleId, status, false)) {
			if (!status.isOk()) {
				ErrorLog.INSTANCE.log(status);
			}
			return;
		}

		lorlara.tresos.generator.api.generator.ICodeGenerator generator = createGenerator();

		// Verification results go into their own status, so only the outcome of verification
		// decides whether generate runs.
		APIOperationStatus verifyStatus = APIOperationStatus.getOkStatus();

		try {
			if (generator instanceof ICodeGenerator2) {
				((ICodeGenerator2) generator).verifySystemModel(m_context,
						verifyStatus);
			}
		} catch (Exception e) {
			// An exception thrown by verification is recorded as an error with the generator's
			// class name instead of escaping doRun.
			verifyStatus.addStatus(GeneratorOperationStatus.ERROR_WHILE_VERIFICATION(
					generator.getClass().getSimpleName(),
					e.getLocalizedMessage()), e);
		} finally {
			// Done in finally so the verification results are attached to the run status whether
			// or not verification threw.
			status.addSubStati(verifyStatus);
		}

		try {
			// A generator that is not an ICodeGenerator2 skips verification, leaving verifyStatus
			// OK, so it always reaches generate.
			if (verifyStatus.isOk()) {
				generator.generate(m_context);
			}
		} catch (Exception e) {
			// Exceptions from generation become an execution error in the run status and do not
			// stop the context from being disposed.
			status.addStatus(GeneratorOperationStatus.ERROR_WHILE_EXECUTION(
					generator.getClass().getSimpleName(),
					e.getLocalizedMessage()), e);
		}

		m_context.dispose();
	}

	/**
	 * Sets the "unixlf" variable from the project setting or, for other run
	 * configurations, from the "UnixLf" or "unixlf" parameter.
	 *
	 * @param variables
	 *            Map of variables.
	 *
	 * @param status
	 *            Operation status.
	 */
	private void addUnixLfToVariables(Map<String, Object> variables,
			OperationStatus status) {
		// For a project run the value is the project's setting rendered as "true" or "false". For
		// other runs it is copied from the parameters, where "UnixLf" takes precedence over
		// "unixlf". If neither key exists, any "unixlf" value already merged into the map is left
		// unchanged.
		if (getConfig() instanceof ProjectGeneratorRunConfig) {
			ConfigurationProject project = ((ProjectGeneratorRunConfig) getConfig())
					.getProject();
			variables.put("unixlf",
					Boolean.toString(project.getUnixLfGenerator(status)));
		} else {
			Map<String, String> params = getConfig().getParameters();
			// With no parameter map there is nothing to copy, and the variables stay as they are.
			if (params == null) {
				return;
			}

			if (params.containsKey("UnixLf")) {
				variables.put("unixlf", (params.get("UnixLf")));
			} else if (params.containsKey("unixlf")) {
				variables.put("unixlf", (params.get("unixlf")));
			}
		}
	}

	/**
	 * load variables from project.
	 *
	 * @param runConfig
	 *            project generator configuration
	 * @param status
	 *            operation status
	 */
	private void addVariables(ProjectGeneratorRunConfig runConfig,
			OperationStatus status) {
		// Fills the context variables for a project run: paths, product info, module and
		// configuration lists, per-module metadata and grouping maps. It stops at the first status
		// check that fails.
		ConfigurationProject project = runConfig.getProject();
		String pluginId = runConfig.getPluginId();
		ModuleHandle module = runConfig.getModuleHandle();

		Map<String, Object> variables = m_context.getVariables();

		ModuleConfiguration moduleConfig = runConfig.getModuleConfiguration();
		// Both paths are computed before the status check, so a failure in either leaves the
		// variables untouched.
		String outputPath = getGenerationPath(project, moduleConfig, status);
		String projectOutputPath = getProjectGenerationPath(project,
				moduleConfig, status);
		File pluginPath = ResourceUtils.pluginPathToFile(pluginId, null, false);

		if (!status.isOk()) {
			return;
		}
		// The product install location, turned into an absolute path from its URL's file part.
		variables.put("tresosBase", new File(Platform.getInstallLocation()
				.getURL().getFile()).getAbsolutePath());

		// An empty string, not null, is stored when the plug-in path cannot be resolved.
		variables.put("pluginPath", pluginPath != null ? pluginPath
				.getAbsolutePath() : "");
		variables.put("outputDir", outputPath);
		variables.put("generationDir", projectOutputPath);
		variables.put("variant", PlugInApplicationCore.getDefault()
				.getVariant());
		variables.put("buildnr", PlugInApplicationCore.getDefault()
				.getBuildNr());
		variables.put("relversion", PlugInApplicationCore.getDefault()
				.getReleaseVersion());
		variables.put("project", project.getName());
		variables.put("projectDir", project.getProjectPath().getAbsoluteFile());
		// When there is no module the key is removed rather than set to null, so templates see it
		// as absent; the same rule applies to every module-specific key below.
		if (module != null) {
			variables.put("module", module.getId());
		} else {
			variables.remove("module");
		}
		// The project lists are space-separated strings, turned by getSet into ordered,
		// unmodifiable sets.
		variables.put("modules", getSet(getModules(project)));
		variables.put("generateModules",
				getSet(getGenerateModules(project, status)));
		variables.put("enabledModules",
				getSet(getEnabledModules(project, status)));

		if (!status.isOk()) {
			return;
		}

		if (moduleConfig != null) {
			variables.put("config", moduleConfig.getName());
		} else {
			variables.remove("config");
		}
		// The first module configuration counts as the default; with no configurations array, both
		// "defaultconfig" and "configs" are removed.
		ModuleConfiguration[] moduleConfigs = getModuleConfigs(project, module);
		if (moduleConfigs != null) {
			variables.put("defaultconfig", moduleConfigs[0].getName());
			variables.put("configs", getSet(getModuleCfgString(moduleConfigs)));
		} else {
			variables.remove("defaultconfig");
			variables.remove("configs");
		}

		// A null map from this call removes both generation path keys; otherwise all of its
		// entries are merged in.
		Map<String, Collection<String>> generationPathVariables = getGenerationPathVariables(
				project, status);
		if (!status.isOk()) {
			return;
		}
		if (generationPathVariables == null) {
			variables.remove("generationPaths");
			variables.remove("generationPathsDistinct");
		} else {
			variables.putAll(generationPathVariables);
		}
		variables
				.put("generateConfigs", getSet(getGenerateConfigs(project, status)));
		variables.put("enabledConfigs", getSet(getEnabledConfigs(project, status)));
		if (module != null) {
			variables.put("moduleSpecVer", module.getSpecVersion().toString());
		} else {
			variables.remove("moduleSpecVer");
		}

		if (module != null) {
			variables.put("moduleSoftwareVer", module.getSoftwareVersion()
					.toString());
		} else {
			variables.remove("moduleSoftwareVer");
		}

		if (module != null) {
			variables.put("moduleReleaseVer", module.getReleaseVersion()
					.toString());
		} else {
			variables.remove("moduleReleaseVer");
		}
		if (module != null) {
			variables.put("moduleType", module.getType());
		} else {
			variables.remove("moduleType");
		}
		if (module != null) {
			variables.put("moduleLayer", module.getLayer());
		} else {
			variables.remove("moduleLayer");
		}
		if (module != null) {
			variables.put("moduleCategory", module.getCategory());
		} else {
			variables.remove("moduleCategory");
		}

		if (!status.isOk()) {
			return;
		}

		// add post build variant
		String postBuildVariant = getPostBuildVariant(project.getDataModel(),
				status);

		if (!status.isOk()) {
			return;
		}

		if (postBuildVariant != null) {
			variables.put("postBuildVariant", postBuildVariant);
		} else {
			variables.remove("postBuildVariant");
		}

		variables.put("target", project.getTarget());
		variables.put("derivate", project.getDerivate());
		variables.put("ecuid", project.getEcuId());
		variables.put("mode", getConfig().getMode());

		// Adds "configNames.<moduleId>" for each project module, with an empty set if it has no
		// configurations. It also groups module ids by module type into "moduleIds.<type>":
		// modules A and B of type T give moduleIds.T = {A, B}.
		Map<String, Set<String>> modulesMap = new HashMap<String, Set<String>>();
		for (ModuleHandle handle : project.getModules()) {
			Set<String> configNames = new HashSet<String>();
			ModuleConfiguration[] configs = getModuleConfigs(project, handle);
			if (configs != null) {
				for (ModuleConfiguration config : configs) {
					configNames.add(config.getName());
				}
			}
			variables.put("configNames." + handle.getId(), configNames);

			Set<String> s = modulesMap.get(handle.getType());
			if (s == null) {
				s = new HashSet<String>();
			}
			s.add(handle.getId());
			modulesMap.put(handle.getType(), s);
		}

		for (Map.Entry<String, Set<String>> entry : modulesMap.entrySet()) {
			variables.put("moduleIds." + entry.getKey(), entry.getValue());
		}
	}

	/**
	 * A string variable "outputDir" overrides the given path. A null path falls back to the
	 * "user.dir" system property. The method returns null if status already failed. Example: with
	 * outputDir "gen" set, the result is the absolute path of "gen" whatever path was passed in.
	 */
	protected String getGenerationPath(File generationPath,
			OperationStatus status) {
		File f = generationPath;
		// check if the outputDir is overwritten in the parameters
		Map<String, String> variables = m_context.getStringVariables();
		if (variables != null && variables.containsKey("outputDir")) {
			f = new File(variables.get("outputDir"));
		}
		if (!status.isOk()) {
			return null;
		}
		return (f != null ? f.getAbsolutePath() : new File(SystemProperties
				.getString("user.dir", null)).getAbsolutePath());
	}

	/**
	 * Initializes the context. It is invoked in doRun.
	 *
	 * @param config
	 *            Generator configuration.
	 *
	 * @param status
	 *            Operation status.
	 */
	private void initContext(AbstractGeneratorRunConfig config,
			OperationStatus status) {
		// Picks the session's variables by the "session" entry, then copies the config variables
		// over them, so the config wins on duplicate keys.
		Map<String, String> variables = config.getVariables();

		String sessionId = variables.get("session");
		Map<String, Object> vars = CodeGeneratorSession.INSTANCE
				.getVariables(sessionId);
		vars.putAll(variables);

		// Runs after the merge, so a unixlf value taken from the project or parameters overrides
		// both session and config values.
		addUnixLfToVariables(vars, status);

		Bundle bundle = Platform.getBundle(config.getPluginId());
		// Fails hard if the plug-in bundle cannot be found, before any context exists.
		Assert.isNotNull(bundle);

		m_context = new CodeGeneratorContext(null, bundle,
				config.getParameters(), vars, null);

		if (!status.isOk()) {
			return;
		}

		// Any configuration that is not a project run configuration must be a
		// LegacyGeneratorRunConfig, otherwise the cast throws.
		if (config instanceof ProjectGeneratorRunConfig) {
			ProjectGeneratorRunConfig prjConfig = (ProjectGeneratorRunConfig) config;
			addVariables(prjConfig, status);
			if (!status.isOk()) {
				return;
			}
			// Models are added only after variables succeeded, since addVariables returns early on
			// errors.
			addModels(prjConfig);
		} else {
			LegacyGeneratorRunConfig legacyConfig = (LegacyGeneratorRunConfig) config;
			// The legacy output file's absolute path is used as the generation path.
			addVariables(legacyConfig.getDataModel(), config.getMode(),
					config.getPluginId(), config.getModuleId(),
					legacyConfig.getModuleConfig(),
					legacyConfig.getModuleConfigs(), legacyConfig
							.getOutputFile(status).getAbsolutePath(), status);
			if (!status.isOk()) {
				return;
			}

			addModels(legacyConfig.getDataModel(),
					legacyConfig.getModuleConfigPath(), status);
		}
	}

	/**
	 * Sets the variables.
	 *
	 * @param model
	 *            Data model instance.
	 *
	 * @param mode
	 *            generator mode.
	 *
	 * @param pluginId
	 *            plug-in identifier.
	 *
	 * @param moduleId
	 *            module identifier.
	 *
	 * @param currentConfig
	 *            the module configuration to use for the current model.
	 *
	 * @param moduleConfigs
	 *            module configuration list.
	 *
	 * @param generationPath
	 *            generation path containing the output file
	 *
	 * @param status
	 *            operation status.
	 */
	private void addVariables(DataModel model, String mode, String pluginId,
			String moduleId, String currentConfig, String[] moduleConfigs,
			String generationPath, OperationStatus status) {
		// Legacy variant of the variable setup. Module and configuration lists come from
		// space-separated run parameters, not from a project, and the legacy getters supply the
		// project, target, derivate and ECU id.
		Map<String, String> params = m_context.getParameters();
		Map<String, Object> variables = m_context.getVariables();

		// The output path is resolved before anything else; an error here leaves the variables
		// unchanged.
		String outputPath = getGenerationPath(new File(generationPath), status);

		if (!status.isOk()) {
			return;
		}

		ModuleHandle module = null;
		if (moduleId != null) {
			try {
				// A module handle is built only when a module id is given; if building it fails,
				// its status is recorded and no further variables are set.
				module = new ModuleHandle(null, moduleId, model);
			} catch (InvalidOperationException e) {
				status.addStatus(e.getStatus());
				return;
			}
		}

		File pluginPath = ResourceUtils.pluginPathToFile(pluginId, null, false);

		variables.put("tresosBase", new File(Platform.getInstallLocation()
				.getURL().getFile()).getAbsolutePath());

		variables.put("pluginPath", pluginPath != null ? pluginPath
				.getAbsolutePath() : "");
		variables.put("outputDir", outputPath);
		// Unlike project runs, the generation directory is the same as the output directory here.
		variables.put("generationDir", outputPath);
		variables.put("variant", PlugInApplicationCore.getDefault()
				.getVariant());
		variables.put("buildnr", PlugInApplicationCore.getDefault()
				.getBuildNr());
		variables.put("relversion", PlugInApplicationCore.getDefault()
				.getReleaseVersion());
		variables.put("project", getLegacyProject());
		variables.put("projectDir", getLegacyProjectDir());

		if (moduleId != null) {
			variables.put("module", moduleId);
		} else {
			variables.remove("module");
		}

		variables.put("modules", getSet(params.get("modules")));
		variables.put(
				"generateModules", getSet(params.get("generateModules")));
		variables.put(
				"enabledModules", getSet(params.get("enabledModules")));

		if (!status.isOk()) {
			return;
		}

		if (currentConfig != null) {
			variables.put("config", currentConfig);
		} else {
			variables.remove("config");
		}
		// The first configuration is the default; an empty or null array yields no default and
		// also no "configs" entry.
		String defaultConfig = moduleConfigs != null && moduleConfigs.length > 0 ? moduleConfigs[0]
				: null;
		if (defaultConfig != null) {
			variables.put("defaultconfig", defaultConfig);
		} else {
			variables.remove("defaultconfig");
		}
		if (defaultConfig != null) {
			variables.put("configs", getSet(getModuleCfgString(moduleConfigs)));
		} else {
			variables.remove("configs");
		}
		variables.put(
				"generateConfigs", getSet(params.get("generateConfigs")));
		variables.put("enabledConfigs", getSet(params.get("enabledConfigs")));

		if (module != null) {
			variables.put("moduleSpecVer", module.getSpecVersion().toString());
		} else {
			variables.remove("moduleSpecVer");
		}
		if (module != null) {
			variables.put("moduleSoftwareVer", module.getSoftwareVersion()
					.toString());
		} else {
			variables.remove("moduleSoftwareVer");
		}
		if (module != null) {
			variables.put("moduleReleaseVer", module.getReleaseVersion()
					.toString());
		} else {
			variables.remove("moduleReleaseVer");
		}
		if (module != null) {
			variables.put("moduleType", module.getType());
		} else {
			variables.remove("moduleType");
		}
		if (module != null) {
			variables.put("moduleLayer", module.getLayer());
		} else {
			variables.remove("moduleLayer");
		}
		if (module != null) {
			variables.put("moduleCategory", module.getCategory());
		} else {
			variables.remove("moduleCategory");
		}
		if (!status.isOk()) {
			return;
		}

		// add post build variant
		String postBuildVariant = getPostBuildVariant(model, status);
		if (!status.isOk()) {
			return;
		}

		if (postBuildVariant != null) {
			variables.put("postBuildVariant", postBuildVariant);
		} else {
			variables.remove("postBuildVariant");
		}

		variables.put("target", getLegcyTarget());
		variables.put("derivate", getLegacyDerivate());
		variables.put("ecuid", getLegacyEcuId());
		variables.put("mode", mode);

		Map<String, Set<String>> configsMap = new HashMap<String, Set<String>>();
		Map<String, Set<String>> modulesMap = new HashMap<String, Set<String>>();
		// Only enabled configurations are grouped. Each needs its configuration node, module id
		// and module type resolved, and the first failure returns before any "configNames." or
		// "moduleIds." entry is written. Example: enabledConfigs "A B", both of module M with type
		// T, gives configNames.M = {A, B} and moduleIds.T = {M}.
		for (String config : getSet(params.get("enabledConfigs"))) {
			IDataNode node = getConfigurationNode(model, config, status);
			if (node != null && status.isOk()) {
				String id = getModuleId(node, status);
				if (id != null && status.isOk()) {
					String type = getModuleType(node, status);
					if (type != null && status.isOk()) {
						Set<String> s = configsMap.get(id);
						if (s == null) {
							s = new HashSet<String>();
						}
						s.add(config);
						configsMap.put(id, s);

						s = modulesMap.get(type);
						if (s == null) {
							s = new HashSet<String>();
						}
						s.add(id);
						modulesMap.put(type, s);
					} else {
						return;
					}
				} else {
					return;
				}
			} else {
				return;
			}
		}

		for (Map.Entry<String, Set<String>> entry : configsMap.entrySet()) {
			variables.put("configNames." + entry.getKey(), entry.getValue());
		}
		for (Map.Entry<String, Set<String>> entry : modulesMap.entrySet()) {
			variables.put("moduleIds." + entry.getKey(), entry.getValue());
		}
	}

	/**
	 * Create the models.
	 *
	 * @param projectCfg
	 *            Generator run configuration.
	 */
	private void addModels(ProjectGeneratorRunConfig projectCfg) {
		// The "model" variable wraps the run's first module configuration node when one exists,
		// and the project root node otherwise.
		ConfigurationProject project = projectCfg.getProject();
		ModuleConfiguration configForModule = projectCfg
				.getModuleConfiguration();

		Object rootNode = project.getDataModel().getRootNode();

		if (configForModule != null) {
			OperationStatus status = OperationStatus.getOkStatus();
			IDataNode[] moduleConfigNodes = configForModule
					.getConfigurationNodes(status);
			// Errors from reading configuration nodes are only passed to Debug.error; they are not
			// added to the run status and do not stop the run.
			Debug.error(status);
			if (moduleConfigNodes != null && moduleConfigNodes.length > 0) {
				rootNode = moduleConfigNodes[0];
			}
		}

		DCtxt ctxt = createDCtxt((INode) rootNode);
		m_context.setVariable("model", ctxt);

		List<ModuleConfiguration> configs = project.getModuleConfigurations();
		if (configs == null) {
			return;
		}

		// Each module configuration with at least one node is exposed as "config.<name>", built
		// from its first node; configurations without nodes are skipped.
		for (ModuleConfiguration config : configs) {
			OperationStatus status = OperationStatus.getOkStatus();
			IDataNode[] dataNodes = config.getConfigurationNodes(status);
			Debug.error(status);
			if (dataNodes == null || dataNodes.length == 0) {
				continue;
			}
			m_context.setVariable("config." + config.getName(),
					createDCtxt(dataNodes[0]));
		}
	}

	/**
	 * Create model and assign to context.
	 *
	 * @param model
	 *            model
	 * @param moduleConfigPath
	 *            path to module configuration
	 * @param status
	 *            operation status
	 */
	private void addModels(DataModel model, String moduleConfigPath,
			OperationStatus status) {

		// Legacy counterpart: the root node is replaced by the node at the module configuration
		// path, looked up as an "ASPath:" path outside the system model, but only if that node
		// exists.
		Object rootNode = model.getRootNode();

		if (moduleConfigPath != null) {
			try {
				IDataNode moduleConfigNode = (IDataNode) model
						.getNode("ASPath:" + moduleConfigPath,
								PathPointer.TargetModel.NO_SYSTEM);
				if (moduleConfigNode != null && moduleConfigNode.isExisting()) {
					rootNode = moduleConfigNode;
				}
			} catch (InvalidOperationException ex) {
				status.addStatus(ex.getStatus());
				return;
			}
		}

		DCtxt ctxt = createDCtxt((INode) rootNode);
		m_context.setVariable("model", ctxt);

		// Every existing module configuration container is exposed as "config.<parent name>"; the
		// name comes from the container's parent node, not from the container itself.
		List<ContainerDataNode> allConfigs = lorlara.tresos.datamodel2.asc.utility.ModuleConfiguration
				.getAll(model, status);
		if (!status.isOk()) {
			return;
		}

		for (ContainerDataNode node : allConfigs) {
			try {
				if (!node.isExisting()) {
					continue;
				}
				m_context.setVariable("config." + node.getParent().getName(),
						createDCtxt(node));
			} catch (InvalidOperationException e) {
				status.addStatus(e.getStatus());
				return;
			}
		}
	}

	private DCtxt createDCtxt(INode node) {
		return new DCtxt(node);
	}

	/**
	 * Searches all module configurations in order and returns the first existing one whose parent
	 * name matches. A match that does not exist is skipped, so a later one with the same name can
	 * be returned. A null name returns null without searching.
	 */
	private IDataNode getConfigurationNode(DataModel model, String dataName,
			OperationStatus status) {
		if (dataName == null) {
			return null;
		}
		List<ContainerDataNode> configs = lorlara.tresos.datamodel2.asc.utility.ModuleConfiguration
				.getAll(model, status);
		Iterator<ContainerDataNode> it = configs.iterator();
		while (it.hasNext()) {
			IDataNode config = it.next();
			if (config.getParent().getName().equals(dataName)) {
				try {
					if (!config.isExisting()) {
						continue;
					}
				} catch (InvalidOperationException ioex) {
					status.addStatus(ioex.getStatus());
					return null;
				}
				return config;
			}
		}
		return null;
	}

	/**
	 * Tries the data registry first. If that gives nothing for a module configuration container,
	 * the id is derived from its definition path by joining the fragments from last to second with
	 * "_". Example: "ASPath:/a/b/c" splits into ["ASPath:", "a", "b", "c"] and gives "c_b_a".
	 */
	private String getModuleId(IDataNode dataNode, OperationStatus status) {
		if (dataNode == null) {
			throw new IllegalArgumentException("DataNode must not be null!");
		}

		String moduleId = DataRegistry.getModuleIdForDataNode(dataNode, null,
				status);

		if (!status.isOk()) {
			return null;
		}

		if (moduleId != null) {
			return moduleId;
		}

		if (dataNode instanceof ContainerDataNode
				&& IAutosarConstants.TYPE_DATA_MODULE_CONFIGURATION
						.equals(dataNode.getNodeType())) {

			String dataName = (dataNode.getParent() != null) ? dataNode
					.getParent().getName() : dataNode.getName();
			try {
				String schemaName = dataNode
						.getAttributeValueAsString(IAttributeConstants.ATTR_DEF);
				// The definition must be an absolute "ASPath:/" path; otherwise a
				// missing-definition error naming the schema and data name is recorded.
				if ((schemaName == null) || !schemaName.startsWith("ASPath:/")) { //$NON-NLS-1$
					status.addStatus(GeneratorOperationStatus.MISSING_MODULE_DEF(schemaName, dataName));
					return null;
				}

				String[] schemaFragments = schemaName.split("/"); //$NON-NLS-1$
				// At least three fragments are needed: "ASPath:/a" splits into only two and is
				// rejected.
				if (schemaFragments.length < 3) {
					status.addStatus(GeneratorOperationStatus.MISSING_MODULE_DEF(schemaName, dataName));
					return null;
				}

				StringBuffer result = new StringBuffer();
				for (int i = schemaFragments.length - 1; i > 0; --i) {
					if (i < (schemaFragments.length - 1)) {
						result.append("_"); //$NON-NLS-1$
					}
					result.append(schemaFragments[i]);
				}

				return result.toString();
			} catch (InvalidOperationException e) {
				status.addStatus(GeneratorOperationStatus.MISSING_MODULE_DEF("?", dataName));
				status.addStatus(e.getStatus());
				return null;
			}
		}
		// Any node that is not a module configuration container gets an invalid-node error.
		status.addStatus(GeneratorOperationStatus.NODE_IS_NO_VALID_DATANODE(dataNode));
		return null;
	}

	/**
	 * Uses the same checks as getModuleId but returns only the last definition fragment;
	 * "ASPath:/a/b/c" gives "c".
	 */
	private String getModuleType(IDataNode dataNode, OperationStatus status) {
		if (dataNode == null) {
			throw new IllegalArgumentException("DataNode must not be null!");
		}

		if (dataNode instanceof ContainerDataNode
				&& IAutosarConstants.TYPE_DATA_MODULE_CONFIGURATION
						.equals(dataNode.getNodeType())) {

			String dataName = (dataNode.getParent() != null) ? dataNode
					.getParent().getName() : dataNode.getName();
			try {
				String schemaName = dataNode
						.getAttributeValueAsString(IAttributeConstants.ATTR_DEF);
				if ((schemaName == null) || !schemaName.startsWith("ASPath:/")) { //$NON-NLS-1$
					status.addStatus(GeneratorOperationStatus.MISSING_MODULE_DEF(schemaName, dataName));
					return null;
				}

				String[] schemaFragments = schemaName.split("/"); //$NON-NLS-1$
				if (schemaFragments.length < 3) {
					status.addStatus(GeneratorOperationStatus.MISSING_MODULE_DEF(schemaName, dataName));
					return null;
				}
				return schemaFragments[schemaFragments.length - 1];
			} catch (InvalidOperationException e) {
				status.addStatus(GeneratorOperationStatus.MISSING_MODULE_DEF("?", dataName));
				status.addStatus(e.getStatus());
				return null;
			}
		}
		status.addStatus(GeneratorOperationStatus.NODE_IS_NO_VALID_DATANODE(dataNode));
		return null;
	}

	/**
	 * Null or empty input gives an immutable empty set. Otherwise the string is split on single
	 * spaces, keeping first-seen order and dropping duplicates: "A B A" gives {A, B}. Two spaces
	 * in a row produce an empty-string element.
	 */
	private Set<String> getSet(String list) {
		if (list == null || "".equals(list)) {
			return Collections.emptySet();
		}

		Set<String> v = new LinkedHashSet<String>();
		for (String id : list.split(" ")) {
			v.add(id);
		}

		return Collections.unmodifiableSet(v);
	}

	/**
	 * Extension of {@link IGeneratorLogger} which adds all messages to a
	 * {@link OperationStatus} instance
	 */
	private static class GeneratorLogger implements IGeneratorLogger {
		/**
		 * The run status that every generator message is appended to.
		 */
		private OperationStatus m_status;

		public GeneratorLogger(OperationStatus status) {
			m_status = status;
		}

		@Override
		public void addMessage(APIOperationStatus status) {
			m_status.addStatus(status);
		}
	}

	/**
	 * Allows parallel runs unless the preference is explicitly false, the run configuration
	 * explicitly forbids it, or the other generator is also a GeneratorWrapper; a null
	 * canRunParallel value counts as no objection.
	 */
	public boolean canRunParallel(ICodeGenerator otherGenerator) {
		if (DefaultPreferencesProperties.INSTANCE.containsKey(PREFERENCE_GENERATE_PARALLEL)
				&& !DefaultPreferencesProperties.INSTANCE
				.get(PREFERENCE_GENERATE_PARALLEL, false)) {
			return false;
		}
		if (getConfig().canRunParallel() != null
				&& !getConfig().canRunParallel()) {
			return false;
		}
		if (otherGenerator instanceof GeneratorWrapper) {
			return false;
		}
		return true;
	}

	/**
	 * Never merges; each wrapper runs as its own generator.
	 */
	public boolean mergeGenerator(ICodeGenerator otherGenerator) {
		return false;
	}

	@Override
	public String toString() {
		// Creating the generator here means toString can throw IllegalStateException when the
		// class cannot be created. The module id, when present, is appended in parentheses.
		if (m_generator == null) {
			createGenerator();
		}
		String generatorString = m_generator.toString();
		String moduleId = getConfig().getModuleId();
		if (moduleId == null) {
			return generatorString;
		} else {
			return generatorString + "(" + moduleId + ")";
		}
	}
}
