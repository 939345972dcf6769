package lorlara.tresos.generator.api.generator.internal;

import lorlara.tresos.launcher2.generator.CodeGeneratorDescription;
import lorlara.tresos.launcher2.generator.CodeGeneratorRegistry;
import lorlara.tresos.launcher2.generator.ICodeGenerator;
import lorlara.tresos.lib2.publicapi.IRegistryExtension;

import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * Registers the old-style API-based code generators at the {@link CodeGeneratorRegistry}.
 */
public class GeneratorAPIRegistry implements IRegistryExtension {
	/**
	 * The extension point id for the old-style API-based code generators.
	 */
	public static final String GENERATOR_EXTENSION_POINT = "lorlara.tresos.generator.api.plugin.generator";
	
	/* (non-Javadoc)
	 * @see lorlara.tresos.lib2.publicapi.IRegistryExtension#getExtendedRegistry()
	 */
	@Override
	public Class<? extends Object> getExtendedRegistry() {
		// Registrations loaded here are added to CodeGeneratorRegistry, not to a registry of their
		// own.
		return CodeGeneratorRegistry.class;
	}
	
	/* (non-Javadoc)
	 * @see lorlara.tresos.lib2.publicapi.IRegistryExtension#loadRegistrations()
	 */
	@Override
	public void loadRegistrations() {
		/**
		 * We support co-existence of "old-style" code generators, which implement directly the "lorlara.tresos.generator.api.generator" ICodeGenerator.
		 * 
		 * From here on this is all about loading "old-style" generators:
		 */
		// add the session hook
		CodeGeneratorRegistry.INSTANCE.registerSessionHook(CodeGeneratorSession.INSTANCE);

		// load all code generator descriptions for old-style generators
		final IConfigurationElement [] elements = Platform.getExtensionRegistry().getConfigurationElementsFor(GENERATOR_EXTENSION_POINT);
		/*
		 * iterate over all found configuration elements and convert them to a CodeGeneratorDescription instance
		 */
		final List<CodeGeneratorDescription> descriptions = CodeGeneratorRegistry.INSTANCE.getCodeGeneratorDescriptions(elements);
		// Each description gets its own factory. The enhanced-for variable is fresh on each pass,
		// so every factory captures its own description.
		for( CodeGeneratorDescription description: descriptions) {
			// add a factory to the generator, which will create instances of type ICodeGenerator
			CodeGeneratorDescription.ICodeGeneratorFactory factory = new CodeGeneratorDescription.ICodeGeneratorFactory() {
				// Every call builds a new wrapper around the description's configuration element,
				// so no generator instance is shared.
				@Override
				public ICodeGenerator newInstance() {
					// return a wrapper for the old-style code generator which forwards all calls to new-style code generators
					return new GeneratorWrapper(description.getElement());
				}
			};
			
			// add generator factory for the current description
			description.setGeneratorFactory(factory);
			// register the description
			CodeGeneratorRegistry.INSTANCE.registerDescription(description);
		}
		
		// finally we also read all mode items for the old-style generators
		CodeGeneratorRegistry.INSTANCE.readModeMenuItems(elements);
	}
}
