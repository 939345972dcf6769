/*
 * Checks how GeneratorWriter turns printed text into files: creating, keeping unchanged, replacing
 * and removing them, line ends, verify mode, cancelling after errors, and nested redirects. Every
 * case writes gen/a.c below a fresh temporary folder and reads the context's printed messages to
 * see what happened. The static helpers context and messages are shared by the other context
 * tests.
 */
package lorlara.tresos.generator.api.generator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import lorlara.tresos.generator.api.generator.internal.generated.operationstatus.GeneratorAPIOperationStatus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GeneratorWriterTest {

	@TempDir
	File dir;

	@BeforeAll
	static void startPlatform() {
		TestPlatform.start();
	}

	@SuppressWarnings("deprecation")
	static CodeGeneratorContext context(Map<String, String> parameters, String... variables) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < variables.length; i += 2) {
			map.put(variables[i], variables[i + 1]);
		}
		return new CodeGeneratorContext(null, null, parameters, map, null);
	}

	static String messages(CodeGeneratorContext context) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		context.printMessages(out);
		return out.toString(StandardCharsets.UTF_8);
	}

	/**
	 * Closing the writer ends the file handling, so the returned messages cover everything that
	 * happened to the file.
	 */
	private String write(Map<String, String> parameters, String text, String... variables) throws Exception {
		CodeGeneratorContext context = context(parameters, variables);
		GeneratorWriter writer = context.getWriter(new File(dir, "gen/a.c").getPath());
		writer.print(text);
		writer.close();
		return messages(context);
	}

	@Test
	void copiesNewFilesLeavesUnchangedOnesAndReplacesChangedOnes() throws Exception {
		File file = new File(dir, "gen/a.c");
		String first = write(Map.of(), "x");
		assertTrue(first.contains("INFO: Creating directory " + file.getParentFile()), first);
		assertTrue(first.contains("INFO: Copying generated file to " + file), first);

		// A fixed modification time shows whether the second, identical write touches the file; it
		// stays 1000 because the file is left as it is.
		file.setLastModified(1000);
		String second = write(Map.of(), "x");
		assertTrue(second.contains("INFO: File " + file + " exists without differences"), second);
		assertEquals(1000, file.lastModified());

		String third = write(Map.of(), "y");
		assertTrue(third.contains("INFO: File " + file + " exists with differences"), third);
		assertEquals("y", Files.readString(file.toPath()));
	}

	@Test
	void emptyOutputRemovesTheFileUnlessEmptyFilesAreCreated() throws Exception {
		File file = new File(dir, "gen/a.c");
		write(Map.of(), "x");
		// With empty-file creation off, empty output removes the existing file; by default the
		// same output leaves a file of length 0.
		String removed = write(Map.of(CodeGeneratorContext.PARAMETER_CREATE_EMPTY_FILES, "false"), "");
		assertTrue(removed.contains("INFO: Removing file " + file), removed);
		assertFalse(file.exists());

		write(Map.of(), "");
		assertEquals(0, file.length());
		assertTrue(file.exists());

		// Overwriting generated files directly follows the same rule: closing an empty writer
		// removes the file.
		CodeGeneratorContext overwriting = context(Map.of(CodeGeneratorContext.PARAMETER_CREATE_EMPTY_FILES, "false"));
		overwriting.setOverwritingGeneratedFiles(true);
		overwriting.getWriter(file.getPath()).close();
		assertFalse(file.exists());
	}

	@Test
	void lineEndsFollowTheUnixLfVariable() throws Exception {
		File file = new File(dir, "gen/a.c");
		// UNIXLF set to TRUE ends lines with \n, and without it lines end with \r\n; dispose
		// closes the writers that were never closed.
		CodeGeneratorContext unix = context(Map.of(), CodeGeneratorContext.VARIABLE_UNIXLF, "TRUE");
		unix.getWriter(file.getPath()).println("a");
		unix.dispose();
		assertEquals("a\n", Files.readString(file.toPath()));

		CodeGeneratorContext windows = context(Map.of());
		windows.getWriter(file.getPath()).println("a");
		windows.dispose();
		assertEquals("a\r\n", Files.readString(file.toPath()));
	}

	@Test
	void verifyModeWritesNothing() throws Exception {
		// In verify mode not even the gen folder is created.
		write(Map.of(), "x", CodeGeneratorContext.VARIABLE_MODE, CodeGeneratorContext.MODE_VERIFY);
		assertFalse(new File(dir, "gen").exists());
	}

	@Test
	void disposeAfterAnErrorCancelsOpenWritersAndRemovesTheirFiles() throws Exception {
		File file = new File(dir, "gen/a.c");
		write(Map.of(), "old");
		CodeGeneratorContext context = context(Map.of());
		context.getWriter(file.getPath()).print("new");
		// An error in the context makes dispose cancel the open writer: the file is removed, and
		// neither old nor new text stays.
		context.addMessage(GeneratorAPIOperationStatus.FAILED_TO_WRITE_FILE(file, "disk full"));
		context.dispose();
		assertFalse(file.exists());
	}

	@Test
	void redirectsNestAndStaleOnesAreDropped() throws Exception {
		File file = new File(dir, "gen/a.c");
		CodeGeneratorContext context = context(Map.of());
		GeneratorWriter writer = context.getWriter(file.getPath());
		StringBuffer outer = new StringBuffer();
		StringBuffer inner = new StringBuffer("i");
		writer.print("a");
		writer.startRedirect(outer);
		writer.print("b");
		writer.startRedirect(inner);
		writer.startRedirect(inner);
		writer.write("xyz", 1, 2);
		assertEquals(2, writer.getRedirectionCount());
		writer.stopRedirected(true);
		assertEquals("biyz", outer.toString());
		writer.stopRedirected(false);
		writer.print("c");
		writer.startRedirect(new StringBuffer());
		writer.print("stale");
		writer.close();
		assertEquals("ac", Files.readString(file.toPath()));
	}
}
