package most.ui;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import most.system.Context;
import most.ui.navigation.NavigationEvent;

/**********************************************
 * Class for filename requestes
 *
 **********************************************/

public class FileDialog extends BFrame implements MenuListener
{
    /** Set to false when an I/O error occurs */
    private volatile boolean noIOError = true;
    
    /*** Identifiers for special actions ***/
    
    /** File dialog mode */
    /**
     * Used for opening files from menu.
     */
    public static final int LOAD = 0;
    
    /**
     * Used for saving files from menu.
     */
    public static final int SAVE = 1;
    
    /**
     * For deleting files.
     */
    public static final int DELETE = 2;
    
    /**
     * For renaming files.
     */
    public static final int RENAME = 3;

    /**
     * Maps a mode to the suffix of the dialog name. Any value other than the four modes keeps the
     * default string, so this never throws, even before setMode has checked the mode.
     */
    public static String getModeString(int mode)
    {
        String name = "fájltallózás";
        
        switch(mode)
        {
            case LOAD:
                name = "fájlmegnyitás";
                break;
            case SAVE:
                name = "fájlmentés";
                break;
            case DELETE:
                name = "fájltörlés";
                break;
            case RENAME:
                name = "fájlátnevezés";
                break;
        }
        
        return name;
    }
    
    /**
     * Always one of LOAD, SAVE, DELETE or RENAME, because setMode throws on anything else.
     */
    private int mode = LOAD;
    
    /** Extension of files to be filtered */
    private String filenameFilter = null;
    
    /** Name of the selected file */
    private File selectedFile;
    
    /** Current path displayed */
    private File currentPath;
    
    /** Default initial path */
    private final String defaultPath = ".";

    /** This directory is the starting directory in browsing. */
    private File startDir;

    /**
     * Preset text for the file-name field. Only saveFile applies it, and only when it is non-null.
     */
    private String fileName;

    /**
     *   "Where Am I?"
     *   Displays the path of the current folder during browsing.
     */
    private BTextField whereAmI;
    
    /** Text field to enter the name of a new folder to create */
    private BTextField newFolder;
    
    /** Text field to enter the path of a folder to open */
    private BTextField openFolder;
    
    /** Menuitem to move up one level in the file system.*/
    private MenuItem upFolder;
    
    /**
     * Text field to enter the name of a new file.
     */
    private BTextField newFile;
    
    /**
     * Path name of initial dialog state.
     */
    private File initPath;

    /**
     * Monitor shared by doModal, which waits on it, and by end and windowClosing, which wake it.
     */
    private Object lock = new Object();

    /** Set under the lock when the dialog ends or closes; doModal waits until it is set. */
    private boolean done;
    
    /**
     * Finishes after a selection. DELETE asks for confirmation and deletes before waking the
     * waiter. A RENAME that yields null returns early, so the dialog stays open and doModal keeps
     * waiting for another pick.
     */
    private void end()
    {
        if(mode == DELETE && selectedFile != null)
            delfile(this, selectedFile);
        if(mode == RENAME && selectedFile != null)
            if(renamefile(this, selectedFile) == null)
                return;
        synchronized(lock)
        {
            done = true;
            lock.notifyAll();
        }
        close();
    }
    
    /**
     * Closes File dialog.
     * @param autoClose  If the selection is nor valid and 
     * one more iteration is not allowed the components are closed immediately.
     */
    private void end(boolean autoClose)
    {
        // Error paths call this with selectedFile already set to null, so no delete or rename
        // happens before closing.
        if(mode == DELETE && selectedFile != null)
            delfile(this, selectedFile);
        if(mode == RENAME && selectedFile != null)
            if(renamefile(this, selectedFile) == null)
                return;
        synchronized(lock)
        {
            done = true;
            lock.notifyAll();
        }
        
        close(autoClose);
    }
    
    /**
     * Closes the file dialog window.
     */
    public boolean windowClosing()
    {
        // Wakes doModal without touching selectedFile. Because open() clears it, the dialog
        // returns null here unless a selection was made meanwhile.
        synchronized(lock)
        {
            done = true;
            lock.notifyAll();
        }
        
        return true;
    }
    
    /**
     * Constructor for creation of load dialogs.
     *
     * @param parent  Parent frame component.
     * @param startDir Path to begin browsing in.
     *
     * @see #FileDialog(BFrame, int, String)
     * @see #FileDialog(BFrame, int, String, String)
     */
    public FileDialog(BFrame parent, String startDir)
    {
        this(parent, LOAD, startDir);
    }
    
    /**
     * Constructor for creation of load/save dialogs. The name of the frame
     * will be <i>[parent frame name][whitespace][mode string]</i>; when
     * <code>parent</code> is <code>null</code> the parent frame name is empty.
     *
     * @param parent  Parent frame component.
     * @param mode Mode of the dialog. Should be one of {@link #LOAD},
     * {@link #SAVE}, {@link #DELETE} or {@link #RENAME}.
     * @param startDir Path to begin browsing in.
     *
     * @see #FileDialog(BFrame, int, String, String)
     * @see #FileDialog(BFrame, String)
     *
     * @throws IllegalArgumentException  If <code>mode</code> is not a pre-defined
     * file dialog mode.
     */
    public FileDialog(BFrame parent, int mode, String startDir)
    {
        // Example: a parent named "Notes" in SAVE mode gives "Notes", a space, the SAVE mode
        // string and ".". With a null parent the name starts with the space. getModeString runs
        // before setMode, so an invalid mode still builds a name before the constructor throws.
        this(parent,	/* parent frame */
            mode,	/* file dialog mode */
            startDir,	/* start directory */
            (parent != null ? parent.getName() : "") +
            ' ' +	/* frame name */
            getModeString(mode) + '.');
    }
    
    /**
     * Constructor for creation of load/save dialogs.
     *
     * @param parent  Parent frame component.
     * @param mode Mode of the dialog. Should be one of {@link #LOAD},
     * {@link #SAVE}, {@link #DELETE} or {@link #RENAME}.
     * @param startDir Path to begin browsing in.
     * @param frameName  Name of the <code>FileDialog</code>
     *
     * @see #FileDialog(BFrame, String)
     * @see #FileDialog(BFrame, int, String)
     *
     * @throws IllegalArgumentException  If <code>mode</code> is not a pre-defined
     * file dialog mode.
     */
    public FileDialog(BFrame parent, int mode, String startDir, String frameName)
    {
        super(parent, frameName);

        // With no start directory a tick sound plays and the startDir field stays null.
        if(startDir == null)
        {
            startDir = ".";
            Context.getPlayer().play("/most2/sounds/Tick.wav");
        }
        else
        {
        	// isAllowedDir compares paths with File.equals, which compares path strings, so the
        	// start directory is kept in canonical form. If canonicalizing fails, the canonical
        	// working directory is used instead. If that also fails, the path is kept as given.
        	File dir = new File(startDir);
        	try {
        		dir = dir.getCanonicalFile();
        	} catch (IOException ex) {
        		try {
        			dir = new File(".").getCanonicalFile();
        		} catch (IOException ex1) {
        		}
        	}
            this.startDir = dir;
        }

        setMode(mode);
    }
    
    /**
     * Deselects the last selected file and opens file dialog.
     */
    @Override
    public void open()
    {
        // Clears the previous result so that a reopened dialog does not return a stale file.
        selectedFile = null;
        super.open();
    }
    
    /**
     * Show the dialog box.
     */
    public void show()
    {
        // Reset before each showing. Any listing error below sets it to false, which makes doModal
        // skip the wait and return null.
        noIOError = true;
        open();
        if(mode == LOAD || mode == DELETE || mode == RENAME)
            loadFile();
        else
            saveFile();            
    }
    
    /**
     * Blocks the caller until end or windowClosing notifies the lock. Returns the chosen file, or
     * null after an I/O error or when the dialog is closed without a choice.
     */
    public File doModal()
    {
        done = false;
        show();
        if(noIOError)	{
        	synchronized(lock) {
        		try {
        			// An interrupt ends the wait early, and the current selection is returned as
        			// it stands.
        			while(!done)
        				lock.wait();
        		} catch (InterruptedException ex) {
        			ex.printStackTrace();
        			Thread.currentThread().interrupt();
        		}
        	}
        }
        else
            selectedFile = null;
        
        return getFile();
    }
    
    /**
     * Builds components of a save dialog.
     * Initially contains a directory field 
     * and buttons for opening folder and adding file.
     */
    private void initSaveComponents()
    {
        // The save layout has five fixed items before the listing: path, new folder, open folder,
        // up, and file name. loadDir relies on this count to put focus on the file-name field.
        menu.removeAllNode();
        menu.addNode(whereAmI);
        menu.addNode(newFolder);
        menu.addNode(openFolder);
        menu.addNode(upFolder);
        menu.addNode(newFile);
    }
    
    /**
     * Builds components of a load dialog.
     * Initially contains just the directory field 
     * and buttons for opening new folders.
     */
    private void initLoadComponents()
    {
        // The load layout has three fixed items, so the first listed entry sits at index 3.
        menu.removeAllNode();
        menu.addNode(whereAmI);
        menu.addNode(openFolder);
        menu.addNode(upFolder);
    }
    
    /**
     * Activates load file dialog
     */
    private void loadFile()
    {
        File tempstart;
        tempstart = startDir;
        if(tempstart == null)
            tempstart = new File("");
        
        // initPath wins only if it exists and lies under startDir. Otherwise browsing starts at
        // startDir. If neither is usable, the error is spoken and the dialog closes with no
        // result.
        if(initPath != null && initPath.exists() && isAllowedDir(initPath))
            currentPath = initPath;
        else if(startDir != null && startDir.exists())
            currentPath = startDir;
        else
        {
            noIOError = false;
            selectedFile = null;

            try
            {
                Context.getTTSEngine().sayComplete("A könyvtár nem elérhető! " +
                    (Context.isStorageCard(tempstart) ?
                        "Lehet, hogy a memóriakártya nincs behelyezve, vagy alacsony az akkumulátor töltöttségi szintje." : "")
                );
            }
            catch(InterruptedException intexc)
            {
            	Thread.currentThread().interrupt();
            }
            end(true);
            return;
        }
        
        // Turns an extension into a suffix: "txt" becomes ".txt". An empty filter becomes null,
        // meaning no filtering. A filter already starting with the dot is kept, so a dialog shown
        // again still filters ".txt".
        if(filenameFilter != null && filenameFilter.compareTo("") != 0)
            filenameFilter = filenameFilter.startsWith(".") ? filenameFilter : "." + filenameFilter;
        else
            filenameFilter = null;
        
        loadDir(true);
    }
    
    /**
     * Activates save file dialog
     */
    private void saveFile()
    {
        File tempstart;
        tempstart = startDir;
        if(tempstart == null)
            tempstart = new File("");
        
        // Checking: whether start dir is OK
        if(initPath != null && initPath.exists() && isAllowedDir(initPath))
            currentPath = initPath;
        else if(startDir != null && startDir.exists())
            currentPath = startDir;
        else
        {
            noIOError = false;
            selectedFile = null;

            try
            {
                Context.getTTSEngine().sayComplete("A könyvtár nem elérhető! " +
                	(Context.isStorageCard(tempstart.getAbsolutePath()) ?
                        "Lehet, hogy a memóriakártya nincs behelyezve, vagy alacsony az akkumulátor töltöttségi szintje." : "")
                );
            }
            catch(InterruptedException intexc)
            {
            	Thread.currentThread().interrupt();
            }
            end(true);
            return;
        }
        
        // Checking: which extension we currently use (filenameFilter)
        if(filenameFilter != null && filenameFilter.compareTo("") != 0)
            filenameFilter = filenameFilter.startsWith(".") ? filenameFilter : "." + filenameFilter;
        else
            filenameFilter = null;
        
        // Fills the file-name field before the listing puts focus on it.
        if(fileName != null)
            newFile.setText(fileName);
        loadDir(true);
    }
    
    /**
     * Loads the directory into which is pointed form its pathname string.
     * Directories are listed at first than files.
     *
     * @see #loadDir(boolean)
     */
    private void loadDir()
    {
        // list() returns null when the path is not a readable directory. That is the error case
        // handled below, which is different from an empty array for an empty folder.
        String[] allList = currentPath.list();
        
        Vector<File> dirList = new Vector<File>(10, 5);
        Vector<File> fileList = new Vector<File>(10, 5);
        
        if(allList != null && allList.length != 0)
            for(int i = 0; i < allList.length; i++)
            {
                File tempFile =  new File(currentPath, allList[i]);
                // Directories are always listed. The filter applies to files only, as a
                // case-sensitive suffix, so ".txt" keeps "a.txt" but drops "a.TXT".
                if(tempFile.isDirectory())
                    dirList.addElement(tempFile);
                else
                    if(filenameFilter != null)
                        if(tempFile.getName().endsWith(filenameFilter))
                            fileList.addElement(tempFile);
                        else
                            ;
                    else
                        fileList.addElement(tempFile);
            }
        
        if(allList == null)
        {
            noIOError = false;
            try
            {
                Context.getTTSEngine().sayComplete("A könyvtár nem elérhető! " +
                	(Context.isStorageCard(currentPath) ?
                            "Lehet, hogy a memóriakártya nincs behelyezve, vagy alacsony az akkumulátor töltöttségi szintje." : "")
                );
            }
            catch(InterruptedException intexc)
            {
            	Thread.currentThread().interrupt();
            }

            // This variant never closes on failure. It moves currentPath up one level but leaves
            // the menu as it was and re-announces the current item.
            if(currentPath.getParentFile() != null)
                currentPath = currentPath.getParentFile();
            Context.getTTSEngine().say(selectedNode.getDescription());
            
            return;
        }
        
        // Every mode except LOAD and DELETE, RENAME included, gets the save layout with its
        // file-name field.
        if(mode == LOAD || mode == DELETE)
            initLoadComponents();
        else
            initSaveComponents();
        
        // The number of fixed items before the listing (3 in the load layout, 5 in the save
        // layout), which is therefore the index of the first listed entry.
        int childIndex = menu.getChildCount();
        
        // Sorting folders...
        Collections.sort(dirList, new Comparator<File>() 
        {
            // Sorted case-insensitively by name. All directories come before all files, whatever
            // their names.
            public int compare(File o1, File o2)   
            {  
                return o1.getName().compareToIgnoreCase(o2.getName());  
            }
        }
        );
        
        // Listing folders to menu...
        for(int i = 0; i < dirList.size(); i++)
        {
            File tempFile = dirList.elementAt(i);
            MenuItem tempItem = new MenuItem(tempFile.getAbsolutePath(), tempFile.getName() + " könyvtár", "", "");
            tempItem.addMenuListener(this);
            menu.addNode(tempItem);
        }
        
        // Sorting files...
        Collections.sort(fileList, new Comparator<File>() 
        {
            public int compare(File o1, File o2)   
            {  
                return o1.getName().compareToIgnoreCase(o2.getName());  
            }
        }
        );
        
        // Listing files to menu...
        for(int i = 0; i < fileList.size(); i++)
        {
            File tempFile = fileList.elementAt(i);
            MenuItem tempItem= new MenuItem(tempFile.getAbsolutePath(), tempFile.getName(), "", "");
            tempItem.addMenuListener(this);
            menu.addNode(tempItem);
        }
        
        // Setting new path...
        String where = currentPath.getAbsolutePath();
        // An empty absolute path is shown as the separator.
        if(where != null && where.equals( ""))
            whereAmI.setText(File.separator);
        else
            whereAmI.setText(where);
        
        // Repositioning current item: in save mode the file name field is focused
        if(mode == LOAD || mode == DELETE)
        {
            // LOAD and DELETE focus the first listed entry, or the path field at index 0 when
            // nothing is listed, since index 3 would not exist. The other modes focus childIndex -
            // 1, which is the file-name field at index 4.
            if(dirList.size() == 0 && fileList.size() == 0)
                childIndex = 0;
            menu.setCurrentChild(menu.getChild(childIndex));
            selectedNode = menu.getChild(childIndex);
        }
        else
        {
            menu.setCurrentChild(menu.getChild(childIndex - 1));
            selectedNode = menu.getChild(childIndex - 1);
        }
        Context.getTTSEngine().say(selectedNode.getDescription());
    }
    
    /**
     * Loads the directory into which is pointed 
     * form its pathname string. Directories are 
     * listed at first than files.
     *
     * @param autoCloseUponError  Automatically close the dialog 
     * if the selection is not correct. If <code>false</code> the user
     * will be given the chance to reselect his/her option.
     */
    private void loadDir(boolean autoCloseUponError)
    {
        String[] allList = currentPath.list();
        
        Vector<File> dirList = new Vector<File>(10, 5);
        Vector<File> fileList = new Vector<File>(10, 5);
        
        if(allList != null && allList.length != 0)
            for(int i = 0; i < allList.length; i++)
            {
                File tempFile =  new File(currentPath, allList[i]);
                if(tempFile.isDirectory())
                    dirList.addElement(tempFile);
                else
                    if(filenameFilter != null)
                        if(tempFile.getName().endsWith(filenameFilter))
                            fileList.addElement(tempFile);
                        else
                            ;
                    else
                        fileList.addElement(tempFile);
            }
        
        if(allList == null)
        {
            noIOError = false;
            try
            {
                Context.getTTSEngine().sayComplete("A könyvtár nem elérhető! " +
                	(Context.isStorageCard(currentPath) ?
                        "Lehet, hogy a memóriakártya nincs behelyezve, vagy alacsony az akkumulátor töltöttségi szintje." : "")
                );	
            }
            catch(InterruptedException intexc)
            {
            	Thread.currentThread().interrupt();
            }

            // With autoClose the dialog ends with no result; show uses this for an unreadable
            // start directory. Otherwise it behaves like loadDir().
            if(autoCloseUponError)
            {
                selectedFile = null;
                end(true);
                return;
            }
            if(currentPath.getParentFile() != null)
                currentPath = currentPath.getParentFile();
            Context.getTTSEngine().say(selectedNode.getDescription());
            return;
        }
        
        if(mode == LOAD || mode == DELETE)
            initLoadComponents();
        else
            initSaveComponents();

        int childIndex = menu.getChildCount();
        
        // Sorting directories...
        Collections.sort(dirList, new Comparator<File>() {
            public int compare(File o1, File o2) {
                return o1.getName().compareToIgnoreCase(o2.getName());
            }
        });

        // Listing directories to menu...
        for(int i = 0; i < dirList.size(); i++) {
            File tempFile = dirList.elementAt(i);
            MenuItem tempItem = new MenuItem(tempFile.getAbsolutePath(), tempFile.getName() + " könyvtár", "", "");
            tempItem.addMenuListener(this);
            menu.addNode(tempItem);
        }
        
        // Sorting files...
        Collections.sort(fileList, new Comparator<File>() {
            public int compare(File o1, File o2) {
                return o1.getName().compareToIgnoreCase(o2.getName());
            }
        });

        // Listing files to menu...
        for(int i = 0; i < fileList.size(); i++) {
            File tempFile = fileList.elementAt(i);
            MenuItem tempItem = new MenuItem(tempFile.getAbsolutePath(), tempFile.getName(), "", "");
            tempItem.addMenuListener(this);
            menu.addNode(tempItem);
        }
        
        // Setting new path...
        String where = currentPath.getAbsolutePath();
        if(where != null && where.equals(""))
            whereAmI.setText(File.separator);
        else
            whereAmI.setText(where);
        
        // Repositioning current item: in save mode the file name field is focused
        if(mode == LOAD || mode == DELETE) {
            if(dirList.size() == 0 && fileList.size() == 0)
                childIndex = 0;
            menu.setCurrentChild(menu.getChild(childIndex));
            selectedNode = menu.getChild(childIndex);
        }
        else {
            menu.setCurrentChild(menu.getChild(childIndex - 1));
            selectedNode = menu.getChild(childIndex - 1);
        }
        Context.getTTSEngine().say(selectedNode.getDescription());
    }
    
    /**
     * Listens open etc. events from menu component.
     */
    public void itemSelected(Object item) {
        // Dispatches on which fixed item fired. Any other item is a listed entry.
        if(item.equals(newFolder)) {
            String folderName = newFolder.getText().trim();
            boolean isStorageCard = false;

            // Errors are handled by "else if" sequence 
            if(	folderName.indexOf("/") != -1 	|| folderName.indexOf("\\") != -1
                || (isStorageCard = folderName.equalsIgnoreCase(Context.storageCardPath.substring(1)))
                || folderName.equals("") 		|| folderName.indexOf(':') != -1
                || folderName.indexOf("..") != -1	|| folderName.equals(".")
            )	{
                try {
                    Context.getTTSEngine().sayComplete(
                        ((folderName.equals(".") || isStorageCard || folderName.equals(""))) ?
                            "Nem megengedett könyvtárnév!" 	:
                            "A könyvtárnév nem tartalmazhat perjelet, bekszlest, kettőspontot vagy egymás után két pontot!",
                        true
                    );
                } catch(InterruptedException intexc) {
                	Thread.currentThread().interrupt();
                }
                Context.getTTSEngine().say(((MenuNode) item).getDescription());
            }
            else
            {
                File newDir = new File(currentPath, folderName);
                boolean alreadyExists = newDir.exists();
                boolean mkdirSuccessful = true;

                // Because of short-circuiting, mkdir runs only for a new name under startDir.
                // mkdirSuccessful stays true when mkdir was never attempted.
                if(folderName == null || !isAllowedDir(newDir) || alreadyExists ||
                    !(mkdirSuccessful = newDir.mkdir()) )
                {
                    try {
                        // If the folder already exists, user is noticed.
                        if(alreadyExists)
                        {
                            Context.getTTSEngine().sayComplete("A könyvtár már létezik!", true);
                            Context.getTTSEngine().say(((MenuNode) item).getDescription());
                        }
                        else if(!mkdirSuccessful)
                        {
                            Context.getTTSEngine().sayComplete("A könyvtárat nem sikerült létrehozni! " +
                                "A háttértár vagy tartalmazó könyvtár nem elérhető.", true);
                            if(Context.isStorageCard(newDir.getAbsolutePath()))
                            	Context.getTTSEngine().sayComplete("Lehet, hogy a memóriakártya nincs behelyezve, " +
                                    "vagy alacsony az akkumulátor töltöttségi szintje.");
                            Context.getTTSEngine().say(((MenuNode) item).getDescription());
                        }
                    } catch(InterruptedException intexc) {
                        Thread.currentThread().interrupt();
                    }
                }
                else
                {
                    // succesful mkdir
                    try {
                        Context.getTTSEngine().sayComplete(folderName + " létrehozva!", true);
                    } catch(InterruptedException intexc) {
                    	Thread.currentThread().interrupt();
                    }

                    // Loading to the same folder...
                    loadDir();
                    newFolder.clearText();
                }
            }
        }
        else if(item.equals(openFolder)) {
            String folderName = openFolder.getText().trim();
            File openDir;

            // String begins from root?
            if(folderName.length() > 0 &&
                folderName.charAt(0) != '/' && folderName.charAt(0) != '\\')
            {
                openDir = new File(currentPath, folderName);
            }
            else
            {
                openDir = new File(folderName);
            }

            if(openDir.exists() && openDir.isDirectory()) {
            	try {
            		// Canonicalizing first resolves ".." and links, so "sub/../.." is checked
            		// against startDir by where it really points. If canonicalizing fails, the
            		// path is kept as built.
            		openDir = openDir.getCanonicalFile();
            	} catch (IOException ex) {
    			}
            }

            if(openDir.exists() && openDir.isDirectory() && isAllowedDir(openDir)) {
                currentPath = openDir;
                loadDir();
                openFolder.clearText();
            }
            else	{
                try {
                    Context.getTTSEngine().sayComplete("Nem lehet megnyitni a megadott könyvtárat!", true);
                    Context.getTTSEngine().say(((MenuNode) item).getDescription());
                } catch(InterruptedException intexc) {
                	Thread.currentThread().interrupt();
                }
            }
        }
        else if(item.equals(upFolder))
        {
            // Treats an absolute path of three characters as a root. This only speaks a message;
            // execution continues, and the startDir check below decides whether to move.
            if(currentPath.getAbsolutePath().length() == 3) {	// Checks for the root
                try {
                    Context.getTTSEngine().sayComplete("Ez a gyökérkönyvtár, nem lehet feljebb lépni!", true);		
                }
                catch(InterruptedException intexc) {
                	Thread.currentThread().interrupt();
                }
            }
            String folderName = null;
            try
            {
            	// Keeps everything up to and including the last separator, e.g. "/data/music"
            	// gives "/data/". File then drops the trailing separator.
            	folderName = currentPath.getCanonicalPath();
				folderName = folderName.substring(0, folderName.lastIndexOf( File.separator) + 1);
            }
            catch (IOException e)	{
                try
                {
                    Context.getTTSEngine().sayComplete("Nem lehet felsőbb könyvtárba lépni!", true);
                    Context.getTTSEngine().join();
                    Context.getTTSEngine().say(((MenuNode) item).getDescription());
                }
                catch(InterruptedException intexc) {
                	Thread.currentThread().interrupt();
                }
                return;
            }
            
            File upDir = new File(folderName);    
            if(upDir.exists() && upDir.isDirectory()) {
            	try {
            		upDir = upDir.getCanonicalFile();
            	} catch (IOException ex) {
    			}
            }

            // Going up stops at startDir, because its parent fails isAllowedDir.
            if(upDir.exists() && upDir.isDirectory() && isAllowedDir(upDir))
            {
                currentPath = upDir;
                loadDir();
                Context.getPlayer().play("\\most2\\sounds\\parentdir.wav");
            }
            else   {
                try {
                    Context.getTTSEngine().sayComplete("Nem lehet felsőbb könyvtárba lépni!", true);
                    Context.getTTSEngine().join();
                    Context.getTTSEngine().say(((MenuNode) item).getDescription());
                }
                catch(InterruptedException intexc) {
                	Thread.currentThread().interrupt();
                }
                return;
            }
        }
        else if(item.equals(newFile))  {
            String newFileName;

            // The trimmed text is checked for emptiness and compared with the storage card name.
            // The file goes into currentPath under the trimmed name.
            // end() may close the dialog, and the item description is still spoken afterwards.
            if(!(newFileName = newFile.getText()).trim().equals("") &&
                !newFileName.trim().equalsIgnoreCase(Context.storageCardPath.substring(1)) )
            {
                selectedFile = new File(currentPath, newFileName.trim());
                end();
            }
            else {
                selectedFile = null;
                try
                {
                    Context.getTTSEngine().sayComplete("Nem megengedett fájlnév!", true);
                }
                catch(InterruptedException intexc) {
                	Thread.currentThread().interrupt();
                }
            }
            Context.getTTSEngine().say(((MenuNode) item).getDescription());
        }
        else
        {
            // file or folder selected?
            String pathFromItem = ((MenuItem) item).getLabel();
            File fileFromItem = new File(pathFromItem);
            
            // Select folder
            if(fileFromItem.isDirectory())
            {
                if(fileFromItem.exists())
                {
                    currentPath = fileFromItem;
                    loadDir();                            
                }
                else   {
                    try {
                        Context.getTTSEngine().sayComplete("A könyvtárat nem lehet megnyitni! ");
                        if(Context.isStorageCard(fileFromItem.getAbsolutePath()))
                            Context.getTTSEngine().sayComplete("Lehet, hogy a memóriakártya nincs behelyezve, vagy alacsony az akkumulátor töltöttségi szintje.");
                    }
                    catch(InterruptedException intexc) {
                    	Thread.currentThread().interrupt();
                    }
                    Context.getTTSEngine().say(((MenuNode) item).getDescription());
                }
            }
            else	// Select file
            {
                if(fileFromItem.exists())
                {
                    selectedFile = fileFromItem;
                    end();        
                }
                else
                {
                    try {
                        Context.getTTSEngine().sayComplete("A fájl vagy könyvtár nem elérhető! ");
                        if(Context.isStorageCard(fileFromItem.getAbsolutePath()))
                            Context.getTTSEngine().sayComplete("Lehet, hogy a memóriakártya nincs behelyezve, vagy alacsony az akkumulátor töltöttségi szintje.");
                    }
                    catch(InterruptedException intexc) {
                        Thread.currentThread().interrupt();
                    }
                    selectedFile = null;
                    Context.getTTSEngine().say(((MenuNode) item).getDescription());
                }
            }                   
        }
    }
    
    /**
     * Only allow access under <code>startDir</code>.
     */
    private boolean isAllowedDir(File newDir) {
        // Walks up the parents comparing with File.equals. For example, startDir "/data" accepts
        // "/data/a/b" via "/data/a" and then "/data". The comparison uses paths as written, so
        // both sides need the same form. With startDir null it returns false.
        File tmp = newDir;

        while(tmp != null) {
            if (tmp.equals(startDir))
                return true;

            tmp = tmp.getParentFile();
        }

        return false;
    }

    /**
     * Sets the mode of the dialog.
     */
    public void setMode(int mode)
    {
        // Throws IllegalArgumentException for anything other than the four modes. The constructors
        // rely on this to reject a bad mode.
        switch(mode)
        {
            case LOAD:
                this.mode = mode;
                break;
            case SAVE:
                this.mode = mode;
                break;
            case DELETE:
                this.mode = mode;
                break;
            case RENAME:
                this.mode = mode;
                break;
            default:
                throw new IllegalArgumentException("Illegal file dialog mode!");
        }
    }
    
    /**
     * Returns the current mode of the dialog.
     * @see #setMode(int)
     */
    public int getMode()
    {
        return mode;
    }
    
    /**
     * Returns the selected File.
     */
    public File getFile()
    {
        // null when nothing was chosen, the dialog was closed, or an I/O error occurred. In RENAME
        // mode this is the file as selected, not its new name.
        return selectedFile;
    }
    
    /**
     * Gets the filename filter that will be used
     * in a dialog while displaying contents
     * of a folder.
     * @return The filename filter or <code>null</code>
     * if files of all types are shown.
     */
    public String getFilenameFilter()
    {
        return filenameFilter;
    }
    
    /**
     * Names the filter to be used in a dialog
     * while displaying contents of a folder.
     * @param filenameFilter Extension of files that should be displayed or <code>null</code>
     * if no filtering is prescribed.
     */
    public void setFilenameFilter(String filenameFilter)
    {
        // Stored as given; the leading dot is added when the dialog is shown.
        this.filenameFilter = filenameFilter;
    }
    
    /**
     * Creates the components of the dialog.
     */
    protected void createMenu()
    {
    	//	Displays current path.
    	whereAmI = new BTextField("WHERE_AM_I", "Jelenlegi elérési út.", "", "where_am_i", context);
        // The path field gets no listener, so only the other fields and the up item reach
        // itemSelected.
        whereAmI.setEditable(false);
        whereAmI.setSayContent(true);
        
        //	Creating a new folder from existing path.
        newFolder = new BTextField("NEW_FOLDER", "Új könyvtár létrehozása!", "", "new_folder", context);
        newFolder.addMenuListener(this);
        newFolder.setSayContent(true);
        
        //	Jumping to an existing path.
        openFolder = new BTextField("OPEN_FOLDER", "Adott könyvtárhoz ugrás!", "", "open_folder", context);
        openFolder.addMenuListener(this);
        openFolder.setSayContent(true);
        
        //	Moving up in the folder structure.
        upFolder = new MenuItem("UP_FOLDER", "Szülő könyvtárhoz ugrás!", "", "up_folder");
        upFolder.addMenuListener(this);
        
        // Storing a file name
        newFile = new BTextField("NEW_FILE", "Fájlnév megadása!", "", "new_filename", context);
        newFile.addMenuListener(this);
        newFile.setSayContent(true);
    }
    
    /**
     * Gives the file dialog the path out of which it starts.
     */
    public FileDialog setInitialPath(String currentPath)
    {
        // Applied at the next showing only if the path exists and lies under startDir. Returns
        // this for chaining.
        initPath = new File(currentPath);
        return this;
    }
    
    /**
     * Asks for a confirmation and tryies to delete a file
     */
    public static boolean delfile(BFrame parent, File todel)
    {
        // Option index 1 is the delete choice. Any other answer, or a null file, returns false.
        // File.delete fails on a non-empty directory.
        if(todel != null && BOptionPane.showConfirmDialog(parent, new String[]{"Mégsem.","Törlés." }) == 1)
        {
            if(todel.delete())
            {
                try
                {
                    Context.getTTSEngine().sayComplete("Törölve!");
                    // Returns true only after the confirmation message finishes. An interrupt here
                    // yields false even though the file is gone.
                    return true;
                }
                catch(InterruptedException ex)
                {
                	Thread.currentThread().interrupt();
                }
            }
            else
            {
                try
                {
                    Context.getTTSEngine().sayComplete("Hiba a törlés közben! ");
                    if(Context.isStorageCard(todel.getAbsolutePath()))
                        Context.getTTSEngine().sayComplete("Lehet, hogy a memóriakártya nincs behelyezve, vagy alacsony az akkumulátor töltöttségi szintje.");
                }
                catch(InterruptedException intexc)
                {
                	Thread.currentThread().interrupt();
                }
            }
        }
        
        return false;
    }
    
    /**
     * Asks for a new name and renames the file.
     * @return Absolute path of the renamed file or <code>null</code> if there was an error.
     */
    public static String renamefile(BFrame parent, File torename)
    {        
        if(torename != null)
        {
            // A placeholder frame with one dummy node holds navigation while the prompt is spoken,
            // and any navigation event just stops speech. parent is dereferenced below, so it must
            // not be null.
            BFrame navblock = new BFrame(parent, parent != null ? parent.getName() : "Fájlátnevezési szövegmező") {
                protected void createMenu(){
                    menu.addNode(new MenuNode("FAKE",""));
                }
                
                public void open()
                {
                    super.open();
                    if(this.parent != null)
                        menu.setDescription(this.parent.getCurrentMenuDescription());
                }
                
                protected void navigationEventOccured(NavigationEvent evt)
                {
                    Context.getTTSEngine().stop();
                }
            };
            
            parent.muteNextMenuDescription = true;
            navblock.open();
            
            try
            {
                Context.getTTSEngine().say("Új név,");
                Context.getTTSEngine().join();
            }
            catch(InterruptedException intexc)
            {
            	Thread.currentThread().interrupt();
            }
            // Closed before the text input opens, so it never sits on top of it.
            navblock.close(true);
            
            String newName = new BTextInput(parent, "Új név").doModal();
            
            // Empty input cancels without a message. Other names are rejected by the same rules as
            // a new folder name.
            if(newName.equals(""))
                return null;
            else if( 	newName.indexOf("/") != -1 	|| newName.indexOf("\\") != -1
                || newName.equalsIgnoreCase(Context.storageCardPath.substring(1))
                || newName.indexOf(':') != -1
                || newName.indexOf("..") != -1		|| newName.equals(".")
            )
            {
                try
                {
                    Context.getTTSEngine().sayComplete("Nem megengedett név!", true);
                }
                catch(InterruptedException intexc)
                {
                	Thread.currentThread().interrupt();
                }
                return null;
            }
            
            File newFile;
            // The new name stays in the same directory as the original.
            if(torename.renameTo(newFile = new File(torename.getParentFile(), newName)) )
                try
            {
                Context.getTTSEngine().sayComplete("Átnevezve!");
                return newFile.getAbsolutePath();
            }
            catch(InterruptedException ex)
            {
            	Thread.currentThread().interrupt();
            }
            else
            {
                try
                {
                    Context.getTTSEngine().sayComplete("Nem lehet átnevezni! ");
                    // An existing target gets its own message; otherwise a storage card hint may
                    // follow.
                    if(new File(torename.getParentFile(), newName).exists())
                        Context.getTTSEngine().say("Ezen a néven már létezik fájl.");
                    else if(Context.isStorageCard(torename.getAbsolutePath()))
                        Context.getTTSEngine().sayComplete("Lehet, hogy a memóriakártya nincs behelyezve, vagy alacsony az akkumulátor töltöttségi szintje.");
                }
                catch(InterruptedException intexc)
                {
                	Thread.currentThread().interrupt();
                }
            }
        }
        
        // null for a null file, empty input, a rejected name, a failed rename or an interrupted
        // message.
        return null;
    }
}
