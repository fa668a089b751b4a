/*
 * Saves text to a file the user picks, with spoken feedback at each step. Each saveFile overload
 * wraps its content in a WriteToFile callback and passes it to openFile. openFile shows the save
 * dialog, asks before overwriting, runs the callback and speaks the outcome. It returns the file
 * on success and null on cancel, refusal or write error.
 */
package most.ui;

import java.io.File;
import java.io.IOException;

import most.system.Context;
import most.util.FileUtil;
import most.util.TextIterator;
import most.util.TextProvider;

import org.apache.log4j.Logger;

public class FileSaver {
	private static final Logger logger=Logger.getLogger(FileSaver.class);
	private static interface WriteToFile {
		public void writeToFile(File file) throws IOException;
	}
	/**
	 * Returns null as soon as the dialog is cancelled, so the callback runs only for a chosen
	 * path.
	 */
	private static File openFile(BFrame parent,String startDir,String initDir,WriteToFile wf) {
		FileDialog fd=new FileDialog(parent,FileDialog.SAVE,startDir);
		fd.setInitialPath(initDir);
		File f=fd.doModal();
		if (f==null)
			return null;
		if (f.exists()) {
			try {
				Context.getTTSEngine().sayComplete("A fájl létezik, felülírja?");
			} catch (InterruptedException ex3) {
				// Restore the interrupted status
				Thread.currentThread().interrupt();
			}
			// A result of 0 or less means the first option or a dismissed dialog. Both keep the
			// existing file.
			if (BOptionPane.showConfirmDialog(parent,new String[] {"Mégsem.","Felülírás."})<=0)
				return null;
		}
		try {
			wf.writeToFile(f);
			try {
				Context.getTTSEngine().sayComplete("Fájl elmentve!");
			} catch (InterruptedException ex2) {
				// Restore the interrupted status
				Thread.currentThread().interrupt();
			}
		} catch (IOException ex) {
			try {
			logger.error(ex);
			Context.getTTSEngine().sayComplete("Hiba a fájl mentése közben!");
			// The message is compared in lower case, so this check ignores case. The speech is
			// joined so each sentence finishes before the next begins.
			if (ex.getMessage().toLowerCase().startsWith("directory cannot be created")) {
				Context.getTTSEngine().say("A tartalmazó könyvtár nem létezik és nem lehet létrehozni.");
				Context.getTTSEngine().join();
				if (Context.isStorageCard(f.getAbsolutePath())) {
					Context.getTTSEngine().say("Lehet, hogy a memóriakártya nincs behelyezve, vagy alacsony az akkumulátor töltöttségi szintje.");
					Context.getTTSEngine().join();
				}
			}
			return null;
			} catch (InterruptedException ex1) {
				// Restore the interrupted status
				Thread.currentThread().interrupt();
				return null;
			}
		}
		return f;
	}
	/**
	 * The three overloads differ only in the content type, which selects the matching
	 * FileUtil.writeToFile overload.
	 */
	public static File saveFile(BFrame parent,String startDir,String initDir,final String content) {
		return openFile(parent,startDir,initDir,new WriteToFile() {
			public void writeToFile(File file) throws IOException {
				FileUtil.writeToFile(file.getAbsolutePath(),content);
			}
		});
	}
	public static File saveFile(BFrame parent,String startDir,String initDir,final TextProvider content) {
		return openFile(parent,startDir,initDir,new WriteToFile() {
			public void writeToFile(File file) throws IOException {
				FileUtil.writeToFile(file.getAbsolutePath(),content);
			}
		});
	}
	public static File saveFile(BFrame parent,String startDir,String initDir,final TextIterator content) {
		return openFile(parent,startDir,initDir,new WriteToFile() {
			public void writeToFile(File file) throws IOException {
				FileUtil.writeToFile(file.getAbsolutePath(),content);
			}
		});
	}
}
