/* Stand-in for the host tool's crypto container entry (not rebuilt here): a plain jar entry. */
package lorlara.tresos.lib2.cryptocontainer;

import lorlara.tresos.lib2.util.InvalidOperationException;
import lorlara.tresos.lib2.util.OperationStatus;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.jar.JarEntry;

import org.eclipse.core.runtime.IStatus;

public class CryptoFile {

	private final CryptoContainer container;
	private final JarEntry entry;

	CryptoFile(CryptoContainer container, JarEntry entry) {
		this.container = container;
		this.entry = entry;
	}

	/**
	 * @return the entry's name within its folder
	 */
	public String getFileName() {
		String name = entry.getName().endsWith("/") ? entry.getName().substring(0, entry.getName().length() - 1) : entry.getName();
		return name.substring(name.lastIndexOf('/') + 1);
	}

	public InputStream openInputStream() throws InvalidOperationException {
		try {
			return container.getJar().getInputStream(entry);
		} catch (IOException e) {
			throw new InvalidOperationException(failure(e));
		}
	}

	/**
	 * @return whether the entry carries signers; they are known once it has been read through
	 */
	public boolean isSigned() {
		return isSignatureValid(OperationStatus.getOkStatus()) && entry.getCodeSigners() != null;
	}

	/**
	 * Reads the entry through the jar's verification: true for an unsigned entry and for a signed
	 * one whose content matches its signature. A failure is added to the status.
	 */
	public boolean isSignatureValid(OperationStatus status) {
		try (InputStream in = container.getJar().getInputStream(entry)) {
			in.transferTo(OutputStream.nullOutputStream());
			return true;
		} catch (IOException | SecurityException e) {
			status.addStatus(failure(e));
			return false;
		}
	}

	/**
	 * The stand-in encrypts nothing.
	 */
	public boolean isEncrypted() {
		return false;
	}

	public CryptoContainer getContainer() {
		return container;
	}

	private OperationStatus failure(Exception e) {
		return new OperationStatus("Cannot read {0}: {1}", IStatus.ERROR, new Object[] { entry.getName(), e.getMessage() }, false);
	}

	@Override
	public String toString() {
		return entry.getName();
	}
}
