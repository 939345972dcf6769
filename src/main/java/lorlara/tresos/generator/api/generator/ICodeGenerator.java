package lorlara.tresos.generator.api.generator;

/** 
 * @deprecated ICodeGenerator2 should be used instead.
 */
@Deprecated
public interface ICodeGenerator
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
	 * Generates code for a system model in the specified context.
	 * This method is called once for each EcucModuleConfigValues 
	 * in the system model.
	 * Additional methods for generating shared code and exclusive
	 * code might be implemented as well. They will be called once
	 * per generation.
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
