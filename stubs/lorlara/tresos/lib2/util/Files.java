/* Stand-in for the host tool's file helpers (not rebuilt here). */
package lorlara.tresos.lib2.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.StandardCopyOption;

public final class Files {

	private Files() {
	}

	public static File getTempFile(String prefix) throws IOException {
		return File.createTempFile(prefix, null);
	}

	/**
	 * Copies a file, replacing the target.
	 */
	public static void copyFile(File from, File to) throws IOException {
		java.nio.file.Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * @return true when the folder exists afterwards
	 */
	public static boolean mkDirs(File dir) {
		return dir.mkdirs() || dir.isDirectory();
	}
}
