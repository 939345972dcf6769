/*
 * Defines the generator's operation statuses. Each one is registered when the class initializes,
 * under a name, a number and a severity, and a matching static method builds a status from that
 * code, that severity and its parameters. A static block first registers the resource bundle that
 * holds the message text, which is found through getResourceBundleName. The nested factory builds
 * statuses from a code alone and reads the severity back from the registry. The named methods pass
 * the severity directly, and every path passes userStatus as false.
 */
package lorlara.tresos.generator.api.generator.internal.generated.operationstatus;

import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.lib2.util.IOperationStatusFactory;
import lorlara.tresos.lib2.util.ResourceHandler;
import lorlara.tresos.lib2.util.eclipse.OperationStatusRegistry;

import java.io.File;
import java.util.Date;

import org.eclipse.core.runtime.IStatus;

public class GeneratorAPIOperationStatus extends APIOperationStatus {

	/**
	 * The numbers registered below run from 2501 to 2509, just above this prefix.
	 */
	public final static String CODEPREFIX = "2500"; //$NON-NLS-1$
	
	static {
		// Static initializers run in textual order, so the bundle is registered before any of the
		// register calls further down. The key here must stay equal to the name that
		// getResourceBundleName returns.
		ResourceHandler.registerResourceBundle("GeneratorAPIOperationStatus", "lorlara.tresos.generator.api.generator.internal.generated.resources.GeneratorAPIOperationStatus", GeneratorAPIOperationStatus.class.getClassLoader()); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * Builds statuses from a code string alone, without calling the named methods below. Severity
	 * comes from what was registered for this class under that code.
	 */
	public static class GeneratorAPIOperationStatusFactory implements IOperationStatusFactory<GeneratorAPIOperationStatus>
	{

		public GeneratorAPIOperationStatus newStatus(String code, Object[] params)
		{
			// Severity is looked up rather than passed in, so a status made here matches the
			// registered severity. For example, code CODE_FAILED_TO_WRITE_FILE gives
			// IStatus.ERROR.
			return new GeneratorAPIOperationStatus(code, OperationStatusRegistry.getSeverity(GeneratorAPIOperationStatus.class, code), params, false);
		}
		
		public GeneratorAPIOperationStatus newStatus(String code, Object[] params, Date timestamp)
		{
			return new GeneratorAPIOperationStatus(code, OperationStatusRegistry.getSeverity(GeneratorAPIOperationStatus.class, code), params, false, timestamp);
		}

		public Class<GeneratorAPIOperationStatus> getOperationStatusClass()
		{
			return GeneratorAPIOperationStatus.class;
		}
		
	}
	
	/**
	 * Protected, so outside this class and its subclasses statuses come from the named methods or
	 * the factory. The public constructor adds an explicit timestamp.
	 */
	protected GeneratorAPIOperationStatus(String code, int severity, Object[] parameters, boolean userStatus)
	{
		super(code, severity, parameters, userStatus);
	}

	public GeneratorAPIOperationStatus(String code, int severity, Object[] parameters, boolean userStatus, Date timestamp)
	{
		super(code, severity, parameters, userStatus, timestamp);
	}

	@Override
	public String getResourceBundleName() 
	{
		// Must match the bundle key registered in the static block, or message text cannot be
		// found for these codes.
		return "GeneratorAPIOperationStatus"; //$NON-NLS-1$
	}

	/**
	 * Records the name, number and severity for this class. The string that register returns is
	 * kept here and used as the code by the method below.
	 */
	public final static String CODE_COPYING_GENERATED_FILE_TO =
				OperationStatusRegistry.register(GeneratorAPIOperationStatus.class, "COPYING_GENERATED_FILE_TO", "2501", IStatus.INFO);
	public final static GeneratorAPIOperationStatus COPYING_GENERATED_FILE_TO(File file)
	{
		// The severity here repeats the one registered above, so a change to one must be made to
		// both.
		return new GeneratorAPIOperationStatus(CODE_COPYING_GENERATED_FILE_TO, IStatus.INFO, new Object[] { file }, false);
	}

	public final static String CODE_FAILED_TO_WRITE_FILE =
		OperationStatusRegistry.register(GeneratorAPIOperationStatus.class, "FAILED_TO_WRITE_FILE", "2502", IStatus.ERROR);
	/**
	 * Parameters are passed in the order file then msg, which is the order the message text
	 * receives them.
	 */
	public final static GeneratorAPIOperationStatus FAILED_TO_WRITE_FILE(File file, String msg)
	{
		return new GeneratorAPIOperationStatus(CODE_FAILED_TO_WRITE_FILE, IStatus.ERROR, 
			new Object[] { file, msg }, false);
	}

	public final static String CODE_FILE_EXISTS_WITHOUT_DIFFERENCES =
		OperationStatusRegistry.register(GeneratorAPIOperationStatus.class, "FILE_EXISTS_WITHOUT_DIFFERENCES", "2503", IStatus.INFO);
	public final static GeneratorAPIOperationStatus FILE_EXISTS_WITHOUT_DIFFERENCES(File file)
	{
		return new GeneratorAPIOperationStatus(CODE_FILE_EXISTS_WITHOUT_DIFFERENCES, IStatus.INFO, new Object[]
					{file}, false);
	}
	
	public final static String CODE_REMOVE_FILE =
		OperationStatusRegistry.register(GeneratorAPIOperationStatus.class, "REMOVE_FILE", "2504", IStatus.INFO);
	public final static GeneratorAPIOperationStatus REMOVE_FILE(File path)
	{
		return new GeneratorAPIOperationStatus(CODE_REMOVE_FILE, IStatus.INFO, new Object[]{path}, false);				
	}

	public final static String CODE_FAILED_REMOVE_FILE =
		OperationStatusRegistry.register(GeneratorAPIOperationStatus.class, "FAILED_REMOVE_FILE", "2505", IStatus.ERROR);
	public final static GeneratorAPIOperationStatus FAILED_REMOVE_FILE(File path)
	{
		return new GeneratorAPIOperationStatus(CODE_FAILED_REMOVE_FILE, IStatus.ERROR, new Object[]{path}, false);				
	}

	public final static String CODE_CREATING_DIRECTORY =
		OperationStatusRegistry.register(GeneratorAPIOperationStatus.class, "CREATING_DIRECTORY", "2506", IStatus.INFO);
	public final static GeneratorAPIOperationStatus CREATING_DIRECTORY(File path)
	{
		return new GeneratorAPIOperationStatus(CODE_CREATING_DIRECTORY, IStatus.INFO, new Object[] {path}, false);
	}

	public final static String CODE_FAILED_TO_CREATE_DIR =
					OperationStatusRegistry.register(GeneratorAPIOperationStatus.class, "FAILED_TO_CREATE_DIR", "2507", IStatus.ERROR);
	public final static GeneratorAPIOperationStatus FAILED_TO_CREATE_DIR(File dir)
	{
		return new GeneratorAPIOperationStatus(CODE_FAILED_TO_CREATE_DIR, IStatus.ERROR
				, new Object[] { dir}, false);
	}
	
	public final static String CODE_FILE_EXISTS_WITH_DIFFERENCES =
				OperationStatusRegistry.register(GeneratorAPIOperationStatus.class, "FILE_EXISTS_WITH_DIFFERENCES", "2508", IStatus.INFO);
	public final static GeneratorAPIOperationStatus FILE_EXISTS_WITH_DIFFERENCES(File file)
	{
		return new GeneratorAPIOperationStatus(CODE_FILE_EXISTS_WITH_DIFFERENCES, IStatus.INFO, new Object[]
					{file}, false);
	}
	
	/**
	 * This is the only status with WARNING severity.
	 */
	public final static String CODE_DETECTED_STALE_NON_EMPTY_REDIRECT
			= OperationStatusRegistry.register(GeneratorAPIOperationStatus.class, "DETECTED_STALE_NON_EMPTY_REDIRECT", "2509", IStatus.WARNING);
	public final static GeneratorAPIOperationStatus DETECTED_STALE_NON_EMPTY_REDIRECT()
	{
		// Takes no parameters, so an empty array is passed rather than null.
		return new GeneratorAPIOperationStatus(CODE_DETECTED_STALE_NON_EMPTY_REDIRECT, IStatus.WARNING, new Object[]{}, false);
	}
}
