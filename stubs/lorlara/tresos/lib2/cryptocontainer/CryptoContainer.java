/*
 * Stand-in for the host tool's crypto container (not rebuilt here): it reads a plain jar (zip)
 * archive through java.util.jar. It holds plain entries only: no encryption and no decoder.
 */
package lorlara.tresos.lib2.cryptocontainer;

import lorlara.tresos.lib2.errorlog.ErrorLog;
import lorlara.tresos.lib2.util.InvalidOperationException;
import lorlara.tresos.lib2.util.OperationStatus;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.eclipse.core.runtime.IStatus;

public class CryptoContainer {

	private final JarFile jar;

	/**
	 * @throws InvalidOperationException if the file cannot be read as an archive
	 */
	public CryptoContainer(File file, Object unused, boolean unused2, boolean unused3) throws InvalidOperationException {
		try {
			jar = new JarFile(file, true);
		} catch (IOException e) {
			throw new InvalidOperationException(new OperationStatus("Cannot open container {0}: {1}", IStatus.ERROR,
					new Object[] { file, e.getMessage() }, false));
		}
	}

	JarFile getJar() {
		return jar;
	}

	public boolean isFile(String path) {
		JarEntry entry = jar.getJarEntry(path);
		return entry != null && !entry.isDirectory();
	}

	public CryptoFile getFile(String path) {
		return new CryptoFile(this, jar.getJarEntry(path));
	}

	/**
	 * @return the entries directly in the folder that the filter accepts
	 */
	public Set<CryptoFile> getFileList(String folder, IFilenameFilter filter) {
		String prefix = folder.isEmpty() || folder.endsWith("/") ? folder : folder + "/";
		Set<CryptoFile> files = new LinkedHashSet<CryptoFile>();
		for (JarEntry entry : Collections.list(jar.entries())) {
			String name = entry.getName();
			// directly inside: no '/' after the prefix but a directory entry's trailing one
			int slash = name.indexOf('/', prefix.length());
			if (name.startsWith(prefix) && name.length() > prefix.length() && (slash < 0 || slash == name.length() - 1)) {
				CryptoFile file = new CryptoFile(this, entry);
				if (filter.accept(file)) {
					files.add(file);
				}
			}
		}
		return files;
	}

	public void close() {
		try {
			jar.close();
		} catch (IOException e) {
			ErrorLog.INSTANCE.log(e);
		}
	}
}
