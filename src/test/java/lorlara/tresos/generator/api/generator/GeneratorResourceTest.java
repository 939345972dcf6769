/*
 * Checks the resources that CodeGeneratorContext.getResource opens. Plain paths are read relative
 * to the plug-in path variable or given as file: URIs, and crypto: URIs name entries inside a jar
 * container, either as JAR!ENTRY or relative to a plug-in path that is itself a jar. Folders give
 * a list of their direct children and no reader, and URIs naming no container or no entry are
 * refused with an IOException.
 */
package lorlara.tresos.generator.api.generator;

import static lorlara.tresos.generator.api.generator.GeneratorWriterTest.context;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GeneratorResourceTest {

	@TempDir
	File dir;

	/**
	 * Builds a jar with two folder entries and two file entries; each file holds its own entry
	 * name, so the line that is read tells which entry was opened.
	 */
	private File container() throws IOException {
		File jar = new File(dir, "lib.jar");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
			for (String entry : new String[] { "templates/", "templates/a.txt", "templates/sub/", "templates/sub/b.txt" }) {
				out.putNextEntry(new ZipEntry(entry));
				out.write(entry.endsWith("/") ? new byte[0] : entry.getBytes(StandardCharsets.UTF_8));
			}
		}
		return jar;
	}

	@Test
	void readsPlainFilesRelativeToThePluginPath() throws IOException {
		Files.createDirectories(dir.toPath().resolve("templates"));
		Files.writeString(dir.toPath().resolve("templates/t.txt"), "hello\n");
		CodeGeneratorContext context = context(Map.of(), CodeGeneratorContext.VARIABLE_PLUGIN_PATH, dir.getPath());

		GeneratorResource file = context.getResource("templates/t.txt");
		assertTrue(file.isFile());
		assertEquals("hello", file.getReader().readLine());
		assertFalse(file.isSigned());
		// A relative path and a file: URI to the same file read the same text.
		assertEquals("hello", context.getResource("file:" + new File(dir, "templates/t.txt")).getReader().readLine());

		GeneratorResource folder = context.getResource("templates");
		assertNull(folder.getReader());
		// A folder lists only the names of its direct children, here t.txt.
		assertArrayEquals(new String[] { "t.txt" }, folder.getFilelist());
	}

	@Test
	void readsAndListsTheEntriesOfACryptoContainer() throws IOException {
		File jar = container();
		CodeGeneratorContext context = context(Map.of(), CodeGeneratorContext.VARIABLE_PLUGIN_PATH, jar.getPath());

		// An explicit container is given before the !; the later URIs without ! take the jar from
		// the plug-in path instead.
		GeneratorResource entry = context.getResource("crypto:" + jar + "!templates/a.txt");
		assertTrue(entry.isFile());
		assertEquals("templates/a.txt", entry.getReader().readLine());
		assertFalse(entry.isSigned());
		assertFalse(entry.isEncrypted());

		GeneratorResource folder = context.getResource("crypto:templates");
		assertFalse(folder.isFile());
		assertNull(folder.getReader());
		String[] names = folder.getFilelist();
		// The order of the listing is not fixed, so it is sorted first; sub appears as a name of
		// its own while sub/b.txt stays inside it.
		Arrays.sort(names);
		assertArrayEquals(new String[] { "a.txt", "sub" }, names);
		assertEquals("templates/sub/b.txt", context.getResource("crypto:templates/sub/b.txt").getReader().readLine());
		// Disposing the context releases what it opened while reading the container.
		context.dispose();
	}

	@Test
	void refusesCryptoUrisThatNameNoContainerOrNoEntry() throws IOException {
		File jar = container();
		CodeGeneratorContext withoutPluginPath = context(Map.of());
		// Without a plug-in path, a crypto URI without a container is refused, as are an empty
		// crypto URI and a jar that does not exist.
		assertThrows(IOException.class, () -> withoutPluginPath.getResource("crypto:templates/a.txt"));
		assertThrows(IOException.class, () -> withoutPluginPath.getResource("crypto:"));
		assertThrows(IOException.class, () -> withoutPluginPath.getResource("crypto:" + new File(dir, "none.jar") + "!a.txt"));
		// A ! with nothing after it splits off no container, so the whole text a! stays the path.
		assertEquals("a!", context(Map.of(), CodeGeneratorContext.VARIABLE_PLUGIN_PATH, jar.getPath()).getResource("crypto:a!").getPath());
	}
}
