/* Stand-in for the host tool's launcher generator type (not rebuilt here). */
package lorlara.tresos.launcher2.generator;

import lorlara.tresos.lib2.util.OperationStatus;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A generator that the host's launcher runs.
 */
public interface ICodeGenerator {

	String getDefaultMode();

	String[] getAvailableModes(ParameterSet parameters);

	boolean canRunParallel(ICodeGenerator otherGenerator);

	boolean mergeGenerator(ICodeGenerator otherGenerator);

	/**
	 * The host runs the generator with a run configuration; failures go to the status.
	 */
	void run(AbstractGeneratorRunConfig config, IProgressMonitor monitor, OperationStatus status);
}
