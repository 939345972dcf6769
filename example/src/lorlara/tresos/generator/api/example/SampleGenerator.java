/*
 * Writes one C header, NAME_Cfg.h, for each module configuration by filling a line-based template
 * from the plug-in. Both verifySystemModel and generate walk the same (module id, configuration
 * name) pairs that configurations builds from the context's modules variable. Verification only
 * adds error statuses, while generation reads each configuration's definition from its data
 * context and substitutes four placeholders line by line.
 */
package lorlara.tresos.generator.api.example;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.datamodel2.data.node.IAttributeConstants;
import lorlara.tresos.datamodel2.data.node.IDataNode;
import lorlara.tresos.datamodel2.generated.operationstatus.GeneratorOperationStatus;
import lorlara.tresos.generator.api.generator.CodeGeneratorContext;
import lorlara.tresos.generator.api.generator.GeneratorWriter;
import lorlara.tresos.generator.api.generator.ICodeGenerator2;
import lorlara.tresos.generator.api.generator.ParameterSet;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.lib2.util.InvalidOperationException;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * A sample generator, as a generator author writes one: it writes the header
 * <code>NAME_Cfg.h</code> for each module configuration NAME, from the template in its plug-in.
 */
public class SampleGenerator implements ICodeGenerator2 {

	private static final String TEMPLATE = "templates/Cfg.h.template";

	/**
	 * A configuration name that is no C identifier cannot name the macros of its header.
	 */
	@Override
	public void verifySystemModel(CodeGeneratorContext context, APIOperationStatus status) {
		for (String[] moduleAndConfig : configurations(context)) {
			// A name must start with a letter or underscore and go on with letters, digits or
			// underscores: CanA passes, Can-0 fails on the hyphen. The loop goes on after a
			// failure, so each bad name gets its own error.
			if (!moduleAndConfig[1].matches("[A-Za-z_][A-Za-z0-9_]*")) {
				status.addStatus(GeneratorOperationStatus.ERROR_WHILE_VERIFICATION(getClass().getSimpleName(),
						"configuration name " + moduleAndConfig[1] + " is no C identifier"));
			}
		}
	}

	@Override
	public void generate(CodeGeneratorContext context) {
		try {
			for (String[] moduleAndConfig : configurations(context)) {
				String config = moduleAndConfig[1];
				DCtxt ctxt = context.getModuleConfigurationDCtxtVariable(config);
				// The data context is the one stored under config.NAME and points at the
				// configuration node, whose definition attribute holds text such as ASPath:/V/Can.
				String definition = ((IDataNode) ctxt.getNode()).getAttributeValueAsString(IAttributeConstants.ATTR_DEF);
				// The template is reopened for each configuration because reading it to the end
				// uses it up.
				LineNumberReader template = context.getResource(TEMPLATE).getReader();
				// Resources close in reverse order, so the writer closes first, and closing it is
				// the step that writes the generated text to its file.
				try (template; GeneratorWriter writer = context.getWriter(config + "_Cfg.h")) {
					for (String line = template.readLine(); line != null; line = template.readLine()) {
						// String.replace matches literally, so the ${...} markers need no
						// escaping; the project value comes from the data context's XPath
						// variables.
						writer.println(line.replace("${config}", config).replace("${module}", moduleAndConfig[0])
								.replace("${definition}", definition).replace("${project}", ctxt.xpath.getVariable("project")));
					}
				}
			}
		} catch (IOException e) {
			// generate declares no checked exceptions, so I/O failures from the template or the
			// writer leave it unchecked.
			throw new UncheckedIOException(e);
		} catch (InvalidOperationException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/**
	 * @return module id and configuration name of each configuration of the modules in the context
	 */
	@SuppressWarnings("unchecked")
	private static List<String[]> configurations(CodeGeneratorContext context) {
		List<String[]> result = new ArrayList<String[]>();
		// The modules variable is read as a raw Set of module id strings; when it is absent the
		// empty default gives an empty list, so verification reports nothing and generation writes
		// no file.
		for (String module : (Set<String>) context.getVariable(CodeGeneratorContext.VARIABLE_MODULES, Set.class, Collections.emptySet())) {
			for (String config : context.getModuleConfigurations(module)) {
				result.add(new String[] { module, config });
			}
		}
		return result;
	}

	@Override
	public String getDefaultMode() {
		return MODE_GENERATE;
	}

	@Override
	public String[] getAvailableModes(ParameterSet cgcp) {
		return new String[] { MODE_GENERATE, MODE_VERIFY };
	}
}
