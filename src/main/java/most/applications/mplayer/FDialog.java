/*
 * Lets the user pick a file under a root directory through two menu lists, one of subdirectory
 * names and one of file names, each sorted case-insensitively. Picking a directory fills the file
 * list and moves focus there, and picking a file records it and closes the frame. doModal blocks
 * the caller on a lock until the closed flag is set, then builds the answer from currDir and the
 * selected file name. When the root has no subdirectories, the file list is the top menu and open
 * fills it from the root itself.
 */
package most.applications.mplayer;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Comparator;

import most.system.Context;
import most.ui.BFrame;
import most.ui.BList;
import most.ui.MenuListener;
import most.ui.MenuNode;

import org.apache.log4j.Logger;

public class FDialog extends BFrame implements MenuListener {
	private String root = "./";
	private BList dir;
	private BList file;
	private volatile File currDir;

	private static Logger logger = Logger.getLogger( FDialog.class );
	
	private Object lock = new Object();
	private boolean closed;
	private ComperIgnoreCase cmpigncase = new ComperIgnoreCase();
	
	public FDialog( BFrame parent, String rootDirectory ) {
		super( parent, "Lejátszó " );
		
		dir = new BList( "DIR", "könyvtár" );
		file = new BList( "FILE", "fájl" );
		menu = dir;

		dir.addMenuListener( this );
		file.setParent( dir );
		file.addMenuListener( this );
		
		root = rootDirectory;
		currDir = new File( root );
		initDir( currDir );
		// With no subdirectories under the root, the file list is detached from dir so it stands
		// alone as the top menu.
		if( dir.getChildCount() == 0 ) {
			menu = file;
			file.setParent( null );
		}
	}
	
	private void initDir( File cdir ) {
		dir.removeAll();
		
 		String path = cdir.getAbsolutePath();
		String[] dirList = new File( path ).list( new Filter( true ) );
		if( dirList != null ) {
			Arrays.sort( dirList, cmpigncase );
			dir.addAll( dirList );
		}
	}

	public void itemSelected( Object item ) {
		MenuNode selected = (MenuNode)item;

		if( selected.getLabel().equals( "DIR" ) ) {
			logger.debug("dir.getSelectedItem: "+dir.getSelectedItem());
			file.removeAll();
			
			// Paths are always built from root, so only one directory level below the root can be
			// browsed.
			String[] list = new File( root + File.separator + dir.getSelectedItem() ).list( new Filter( false ) );
			if( (list == null) || (list.length == 0) ) {
				try {
					Context.getTTSEngine().sayComplete( "fájl nem található!" );
				} catch( InterruptedException ex ) {
					Thread.currentThread().interrupt();
				}
			} else {
				Arrays.sort( list, cmpigncase );
				file.addAll( list );
				// currDir changes only here, once files have been found in the chosen directory.
				currDir = new File( root, dir.getSelectedItem() );
				logger.debug( "new currDir: " + currDir );
				jumpTo( file );
			}
		} else if( selected.getLabel().equals( "FILE" ) ) {
			// Choosing from the file list when it has no current child falls back to the first
			// entry.
			if( file.getCurrentChild() == null ) {
				file.setSelectionIndex( 0 );
			}
			selectedNode = file.getCurrentChild();
			close();
		}
	}
	
	public void open() {
		// Both lists are empty only when the root had no subdirectories and the file list is not
		// yet filled. An empty root also sets closed before doModal starts waiting, so doModal
		// returns at once.
		if( (dir.getChildCount() == 0) && (file.getChildCount() == 0) ) {
			String[] list = new File( root ).list( new Filter( false ) );
			if( (list == null) || (list.length == 0) ) {
				try {
					Context.getTTSEngine().sayComplete( "fájl nem található!" );
				} catch( InterruptedException ex ) {
					Thread.currentThread().interrupt();
				}	
				synchronized( lock ) {
					closed = true;
					lock.notify();
				}
				close();
				return;
			}
			Arrays.sort( list, cmpigncase );
			file.addAll( list );
			currentNode = file;
		}
		super.open();
	}
	
	public File getSelectedFile() {
		if( file.getSelectedItem() == null ) {
			return null;
		}
		logger.debug( "getSelectedfile: currdir: " + currDir );
		return new File( currDir, file.getSelectedItem() );
	}
	
	protected void createMenu() {
	}
	
	public File doModal() {
		closed = false;
		open();
		synchronized( lock ) {
			try {
				while( !closed ) {
					lock.wait();
				}
			} catch( InterruptedException ex ) {
				ex.printStackTrace();
			}
		}
		return getSelectedFile();
	}
	
	public boolean windowClosing() {
		synchronized( lock ) {
			closed = true;
			lock.notify();
		}
		return true;
	}
	
	private class Filter implements FilenameFilter {
		private boolean selectFiles ;

		public Filter( boolean selectDirs ) {
			this.selectFiles = !selectDirs;
		}

		public boolean accept( File dir, String name ) {
			// XOR with selectFiles: Filter(true) keeps directories and Filter(false) keeps
			// everything else.
			return ( new File( dir, name ).isDirectory() ^ selectFiles );
		}
	}
	
	private static class ComperIgnoreCase implements Comparator<String> {

		public int compare( String o1, String o2 ) {
			return o1.compareToIgnoreCase( o2 );
		}
		
		public boolean equals( Object obj ) {
			return obj == this;
		}
		
	}
}
