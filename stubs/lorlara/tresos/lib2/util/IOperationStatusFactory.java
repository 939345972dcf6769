/* Stand-in for the host tool's status factory type (not rebuilt here). */
package lorlara.tresos.lib2.util;

import java.util.Date;

public interface IOperationStatusFactory<T extends OperationStatus> {

	T newStatus(String code, Object[] params);

	T newStatus(String code, Object[] params, Date timestamp);

	Class<T> getOperationStatusClass();
}
