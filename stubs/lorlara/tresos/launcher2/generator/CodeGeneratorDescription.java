/* Stand-in for the host tool's generator description (not rebuilt here). */
package lorlara.tresos.launcher2.generator;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * One generator contributed to an extension point.
 */
public class CodeGeneratorDescription {

	/**
	 * Creates the generator that the host runs.
	 */
	public interface ICodeGeneratorFactory {
		ICodeGenerator newInstance();
	}

	private final IConfigurationElement element;
	private ICodeGeneratorFactory factory;

	public CodeGeneratorDescription(IConfigurationElement element) {
		this.element = element;
	}

	public IConfigurationElement getElement() {
		return element;
	}

	public void setGeneratorFactory(ICodeGeneratorFactory factory) {
		this.factory = factory;
	}

	public ICodeGeneratorFactory getGeneratorFactory() {
		return factory;
	}
}
