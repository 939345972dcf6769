/* Stand-in for the host tool's console log (not rebuilt here). */
package lorlara.tresos.lib2.api.log;

import java.io.OutputStream;

public final class Log {

	private Log() {
	}

	/**
	 * The stand-in host's console is standard output.
	 */
	public static OutputStream getConsoleOutputStream() {
		return System.out;
	}
}
