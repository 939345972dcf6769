package lorlara.tresos.generator.api.generator.internal;

import lorlara.tresos.launcher2.generator.ICodeGeneratorSession;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The current session concept for code generators.
 */
public class CodeGeneratorSession implements ICodeGeneratorSession {
	
	/**
	 * map of all variables, based on the current session id
	 */
	private final Map<String, Map<String, Object>> m_variables = Collections.synchronizedMap(new HashMap<String, Map<String, Object>>());
	
	/**
	 * the singleton
	 */
	public static final CodeGeneratorSession INSTANCE = new CodeGeneratorSession();
	
	
	/* (non-Javadoc)
	 * @see lorlara.tresos.launcher2.generator.ICodeGeneratorSession#beginCodeGeneration(int, java.util.Map)
	 */
	public void beginCodeGeneration(final int sessionId, final Map<String,String> variables) {
		// The copy keeps later changes to the caller's map from affecting the session.
		Map<String,Object> variablesCopy = new HashMap<String,Object>(variables);
		// Keys are the decimal form of the id (42 becomes "42"), which getVariables must be given.
		// Beginning an id again replaces its variables.
		m_variables.put(Integer.toString(sessionId), variablesCopy);
	}

	/* (non-Javadoc)
	 * @see lorlara.tresos.launcher2.generator.ICodeGeneratorSession#finishCodeGeneration(int)
	 */
	public void finishCodeGeneration(final int sessionId) {
		m_variables.remove(Integer.toString(sessionId));
	}
	
	/**
	 * @param sessionId
	 * @return all variables for the given session
	 */
	public Map<String,Object> getVariables(final String sessionId) {
		Map<String,Object> variables = m_variables.get(sessionId);
		if(variables == null) {
			// Thrown for an id that was never begun or has already finished.
			throw new IllegalStateException("No variables for session id "+sessionId+"!");
		}
		// This is the live map, not a copy. The synchronized wrapper guards only the outer map.
		return variables;
	}
}
