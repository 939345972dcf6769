/* Stand-in for the host tool's output comparison (not rebuilt here). */
package lorlara.tresos.launcher2.generator;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class TemplateComparator {

	private final File existing;
	private final File generated;

	public TemplateComparator(File existing, File generated) {
		this.existing = existing;
		this.generated = generated;
	}

	/**
	 * @return true when both files have the same content
	 */
	public boolean identicalFiles() throws IOException {
		return Files.mismatch(existing.toPath(), generated.toPath()) == -1;
	}
}
