package lorlara.tresos.generator.api.generator;

import lorlara.tresos.lib2.cryptocontainer.CryptoContainer;
import lorlara.tresos.lib2.cryptocontainer.CryptoFile;
import lorlara.tresos.lib2.cryptocontainer.IFilenameFilter;
import lorlara.tresos.lib2.util.InvalidOperationException;
import lorlara.tresos.lib2.util.OperationStatus;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class describes the methods of resource handling in generator
 * context like getting telling if the resource is regular/crypto and 
 * signed/unsigned and valid or invalid, giving a stream to read its 
 * contents and handling of list of resources in case of directories
 * 
 *
 */
public class GeneratorResource
{
	
	/**
	 * The URI scheme of a crypto resource.
	 */
	public static final String SCHEME_CRYPTO = "crypto:";
	
	/**
	 * If present, this resource is located in a crypto container and has the
	 * corresponding relative path within the container.
	 */
	private CryptoContainer m_container = null;

	/**
	 * The path related to plugin path, use it directly in case of regular
	 * resources and in case if crypto resources using it within container.
	 */
	private String m_path = null;

	/**
	 * The reader for the contents of the resource, or <code>null</code> if
	 * the resource is not a readable file.
	 */
	private LineNumberReader m_reader = null;

	/**
	 * Reads/parses the uri if given uri as crypto URI and fills all the
	 * required fields correspondingly e.g. container, path, reader etc.
	 * 
	 * @param generatorContext the generator context
	 * @param uri a uri or a valid file name
	 * @throws IOException throws IO exception if there is any problem regarding
	 *             the given uri
	 */
	GeneratorResource(CodeGeneratorContext generatorContext, String uri)
			throws IOException {
		if (uri.startsWith(SCHEME_CRYPTO)) {
			parseCryptoURI(generatorContext, uri);
		}
		else {
			parseFileURI(generatorContext, uri);
		}

	}

	/**
	 * Parse the crypto URI and store the info in respective members
	 * It must be in 'crypto:container_path!path' or 'crypto:crypto_file' format,
	 * here crypto_file should either be given with full path or related to plugin path.
	 * @param context
	 * @param uri
	 * @throws IOException
	 */
	private void parseCryptoURI(CodeGeneratorContext context, String uri)
			throws IOException {
		String crypto = null;
		String file = null;
		
		//First try to parse the uri as 'crypto:XXX!YYY'
		Matcher m = Pattern.compile("crypto:([^!]+)!(.+)$\\s*").matcher(uri);
		if (m.matches()) {
			crypto = m.group(1);
			file = m.group(2);
		} else {
			// Or parse is as 'crypto:YYY', where YYY can be a relative or full path
			// and relative to plugin path
			m = Pattern.compile("crypto:(.+)$\\s*").matcher(uri);
			// Anything without a '!' followed by text lands here, so "crypto:a!" gives file "a!"
			// inside the plugin path container.
			if (m.matches()) {
				crypto = context.getStringVariable(
						CodeGeneratorContext.VARIABLE_PLUGIN_PATH, null);
				file = m.group(1);
			} else {
				throw new IOException(uri + " is not a valid crypto URI");
			}
		}

		// A missing pluginPath variable in the short form ends here as an IOException.
		if(crypto == null    || "".equals(crypto)
		|| file   == null    || "".equals(file))
		{
			throw new IOException(uri + " is not a valid crypto URI");
		} 

		try {
			m_container = context.createCryptoContainer(crypto);
		} catch (InvalidOperationException e) {
			IOException ioe = new IOException(e.getMessage());
			ioe.setStackTrace(e.getStackTrace());
			throw ioe;
		}
		m_path = file;
		// A reader exists only for files. Directories keep a null reader and are listed through
		// getFilelist.
		if (m_container.isFile(file)) {
			// Opening the reader checks the signature, so an invalid signature makes the
			// constructor throw.
			m_reader = new CryptoReader(m_container.getFile(file));
		}
	}

	/**
	 * Parse the file URI and store the info in respective members
	 * Can be just absolute file name or given with scheme like "file://"
	 * @param context
	 * @param uri just the absolute file name or with scheme "file://"
	 * @throws IOException
	 */
	private void parseFileURI(CodeGeneratorContext context, String uri)
			throws IOException {
		if (uri.startsWith("file:")) {
			// strip the "file:" specifier
			uri = uri.substring(5);
		}

		File f = new File(uri);
		if (!f.isAbsolute()) {
			// relative paths are resolved against the plugin path
			f = new File(context.getStringVariable(
					CodeGeneratorContext.VARIABLE_PLUGIN_PATH, ""), f
					.toString());
		}

		m_path = f.getAbsolutePath();
		if (f.isFile() && f.canRead()) {
			// FileReader decodes with the platform default charset.
			m_reader = new LineNumberReader(new FileReader(f));
		}
	}

	/**
	 * Returns the container element if there is, null otherwise.
	 * @return
	 */
	CryptoContainer getCryptoContainer() {
		return m_container;
	}

	/**
	 * Returns the path of the io resource.
	 * 
	 * @return
	 */
	public String getPath() {
		return m_path;
	}

	/**
	 * Whether the current resource is file or directory.
	 * @return true if the resource is file
	 */
	public boolean isFile() {
		return (m_container != null) ? m_container.isFile(m_path) : new File(
				m_path).isFile();
	}

	/**
	 * To get the list of files under current resource if any 
	 * @return
	 */
	public String[] getFilelist() {
		if (m_container != null) {
			Set<CryptoFile> list = m_container.getFileList(m_path,
					new IFilenameFilter() {
						public boolean accept(CryptoFile file) {
							return true;
						}
					});
			String[] files = new String[list.size()];
			int i = 0;
			for (CryptoFile f : list) {
				files[i++] = f.getFileName();
			}
			return files;
		}
		// java.io.File.list returns null if the path is not a directory.
		return new File(m_path).list();
	}

	/**
	 * Returns the reader of the resource, or <code>null</code> if there is none.
	 * @return
	 */
	public LineNumberReader getReader() {
		return m_reader;
	}

	/**
	 * Whether the file is signed or not if only reader exists. False
	 * otherwise.
	 * @return
	 */
	public boolean isSigned() {
		// Plain files and directories always report false.
		return (m_reader instanceof CryptoReader)?((CryptoReader) m_reader).isSigned():false;
	}

	/**
	 * Whether the file is encrypted or not if only reader exists. False
	 * otherwise.
	 * @return
	 */
	public boolean isEncrypted() {
		return (m_reader instanceof CryptoReader)?((CryptoReader) m_reader).isEncrypted():false;
	}

	/**
	 * Decorator for the LineNumberReader
	 * 
	 */
	private static class CryptoReader extends LineNumberReader {
		private CryptoFile m_file;

		public CryptoReader(CryptoFile file) throws IOException {
			super(getInputStreamReader(file));
			m_file = file;
		}

		private static Reader getInputStreamReader(CryptoFile file)
				throws IOException {
			if (!file.isSignatureValid(OperationStatus.getOkStatus())) {
				throw new IOException("Invalid signature for file " + file);
			}
			try {
				// Decodes with the platform default charset, like the plain file reader.
				return new InputStreamReader(file.openInputStream());
			} catch (InvalidOperationException e) {
				// Hide InvalidOperationException from outside
				IOException ioe = new IOException(e.getMessage());
				ioe.setStackTrace(e.getStackTrace());
				throw ioe;
			}
		}

		public boolean isSigned() {
			return m_file.isSigned();
		}

		public boolean isEncrypted() {
			return m_file.isEncrypted();
		}

		public CryptoContainer getCryptoContainer() {
			return m_file.getContainer();
		}
	}
}
