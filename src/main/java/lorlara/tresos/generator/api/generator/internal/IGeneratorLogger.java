package lorlara.tresos.generator.api.generator.internal;

import lorlara.tresos.lib2.api.log.APIOperationStatus;

/**
 * Implementations receive one status for each generation step as it is reported.
 */
public interface IGeneratorLogger { // NOSONAR
	
	/**
	 * This method adds a new message to the current
	 * generator context
	 * 
	 * @param status
	 *          the result of a code generation step
	 */
	public void addMessage(final APIOperationStatus status);
}
