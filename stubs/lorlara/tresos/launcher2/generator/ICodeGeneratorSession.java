/* Stand-in for the host tool's generation session hook type (not rebuilt here). */
package lorlara.tresos.launcher2.generator;

import java.util.Map;

/**
 * Told by the host when a generation session begins and ends.
 */
public interface ICodeGeneratorSession {

	void beginCodeGeneration(int sessionId, Map<String, String> variables);

	void finishCodeGeneration(int sessionId);
}
