/* Stand-in for the host tool's generator statuses (not rebuilt here). */
package lorlara.tresos.datamodel2.generated.operationstatus;

import lorlara.tresos.datamodel2.data.node.IDataNode;
import lorlara.tresos.lib2.util.OperationStatus;
import lorlara.tresos.lib2.util.ResourceHandler;
import lorlara.tresos.lib2.util.eclipse.OperationStatusRegistry;

import org.eclipse.core.runtime.IStatus;

public class GeneratorOperationStatus extends OperationStatus {

	static {
		ResourceHandler.registerResourceBundle("GeneratorOperationStatus", "lorlara.tresos.datamodel2.generated.resources.GeneratorOperationStatus", GeneratorOperationStatus.class.getClassLoader()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	protected GeneratorOperationStatus(String code, int severity, Object[] parameters) {
		super(code, severity, parameters, false);
	}

	@Override
	public String getResourceBundleName() {
		return "GeneratorOperationStatus"; //$NON-NLS-1$
	}

	public final static String CODE_ERROR_WHILE_VERIFICATION =
		OperationStatusRegistry.register(GeneratorOperationStatus.class, "ERROR_WHILE_VERIFICATION", "1101", IStatus.ERROR);
	public final static GeneratorOperationStatus ERROR_WHILE_VERIFICATION(String generator, String message) {
		return new GeneratorOperationStatus(CODE_ERROR_WHILE_VERIFICATION, IStatus.ERROR, new Object[] { generator, message });
	}

	public final static String CODE_ERROR_WHILE_EXECUTION =
		OperationStatusRegistry.register(GeneratorOperationStatus.class, "ERROR_WHILE_EXECUTION", "1102", IStatus.ERROR);
	public final static GeneratorOperationStatus ERROR_WHILE_EXECUTION(String generator, String message) {
		return new GeneratorOperationStatus(CODE_ERROR_WHILE_EXECUTION, IStatus.ERROR, new Object[] { generator, message });
	}

	public final static String CODE_MISSING_MODULE_DEF =
		OperationStatusRegistry.register(GeneratorOperationStatus.class, "MISSING_MODULE_DEF", "1103", IStatus.ERROR);
	public final static GeneratorOperationStatus MISSING_MODULE_DEF(String definition, String configuration) {
		return new GeneratorOperationStatus(CODE_MISSING_MODULE_DEF, IStatus.ERROR, new Object[] { definition, configuration });
	}

	public final static String CODE_NODE_IS_NO_VALID_DATANODE =
		OperationStatusRegistry.register(GeneratorOperationStatus.class, "NODE_IS_NO_VALID_DATANODE", "1104", IStatus.ERROR);
	public final static GeneratorOperationStatus NODE_IS_NO_VALID_DATANODE(IDataNode node) {
		return new GeneratorOperationStatus(CODE_NODE_IS_NO_VALID_DATANODE, IStatus.ERROR, new Object[] { node });
	}
}
