/*
 * Checks the launcher side of the generator API: the sample plug-in registered as a
 * GeneratorWrapper, the session store of CodeGeneratorSession, and the variables that project and
 * legacy runs put into that store. Because the sample's runs end at the licence check, most tests
 * inspect the session's variable map rather than output files. Each test starts its own session
 * number, so the maps of different tests never mix. A helper builds the context the way the
 * wrapper would past that check, so the sample's verify-then-generate path can be run as well.
 */
package lorlara.tresos.generator.api.generator.internal;

import static lorlara.tresos.generator.api.generator.TestPlatform.SAMPLE_PLUGIN;
import static lorlara.tresos.generator.api.generator.TestPlatform.print;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.datamodel2.data.node.IDataNode;
import lorlara.tresos.generator.api.example.ExampleHost;
import lorlara.tresos.generator.api.generator.CodeGeneratorContext;
import lorlara.tresos.generator.api.generator.ICodeGenerator2;
import lorlara.tresos.generator.api.generator.TestPlatform;
import lorlara.tresos.launcher2.generator.AbstractGeneratorRunConfig;
import lorlara.tresos.launcher2.generator.CodeGeneratorDescription;
import lorlara.tresos.launcher2.generator.CodeGeneratorRegistry;
import lorlara.tresos.launcher2.generator.ICodeGenerator;
import lorlara.tresos.launcher2.generator.LegacyGeneratorRunConfig;
import lorlara.tresos.launcher2.generator.Parameter;
import lorlara.tresos.launcher2.generator.ParameterSet;
import lorlara.tresos.launcher2.generator.ProjectGeneratorRunConfig;
import lorlara.tresos.launcher2.project.ConfigurationProject;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.lib2.util.OperationStatus;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.Platform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GeneratorWrapperTest {

	@TempDir
	File out;

	@BeforeAll
	static void startPlatform() {
		TestPlatform.start();
	}

	private static CodeGeneratorDescription sample() {
		// The registry holds exactly one description, as the first test asserts, so index 0 is the
		// sample.
		return CodeGeneratorRegistry.INSTANCE.getDescriptions().get(0);
	}

	private static Map<String, Object> begin(int session, Map<String, String> variables) {
		// The variables are copied into a mutable map; the returned map is the one a later run
		// fills, so assertions made after run see its changes.
		CodeGeneratorRegistry.INSTANCE.beginCodeGeneration(session, new HashMap<String, String>(variables));
		return CodeGeneratorSession.INSTANCE.getVariables(Integer.toString(session));
	}

	private static OperationStatus run(ICodeGenerator generator, AbstractGeneratorRunConfig config) {
		OperationStatus status = OperationStatus.getOkStatus();
		// Each run gets a fresh OK status and no progress monitor.
		generator.run(config, null, status);
		return status;
	}

	private ProjectGeneratorRunConfig projectConfig(int session, Boolean parallel, String... configurations) throws Exception {
		ConfigurationProject project = ExampleHost.createProject(out, configurations);
		// The run configuration gives no module and no configuration, and the session number
		// travels as the session variable.
		return new ProjectGeneratorRunConfig(SAMPLE_PLUGIN, "generate", Map.of(), Map.of("session", Integer.toString(session)), parallel,
				project, null, null);
	}

	@Test
	void registersEachContributedGeneratorAsAWrapperAndTheSessionHook() {
		assertEquals(1, CodeGeneratorRegistry.INSTANCE.getDescriptions().size());
		ICodeGenerator generator = sample().getGeneratorFactory().newInstance();
		assertTrue(generator instanceof GeneratorWrapper);
		assertEquals("generate", generator.getDefaultMode());
		assertArrayEquals(new String[] { "generate", "verify" }, generator.getAvailableModes(new ParameterSet(List.of())));
		// The first mode menu item of the registry offers verify.
		assertEquals("verify", CodeGeneratorRegistry.INSTANCE.getModeMenuItems().get(0).getAttribute("mode"));

		assertEquals("v", begin(1, Map.of("k", "v")).get("k"));
		CodeGeneratorRegistry.INSTANCE.finishCodeGeneration(1);
		// Once a session is finished, asking for its variables throws.
		assertThrows(IllegalStateException.class, () -> CodeGeneratorSession.INSTANCE.getVariables("1"));
	}

	@Test
	void sessionKeepsACopyOfItsVariablesUntilItIsFinished() {
		Map<String, String> given = new HashMap<String, String>(Map.of("k", "v"));
		CodeGeneratorSession.INSTANCE.beginCodeGeneration(2, given);
		// The session kept a copy, so changing the caller's map afterwards is not seen; beginning
		// the same number again replaces the whole map.
		given.put("k", "changed");
		assertEquals("v", CodeGeneratorSession.INSTANCE.getVariables("2").get("k"));
		CodeGeneratorSession.INSTANCE.beginCodeGeneration(2, Map.of("other", "x"));
		assertEquals(Map.of("other", "x"), CodeGeneratorSession.INSTANCE.getVariables("2"));
		CodeGeneratorSession.INSTANCE.finishCodeGeneration(2);
		assertThrows(IllegalStateException.class, () -> CodeGeneratorSession.INSTANCE.getVariables("2"));
		assertThrows(IllegalStateException.class, () -> CodeGeneratorSession.INSTANCE.getVariables("99"));
	}

	@Test
	void projectRunFillsTheSessionAndEndsAtTheLicenceCheck() throws Exception {
		Map<String, Object> variables = begin(3, Map.of());
		// The definitions name vendor V and types Can and Lin; the run derives the module ids
		// Can_V and Lin_V from them.
		ConfigurationProject project = ExampleHost.createProject(out, "CanA=ASPath:/V/Can", "CanB=ASPath:/V/Can", "LinA=ASPath:/V/Lin");
		ProjectGeneratorRunConfig config = new ProjectGeneratorRunConfig(SAMPLE_PLUGIN, "generate", Map.of(), Map.of("session", "3"), null,
				project, project.getModules().iterator().next(), project.getModuleConfigurations().get(1));

		OperationStatus status = run(sample().getGeneratorFactory().newInstance(), config);

		assertEquals(out.getAbsolutePath(), variables.get("outputDir"));
		assertEquals(Set.of("Can_V", "Lin_V"), variables.get("modules"));
		assertEquals("Can_V", variables.get("module"));
		assertEquals("CanB", variables.get("config"));
		assertEquals("CanA", variables.get("defaultconfig"));
		assertEquals(Set.of("CanA", "CanB"), variables.get("configs"));
		assertEquals(Set.of("Can_V"), variables.get("moduleIds.Can"));
		assertEquals(Set.of("LinA"), variables.get("configNames.Lin_V"));
		// One generation path per configuration, three here, all the project's output folder.
		assertEquals(List.of(out.getAbsolutePath(), out.getAbsolutePath(), out.getAbsolutePath()), variables.get("generationPaths"));
		assertEquals("true", variables.get("unixlf"));
		// The model data context points at the chosen configuration's config node, whose parent is
		// the container named CanB.
		assertEquals("CanB", ((IDataNode) ((DCtxt) variables.get("model")).getNode()).getParent().getName());
		assertEquals("LinA", ((IDataNode) ((DCtxt) variables.get("config.LinA")).getNode()).getParent().getName());
		// The run stops at the licence check with an error and writes nothing into the output
		// folder.
		assertTrue(print(status).contains("ERROR: No licence for GENERATOR_NG"), print(status));
		assertEquals(0, out.list().length);
	}

	@Test
	void absentModuleAndConfigurationRemoveTheirSessionVariables() throws Exception {
		// Values left over from earlier runs are removed when the project gives no module or
		// configuration, while the per-module configuration names are still filled.
		Map<String, Object> variables = begin(5, Map.of("module", "old", "config", "old", "defaultconfig", "old", "configs", "old",
				"moduleType", "old", "postBuildVariant", "old"));
		run(sample().getGeneratorFactory().newInstance(), projectConfig(5, null, "CanA=ASPath:/V/Can"));
		for (String name : List.of("module", "config", "defaultconfig", "configs", "moduleType", "postBuildVariant")) {
			assertFalse(variables.containsKey(name), name);
		}
		assertEquals(Set.of("CanA"), variables.get("configNames.Can_V"));
	}

	@Test
	void legacyRunDerivesModuleIdsAndTypesFromTheDefinitions() throws Exception {
		Map<String, Object> variables = begin(4, Map.of());
		// A legacy run with module id Can_Drv_V in verify mode; its parameters list the modules
		// and the enabled configurations, and the chosen configuration is CanA at /CanA/config.
		LegacyGeneratorRunConfig config = new LegacyGeneratorRunConfig(SAMPLE_PLUGIN, "Can_Drv_V", "verify",
				Map.of("modules", "Can_Drv_V Lin_V", "enabledConfigs", "CanA LinA", "project", "legacy", "target", "t"),
				Map.of("session", "4"), null, ExampleHost.createModel("CanA=ASPath:/V/Drv/Can", "LinA=ASPath:/V/Lin"), "CanA",
				new String[] { "CanA" }, out, "/CanA/config");

		OperationStatus status = run(sample().getGeneratorFactory().newInstance(), config);

		assertTrue(print(status).contains("No licence"), print(status));
		// The definition /V/Drv/Can gives module id Can_Drv_V and type Can; /V/Lin gives Lin_V.
		assertEquals(Set.of("Can_Drv_V"), variables.get("moduleIds.Can"));
		assertEquals(Set.of("Lin_V"), variables.get("moduleIds.Lin"));
		assertEquals(Set.of("CanA"), variables.get("configNames.Can_Drv_V"));
		assertEquals("Can", variables.get("moduleType"));
		assertEquals(out.getAbsolutePath(), variables.get("generationDir"));
		assertEquals("legacy", variables.get("project"));
		assertEquals("t", variables.get("target"));
		assertEquals("verify", variables.get("mode"));
		assertEquals("CanA", ((IDataNode) ((DCtxt) variables.get("model")).getNode()).getParent().getName());
	}

	@Test
	void legacyRunReportsADefinitionThatNamesNoModule() throws Exception {
		// Neither definition has both a vendor and a type segment below ASPath:, so each names no
		// module.
		for (String definition : List.of("ASPath:/Can", "Can")) {
			Map<String, Object> variables = begin(6, Map.of());
			LegacyGeneratorRunConfig config = new LegacyGeneratorRunConfig(SAMPLE_PLUGIN, null, "generate",
					Map.of("enabledConfigs", "LinA Bad"), Map.of("session", "6"), null,
					ExampleHost.createModel("LinA=ASPath:/V/Lin", "Bad=" + definition), null, null, out, null);

			String messages = print(run(sample().getGeneratorFactory().newInstance(), config));

			assertTrue(messages.contains("ERROR: The definition " + definition + " of configuration Bad names no module"), messages);
			// The error ends the run before the licence check and before any module ids are
			// stored, even the one for the valid LinA.
			assertFalse(messages.contains("No licence"), messages);
			assertNull(variables.get("moduleIds.Lin"));
		}
	}

	@SuppressWarnings("deprecation")
	private static GeneratorWrapper wrap(String defaultMode) {
		// The wrapped generator uses the deprecated interface, and its getAvailableModes reports
		// what the ParameterSet passed to it holds, so the test can see how the wrapper converts
		// parameters.
		return new GeneratorWrapper(new lorlara.tresos.generator.api.generator.ICodeGenerator() {
			@Override
			public void generate(CodeGeneratorContext context) {
			}

			@Override
			public String getDefaultMode() {
				return defaultMode;
			}

			@Override
			public String[] getAvailableModes(lorlara.tresos.generator.api.generator.ParameterSet cgcp) {
				// The lookups are level and strict under generate, level under an unknown mode,
				// and the sorted set of all modes.
				return new String[] { cgcp.getParameter("generate", "level"), cgcp.getParameter("generate", "strict"),
						cgcp.getParameter("unknown", "level"), new TreeSet<String>(cgcp.getModes()).toString() };
			}
		}) {
		};
	}

	@Test
	void modesReachTheWrappedGeneratorWithItsParameters() {
		GeneratorWrapper wrapper = wrap("verify");
		assertEquals("verify", wrapper.getDefaultMode());
		String[] modes = wrapper.getAvailableModes(new ParameterSet(List.of(new Parameter("generate", "level", "2"),
				new Parameter("verify", "strict", "true"))));
		// Parameters are found only under their own mode: strict was given for verify, so asking
		// under generate gives null.
		assertArrayEquals(new String[] { "2", null, null, "[generate, verify]" }, modes);
		// An empty mode name is refused.
		assertThrows(IllegalArgumentException.class,
				() -> new lorlara.tresos.generator.api.generator.ParameterSet(new ParameterSet(List.of())).getParameter("", "level"));
	}

	@Test
	void parallelRunsFollowThePreferenceTheRunConfigurationAndTheOtherGenerator() throws Exception {
		begin(7, Map.of());
		GeneratorWrapper refusing = wrap("generate");
		// One run forbids parallel runs in its configuration, the other leaves it unset.
		run(refusing, projectConfig(7, Boolean.FALSE, "CanA=ASPath:/V/Can"));
		GeneratorWrapper free = wrap("generate");
		run(free, projectConfig(7, null, "CanA=ASPath:/V/Can"));

		// null stands for a generator of another kind
		assertFalse(refusing.canRunParallel(null));
		// The free wrapper can run beside a generator of another kind but not beside the refusing
		// one, and it never merges.
		assertTrue(free.canRunParallel(null));
		assertFalse(free.canRunParallel(refusing));
		assertFalse(free.mergeGenerator(null));
		// The system property overrides the run setting; it is cleared in finally so later tests
		// see the default.
		System.setProperty(GeneratorWrapper.PREFERENCE_GENERATE_PARALLEL, "false");
		try {
			assertFalse(free.canRunParallel(null));
		} finally {
			System.clearProperty(GeneratorWrapper.PREFERENCE_GENERATE_PARALLEL);
		}
	}

	/**
	 * Behind the licence check: creates the context as {@link GeneratorWrapper} does, over the
	 * session's variables that the run filled, then verifies and, when that is OK, generates.
	 */
	@SuppressWarnings("deprecation")
	private static CodeGeneratorContext generate(AbstractGeneratorRunConfig config) throws Exception {
		// The context is built over the session variables that the run filled, with the plug-in's
		// bundle so its template can be found.
		CodeGeneratorContext context = new CodeGeneratorContext(null, Platform.getBundle(config.getPluginId()), config.getParameters(),
				CodeGeneratorSession.INSTANCE.getVariables(config.getVariables().get("session")), null);
		// The sample class is created straight from the extension's class attribute, outside the
		// wrapper and its licence check.
		ICodeGenerator2 generator = (ICodeGenerator2) sample().getElement().createExecutableExtension("class");
		APIOperationStatus status = APIOperationStatus.getOkStatus();
		generator.verifySystemModel(context, status);
		// Generation runs only when verification is OK; otherwise the verification statuses go
		// into the context, so hasErrors reports them.
		if (status.isOk()) {
			generator.generate(context);
		} else {
			context.addMessage(status);
		}
		// Dispose ends the context's file handling before the test reads the output folder.
		context.dispose();
		return context;
	}

	@Test
	void behindTheLicenceCheckVerifiesThenGenerates() throws Exception {
		begin(8, Map.of());
		ProjectGeneratorRunConfig config = projectConfig(8, null, "CanA=ASPath:/V/Can");
		run(sample().getGeneratorFactory().newInstance(), config);

		CodeGeneratorContext context = generate(config);

		File header = new File(out, "CanA_Cfg.h");
		// The header holds the module id derived from ASPath:/V/Can and the project name example
		// that createProject gives.
		assertTrue(Files.readString(header.toPath()).contains("#define CanA_MODULE_ID \"Can_V\"\n"));
		assertTrue(Files.readString(header.toPath()).contains("project example"));
		assertFalse(context.hasErrors());

		begin(9, Map.of());
		// Can-0 fails the C identifier check, so verification reports errors and no header is
		// written.
		config = projectConfig(9, null, "Can-0=ASPath:/V/Can");
		run(sample().getGeneratorFactory().newInstance(), config);
		assertTrue(generate(config).hasErrors());
		assertFalse(new File(out, "Can-0_Cfg.h").exists());
	}
}
