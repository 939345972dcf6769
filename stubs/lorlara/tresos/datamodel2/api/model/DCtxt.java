/* Stand-in for the host tool's data context (not rebuilt here): no XPath engine. */
package lorlara.tresos.datamodel2.api.model;

import lorlara.tresos.datamodel2.data.node.INode;

import java.util.HashMap;
import java.util.Map;

/**
 * The data context handed to generators: a node, its options and its XPath variables.
 */
public class DCtxt {

	public final Options opt = new Options();

	public final XPath xpath = new XPath();

	private final INode node;

	public DCtxt(INode node) {
		this.node = node;
	}

	public INode getNode() {
		return node;
	}

	public static class Options {
		private int options;

		public void internalSetOptions(int options) {
			this.options = options;
		}

		public int getOptions() {
			return options;
		}
	}

	public static class XPath {
		private final Map<String, String> variables = new HashMap<String, String>();

		public void setVariable(String name, String value) {
			variables.put(name, value);
		}

		public String getVariable(String name) {
			return variables.get(name);
		}
	}
}
