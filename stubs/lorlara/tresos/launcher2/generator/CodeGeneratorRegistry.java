/* Stand-in for the host tool's generator registry (not rebuilt here). */
package lorlara.tresos.launcher2.generator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Keeps the registered generator descriptions, the mode items they declare and the session hooks,
 * and tells every hook when the host begins and finishes a generation session.
 */
public final class CodeGeneratorRegistry {

	public static final CodeGeneratorRegistry INSTANCE = new CodeGeneratorRegistry();

	private final List<ICodeGeneratorSession> sessionHooks = new CopyOnWriteArrayList<ICodeGeneratorSession>();
	private final List<CodeGeneratorDescription> descriptions = new CopyOnWriteArrayList<CodeGeneratorDescription>();
	private final List<IConfigurationElement> modeMenuItems = new CopyOnWriteArrayList<IConfigurationElement>();

	private CodeGeneratorRegistry() {
	}

	public void registerSessionHook(ICodeGeneratorSession hook) {
		sessionHooks.add(hook);
	}

	/**
	 * @return one description per element
	 */
	public List<CodeGeneratorDescription> getCodeGeneratorDescriptions(IConfigurationElement[] elements) {
		List<CodeGeneratorDescription> result = new ArrayList<CodeGeneratorDescription>();
		for (IConfigurationElement element : elements) {
			result.add(new CodeGeneratorDescription(element));
		}
		return result;
	}

	public void registerDescription(CodeGeneratorDescription description) {
		descriptions.add(description);
	}

	/**
	 * Records the "modeMenuItem" children that the elements declare.
	 */
	public void readModeMenuItems(IConfigurationElement[] elements) {
		for (IConfigurationElement element : elements) {
			modeMenuItems.addAll(List.of(element.getChildren("modeMenuItem")));
		}
	}

	public List<CodeGeneratorDescription> getDescriptions() {
		return descriptions;
	}

	public List<IConfigurationElement> getModeMenuItems() {
		return modeMenuItems;
	}

	public void beginCodeGeneration(int sessionId, Map<String, String> variables) {
		for (ICodeGeneratorSession hook : sessionHooks) {
			hook.beginCodeGeneration(sessionId, variables);
		}
	}

	public void finishCodeGeneration(int sessionId) {
		for (ICodeGeneratorSession hook : sessionHooks) {
			hook.finishCodeGeneration(sessionId);
		}
	}
}
