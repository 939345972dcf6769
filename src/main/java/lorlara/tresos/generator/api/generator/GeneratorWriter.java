package lorlara.tresos.generator.api.generator;

import lorlara.tresos.generator.api.generator.internal.generated.operationstatus.GeneratorAPIOperationStatus;
import lorlara.tresos.launcher2.generator.TemplateComparator;
import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.lib2.errorlog.ErrorLog;
import lorlara.tresos.lib2.util.Files;
import lorlara.tresos.lib2.util.OperationStatus;
import lorlara.tresos.lib2.util.SystemProperties;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Stack;

import org.eclipse.core.runtime.Platform;

/**
 * A GeneratorWriter is a specialized PrintWriter.<br>
 * 
 * If a temporary output directory is used (specified byt the context), then this writer
 * will modify the content before output and performs the copy/move operation when closing
 * a writer. If a file with the same name exists already and the content is equal, then the
 * existing file will not be overwritten. Only newer files will be put from the temporary output
 * directory into the actual output directory.
 * 
 * Line ends are either '\\r\\n' or '\\n', based on the setting of <code>isUnixLf</code> and 
 * the platform.
 * 
 * @see CodeGeneratorContext#createTextFile(File, Object)
 * 
 */
public class GeneratorWriter extends PrintWriter {
	/**
	 * Unix-Style line ends
	 */
	private static final String U_NL = "\n";

	/**
	 * Windows-NT-Style line ends
	 */
	private static final String W_NL = "\r\n";

	
	/**
	 * Stack for writers in case of a redirect
	 */
	private Stack<Writer> hiddenWriters = new Stack<Writer>(); 

	/**
	 * The context of this writer.
	 */
	private CodeGeneratorContext context;

	/**
	 * A temporary file to generate into. <code>null</code> if no
	 * temporary output directory is used. 
	 */
	private File tempFile; 
	
	/**
	 * The file to write to.
	 */
	private File file;
	
	/**
	 * Flag to indicate, if this writer is closed.
	 * @see #cancel()
	 * @see #close()
	 */
	private boolean isClosed;
	
	/**
	 * Create a new GeneratorWriter.
	 * 
	 * @param context The context, 
	 * @param file    
	 * @throws IOException 
	 */
	@Deprecated
	public GeneratorWriter(final CodeGeneratorContext context, final File file) 
	throws IOException 
	{
		// Uses a temporary file only when the context neither overwrites nor verifies. If the
		// temporary file cannot be created, this gets null and the writer writes straight to the
		// target file.
		this(context, file, getTempFile(context));
	}
	
	/**
	 * @param context
	 * @param tempFile
	 * @throws IOException 
	 */
	private GeneratorWriter(final CodeGeneratorContext context, final File file, final File tempFile) 
	throws IOException 
	{
		// The writer is built in a static call because super must come first. It targets the
		// temporary file when there is one, otherwise the output file itself.
		super(getWriter(context, (tempFile != null) ? tempFile : file));
		
		this.context = context;
		
		this.isClosed = false;
		
		// ensure file is not null
		Assert.assertNotNull("file", file);
		this.file = file;
		
		this.tempFile = tempFile;
	}
	
	/**
	 * @param context
	 * @return A temporary file if the context indicates it should be used.
	 */
	private static File getTempFile(final CodeGeneratorContext context) {
		// if we are verifying or overwriting existing files, there is no need for a temp file
		if ( context.isOverwritingGeneratedFiles() || context.isVerifying() ) {
			// In these modes output goes directly to the target (or is discarded when verifying),
			// so close() does no compare-and-copy.
			return null;
		}
		
		File tempFile = null;
		try {
			tempFile = Files.getTempFile("tresos_generator");
			// ensure that the temp file is deleted immediately after shutting down tresos Studio
			tempFile.deleteOnExit();
		} catch (IOException ex) {
			// The failure is only logged. Returning null makes the writer fall back to writing the
			// target directly.
			ErrorLog.INSTANCE.log(ex);
		}
		return tempFile;
	}
	
	/**
	 * @param context
	 * @param file
	 * @return The correct writer implementation, based on the context
	 * @throws IOException
	 */
	private static Writer getWriter(final CodeGeneratorContext context, final File file) throws IOException {
		// Saves the JVM-wide line.separator so it can be restored right after the underlying
		// writer is created.
		final String lineSeparator = SystemProperties.getString("line.separator",null);
		SystemProperties.setString("line.separator", context.isUnixLf() ? U_NL : W_NL);		
		// In verify mode nothing reaches the disk and no file is opened, even though a file is
		// passed.
		try {
			return context.isVerifying() ? new NullWriter() : new FileWriter(file);
		} finally {
			// Restored so the global property is unchanged once this call returns or throws.
			SystemProperties.setString("line.separator", lineSeparator);
		}
	}
	
	/**
	 * Redirect the result of subsequent print() and println() to internal writer collecting the output in the specified buffer.
	 * 
	 * @param buffer
	 *            target buffer
	 * @see #stopRedirected(boolean)
	 */
	public void startRedirect(final StringBuffer buffer) {
		Assert.assertFalse("Writer is already closed", isClosed());
		
		/*
		 * if we are in the same redirect working on the same buffern, do
		 * nothing
		 */
		if (out instanceof StringBufferWriter && ((StringBufferWriter) out).m_buffer == buffer) {
			// A repeated start on the same buffer (same instance) pushes nothing, so one
			// stopRedirected is enough to undo it.
			return;
		}
		// Pushing the current writer lets redirects nest. Each stopRedirected restores exactly one
		// level.
		hiddenWriters.push(out);
		out = new StringBufferWriter(buffer);
	}

	/**
	 * Stop redirection of result.
	 * 
	 * @param append
	 *            flag indicating, to either append to the redirected buffer to
	 *            the buffer that has been specified in startRedirect()
	 * @throws IOException 
	 * @see #startRedirect(StringBuffer)
	 */
	public void stopRedirected(final boolean append) throws IOException {
		Assert.assertFalse("Writer is already closed", isClosed());
		/*
		 * if there is no redirect, do nothing
		 */
		if (hiddenWriters.size() == 0) {
			// With no redirect active, this call does nothing.
			return;
		}

		// getContent returns the whole buffer, including text it held before startRedirect. For
		// example, a buffer holding "a" that was then given "b" writes "ab" to the restored
		// writer.
		StringBufferWriter w = append && out instanceof StringBufferWriter ? (StringBufferWriter) out : null;

		out = hiddenWriters.pop();
		if (w != null) {
			out.write(w.getContent());
		}
	}

	/**
	 * @return the current redirection count
	 */
	public int getRedirectionCount() {
		return hiddenWriters.size();
	}

	/**
	 * @see java.io.PrintWriter#println()
	 */
	@Override
	public void println() {
		// The line end follows the context, not line.separator, so every println gives the same
		// ending on any platform.
		this.write(context.isUnixLf() ? U_NL : W_NL);
	}	
	
	/**
	 * @return the file that refers to the output-file this writer was creaed for. 
	 */
	public File getFile() {
		return file;
	}
	
	/**
	 * @return the context of this writer.
	 */
	public CodeGeneratorContext getContext() {
		return context;
	}
	
	public boolean isClosed() {
		return this.isClosed;
	}
	
	/**
	 * Cancels the current operation.
	 */
	public void cancel() {
		// if this writer is already closed, do nothing
		if ( isClosed() ) {
			return;
		}		
		
		APIOperationStatus status = APIOperationStatus.getOkStatus();
		// ensure to stop redirections, if any still exists
		purgeStaleRedirects(status);
		
		// The stream is closed first so its handle is released before the files are deleted below.
		super.close();
		
		// avoid multiple closing
		this.isClosed = true;
		
		// file is always to be removed on cancel, no matter if it existed before or not
		removeFile(this.file, true, status);
		// also remove file in temp directory (if any)
		removeFile(this.tempFile, false, status);		
		// Unlike close(), cancel reports its status only when something went wrong.
		if(!status.isOk()) {
			context.addMessage(status);
		}
		
		// notify context, that this writer is closed
		context.closeWriter(this);
	}
	
	/**
	 * Closes this writer.
	 * If a temporary output directory is used, then ensures that the content in the temporary file is only
	 * copied to the actual output file, if the content has changed (if it was not copied at all,
	 * then it ensures that both the temporary file and also the actual output file are deleted).
	 */
	@Override
	public void close() {		
		// if this writer is already closed, do nothing
		if ( isClosed() ) {
			return;
		}
		
		APIOperationStatus status = APIOperationStatus.getOkStatus();
		
		// ensure to stop redirections, if any still exists
		purgeStaleRedirects(status);
		
		// close the underlying writer
		super.close();

		// avoid multiple closing of this writer
		this.isClosed = true;
	
		// if any error occured, then ensure to remove the file
		// but do not remove it from the temp directory (if there is one)
		if(checkError()) {
			// checkError flushes and tells whether any write failed. Only the output file is
			// removed here; the temporary file is handled below.
			removeFile(this.file, true, status);
		}
		
		// check if there is a temporary file
		if ( this.tempFile != null ) {
			// if no empty files should be created and the temp file has a length equal to zero,
			// then this file should not be created at all
			if ( !context.isCreateEmptyFiles() && this.tempFile.length() == 0 ) {
				// With empty files disabled, an empty result also deletes an output file left over
				// from an earlier run.
				removeFile(this.file, true, status);
			} 
			// else only copy the file in temp directory, if the file in the output directory is outdated
			else {
				// Copying only on a difference leaves unchanged output files untouched on disk.
				copyFileIfChanged(this.tempFile, this.file, status);	
			}
			// remove the temporary file
			removeFile(this.tempFile, false, status);
		} 
		// file (not a temp file) has been written, now check if this file has content other than zero
		else {
			// Without a temporary file the target was written directly, so an empty result can
			// only be deleted afterwards.
			if (!context.isCreateEmptyFiles() && this.file.length() == 0) {
				removeFile(this.file, true, status);
			} 
		}		
		// close() always reports its status, including an OK one.
		context.addMessage(status);
		
		// notify context, that this writer is closed
		context.closeWriter(this);
	}
	
	/**
	 * @param status
	 */
	private void purgeStaleRedirects(final OperationStatus status) {
		while (hiddenWriters.size() > 0) {
			if (Platform.inDebugMode() && out instanceof StringBufferWriter
					&& !((StringBufferWriter)out).getContent().isEmpty()) {
				// A stale buffer that still holds text is reported only in debug mode. Its text
				// never reaches the file in either case.
				status.addStatus(GeneratorAPIOperationStatus.DETECTED_STALE_NON_EMPTY_REDIRECT());
			}

			// After the loop, out is the bottom writer, the one created in the constructor.
			out = hiddenWriters.pop();
		}
	}
	
	/**
	 * @param srcFile
	 * @param targetFile
	 * @param status
	 */
	private void copyFileIfChanged(final File srcFile, final File targetFile, final OperationStatus status) {
		// check that output file exists; copy file if output does not exist
		if (!targetFile.exists()) {
			// first get the parent file and ensure that the directory of the parent file exists
			final File path = targetFile.getParentFile();
			// create directory (if not existing)
			mkdir(path, status);
			// This checks the shared status, so any non-OK entry added earlier in this close also
			// prevents the copy.
			if(!status.isOk()) {
				return;
			}
			
			// copy file
			try {
				Files.copyFile(srcFile, targetFile);
				status.addStatus(GeneratorAPIOperationStatus.COPYING_GENERATED_FILE_TO(targetFile));
				
			} catch (final IOException e) {
				status.addStatus(GeneratorAPIOperationStatus.FAILED_TO_WRITE_FILE(targetFile, e.getMessage()), e);
				return;
			}
			
		}
		else {
			// compare contents of temp file with output file and copy temp file if those files have differences 
			final TemplateComparator comparator = new TemplateComparator(targetFile, srcFile);
			// The comparator takes the existing output first and the new content second.
			try {
				if(!comparator.identicalFiles()) {
					Files.copyFile(srcFile, targetFile);
					status.addStatus(GeneratorAPIOperationStatus.FILE_EXISTS_WITH_DIFFERENCES(targetFile));
				} 
				else {
					status.addStatus(GeneratorAPIOperationStatus.FILE_EXISTS_WITHOUT_DIFFERENCES(targetFile));
				}
			} catch (final IOException e) {
				status.addStatus(GeneratorAPIOperationStatus.FAILED_TO_WRITE_FILE(targetFile, e.getMessage()), e);
				return;
			}			
		}
	}
	

	/**
	 * Try to remove the given file, if it exists.
	 * 
	 * @param targetFile
	 *            The file to remove.
	 * @param withInfo
	 *            if set to true, the removal and a failure of it are
	 *            added to the status.
	 */
	private void removeFile(final File targetFile, final boolean withInfo, final OperationStatus status) {
		// A null file is accepted, so callers can pass tempFile without checking it.
		if ((targetFile != null) && targetFile.exists()) {
			if (withInfo) {
				status.addStatus(GeneratorAPIOperationStatus.REMOVE_FILE(targetFile));
			}

			try {
				// The NIO delete throws on failure, unlike File.delete, so a failed removal can be
				// reported.
				java.nio.file.Files.delete(targetFile.toPath());
			} catch (IOException ex) {
				if (withInfo) {
					status.addStatus(GeneratorAPIOperationStatus.FAILED_REMOVE_FILE(targetFile), ex);
				}
			}
		}
	}
	
	/**
	 * creates a directory. (As Java file system operations may done in parallel, we have to synchronize this operation)
	 * @param path
	 * @param status 
	 */
	private void mkdir(final File path, OperationStatus status) {
		// creating directories has to be synchronized 
		synchronized (GeneratorWriter.class) {
			// check whether the path already exists 
			if(path.isDirectory()) {
				// An existing directory is left alone and adds no status entry.
				return;
			}
			// write information into the message log
			status.addStatus(GeneratorAPIOperationStatus.CREATING_DIRECTORY(path));
			// now start the operation
			if(!Files.mkDirs(path)) {
				status.addStatus(GeneratorAPIOperationStatus.FAILED_TO_CREATE_DIR(path));
			}
		}
	}
	
	
	/**
	 * This writer writes in a StringBuffer.
	 */
	private static class StringBufferWriter extends Writer {
		/**
		 * This is the caller's buffer, held by reference. startRedirect compares it by identity.
		 */
		private StringBuffer m_buffer;
		
		public StringBufferWriter(StringBuffer buffer) {
			m_buffer = buffer;
		}
		
		public String getContent() {
			return m_buffer.toString();
		}
		
		/* (non-Javadoc)
		 * @see java.io.Writer#append(char)
		 */
		@Override
		public Writer append(final char c) throws IOException {
			m_buffer.append(c);
			return this;
		}

		@Override
		public Writer append(final CharSequence csq, final int start, final int end) throws IOException {
			m_buffer.append(csq, start, end);
			return this;
		}

		@Override
		public Writer append(final CharSequence csq) throws IOException {
			m_buffer.append(csq);
			return this;
		}

		/**
		 * The buffer belongs to the caller, so close and flush have nothing to do.
		 */
		@Override
		public void close() throws IOException {
		}

		@Override
		public void flush() throws IOException {
		}
		
		@Override
		public void write(final char[] cbuf, final int off, final int len) throws IOException {
			m_buffer.append(cbuf, off, len);
		}

		@Override
		public void write(final char[] cbuf) throws IOException {
			m_buffer.append(cbuf);
		}

		@Override
		public void write(final int c) throws IOException {
			m_buffer.append((char) c);
		}

		@Override
		public void write(final String str, final int off, final int len) throws IOException {
			// StringBuffer.append takes an end index, not a length. For example, off 2 and len 3
			// appends chars 2 to 4.
			m_buffer.append(str, off, len + off);
		}

		@Override
		public void write(final String str) throws IOException {
			m_buffer.append(str);
		}
	}	
	
	/**
	 * A writer that discards all output.
	 */
	private static class NullWriter extends Writer {

		/* (non-Javadoc)
		 * @see java.io.Writer#append(char)
		 */
		@Override
		public Writer append(char c) throws IOException {
			// Returns itself so chained appends keep working while the output is discarded.
			return this;
		}

		/* (non-Javadoc)
		 * @see java.io.Writer#append(java.lang.CharSequence, int, int)
		 */
		@Override
		public Writer append(CharSequence csq, int start, int end) throws IOException {
			return this;
		}

		/* (non-Javadoc)
		 * @see java.io.Writer#append(java.lang.CharSequence)
		 */
		@Override
		public Writer append(CharSequence csq) throws IOException {
			return this;
		}

		/* (non-Javadoc)
		 * @see java.io.Writer#write(char[], int, int)
		 */
		@Override
		public void write(char[] cbuf, int off, int len) throws IOException {
		}

		/* (non-Javadoc)
		 * @see java.io.Writer#write(char[])
		 */
		@Override
		public void write(char[] cbuf) throws IOException {
		}

		/* (non-Javadoc)
		 * @see java.io.Writer#write(int)
		 */
		@Override
		public void write(int c) throws IOException {
		}

		/* (non-Javadoc)
		 * @see java.io.Writer#write(java.lang.String, int, int)
		 */
		@Override
		public void write(String str, int off, int len) throws IOException {
		}

		/* (non-Javadoc)
		 * @see java.io.Writer#write(java.lang.String)
		 */
		@Override
		public void write(String str) throws IOException {
		}

		/* (non-Javadoc)
		 * @see java.io.Writer#flush()
		 */
		@Override
		public void flush() throws IOException {
		}

		/* (non-Javadoc)
		 * @see java.io.Writer#close()
		 */
		@Override
		public void close() throws IOException {
		}
		
	}
}
