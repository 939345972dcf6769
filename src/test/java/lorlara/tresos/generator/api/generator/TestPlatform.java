package lorlara.tresos.generator.api.generator;

import lorlara.tresos.generator.api.example.ExampleHost;
import lorlara.tresos.generator.api.generator.internal.GeneratorAPIRegistry;
import lorlara.tresos.lib2.util.OperationStatus;
import lorlara.tresos.lib2.util.OperationStatusPrinter;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.runtime.IStatus;

/**
 * Starts the platform through the example's start code and loads the registrations, once for the
 * whole test run.
 */
public final class TestPlatform {

	public static final String SAMPLE_PLUGIN = "lorlara.tresos.generator.api.example";

	static {
		try {
			ExampleHost.startPlatform();
			new GeneratorAPIRegistry().loadRegistrations();
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private TestPlatform() {
	}

	public static void start() {
		// the static block has run
	}

	/**
	 * @return the lines that the status prints
	 */
	public static String print(OperationStatus status) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PrintStream out = new PrintStream(bytes, true, StandardCharsets.UTF_8);
		OperationStatusPrinter.printErrors(status, IStatus.INFO | IStatus.WARNING | IStatus.ERROR, out, out);
		return bytes.toString(StandardCharsets.UTF_8);
	}
}
