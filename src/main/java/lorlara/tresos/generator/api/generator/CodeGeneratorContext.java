package lorlara.tresos.generator.api.generator;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.datamodel2.api.model.internal.ContextHelper;
import lorlara.tresos.datamodel2.asc.attribute.ImplConfigClassAttribute;
import lorlara.tresos.generator.api.generator.internal.IGeneratorLogger;
import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.lib2.api.internal.Internal;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.lib2.api.log.Log;
import lorlara.tresos.lib2.cryptocontainer.CryptoContainer;
import lorlara.tresos.lib2.util.InvalidOperationException;
import lorlara.tresos.lib2.util.OperationStatus;
import lorlara.tresos.lib2.util.OperationStatusPrinter;
import lorlara.tresos.lib2.util.SystemProperties;
import lorlara.tresos.lib2.util.converters.BooleanValues;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.osgi.framework.Bundle;

/**
 * Provides the context for a CodeGenerator. A new instance is passed
 * to every generator that is run. An instance of this class should
 * only be created by code that is responsible for running a code 
 * generator and is not used by the generator itself.
 * If a generator uses such an instance it is at its own risk. 
 */
public class CodeGeneratorContext {

	 /**
     * The variable name referencing the configuration base folder (e.g.&nbsp;<code>$(workspace_loc)/.project/myconfig</code>) (type=String).
     */
    public static final String VARIABLE_TRESOS_BASE = "tresosBase";
	
	 /**
     * The variable name referencing the plugin path (e.g.&nbsp;<code>$(workspace_loc)/multicore_support/plugins/MyDriver_1.0.0</code>) (type=String).
     */
    public static final String VARIABLE_PLUGIN_PATH = "pluginPath";
    
    /**
     * The variable name for the output directory used by {@link #getOutputPath()} (type=String).
     * @see #VARIABLE_GENERATION_DIR
     */
    public static final String VARIABLE_OUTPUT_DIR = "outputDir";
    
	/**
     * The variable name for the output base directory (type=String).
     * When you are running a code generator, your generated files should be put there.
     */
    public static final String VARIABLE_GENERATION_DIR = "generationDir";

    /**
     * The variable name for the output directories (type=Collection of Strings).
     * A File instance is added for each selected generation path (GenPath).
     */
    public static final String VARIABLE_GENERATION_PATHS = "generationPaths";

    /**
     * The variable name for the distinct output directories (type=Collection of Strings).
     * A File instance is added for each selected generation path (GenPath).
     * The resulting collection holds no duplicates.
     */
    public static final String VARIABLE_GENERATION_PATHS_DISTINCT = "generationPathsDistinct";

    /**
     * The variable name referencing the variant for which the generation
     * shall be executed (type=String, e.g. <code>ORIGIN_default_DEFAULT</code>). 
     */
    public static final String VARIABLE_VARIANT = "variant";

    /**
     * The variable name referencing the build number of the Eclipse product.
     */
    public static final String VARIABLE_BUILDNR = "buildnr";

    /**
     * The variable name referencing the release version of the Eclipe product.
     */
    public static final String VARIABLE_RELVERSION = "relversion";

    /**
     * The variable name referencing the project name.
     */
    public static final String VARIABLE_PROJECT = "project";

    /**
     * The variable name referencing the module id.
     */
    public static final String VARIABLE_MODULE = "module";

    /**
     * The variable name referencing a Set of valid module ids.
     */
    public static final String VARIABLE_MODULES = "modules";

    /**
     * The variable name referencing a Map of module ids and boolean values.
     * True meaning that the module is selected for generation, False meaning
     * otherwise.
     */
    public static final String VARIABLE_GENERATE_MODULES = "generateModules";

    /**
     * The variable name referencing a Set of enabled module ids.
     */
    public static final String VARIABLE_ENABLED_MODULES = "enabledModules";

    /**
     * The variable name referencing the default configuration used for code generation (redundant id).
     */
    public static final String VARIABLE_DEFAULTCONFIG = "defaultconfig";

    /**
     * The variable name referencing the configuration used for code generation.
     */
    public static final String VARIABLE_CONFIG = "config";

    /**
     * The variable name referencing a Set of valid configuration names.
     */
    public static final String VARIABLE_CONFIGS = "configs";

    /**
     * The variable name referencing a Map of configuration names and boolean values.
     * True meaning that the configuration is selected for generation, False meaning
     * otherwise.
     */
    public static final String VARIABLE_GENERATE_CONFIGS = "generateConfigs";

    /**
     * The variable name referencing a Set of enabled configuration names.
     */
    public static final String VARIABLE_ENABLED_CONFIGS = "enabledConfigs";

    /**
     * The variable name referencing the module specification version.
     */
    public static final String VARIABLE_MODULE_SPEC_VERSION = "moduleSpecVer";

    /**
     * The variable name referencing the module software version.
     */
    public static final String VARIABLE_MODULE_SW_VERSION = "moduleSoftwareVer";

    /**
     * The variable name referencing the module release version.
     */
    public static final String VARIABLE_MODULE_REL_VERSION = "moduleReleaseVer";

    /**
     * The variable name referencing the module type (
     * <ul>
     * <li>lowerlayer</li>
     * <li>generic</li>
     * </ul>
     * ).
     */
    public static final String VARIABLE_MODULE_TYPE = "moduleType";

    /**
     * The variable name referencing the module layer (
     * <ul>
     * <li>driver</li>
     * <li>content</li>
     * </ul>
     * ).
     */
    public static final String VARIABLE_MODULE_LAYER = "moduleLayer";

    /**
     * The variable name referencing the module category (
     * <ul>
     * <li>microcontroller</li>
     * <li>complexdriver</li>
     * <li>port</li>
     * <li>adc</li>
     * <li>can</li>
     * <li>dio</li>
     * <li>fee</li>
     * <li>fls</li>
     * <li>icu</li>
     * <li>pwm</li>
     * <li>spi</li>
     * <li>mcu</li>
     * <li>memmap</li>
     * <li>gpt</li>
     * <li>ocu</li>
     * <li>eep</li>
     * <li>lin</li>
     * <li>det</li>
     * <li>rte</li>
     * </ul>
     * ).
     */
    public static final String VARIABLE_MODULE_CATEGORY = "moduleCategory";

    /**
     * The variable name referencing the target (e.g. <code>s32k144</code>).
     * As PostBuild Envrionment mode, a predefined value is used (<code>generic</code>).
     */
    public static final String VARIABLE_TARGET = "target";

    /**
     * The variable name referencing the derivate (e.g. <code>s32k144</code>).
     * As PostBuild Envrionment mode, a predefined value is used (<code>generic</code>).
     */
    public static final String VARIABLE_DERIVATE = "derivate";

    /**
     * The variable name referencing the ecuid (e.g. <code>s32k144</code>).
     * As PostBuild Envrionment mode, a predefined value is used (<code>ecu0</code>).
     */
    public static final String VARIABLE_ECUID = "ecuid";

    /**
     * The variable name referencing the ECU Configuration Model (type=DCtxt).
     */
    public static final String VARIABLE_MODEL = "model";

    /**
     * The variable name referencing the step to which the configuration object
     * has been validated (e.g.&nbsp;<code>2</code>).
     */
    public static final String VARIABLE_STEP = "step";

    /**
     * The variable name for the mode in which the code generator is to be run.
     * Possible values are
     * <ul>
     * <li><value>generate</value></li>
     * <li><value>verify</value></li>
     * </ul> 
     */
    public static final String VARIABLE_MODE = "mode";

    /**
     * The variable name for the session which can hold arbitrary data between
     * different invocations of code generators.
     * The type of the value is <code>Map</code>.
     */
    public static final String VARIABLE_SESSION = "session";

    /**
     * The variable name for unixlf mode which determines if unix line feeds sall be used.
     */
    public static final String VARIABLE_UNIXLF = "unixlf";

    /**
     * The variable name for generate which can be used to force active generator.
     */
    public static final String VARIABLE_GENERATE = "generate";
    
    /**
     * The variable name for project dir. 
     */
    public static final String VARIABLE_PROJECT_DIR = "projectDir";
    
    /**
     * The variable name for configuration class. 
     * The type of the value is <code>String</code>.
     *
     */
    public static final String VARIABLE_CONFIG_CLASS = "configClass";
    
    /**
     * The variable name for post build variant: postbuilddisabled, postbuildselectable, postbuildloadable 
     */
    public static final String VARIABLE_POST_BUILD_VARIANT = "postBuildVariant"; 
    
    /**
     * The parameter for the create empty output files option. You can set this
     * option using a parameter in the gen_params.xml. 
     */
    public static final String PARAMETER_CREATE_EMPTY_FILES = "createEmptyFiles";
    
    /**
     * The parameter for the variant aware option. You can set this
     * option using a parameter in the gen_params.xml.
     */
    public static final String PARAMETER_VARIANT_AWARE = "variantAware";
    
    /**
     * The mode 'generate': A generator is run in normal mode and is expected to
     * produce the derivative specific files.
     */
    public static final String MODE_GENERATE = "generate";

    /**
     * The mode 'verify': A generator is run in mode mode and is expected to
     * produce no files at all. Of course it can log messages. 
     */
    public static final String MODE_VERIFY = "verify";

    /**
     * The default code generator mode: 'generate'
     */
    public static final String MODE_DEFAULT = MODE_GENERATE;

    /**
     * Option constant (value <code>0</code>): no option.
     */
    public static final int OPT_NONE                     = 0;
    /**
     * Option constant (value <code>1</code>): if set a newly generated file
     * overwrites already existing output files (default - see
     * {@link #DEF_OVERWRITE_GENERATED_FILES}).
     */
    public static final int OPT_OVERWRITE_GENERATED_FILES = 1;
    /**
     * The default overwrite option value.
     */
    public static final int DEF_OVERWRITE_GENERATED_FILES = OPT_NONE;
    /**
     * Option constant (value <code>2</code>): it set variables are hold also in the XPath of the {@link DCtxt} object (default).
     */
    public static final int OPT_SET_XPATH_VARIABLES = 2;
    /**
     * The default handling of XPath variable.
     */
    public static final int DEF_SET_XPATH_VARIABLES = OPT_SET_XPATH_VARIABLES;
    
    /** Holds the options value. */
    private int m_options = DEF_SET_XPATH_VARIABLES;
    

    /**
     * The classloader.
     */
    private final ClassLoader classLoader;

	/**
	 * The OSGi bundle from which the generator was run.
	 */
    private final Bundle bundle;

	/**
	 * The parameters declared in the gen_params.xml.
	 */
    private final Map<String, String> parameters;

	/**
	 * A map of the variables. The keys must be Strings and represent the variables' name.
	 * The values are variables values. They can be of any type.
	 */
    private final Map<String, Object> variables;

    /**
     * The progress monitor. Is never null.
     */
    private IProgressMonitor monitor;

    /**
     * Indicates if an error has been logged during a generation run.
     */
    private boolean hasErrors = false;

    /**
     * The messages that have been logged.
     */
    private Vector<OperationStatus> messages = new Vector<OperationStatus>();

    /**
     * The first referenced writers of this generator run. 
     */
    private HashMap<File, GeneratorWriter> writers = new HashMap<File, GeneratorWriter>();

    /**
     * Stores the opened crypto containers (file name to container map).
     */
    private HashMap<String, CryptoContainer> containers = new HashMap<String, CryptoContainer>();

    /**
     * The logger.
     */
    private IGeneratorLogger logger;

    /**
     * The parameters and variables maps are kept by reference, not copied. Later changes by the
     * caller show through, and setVariable writes into the caller's map.
     */
    @Deprecated
    public CodeGeneratorContext(IProgressMonitor progressMonitor, Bundle bundle, Map<String, String> parameters, Map<String, Object> variables, IGeneratorLogger logger) {
        // This runs before any other field is assigned; a null monitor becomes a
        // NullProgressMonitor.
        setMonitor(progressMonitor);
        this.bundle = bundle;
        // The class loader is built once per context. Its parent is the system class loader, from
        // the no-argument ClassLoader constructor.
        this.classLoader = new BundleClassLoader(bundle);
        this.parameters = parameters;
        this.variables = variables;
        this.logger = logger;
    }

    /**
     * Sets a new progress monitor. A <code>null</code> value results in a 
     * {@link NullProgressMonitor}.
     * 
     * @param monitor a progress monitor or <code>null</code>
     */
    @Internal
    public final void setMonitor(IProgressMonitor monitor) {
    	this.monitor = monitor != null ? monitor : new NullProgressMonitor();
    }

    /**
	 * Returns a <code>new</code> map that contains the parameters for this
	 * generator run. The map is a snapshot, that is, changes to the map will
	 * not affect the parameters object.
	 * 
	 * @return a map of parameters
	 */
    public Map<String, String> getParameters() {
		// Copies on every call. A null parameters map makes the HashMap copy constructor throw
		// NullPointerException here.
		return new HashMap<String, String>(parameters);
	}

    /**
     * Sets a combination of the options. The default value is {@link #OPT_SET_XPATH_VARIABLES}.
     * @param options valid combinations of
     *  {@link #OPT_OVERWRITE_GENERATED_FILES},
     *  {@link #OPT_SET_XPATH_VARIABLES}.
     */
    public void setOptions(int options) {
        // Only negative values are rejected; unknown bits are accepted and kept.
        Assert.assertTrue("options must be a valid combination of OPT_NONE"
                + "|OPT_OVERWRITE_GENERATED_FILES"
                + "OPT_SET_XPATH_VARIABLES", options >= 0);
        m_options = options;
    }

    /**
     * Returns the current options value.
     * @return the current options value.
     */
    public int getOptions() {
        return m_options;
    }

	/**
	 * Determines whether an already generated file must be overwritten or not.
	 * By default it is <code>false</code>, ie. a GeneratorWriter#write method
	 * will not overwritten an already generated file. However, a generator may
	 * change this behavior by enabling the overwrite option.
	 * 
	 * @see #setOverwritingGeneratedFiles(boolean)
	 * @see #DEF_OVERWRITE_GENERATED_FILES
	 * @return <code>true</code> if an already generated output file will be
	 *         overwritten, else <code>false</code>
	 */
    public boolean isOverwritingGeneratedFiles() {
        // With the initial options value of OPT_SET_XPATH_VARIABLES (2), overwriting is off and
        // the XPath copy is on.
        return (m_options & OPT_OVERWRITE_GENERATED_FILES) == OPT_OVERWRITE_GENERATED_FILES;
    }

	/**
	 * Enable or disable automatically overwriting of already generated files.
	 * By default it is <code>false</code>, ie. a GeneratorWriter#write method
	 * will not overwritten an already generated file. However, a generator may
	 * change this behavior by enabling the overwrite option.
	 * 
	 * @param overwrite
	 *            <code>true</code> if already generated output files will be
	 *            overwritten, else <code>false</code>
	 * @see #isOverwritingGeneratedFiles()
	 * @see #DEF_OVERWRITE_GENERATED_FILES
	 */
    public void setOverwritingGeneratedFiles(boolean overwrite) {
        // Only the overwrite bit changes; all other bits keep their value.
        m_options = overwrite ? m_options | OPT_OVERWRITE_GENERATED_FILES
                : m_options & ~OPT_OVERWRITE_GENERATED_FILES;
    }

    /**
     * If true, the variables are hold also in the XPath of the {@link DCtxt} object
     * before a {@link DCtxt} is passed over to the generator.
     * @return
     */
    public boolean isSetXPathVariables() {
        return (m_options & OPT_SET_XPATH_VARIABLES) == OPT_SET_XPATH_VARIABLES;
    }

    /**
     * Enables or disables the automatically handling of the
     * <em>XPath-variables</em>.
     * By default the <em>XPath-variables</em> are handled. If the option value
     * is <code>true</code> all variables, which are currently passed over to the
     * generators, are hold also in the <em>XPath-variable</em> list by
     * {@link CodeGeneratorContext#getDCtxtVariable()} method before a
     * {@link DCtxt} is returned.
     * @param setXPathVariables
     */
    public void setSetXPathVariables(boolean setXPathVariables) {
        m_options = setXPathVariables ? m_options | OPT_SET_XPATH_VARIABLES
                : m_options & ~OPT_SET_XPATH_VARIABLES;
    }
    
    /**
     * Checks whether the <code>suppressTimestamps</code> flag has been passed to RMA.
     * 
     * @return true if the timestamps generation shall be suppressed
     */
    public boolean shallSuppressTimestamps() {
        // Read from a system property, not from the context variables.
        return SystemProperties.getBoolean("suppressTimestamps");
    }

    /**
	 * Returns the bundle. Implementation note: The bundle is created from the
	 * calling thread. If a generator is called from another thread a new
	 * Platform.getBundle() must be called. 
	 * 
	 * @return the bundle from which this generator is called.
	 */
    public Bundle getBundle() {
		return bundle;
	}

    /**
     * Returns a classloader that contains the classes from the current bundle.
     * Invoke this method if you e.g. need to access resources from the generators
     * bundle. You only need a single classloader for each <code>GeneratorContext</code> 
     * instance.
     * @return
     */
    public ClassLoader getClassLoader() {
        return classLoader;
    }

    /**
     * Returns the currently valid progress monitor instance.
     * 
     * @return the currently valid progress monitor. Is never <code>null</code>.
     * @see #setMonitor(IProgressMonitor)
     */
    public IProgressMonitor getProgressMonitor() {
		return monitor;
	}

    /**
	 * Returns the mode of the current code generation. If the variable
	 * {@link CodeGeneratorContext#VARIABLE_MODE} is missing, the default mode
	 * <code>generate</code> is returned. This methods value is compatible with
	 * {@link CodeGeneratorContext#isVerifying()}.
	 * <ul>
	 * <li>If {@link #isVerifying()} returns <code>true</code>, then this method
	 * returns <code>verify</code>.</li>
	 * <li>If {@link #isVerifying()} returns <code>false</code>, then this method
	 * returns <code>generate</code>.</li>
	 * </ul>
	 * 
	 * @return the mode for the generator execution
	 */
	public String getMode() {
		// A missing or non-String mode variable gives "generate".
		return (String) getVariable(VARIABLE_MODE, String.class, MODE_DEFAULT);
	}

    /**
	 * Returns <code>true</code>, if the generators shall be run in a mode to
	 * verify that the current configuration will not result in any errors.
	 * The current configuration is defined by the variables in this
	 * context. Generators that would produce any output files shall omit
	 * this. Error messages shall be generated in the same places as they would
	 * be generated in normal mode. However if a method is used that requires
	 * file contents to be passed as argument, the file contents will be passed
	 * as an empty string. 
	 * <p>
	 * This method uses more complex logic to determine if the generation should
	 * run in verification mode.
	 * </p>
	 * 
	 * <ol>
	 * <li>In the first step it checks if the <code>GeneratorContext</code> setting
	 * {@link CodeGeneratorContext#VARIABLE_GENERATE} is set to an explicit value:
	 * <ul>
	 * <li>It value can be <code>true</code> or <code>false</code> </li>
	 * <li>If it set either to <code>true</code> or <code>false</code>, then this
	 * variable defines if <code>true</code> or <code>false</code> is returned.</li>
	 * <li>If it has no value set, or it set to <code>null</code> results in step (2)</li>
	 * </ul>
	 * </li>
	 * <li>If the variable {@link CodeGeneratorContext#VARIABLE_GENERATE} is not set,
	 * then this variable is not defined. Returns <code>true</code> if and only if
	 * {@code getMode().equals("verify")} (see {@link #getMode()}).</li>
	 * </ol>
	 * 
	 * @return <code>true</code> if the generators shall be run in verification
	 *         mode, otherwise <code>false</code>
	 * 
	 * @see #VARIABLE_GENERATE
	 * @see #getMode()
	 * @see #MODE_VERIFY
	 */
    public boolean isVerifying() {
    	// A value of another type is treated as absent, because getVariable returns the default
    	// for it.
    	String generate = (String) getVariable(VARIABLE_GENERATE, String.class, null);
    	// "true" means not verifying and "false" means verifying, in any letter case. Any other
    	// value, or a missing one, falls back to the mode. The null check is not needed for the
    	// "false" test, since equalsIgnoreCase(null) is false.
    	if (generate != null && "true".equalsIgnoreCase(generate) || "false".equalsIgnoreCase(generate))
    		return "false".equalsIgnoreCase(generate);
    	else
    		return MODE_VERIFY.equals(getMode());
    }

    /**
	 * Returns <code>true</code>, if the generators shall use unix line feeds,
	 * or <code>false</code> if windows line feeds shall be used.
	 * 
	 * @return <code>true</code> if unix line feeds have to be used, otherwise
	 *         <code>false</code>
	 * 
	 */
    public boolean isUnixLf() {
    	String unixlf = (String) getVariable(VARIABLE_UNIXLF, String.class, "false");
		// A missing or non-String value gives the default "false", so unixlf is false. Any case of
		// "true" enables it.
		return unixlf != null && "true".equalsIgnoreCase(unixlf);
    }

	/**
	 * Indicates whether empty files shall always be created, even if the
	 * generator has no content to write. For XFrame compliance this option
	 * should be set to <code>true</code>. In EcuC..., it would most likely
	 * be set to <code>false</code>.
	 *
	 * @return <code>true</code> if empty files shall be created, otherwise
	 *          <code>false</code>
	 */
    public boolean isCreateEmptyFiles() {
	    String createParam = getParameters().get(PARAMETER_CREATE_EMPTY_FILES);
		// Builds a fresh copy of the parameters on each call. The two flag lookups differ only in
		// the last argument passed to toBoolean.
		return BooleanValues.toBoolean(createParam, false, true);
    }

    /**
     * Checks if the generator is 'variant aware' (variant-aware).
     * Returns <code>true</code> if the generator is variant aware, otherwise <code>false</code>.
     */
    public boolean isVariantAware() {
    	String variantAware = getParameters().get(PARAMETER_VARIANT_AWARE);
		return BooleanValues.toBoolean(variantAware, false, false);
	}

    /**
     * Returns the map containing all defined variables.
     * @return a map
     */
    public Map<String, Object> getVariables() {
    	// Returns the live map. Changes made through it skip the checks in setVariable and the
    	// DCtxt configuration.
    	return variables;
    }

    /**
     * Returns a collection of all currently defined variables of a
     * given type.
     * @param type class object, not <code>null</code>
     * @return a map
     */
	public Map<String, Object> getVariables(Class<?> type) {
    	Assert.assertNotNull("type", type);

    	HashMap<String, Object> m = new HashMap<String, Object>();
		for (String key : variables.keySet()) {
			// isInstance(null) is false, so variables holding null are never copied.
			if (type.isInstance(variables.get(key)))
				m.put(key, variables.get(key));
		}
		return m;
	}

    /**
     * Returns a map containing all variables of type String.
     * @return a map
     */
    public Map<String, String> getStringVariables() {
    	HashMap<String, String> m = new HashMap<String, String>();
		for (String key : variables.keySet()) {
			if (variables.get(key) instanceof String)
				m.put(key, (String) variables.get(key));
		}
		return m;
	}

    /**
	 * Returns the value of a parameter. If a parameter with the name could not
	 * be found, the default value is returned instead.
	 * 
	 * @param name
	 *            name of the parameter, not <code>null</code>
	 * @param type
	 *            the class indicating the expected type of the result, not
	 *            <code>null</code>
	 * @param def
	 *            a default value if the variable with the name could not be
	 *            found
	 * @return the contents of the variable, if the variable is defined and of
	 *         the correct type, or the default value otherwise
	 */
	public Object getVariable(String name, Class<?> type, Object def) {
		Assert.assertNotEmpty("name", name);
		Assert.assertNotNull("type", type);
        Object o = variables.get(name);
        // A null value and a value of the wrong type both give def. The def value itself is not
        // checked against type.
        return (o != null && type.isInstance(o)) ? o : def;
    }

    /**
	 * Returns the value of a parameter of type String. If a parameter with the
	 * name could not be found, or if its type is not String, the default value
	 * is returned instead.
	 * 
	 * @param name
	 *            name of the parameter, not <code>null</code>
	 * @param def
	 *            a default value if the variable with the name could not be
	 *            found
	 * @return the contents of the variable, if the variable is defined and of
	 *         the correct type, or the default value otherwise
	 */
	public String getStringVariable(String name, String def) {
		Assert.assertNotEmpty("name", name);
		return (String) getVariable(name, String.class, def);
    }

    /**
     * Returns the current DCtxt object with the given prefix.
     * @param prefix the prefix to be used for the variable lookup, even if <code>null</code>.
     * If <code>null</code>, the default value {@link #VARIABLE_MODEL} is used. 
     * @return the DCtxt object for the given prefix or <code>null</code>.
     */
    public DCtxt getDCtxtVariable(String prefix)
    {
    	if(prefix == null) {
    		prefix = VARIABLE_MODEL;
    	}

    	// The prefix is used as the full variable name, so an empty prefix fails the name
    	// assertion in getVariable.
    	DCtxt ctxt = (DCtxt) getVariable(prefix, DCtxt.class, null);
        if (ctxt==null) {
        	return ctxt;
        }
        
        // Not a copy: the stored DCtxt is changed in place by the XPath update.
        return updateDCtxt(ctxt);
    }

    /**
     * Returns the current DCtxt object or <code>null</code>.
     * @return the DCtxt object or <code>null</code>.
     */
    public DCtxt getDCtxtVariable()
    {
    	return getDCtxtVariable(null);
    }

	/**
	 * Returns the current DCtxt object describing the module configuration with
	 * the given <code>moduleConfiguration</code>.
	 * 
	 * @param moduleConfiguration
	 *            the moduleConfiguration for which the module configuration
	 *            context object is to be returned, not <code>null</code>
	 * @return the module configuration context object or <code>null</code>
	 *            if no such object can be found
	 */
	public DCtxt getModuleConfigurationDCtxtVariable(String moduleConfiguration) {
		Assert.assertNotEmpty("moduleConfiguration", moduleConfiguration);
		// Builds the key from the name, e.g. "Can_0" looks up "config.Can_0".
		return getDCtxtVariable(VARIABLE_CONFIG + "." + moduleConfiguration);
	}

    /**
	 * Returns all available module autosar ids in a context object for the
	 * given <code>moduleType</code>.
	 * 
	 * @param moduleType
	 *            the module type, not <code>null</code>
	 * @return the module ids or an empty set, never <code>null</code>
	 * @throws IllegalArgumentException
	 *             if the <code>moduleType</code> parameter is empty
	 */
	@SuppressWarnings("unchecked")
	public Set<String> getModuleIds(String moduleType) {
		Assert.assertNotEmpty("moduleType", moduleType);
	    // The default is a new empty set on each call, so adding to it is never stored. The
	    // element type of a stored Set is not checked.
	    return (Set<String>) getVariable("moduleIds." + moduleType, Set.class,
	            new HashSet<String>());
	}

    /**
	 * Returns all defined configuration names for the given module.
	 * 
	 * @param moduleId
	 *            the module id without module type prefix and configuration
	 *            name extension (e.g. REL for moduleid "Rel[1].d_rel_id"),
	 *            not <code>null</code>
	 * @return the configuration names, never <code>null</code>
	 * @throws IllegalArgumentException
	 *             if the <code>moduleId</code> parameter is empty
	 */
    @SuppressWarnings("unchecked")
	public Set<String> getModuleConfigurations(String moduleId)
    {
		Assert.assertNotEmpty("moduleId", moduleId);
		// As in getModuleIds, the key is "configNames." + moduleId, and the empty default set is
		// not stored.
		return (Set<String>) getVariable("configNames." + moduleId, Set.class,
				new HashSet<String>());
    }

    /**
     * Returns the class type of a certain variable.
     * @param name
     * @return the class type of the variable
     * @throws IllegalArgumentException if <code>name</code> is <code>null</code> or an empty string. 
     */
    public Class<?> getVariableType(String name)
    {
    	Assert.assertNotEmpty("name", name);
        Object o = variables.get(name);
        // Returns null for an absent variable and for one holding null.
        return (o!=null) ? o.getClass() : null;    	
    }

    /**
     * Sets a new generation parameter.
     * @param name name of the variable, not <code>null</code> or empty string
     * @param value new value of the variable, not <code>null</code>
     * @throws IllegalArgumentException if <code>name</code> or <code>value</code> is <code>null</code> or an empty string. 
     */
    public void setVariable(String name, Object value)
    {
    	Assert.assertNotEmpty("name", name);
		Assert.assertNotNull("value", value);
    	// The DCtxt is configured before it is stored, so a getter never sees it unconfigured.
    	if (value instanceof DCtxt) {
    		configureDCtxt((DCtxt) value);
    	}
    	
    	variables.put(name, value);
    }

	/**
	 * Removes a parameter.
	 * 
	 * @param name
	 *            name of the variable, not <code>null</code> or empty string
	 * @throws IllegalArgumentException
	 *             if <code>name</code> is <code>null</code> or an empty string.
	 */
    public void removeVariable(String name)
    {
    	Assert.assertNotEmpty("name", name);
        variables.remove(name);
    }

    /**
	 * Returns the resource with the given URI.
	 *
	 * @param uri resource path 
	 * @return the resource
	 * @throws IOException If the resource could not be opened  
	 */
    public GeneratorResource getResource(String uri) throws IOException
    {
    	Assert.assertNotEmpty("uri", uri);
		return new GeneratorResource(this, uri);
    }

    /**
	 * Returns the output base path. The value returned by this method is
	 * used to resolve all relative path names specified in the get*Writer
	 * methods of this object. If there is no corresponding runtime variable
	 * this method returns the value of the system property
	 * <code>user.dir</code>.
	 * 
	 * @see #getWriter(String)
	 * @see #VARIABLE_OUTPUT_DIR
	 * @return the output base directory, according to
	 *         {@link #VARIABLE_OUTPUT_DIR}, <code>user.dir</code> or the
	 *         empty string
	 */
    public File getOutputPath()
    {
        String outputDir = getStringVariable(VARIABLE_OUTPUT_DIR,
				SystemProperties.getString("user.dir", ""));
        // outputDir is null only if the system property lookup yields null. The result may then be
        // new File(""), a relative empty path.
        return (outputDir!=null) ? new File(outputDir) : new File("");
    }

    /**
     * Returns a file to be used in a call to {@link #getWriter(String)}.
     * @param file
     * @return the file object. It does not necessarily exist. 
     */
    private File getWriterFile(String file)
    {
		Assert.assertNotNull("file", file);
		File f = new File(file);
        // Absolute paths bypass the output path.
        if (f.isAbsolute())
            return f;
        // Resolves against the output path as it is at this call. Changing outputDir later does
        // not move files already requested.
        return new File(getOutputPath(), file);

    }

	/**
	 * Returns an output writer for the given file. The path of the file is
	 * relative to the {@link #getOutputPath() output path}. The same writer
	 * is returned for repeated requests of the same file.
	 * 
	 * @param file
	 *            file path, relative to {@link #getOutputPath() output path},
	 *            not <code>null</code>
	 * @return a output writer for the file with the given path
	 * @throws IOException
	 *             if the writer could not be created
	 * @see #getOutputPath()
	 * @see GeneratorWriter
	 */
    public GeneratorWriter getWriter(String file)  throws IOException
    {        
		Assert.assertNotEmpty("file", file);
		File f = getWriterFile(file);
        // Writers are keyed by File, which compares path strings. "a.c" and "./a.c" therefore get
        // two separate writers for the same file.
        GeneratorWriter writer = writers.get(f);
        if (writer==null)
        {
            writer = new GeneratorWriter(this, f);
            writers.put(f, writer);            
        }
        return writer;
    }

    /**
     * Returns true, if any logged status had errors.
     * @return
     */
    public boolean hasErrors()
    {
        return hasErrors;
    }

    /**
     * Adds a status to the internal list.
     * @param status
     * @throws IllegalArgumentException if status is a null-pointer. 
     */
    public void addMessage(APIOperationStatus status)
    {
		Assert.assertNotNull("status", status);
        // Once set, the flag is never reset for this context.
        if (!status.isOk())
            hasErrors = true;
        messages.add(status);
        // The logger is optional; messages are still collected without one.
        if (logger!=null)
        	logger.addMessage(status);
    }

    /**
     * Prints all logged messages.
     */
    public void printMessages()
    {
    	for (OperationStatus status : messages)
    	{
    		OperationStatusPrinter.printErrors(status);
    	}
    }

    /**
     * Prints all logged messages to the output stream, or to the console
     * output stream if <code>out</code> is <code>null</code>.
     * @param out
     */
    public void printMessages(OutputStream out)
    {
    	if (out==null)
    		out = Log.getConsoleOutputStream();
    	for (OperationStatus status : messages)
    		OperationStatusPrinter.printErrors(status,7,new PrintStream(out), new PrintStream(out));
    }

    /**
	 * Disposes this instance. All writers that are still open are closed, or
	 * cancelled if the run has errors, and the crypto containers are closed.
	 */
	@Deprecated
    public void dispose() 
    {
        disposeWriters();
		disposeCryptoContainers();
    }

    /**
     * Disposes any writers.
     */
    private void disposeWriters()
    {
        // The loop walks a copy, so entries can be removed from writers while it runs, as
        // closeWriter does, without breaking the iteration.
        for (GeneratorWriter writer : new ArrayList<GeneratorWriter>(writers
                .values()))
        {
            if (!writer.isClosed())
            {
                // Once any non-ok status has been logged, every writer that is still open is
                // cancelled instead of closed.
                if (hasErrors())
                    writer.cancel();
                else
                    writer.close();
            }
        }
    }

	/**
	 * Closes the crypto containers.
	 */
    private void disposeCryptoContainers()
    {
		// Containers are shared by every resource created through createCryptoContainer, so all of
		// them are closed here together. Clearing the map afterwards means a later
		// createCryptoContainer opens a fresh one.
		for (CryptoContainer container : new ArrayList<CryptoContainer>(
				containers.values())) {
        	container.close();
        }
        containers.clear();
    }

	/**
	 * Removes the writer from the writers managed by this context.
	 * 
	 * @param writer
	 *            the writer to remove, not <code>null</code>
	 * @see #getWriter(String)
	 */
	@Deprecated
	void closeWriter(GeneratorWriter writer)
    {
    	// Only removes the entry; the writer itself is not closed here.
    	writers.remove(writer.getFile());
    }

	/**
	 * Creates a crypto container for a given name. The crypto container is
	 * managed by this code generator context.
	 * 
	 * @param path
	 *            the crypto container file path
	 * @return a new crypto container
	 * @throws InvalidOperationException
	 *             if the marker file could not be checked.
	 */
	CryptoContainer createCryptoContainer(String path)
			throws InvalidOperationException {
		// Keyed by the exact path string. "lib.cc" and "./lib.cc" therefore give two separate
		// containers.
		CryptoContainer container = containers.get(path);
		if (container != null) {
			return container;
		} else {
			// The new container is stored before it is returned, so a second request for the same
			// path reuses it.
			container = new CryptoContainer(new File(path), null, false, false);
			containers.put(path, container);
			return container;
		}
	}

    /**
     * Runs only from setVariable, so it reads configClass as it is at that moment. A DCtxt stored
     * earlier, or put straight into the map from getVariables() or the constructor, is not
     * reconfigured when configClass changes later.
     */
    private DCtxt configureDCtxt(DCtxt ctxt)
    {
		String configClassString = (String) variables
				.get(CodeGeneratorContext.VARIABLE_CONFIG_CLASS);
    	ImplConfigClassAttribute.ConfigClass configClass = null;

        if (configClassString!=null && configClassString.length() != 0)
        {
        	configClass = ImplConfigClassAttribute.ConfigClass.valueOf(configClassString);
        }
        
		// The constant 4 is always ORed into the options from ContextHelper. A missing or empty
		// configClass passes null to ContextHelper.
		int options = (4 | ContextHelper
				.getConfigClassOptionsForContext(configClass));

        ctxt.opt.internalSetOptions(options);

        return ctxt;
    	
    }

    /**
     * Update the DCtxt with all available variables
     * @param ctxt
     * @return
     */
    private DCtxt updateDCtxt(DCtxt ctxt)
    {
    	// Every call to getDCtxtVariable repeats this copy into the XPath variables of the
    	// returned DCtxt, unless OPT_SET_XPATH_VARIABLES has been cleared.
    	if ((m_options & OPT_SET_XPATH_VARIABLES)==0)
    	{
    		return ctxt;
    	}

    	for (Map.Entry<String, Object> entry : getVariables().entrySet())
    	{
            String varString = getVariableStringValue(entry.getValue());
    		// Values that are not a String, File or Collection, and collections that yield no
    		// text, are skipped. The loop only sets variables, so a context variable removed since
    		// an earlier call is not cleared here.
    		if (varString!=null)
    		{
        		ctxt.xpath.setVariable(entry.getKey(), varString);
    		}
    	}
    	return ctxt;
    }
    
    /**
     * Gets the variable value as string or null.
     * @param varValue
     * @return
     */
    private String getVariableStringValue(Object varValue)
    {
		if (varValue instanceof String) {
			return (String) varValue;
		} else if (varValue instanceof File) {
			return ((File) varValue).getAbsolutePath();
		} else if (varValue instanceof Collection<?>) {
			List<String> result = new ArrayList<String>();
			Iterator<?> iterator = ((Collection<?>) varValue).iterator();
			while (iterator.hasNext()) {
				Object obj = iterator.next();
				String objString = getVariableStringValue(obj);
				if ((objString != null) && (!objString.isEmpty())) {
					result.add(objString);
				}
			}
			
			// An empty collection, or one with nothing convertible, gives null rather than "", so
			// the variable is skipped.
			if (!result.isEmpty()) {
				return String.join(",", result);
			}
		}
		
		return null;
	}
    /**
     * A bundle classloader implementation.
     */
    private static class BundleClassLoader extends ClassLoader 
    {
		/**
		 * The bundle.
		 */
		private Bundle m_bundle;

        /**
        * A regular or a fragment bundle
        * @param bundle
        */
       public BundleClassLoader(Bundle bundle)
       {
           m_bundle = bundle;
       }

       /**
       * Falls back to the bundle if the class cannot be found otherwise.
       */
       @Override
       protected Class<?> findClass(String name) throws ClassNotFoundException
       {
           Class<?> clazz;
           try
           {
               // The base ClassLoader.findClass always throws ClassNotFoundException, so in
               // practice the bundle answers every class that parent delegation did not find.
               clazz = super.findClass(name);
           }
           catch (Exception e)
           {
               clazz = null;
           }
           if (clazz!=null)
           {
               return clazz;
           }
           // A ClassNotFoundException from the bundle reaches the caller unchanged.
           return m_bundle.loadClass(name);
       }

       /**
       * Falls back to the bundle entries if the resource cannot be found otherwise.
       */
       @Override
       protected URL findResource(String name)
       {
           URL url = super.findResource(name);
           if (url!=null)
           {
               return url;
           }
           // Bundle.getEntry looks only in the bundle itself, not on its class path.
           return m_bundle.getEntry(name);
       }
    }

    /**
	 * Sets the logger for the current run. This can be a target of a
	 * RunnableWithProgress interface. The implementation of this method is a
	 * possible bridge between the runnable and the code generator pattern.
	 * 
	 * @param logger
	 *            the logger, can be <code>null</code>
	 */
	@Internal
	public void setLogger(IGeneratorLogger logger) {
		this.logger = logger;
	}
}
