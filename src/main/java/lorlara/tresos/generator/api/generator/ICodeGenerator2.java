package lorlara.tresos.generator.api.generator;

import lorlara.tresos.lib2.api.log.APIOperationStatus;

/**
 * Adds verifySystemModel, which runs before generate in verify mode. The constants and the other
 * methods repeat those of ICodeGenerator with the same values and signatures, so MODE_GENERATE and
 * MODE_VERIFY compare equal through either interface. generate is called only after verification
 * succeeds or is skipped, and verifySystemModel must not create any output.
 */
public interface ICodeGenerator2 extends ICodeGenerator
{
	/**
	 * String constant for the default generate mode.
	 */
	public static final String MODE_GENERATE = "generate";
	
	/**
	 * String constant for the verify generate mode.
	 */
	public static final String MODE_VERIFY = "verify";
	
	/**
	 * Verifies the system model for semantic correctness for the current generator(plugin).
	 * 
	 * This method will only be called if the verify mode has been
	 * set in the context and if at least one CodeGeneratorHook
	 * which handles the current context and the current
	 * generator has been added to the registry.
	 * 
	 * The following example illustrates the implementation
	 * of this method:
	 * 
	 * <pre>
	 * public void verifySystemModel(CodeGeneratorContext context, APIOperationStatus status) {
	 * 	// iterate over all modules
	 * 	for(EcucConfigBase mcv: context.getCurrentModuleConfigBases(this)) {
	 * 		//getting the container validation node
	 * 		ContainerValidationNode moduleConfigRoot = mcv.getRootValidationNode();
	 * 
	 * 		// if module configuration contains no errors
	 * 		if(moduleConfigRoot == null || moduleConfigRoot.getSeverity() == ValidationResult.OK) {
	 * 			// ... and has more than 0 instances of a specific container
	 * 			if(1 < mcv.getContainer(&quot;SomeContainerName&quot;).length) {
	 * 				APIOperationStatus cs = APIOperationStatus.getErrorStatus(&quot;More than one instance of SomeContainerName is not supported!&quot;);
	 * 				status.addStatus(cs);
	 * 			}
	 * 		}
	 * 	}
	 * }
	 * </pre>
	 * 
	 * NOTE: In this step no code must be generated.
	 * @param context
	 * @param status
	 */
	public void verifySystemModel(CodeGeneratorContext context, APIOperationStatus status);
	
	/**
	 * Generates code for the system model provided with the context.
	 * 
	 * This method will be called after verifySystemModel has been
	 * called successfully or if verification has been skipped.
	 * 
	 * Public internal API: Clients must ensure that they use an offset
	 * to avoid overwriting internally written files, e.g. by using the
	 * following convenience method:
	 * {@link CodeGeneratorContext#createTextFile(File, Object)}
	 * 
	 * @param context
	 *            The context for this method call which
	 *            contains the relevant code generator options
	 *            and other parameters and methods that might
	 *            be needed to successfully generate the code.
	 */
	public void generate(CodeGeneratorContext context);
	
	/**
	 * Gets the default mode for this generator.
	 * 
	 * @return the default mode for this generator
	 */
	public String getDefaultMode();
	
	/**
	 * Gets all modes for this generator.
	 * 
	 * @param cgcp parameters passed to the code generator via the command line
	 * @return all modes for this generator
	 */
	public String[] getAvailableModes(final ParameterSet cgcp);
}
