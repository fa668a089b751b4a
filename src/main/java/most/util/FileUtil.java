package most.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * file related utility functions
 */
public class FileUtil {
	/**
	 * write a string to a file
	 * 
	 * @param fileName destination file name
	 * @param content to be written
	 * @exception IOException if the file cannot be written
	 */
	public static void writeToFile(final String fileName, final String content)
			throws IOException {
		// getFileWriter opens and always closes the writer. The handler only writes.
		getFileWriter(fileName, new FileHandler() {
			public void handle(FileWriter fw) throws Exception {
				fw.write(content);
			}
		});
	}

	/**
	 * write the iterable content to a file
	 * 
	 * @param fileName destination file name
	 * @param content that can be get 'next' for writing
	 * @exception IOException if the file cannot be written
	 */
	public static void writeToFile(final String fileName,
			final TextIterator content) throws IOException {
		getFileWriter(fileName, new FileHandler() {
			public void handle(FileWriter fw) throws IOException {
				// Writes only what the iterator has left, back to back with nothing added between
				// elements.
				while (content.hasNext()) {
					fw.write(content.next());
				}
			}
		});
	}
	/**
	 * write text included in the text provider to a file
	 * 
	 * @param fileName destination file name
	 * @param content text provider containing other methods too. text is
	 * written using sentence iterator
	 * @exception IOException if the file cannot be written
	 */
	public static void writeToFile(String fileName, TextProvider content)
			throws IOException {
		writeToFile(fileName, content.getSentenceIterator());
	}
	
	/**
	 * Creates only the immediate parent directory. If a higher directory is missing, mkdir fails
	 * and an IOException is thrown.
	 */
	private static void getFileWriter(final String fileName, final FileHandler fileHandler) throws IOException {
		File towrite = new File(fileName);
		File parent = towrite.getParentFile();
		if (parent != null && !parent.exists()) {
			if (!parent.mkdir())
				throw new IOException("Directory cannot be created!");
		}
		// An existing file is overwritten, using the platform default encoding.
		FileWriter fw = new FileWriter(towrite);
		try {
			fileHandler.handle(fw);
		} catch (IOException io) {
			throw io;
		}
		catch (Exception ex) {
			throw new IOException(ex.getMessage());
		}
		finally {
			fw.close();
		}
	}
	private interface FileHandler {
		public void handle(FileWriter writer) throws Exception;
	}
}
