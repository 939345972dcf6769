/*
 * Checks how CodeGeneratorContext turns its variables into data contexts, prints the messages
 * added to it, decides between verifying and generating, and keeps its option bits and parameter
 * flags. Each context comes from GeneratorWriterTest.context, which takes generator parameters
 * plus variables given as alternating name and value strings.
 */
package lorlara.tresos.generator.api.generator;

import static lorlara.tresos.generator.api.generator.GeneratorWriterTest.context;
import static lorlara.tresos.generator.api.generator.GeneratorWriterTest.messages;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.generator.api.example.ExampleHost;
import lorlara.tresos.generator.api.generator.internal.generated.operationstatus.GeneratorAPIOperationStatus;
import lorlara.tresos.lib2.api.log.APIOperationStatus;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class CodeGeneratorContextTest {

	@Test
	void dataContextsGetTheVariablesAndConfigClassOptions() {
		CodeGeneratorContext context = context(Map.of(), "project", "P", CodeGeneratorContext.VARIABLE_CONFIG_CLASS, "PostBuild");
		context.setVariable("outDir", new File("out"));
		// The empty element is dropped when the list is joined, so a, "", b becomes the XPath
		// value a,b.
		context.setVariable("ids", List.of("a", "", "b"));
		// An empty list and an Integer set no XPath variable at all, as the null results below
		// show.
		context.setVariable("empty", List.of());
		context.setVariable("count", 5);
		// A data context over a model with no configurations is enough here; the lookup by CanA
		// finds it under the config.CanA name.
		context.setVariable("config.CanA", new DCtxt(ExampleHost.createModel().getRootNode()));
		context.setVariable("moduleIds.Can", Set.of("Can_V"));

		DCtxt ctxt = context.getModuleConfigurationDCtxtVariable("CanA");
		// The base options 4 plus 32 from the PostBuild config class, 36 in all; after the config
		// class is removed the next data context carries only 4.
		assertEquals(4 | 32, ctxt.opt.getOptions());
		assertEquals("P", ctxt.xpath.getVariable("project"));
		assertEquals(new File("out").getAbsolutePath(), ctxt.xpath.getVariable("outDir"));
		assertEquals("a,b", ctxt.xpath.getVariable("ids"));
		assertNull(ctxt.xpath.getVariable("empty"));
		assertNull(ctxt.xpath.getVariable("count"));

		// With XPath variables switched off, a variable set afterwards no longer reaches a data
		// context fetched later; no model variable exists yet, so getDCtxtVariable gives null.
		context.setSetXPathVariables(false);
		context.setVariable("late", "x");
		assertNull(context.getModuleConfigurationDCtxtVariable("CanA").xpath.getVariable("late"));
		assertNull(context.getDCtxtVariable());

		context.removeVariable(CodeGeneratorContext.VARIABLE_CONFIG_CLASS);
		context.setVariable("model", new DCtxt(null));
		assertEquals(4, context.getDCtxtVariable().opt.getOptions());

		assertEquals(Set.of("Can_V"), context.getModuleIds("Can"));
		// A module type without a moduleIds entry yields an empty set, a module without
		// configurations likewise, and an empty type is refused.
		assertEquals(Set.of(), context.getModuleIds("Lin"));
		assertEquals(Set.of(), context.getModuleConfigurations("Can_V"));
		assertThrows(IllegalArgumentException.class, () -> context.getModuleIds(""));
	}

	@Test
	void printsMessagesWithTheirTextsAndSeverities() {
		CodeGeneratorContext context = context(Map.of());
		File file = new File("a.c").getAbsoluteFile();
		APIOperationStatus step = APIOperationStatus.getOkStatus();
		step.addStatus(new GeneratorAPIOperationStatus.GeneratorAPIOperationStatusFactory()
				.newStatus(GeneratorAPIOperationStatus.CODE_REMOVE_FILE, new Object[] { file }));
		step.addStatus(GeneratorAPIOperationStatus.DETECTED_STALE_NON_EMPTY_REDIRECT());
		context.addMessage(step);
		assertTrue(context.hasErrors());
		context.addMessage(GeneratorAPIOperationStatus.FAILED_TO_WRITE_FILE(file, "disk full"));

		// One line per status with its severity, the step's children in the order they were added;
		// line separators are normalised to \n so the check holds on every platform.
		assertEquals("INFO: Removing file " + file + "\n"
				+ "WARNING: Detected a redirect that was not stopped and still holds text; its text is dropped\n"
				+ "ERROR: Failed to write file " + file + ": disk full\n", messages(context).replace(System.lineSeparator(), "\n"));
	}

	@Test
	void verifyingFollowsTheGenerateVariableBeforeTheMode() {
		assertFalse(context(Map.of()).isVerifying());
		assertTrue(context(Map.of(), "mode", "verify").isVerifying());
		assertFalse(context(Map.of(), "mode", "verify", "generate", "TRUE").isVerifying());
		assertTrue(context(Map.of(), "mode", "generate", "generate", "False").isVerifying());
		assertTrue(context(Map.of(), "mode", "verify", "generate", "maybe").isVerifying());
		CodeGeneratorContext notAString = context(Map.of(), "mode", "verify");
		notAString.setVariable("generate", Boolean.TRUE);
		assertTrue(notAString.isVerifying());
		assertEquals("generate", context(Map.of()).getMode());
	}

	@Test
	void optionsAndParameterFlags() {
		CodeGeneratorContext context = context(Map.of());
		assertEquals(CodeGeneratorContext.OPT_SET_XPATH_VARIABLES, context.getOptions());
		context.setOverwritingGeneratedFiles(true);
		// Overwriting added to the default XPath-variables bit gives 3; clearing both gives 0, and
		// a negative value is refused.
		assertEquals(3, context.getOptions());
		assertTrue(context.isOverwritingGeneratedFiles());
		context.setSetXPathVariables(false);
		context.setOverwritingGeneratedFiles(false);
		assertEquals(0, context.getOptions());
		assertThrows(IllegalArgumentException.class, () -> context.setOptions(-1));

		assertTrue(context.isCreateEmptyFiles());
		assertFalse(context(Map.of(CodeGeneratorContext.PARAMETER_CREATE_EMPTY_FILES, "FALSE")).isCreateEmptyFiles());
		// Only a true value turns empty-file creation on once the parameter is given, so junk
		// reads as false; without the parameter it stays on.
		assertFalse(context(Map.of(CodeGeneratorContext.PARAMETER_CREATE_EMPTY_FILES, "junk")).isCreateEmptyFiles());
		assertFalse(context.isVariantAware());
		assertTrue(context(Map.of(CodeGeneratorContext.PARAMETER_VARIANT_AWARE, "true")).isVariantAware());
	}
}
