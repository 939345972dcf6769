package lorlara.tresos.generator.api.example;

import lorlara.tresos.datamodel2.asc.attribute.IAutosarConstants;
import lorlara.tresos.datamodel2.data.DataModel;
import lorlara.tresos.datamodel2.data.node.IAttributeConstants;
import lorlara.tresos.datamodel2.data.node.types.ContainerDataNode;
import lorlara.tresos.generator.api.generator.internal.GeneratorAPIRegistry;
import lorlara.tresos.launcher2.generator.CodeGeneratorDescription;
import lorlara.tresos.launcher2.generator.CodeGeneratorRegistry;
import lorlara.tresos.launcher2.generator.ICodeGenerator;
import lorlara.tresos.launcher2.generator.ParameterSet;
import lorlara.tresos.launcher2.generator.ProjectGeneratorRunConfig;
import lorlara.tresos.launcher2.project.ConfigurationProject;
import lorlara.tresos.lib2.util.InvalidOperationException;
import lorlara.tresos.lib2.util.OperationStatus;
import lorlara.tresos.lib2.util.OperationStatusPrinter;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.Manifest;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.launch.EquinoxFactory;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.wiring.FrameworkWiring;

/**
 * Does the host tool's part for the sample generator, and no more: starts the platform, registers
 * the generators, builds a project from the command line and runs each generator on it.
 * <p>
 * Usage: <code>ExampleHost OUTPUT_DIR NAME=ASPath:/VENDOR/TYPE...</code>
 */
public final class ExampleHost {

	/**
	 * The sample generator's plug-in folder.
	 */
	private static final File SAMPLE_BUNDLE = new File("example/bundle");

	private static final int SESSION_ID = 1;

	private ExampleHost() {
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: ExampleHost OUTPUT_DIR NAME=ASPath:/VENDOR/TYPE...");
			System.exit(2);
		}
		Framework framework = startPlatform();
		try {
			new GeneratorAPIRegistry().loadRegistrations();
			ConfigurationProject project = createProject(new File(args[0]), Arrays.copyOfRange(args, 1, args.length));
			CodeGeneratorRegistry.INSTANCE.beginCodeGeneration(SESSION_ID, new HashMap<String, String>());
			for (CodeGeneratorDescription description : CodeGeneratorRegistry.INSTANCE.getDescriptions()) {
				IConfigurationElement element = description.getElement();
				ICodeGenerator generator = description.getGeneratorFactory().newInstance();
				System.out.println("Generator " + element.getAttribute("id") + " of plug-in " + element.getNamespaceIdentifier());
				System.out.println("  default mode: " + generator.getDefaultMode() + ", available modes: "
						+ String.join(", ", generator.getAvailableModes(new ParameterSet(List.of()))));
				ProjectGeneratorRunConfig config = new ProjectGeneratorRunConfig(element.getNamespaceIdentifier(), generator.getDefaultMode(),
						new HashMap<String, String>(), Map.of("session", Integer.toString(SESSION_ID)), null, project, null, null);
				OperationStatus status = OperationStatus.getOkStatus();
				generator.run(config, null, status);
				System.out.println("  run by the host:");
				OperationStatusPrinter.printErrors(status, IStatus.INFO | IStatus.WARNING | IStatus.ERROR, System.out, System.out);
			}
			CodeGeneratorRegistry.INSTANCE.finishCodeGeneration(SESSION_ID);
		} finally {
			framework.stop();
			framework.waitForStop(0);
		}
	}

	/**
	 * Starts Equinox in-process: every class comes from the loader that holds the framework, the
	 * Eclipse bundles of the class path are installed from their jars, the plug-in from its classes
	 * folder and the sample generator from its folder; the extension registry and the runtime are
	 * started.
	 */
	public static Framework startPlatform() throws Exception {
		Map<String, String> properties = new HashMap<String, String>();
		properties.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("generator-api-osgi").toString());
		properties.put(Constants.FRAMEWORK_BOOTDELEGATION, "*");
		properties.put("osgi.parentClassloader", "fwk");
		Framework framework = new EquinoxFactory().newFramework(properties);
		framework.start();
		BundleContext context = framework.getBundleContext();
		for (URL manifest : Collections.list(ExampleHost.class.getClassLoader().getResources("META-INF/MANIFEST.MF"))) {
			String name;
			try (InputStream in = manifest.openStream()) {
				name = new Manifest(in).getMainAttributes().getValue(Constants.BUNDLE_SYMBOLICNAME);
			}
			if (name != null && !name.split(";")[0].trim().equals("org.eclipse.osgi")) {
				context.installBundle("reference:" + manifest.toString().replaceFirst("^jar:", "").replaceFirst("!?/META-INF/MANIFEST.MF$", ""));
			}
		}
		context.installBundle("reference:" + SAMPLE_BUNDLE.getAbsoluteFile().toURI());
		framework.adapt(FrameworkWiring.class).resolveBundles(null);
		for (Bundle bundle : context.getBundles()) {
			if ("org.eclipse.equinox.registry".equals(bundle.getSymbolicName()) || "org.eclipse.core.runtime".equals(bundle.getSymbolicName())) {
				bundle.start();
			}
		}
		return framework;
	}

	/**
	 * @param configurations module configurations as <code>NAME=ASPath:/VENDOR/TYPE</code>
	 * @return a project over their model, whose output folder is <code>outputDir</code>
	 */
	public static ConfigurationProject createProject(File outputDir, String... configurations) throws InvalidOperationException {
		return new ConfigurationProject("example", new File("").getAbsoluteFile(), outputDir, createModel(configurations), "generic",
				"generic", "ecu0", true);
	}

	/**
	 * @param configurations module configurations as <code>NAME=ASPath:/VENDOR/TYPE</code>
	 * @return a model holding, below the root, a node NAME with the module configuration node
	 *         <code>config</code>
	 */
	public static DataModel createModel(String... configurations) {
		ContainerDataNode root = new ContainerDataNode(null, "", "root");
		for (String configuration : configurations) {
			String[] nameAndDefinition = configuration.split("=", 2);
			if (nameAndDefinition.length < 2) {
				throw new IllegalArgumentException("not NAME=ASPath:/VENDOR/TYPE: " + configuration);
			}
			ContainerDataNode node = new ContainerDataNode(new ContainerDataNode(root, nameAndDefinition[0], "container"), "config",
					IAutosarConstants.TYPE_DATA_MODULE_CONFIGURATION);
			node.setAttribute(IAttributeConstants.ATTR_DEF, nameAndDefinition[1]);
		}
		return new DataModel(root);
	}
}
