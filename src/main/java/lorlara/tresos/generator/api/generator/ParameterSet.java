package lorlara.tresos.generator.api.generator;

import lorlara.tresos.launcher2.generator.Parameter;
import lorlara.tresos.lib2.api.internal.Assert;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * This is a container for (optional) parameters which may be passed to
 * the tresos Compiler via the command line. All parameters which are passed
 * to the tresos Compiler and which are not reserved for tresos Compiler usage,
 * are only accessible from within the code generators.
 * 
 * The following table enlists which parameters are <b>reserved</b> for the 
 * tresos Compiler and which parameters are <i>free</i> for arbitrary usage;
 * i.e. parameters which can be used for custom code generator development: 
 * <table border="1" cellpadding="0" cellspacing="0">
 * <thead>
 * <tr>
 * 	<td><b>Parameter</b></td>
 * 	<td><b>Reserved</b></td>
 * </tr>
 * </thead>
 * <tbody>
 * <tr>
 * 	<td>-m/-M</td>
 * 	<td>Yes</td>
 * </tr>
 * <tr>
 * 	<td>-l/-L</td>
 * 	<td>Yes</td>
 * </tr>
 * <tr>
 * 	<td>-p</td>
 * 	<td>Yes</td>
 * </tr>
 * <tr>
 * 	<td>-s</td>
 * 	<td>Yes</td>
 * </tr>
 * <tr>
 * 	<td>-x</td>
 * 	<td>Yes</td>
 * </tr>
 * <tr>
 * 	<td>-v</td>
 * 	<td>Yes</td>
 * </tr>
 * <tr>
 * 	<td>-h/-H</td>
 * 	<td>Yes</td>
 * </tr>
 * <tr>
 * 	<td>-r</td>
 * 	<td>Yes</td>
 * </tr>
 * <tr>
 * 	<td>-q</td>
 * 	<td>Yes</td>
 * </tr>
 * <tr>
 * 	<td>-u</td>
 * 	<td>Yes</td>
 * </tr>
 * <tr>
 * 	<td>-v</td>
 * 	<td>Yes</td>
 * </tr>
 * <tr>
 * 	<td>-overwriteAll</td>
 * 	<td>Yes</td>
 * </tr>
 * <tr>
 * 	<td>-q</td>
 * 	<td>Yes</td>
 * </tr>
 * <tr>
 * 	<td>-h</td>
 * 	<td>Yes</td>
 * </tr>
 * <tr>
 * 	<td>-D</td>
 * 	<td><b>No</td>
 * </tr>
 * <tr>
 * 	<td>-o</td>
 * 	<td>Yes</td>
 * </tr>
 * <tr>
 * 	<td>-true</td>
 * 	<td>Yes</td>
 * </tr>
 * <tr>
 * 	<td>-false</td>
 * 	<td>Yes</td>
 * </tr>
 * <tr>
 * 	<td>.project</td>
 * 	<td>Yes</td>
 * </tr>
 * </tbody>
 * </table>
 * 
 * @see CodeGeneratorContext#getParameterSet()
 */
public class ParameterSet {
	/**
	 * backing parameter set
	 */
	private lorlara.tresos.launcher2.generator.ParameterSet m_parameterSet = null;
	
	/**
	 * @param parameterSet
	 */
	@Deprecated
	public ParameterSet(final lorlara.tresos.launcher2.generator.ParameterSet parameterSet) {
		// The backing set is kept by reference and not checked. If it is null, every later call
		// fails with a NullPointerException.
		this.m_parameterSet = parameterSet;
	}
	
	/**
	 * Gets the value of the parameter for the given mode and name.
	 * 
	 * @param mode name of the mode
	 * @param name name of a parameter
	 * @return the parameter value
	 */
	public String getParameter(final String mode, final String name) {
		// Both mode and name must be non-empty, or the assertion fails before any lookup.
		Assert.assertNotEmpty("mode", mode);
		Assert.assertNotEmpty("name", name);

		// get all parameters for the mode
		final Map<String, String> map = m_parameterSet.getNameValueMap(mode);
		// if the given mode does not exist, then return null
		if (map == null) {
			// An unknown mode yields null. A known mode without the name also yields null through
			// map.get, so a null result does not tell the two cases apart.
			return null;
		}
		// retrieve the value by using the given name as a qualifier 
		return map.get(name);
	}
	
	/**
	 * Gets all mode names within the current parameter set.
	 *
	 * @return all modes within the parameter set
	 */
	public Set<String> getModes() {
		// A fresh HashSet is built on each call. Modes used by several parameters appear once, the
		// order is undefined, and changing the result does not affect this parameter set.
		HashSet<String> modes = new HashSet<String>();
		for( Parameter parameter: m_parameterSet.getAll() ) {
			modes.add(parameter.getMode());
		}
		return modes;
	}
}
