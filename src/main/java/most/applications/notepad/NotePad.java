/*
 * A speech-driven text editor frame. Menu selections reach itemSelected, which opens, creates,
 * saves, searches, deletes or renames documents and moves the caret, announcing each outcome
 * through the TTS engine. readInFile loads a file into an editable BTextField, or into a
 * BTextProviderField over a FileTextProvider when memory runs out, and editCurrentText then
 * rebuilds the file menu around whichever editor is current. Opening and save-as go through a
 * FileDialog opened with show(): itemSelected sets openfile or savefile, and childClosing finishes
 * the action once that dialog closes. The last file, caret position and unit are kept as a
 * bookmark in the settings, read in the constructor and written on open, save and window close.
 */
package most.applications.notepad;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import most.applications.email.EMail;
import most.applications.telephone.TelePhone;
import most.system.Context;
import most.ui.BFrame;
import most.ui.BOptionPane;
import most.ui.BTextField;
import most.ui.BTextInput;
import most.ui.BTextProviderField;
import most.ui.FileDialog;
import most.ui.MenuItem;
import most.ui.MenuListener;
import most.ui.MenuNode;
import most.ui.TextField;
import most.ui.navigation.NavigationEvent;
import most.util.FileTextProvider;
import most.util.TextProvider;

import org.apache.log4j.Logger;

/**
 * Registers itself as MenuListener on the menu items it creates, so their selections arrive in
 * itemSelected, where they are told apart by label or by identity with the fields.
 */
public class NotePad extends BFrame implements MenuListener {
    private static final Logger logger = Logger.getLogger(NotePad.class);
    
    private MenuItem openText;
    private MenuItem openTextFile;
    private MenuItem openTextURL;
    private MenuItem newTextFile;
    private MenuItem browseForFile;
    private MenuItem acceptFileOpen;
    private MenuItem underConstruction;
    private MenuItem fileMenu;
    /**
     * Current editing component, either a BTextField or a BTextProviderField, which several
     * branches tell apart with instanceof; readInFile and newTextFile replace it, so code must
     * read the field afresh instead of keeping an old reference.
     */
    private TextField editor;
    private MenuItem saveAs;
    private MenuItem save;
    private MenuItem sendEmail;
    private MenuItem jumpCaretTo;
    /**
     * -1 means no earlier position is recorded; each jump stores the caret here first so
     * goBackToLastPosition can return, and editCurrentText resets it for each document.
     */
    private int lastCaretPosition=-1;
    private MenuItem goToStartOfText;
    private MenuItem goToEndOfText;
    private BTextField goToCharPos;
    private MenuItem currentCharPos;
    private MenuItem goBackToLastPosition;
    private MenuItem saveSelection;
    /**
     * File of the open document, or null for an unsaved new one; delete, rename, save and the
     * bookmark all depend on it.
     */
    private File textPath;
    /**
     * Path given at construction, passed unchanged to each FileDialog created here.
     */
    private String textFilePath;
    private static String fileSuffix = "txt";
    private FileDialog fileBrowser;
    /**
     * Set when a FileDialog is shown for opening and cleared once childClosing handles its
     * closing; savefile plays the same role for save-as.
     */
    private boolean openfile;
    private boolean savefile;
    /**
     * Directory each FileDialog starts in, moved to the parent of each file opened or saved.
     */
    private String currentPath;
    /**
     * Caret position from the bookmark, set from settings in the constructor and from the editor
     * in windowClosing, and reused by saveFile when it writes the bookmark.
     */
    private int textPosition;
    /**
     * Set by windowClosing and cleared by open, so getCurrentFileName gives no name while the
     * frame is closed.
     */
    private boolean closed;
    /**
     * Last search query, kept so the next search offers it again; lowercased on entry and reset by
     * editCurrentText.
     */
    private String searchText = "";
    /**
     * Editor unit from the bookmark, restored before the caret when a text provider editor reopens
     * the last file.
     */
    private int bookmarkUnit;
    
    /**
     * Restores the bookmark only when a file name is stored and that file still exists; position
     * and unit default to 0, and a stored value that is not an integer makes Integer.parseInt
     * throw NumberFormatException.
     */
    public NotePad(BFrame parent, String path) {
        super(parent, "Szövegszerkesztő");
        textFilePath = path;
        currentPath = textFilePath;
        String file = settings.getProperty("bookmark.fileName");
        String pos = settings.getProperty("bookmark.position","0");
        String unit = settings.getProperty("bookmark.unit","0");
        if (file != null && new File(file).exists()){
            textPath = new File(file);
            textPosition = Integer.parseInt(pos);
            bookmarkUnit = Integer.parseInt(unit);
        }
    }
    
    /**
     * Builds the top menu (new, open with its three sub-items, delete, rename) and the reusable
     * items of the per-document menu that editCurrentText later assembles under fileMenu.
     */
    private void initComponents() {
        openText = new MenuItem("OPEN_TEXT", "Dokumentum megnyitása.","","dokumentum_megnyitasa");
        openTextFile = new MenuItem("OPEN_TEXT_FILE", "Fájl megnyitása.","","fajl_megnyitasa");
        openTextURL = new MenuItem("OPEN_TEXT_URL", "uerel megnyitása.");
        newTextFile = new MenuItem("NEW_TEXT", "Új dokumentum.","","uj_dokumentum");
        MenuItem openLastFile = new MenuItem("OPEN_LAST_FILE", "Legutóbbi fájl megnyitása.");
        underConstruction = new MenuItem("UC_REFERENCE", "Ez a funkció jelenleg fejlesztés alatt áll.","","fejlesztés_alatt");
        MenuItem filedel = new MenuItem("DEL_FILE", "Fájl törlése.");
        MenuItem filerename = new MenuItem("RENAME_FILE", "Átnevezés.");
        openText.addMenuListener(this);
        openTextURL.addMenuListener(this);
        openTextFile.addMenuListener(this);
        newTextFile.addMenuListener(this);
        openLastFile.addMenuListener(this);
        filedel.addMenuListener(this);
        filerename.addMenuListener(this);
        menu.addNode(newTextFile);
        menu.addNode(openText);
        menu.addNode(filedel);
        menu.addNode(filerename);
        openText.addNode(openLastFile);
        openText.addNode(openTextFile);
        openText.addNode(openTextURL);
        
        // fileMenu is not added to menu, only given it as parent, so it is reached only when
        // editCurrentText fills it and jumps to it.
        fileMenu = new MenuItem("FILE","","","");
        fileMenu.setParent(menu);
        editor = new BTextField("EDITOR","beírás","","",context);
        jumpCaretTo = new MenuItem("JUMP_CARET_TO", "Ugrás a szövegben.");
        goToStartOfText = new MenuItem("GO_TO_START_OF_TEXT", "Szöveg elejére.");
        goToEndOfText = new MenuItem("GO_TO_END_OF_TEXT", "Szöveg végére.");
        goToCharPos = new BTextField("GO_TO_CHAR_POS", "adott kurzorpozícióra.",context);
        goToCharPos.setSayContent(true);
        currentCharPos = new MenuItem("CURRENT_CHAR_POS", "aktuális kurzorpozíció lekérdezése.");
        goBackToLastPosition = new MenuItem("GO_BACK_TO_LAST_POSITION", "Előző kurzorpozícióhoz.");
        jumpCaretTo.addNode(goToStartOfText);
        jumpCaretTo.addNode(goToEndOfText);
        jumpCaretTo.addNode(goBackToLastPosition);
        jumpCaretTo.addNode(goToCharPos);
        jumpCaretTo.addNode(currentCharPos);
        saveAs = new MenuItem("SAVE_AS", "Mentés másként.","","mentes_maskent");
        save = new MenuItem("SAVE", "Fájl mentése.");
        saveAs.addMenuListener(this);
        save.addMenuListener(this);
        goToStartOfText.addMenuListener(this);
        goToEndOfText.addMenuListener(this);
        goToCharPos.addMenuListener(this);
        currentCharPos.addMenuListener(this);
        goBackToLastPosition.addMenuListener(this);
    }
    
    /**
     * Finishes the action begun when a FileDialog was shown; the closing of any other child frame
     * is only logged.
     */
    protected void childClosing(BFrame ch, boolean auto) {
        if(ch != fileBrowser) {
            logger.debug("Notepad childclosing, child != filebrowser, child: "+ch);
            return;
        }
        // An automatic closing cancels both pending actions without reading the dialog's file.
        if(auto) {
            savefile = openfile = false;
            return;
        }
        if(openfile) {
            if(fileBrowser != null &&
                ((textPath = fileBrowser.getFile()) != null)) {
                currentPath = textPath.getParent();
                readInFile();
                // The bookmark is written after readInFile because readInFile replaces editor, so
                // getActualUnit is read from the editor that now holds the file, with the position
                // reset to 0.
                saveBookmark(textPath,0,editor.getActualUnit());
                openfile = false;
                editCurrentText();
            } else {
                // Nothing chosen: the next "open file" opens the browser again.
                openfile = false;
                try {
                    Context.getTTSEngine().sayComplete("Nincs fájl kiválasztva!");
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                }
            }
        } else {
            if(savefile) {
                // Save-as into an existing file asks for confirmation; only answer index 1, the
                // second of the two offered labels, goes on, and any other answer drops the
                // pending save.
                if (fileBrowser != null && fileBrowser.getFile() != null &&
                        fileBrowser.getFile().exists()) {
                    try {
                        Context.getTTSEngine().sayComplete("A fájl már létezik, felülírja?");
                    } catch (InterruptedException ex) {
                        Thread.currentThread().interrupt();
                    }
                    if(BOptionPane.showConfirmDialog(this, new String[] {"Mégsem.", "Mentés."}) != 1 ) {
                        savefile = false;
                        return;
                    }
                }
                // saveFile(false) takes the target from fileBrowser; the flag is cleared
                // afterwards so a later closing does not save again.
                saveFile(false);
                savefile=false;
            }
        }
    }
    
    /**
     * Stores the bookmark as three settings and writes them with saveSettings; a null file is
     * stored as an empty name, and an IOException from resolving the path or saving is only
     * logged.
     */
    private void saveBookmark(File file,int position,int unit){
        try {
            settings.setProperty("bookmark.fileName",file==null?"":file.getCanonicalPath());
            settings.setProperty("bookmark.position",String.valueOf(position));
            settings.setProperty("bookmark.unit",String.valueOf(unit));
            saveSettings();
        } catch (IOException ex) {
            logger.warn("can not save settings for notepad (bookmark)",ex);
        }
    }
    
    /**
     * Each branch is a separate if, not else-if, so a selection is tested against all of them in
     * turn; items built on the fly, such as those in editCurrentText, are matched by label, the
     * others by identity with the fields, and some branches return early.
     */
    public void itemSelected(Object item) {
        MenuNode selected = (MenuNode)item;
        
        if (selected.getLabel().equals("OPEN_TEXT")){}
        
        if (selected.getLabel().equals("DEL_FILE")){
            new FileDialog(this,FileDialog.DELETE,textFilePath).setInitialPath(currentPath).doModal();
        }
        
        if (selected.getLabel().equals("RENAME_FILE")){
            new FileDialog(this,FileDialog.RENAME,textFilePath).setInitialPath(currentPath).doModal();
        }
        
        // An unsaved new document has no file to delete, so the user is moved back to the parent
        // menu.
        if (selected.getLabel().equals("DEL_CURRENT_FILE")){
            if(textPath == null) {
                try {
                    Context.getTTSEngine().sayComplete("Nem lehet törölni a nem mentett új dokumentumot!");
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                }
                jumpTo(selected.getParent());
                return;
            }
            // On success the editor is emptied and the path dropped, and focus goes two levels up,
            // out of the document's menu whose items no longer apply.
            if (FileDialog.delfile(this,textPath)){
                editor.clearText();
                textPath = null;
                jumpTo(selected.getParent().getParent());
            }
        }
        
        if (selected.getLabel().equals("RENAME_CURRENT_FILE")){
            if(textPath == null) {
                try {
                    Context.getTTSEngine().sayComplete("Nem lehet átnevezni a nem mentett új dokumentumot!"); Context.getTTSEngine().join();
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                }
                return;
            }
            String newTextPath;
            // Only a non-null path returned by renamefile replaces textPath.
            if ((newTextPath = FileDialog.renamefile(this,textPath)) != null){
                textPath = new File( newTextPath );
            }
        }
        
        if(selected.getLabel().equals("SEARCH_TEXT")){
            // The previous query is spoken first, then offered prefilled with the caret at its end
            // so it can be edited or accepted as is.
            if (!"".equals(searchText))
                try {
                    Context.getTTSEngine().sayComplete(searchText);
                } catch (InterruptedException ex4) {
                    Thread.currentThread().interrupt();
                }
            BTextInput searchInput = new BTextInput(this,"Keresés",name+((!"".equals(getCurrentFileName()))?" keresés a "+getCurrentFileName()+" fájlban.":""));
            searchInput.setText(searchText);
            searchInput.setCaretPosition(searchText.length());
            // Both search branches compare against lowercased text, so lowercasing the query makes
            // the search ignore case.
            searchText = searchInput.doModal().toLowerCase();
            boolean found;
            // A text provider editor is searched sentence by sentence with unit 1 instead of
            // through one whole string; the popup frame answers any navigation only with a busy
            // message until the walk ends.
            if (!(editor instanceof BTextField)){
                // text searching in mode.textprovider (BTextProviderField)
                BFrame popup = new BFrame(this,"popupframe"){
                    protected void createMenu(){}
                    protected void navigationEventOccured(NavigationEvent ne){
                        Context.getTTSEngine().say("Keresés folyamatban!");
                    }
                };
                popup.open();
                // The unit is saved and restored after the walk; the caret is saved too but put
                // back only when nothing is found.
                int tempunit = editor.getActualUnit();
                int idx = -1;
                editor.setActualUnit(1);
                int sentencepos = editor.getCaretPosition();
                TextProvider tp = ((BTextProviderField)editor).getTextProvider();
                String sentence = tp.getPrevSentence();
                if (sentence==null){
                    tp.getNextSentence();
                    sentence = tp.getPrevSentence(); // for starting from 1st sentence
                }
                // j counts how many query characters are already matched. A match may start near
                // the end of one sentence and continue in the next, at its first character. An
                // empty query finds nothing.
                int j=0;
                found = false;
                searching:
                    while(j < searchText.length()){
                        // Example with query "ab": in sentence "xa" the 'a' is found at index 1
                        // with nothing left to compare, so j becomes 1 and the walk moves on; in
                        // the next sentence "by" the 'b' must sit at index 0, it does, tj reaches
                        // 2 and the query is found.
                        sentence = sentence.toLowerCase();
                        char c = searchText.charAt(j);
                        idx = 0;
                        int i;
                        while ((i = sentence.indexOf(c,idx)) != -1){
                            // a failed try goes on from the character after its start
                            idx = i+1;
                            // A continuation (j > 0) is accepted only at index 0 of the new
                            // sentence; anywhere else it fails at once.
                            boolean f = j == 0 || i == 0;
                            i++;
                            int tj = j+1;
                            // Compares the following characters until a mismatch, the end of the
                            // sentence or the end of the query.
                            for(;f && i<sentence.length() && tj<searchText.length();i++,tj++){
                                if (searchText.charAt(tj) != sentence.charAt(i)){
                                    f = false;
                                    break;
                                }
                            }
                            if (!f) {
                                // the match begun in the previous sentence breaks off: this
                                // sentence is searched for the whole query
                                if (j > 0) {
                                    j = 0;
                                    c = searchText.charAt(0);
                                    idx = 0;
                                }
                                continue;
                            }
                            if (tj == searchText.length()){
                                found = true;
                                break searching;
                            }
                            // partial match reaches the end of the sentence, go on in the next one
                            j = tj;
                            break;
                        }
                        // When the provider has no next sentence the walk stops without a match.
                        if ((sentence = tp.getNextSentence())==null){
                            break searching;
                        }
                    }
                // Without a match the caret goes back to where the search began, so a failed
                // search does not move the reading place.
                if (!found) editor.setCaretPosition(sentencepos);
                editor.setActualUnit(tempunit);
                popup.close();
            } else {
                int idx = -1;
                // Searches the lowercased text from the caret on and puts the caret after the
                // match, so repeating a query finds the next occurrence: in "Abc abc" from caret
                // 0, "abc" matches at 0 and moves the caret to 3, and the next search matches at 4
                // and moves it to 7. An empty query matches at the caret itself while the caret is
                // within the text.
                if ((idx = editor.getText().toLowerCase().indexOf(searchText,editor.getCaretPosition())) != -1){
                    editor.setCaretPosition(idx+searchText.length());
                    found = true;
                } else {
                    found = false;
                }
            }
            if (found){
                try {
                    Context.getTTSEngine().sayComplete("Megvan, "+searchText);
                } catch (InterruptedException ex5) {
                    Thread.currentThread().interrupt();
                }
                // Makes the editor the current child and selected node, then moves right into it,
                // so editing goes on at the found place; the caret-jump branches below end the
                // same way.
                MenuItem editorMenu = (MenuItem)editor;
		editorMenu.getParent().setCurrentChild(editorMenu);
		selectedNode = editorMenu;
		editorMenu.moveRight();
            } else {
                try {
                    Context.getTTSEngine().sayComplete("Nincs találat.",true);
                } catch (InterruptedException ex1) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        
        if (item.equals(browseForFile)){
            fileBrowser = new FileDialog(this,textFilePath);
            fileBrowser.setInitialPath(currentPath);
            fileBrowser.show();
            openfile = true;
            return;
        }
        
        // The first selection shows a FileDialog and returns; childClosing normally finishes the
        // open and clears openfile, so the else branch runs only when the item is chosen again
        // while openfile is still set, and then reads the dialog's current file.
        if (item.equals(openTextFile)){
            if (!openfile) {
                fileBrowser = new FileDialog(this,textFilePath);
                fileBrowser.setInitialPath(currentPath);
                fileBrowser.show();
                openfile = true;
                return;
            } else {
                if(fileBrowser != null && (textPath = fileBrowser.getFile()) != null) {
                    readInFile();
                    editCurrentText();
                } else {
                    try {
                        Context.getTTSEngine().sayComplete("Nincs fájl kiválasztva!");
                    } catch (InterruptedException ex2) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
        }
        
        // Reopens the bookmarked file; a text provider editor gets its saved unit back before the
        // caret position is applied, while a BTextField takes the position directly.
        if (selected.getLabel().equals("OPEN_LAST_FILE")) {
            if(textPath == null) {
                try {
                    Context.getTTSEngine().sayComplete("Nincs fájl kiválasztva!");
                } catch (InterruptedException ex3) {
                    Thread.currentThread().interrupt();
                }
                return;
            }
            // readInFile returns false after a read failure, and then the menu is left as it was.
            if(readInFile()){
                if (editor instanceof BTextField){
                    editor.setCaretPosition(textPosition);
                }else{
                    editor.setActualUnit(bookmarkUnit);
                    editor.setCaretPosition(textPosition);
                }
                editCurrentText();
            }
        }
        
        if (item.equals(openTextURL)){
            Context.getTTSEngine().say("Ez a funkció még nem elérhető.");
            return;
        }
        
        if (item.equals(newTextFile)) {
            editor.clearText();
            // A provider editor is swapped for a fresh BTextField so the new document is built on
            // the editable field type.
            if (editor instanceof BTextProviderField){
                editor = new BTextField("EDITOR","beírás","","",context);
            }
            textPath = null;
            // The null path is stored as an empty bookmark name with position and unit 0.
            saveBookmark(textPath,0,0);
            editCurrentText();
            return;
        }
        
        if (item.equals(goToStartOfText)) {
            // The caret is recorded before each jump so goBackToLastPosition can return to it.
            lastCaretPosition = editor.getCaretPosition();
            editor.setCaretPosition(0);
            try {
                Context.getTTSEngine().sayComplete("szöveg eleje.");
            } catch (InterruptedException intexc) {
                Thread.currentThread().interrupt();
            }
            // After speaking, the frame's own navigation handling gets a NavigationEvent and the
            // speech is stopped before focus moves into the editor.
            super.navigationEventOccured(new NavigationEvent(this,12));
            Context.getTTSEngine().stop();
            MenuItem editorMenu = (MenuItem)editor;
            editorMenu.getParent().setCurrentChild(editorMenu);
            selectedNode = editorMenu;
            editorMenu.moveRight();
        }
        
        if (item.equals(goToEndOfText)) {
            lastCaretPosition = editor.getCaretPosition();
            // Only a BTextField has its length asked; a text provider editor is given a fixed
            // large position instead.
            editor.setCaretPosition((editor instanceof BTextField)?editor.getLength():2000000000);
            try {
                Context.getTTSEngine().sayComplete("szöveg vége.");
            } catch (InterruptedException intexc) {
                Thread.currentThread().interrupt();
            }
            super.navigationEventOccured(new NavigationEvent(this,12));
            Context.getTTSEngine().stop();
            MenuItem editorMenu = (MenuItem)editor;
            editorMenu.getParent().setCurrentChild(editorMenu);
            selectedNode = editorMenu;
            editorMenu.moveRight();
        }
        
        if (item.equals(goBackToLastPosition)) {
            // Without an earlier jump lastCaretPosition is still -1 and only a message is spoken;
            // the spoken position is 1-based, so caret 0 is read as 1.
            if (lastCaretPosition >= 0){
                editor.setCaretPosition(lastCaretPosition);
                try {
                    Context.getTTSEngine().sayComplete("karakterpozíció: "+(editor.getCaretPosition()+1)+".");
                } catch (InterruptedException intexc) {
                    Thread.currentThread().interrupt();
                }
                super.navigationEventOccured(new NavigationEvent(this,12));
                Context.getTTSEngine().stop();
                MenuItem editorMenu = (MenuItem)editor;
                editorMenu.getParent().setCurrentChild(editorMenu);
                selectedNode = editorMenu;
                editorMenu.moveRight();
            } else {
                try {
                    Context.getTTSEngine().sayComplete("Még nincs hova visszaugrani!");
                } catch (InterruptedException intexc) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        
        if (item.equals(goToCharPos)) {
            // The field holds the requested position, 1-based: entering 5 moves the caret to index
            // 4.
            goToCharPos.setCaretPosition(goToCharPos.getLength());
            int enteredpos;
            try {
                enteredpos = Integer.parseInt(goToCharPos.getText().trim());
            }catch (NumberFormatException ex1) {
                try {
                    Context.getTTSEngine().sayComplete("A kívánt karakterpozíciónak megfelelő egész számot kell megadni!",true);
                } catch (InterruptedException intexc) {
                        Thread.currentThread().interrupt();
                }
                return;
            }
            // Input that is not an integer, or is below 1, is refused with a spoken message and
            // moves nothing.
            if (enteredpos < 1) {
                try {
                    Context.getTTSEngine().sayComplete("Nullánál nagyobb számot kell megadni karakterpozícióként!",true);
                } catch (InterruptedException intexc) {
                        Thread.currentThread().interrupt();
                }
                return;
            }
            // Only a BTextField is checked against its length, and length + 1 is allowed, so with
            // 10 characters the entry 11 puts the caret after the last one; a text provider editor
            // gets no upper check.
            if (enteredpos > editor.getLength()+1 && editor instanceof BTextField) {
                try {
                    Context.getTTSEngine().sayComplete("A szöveg csak "+editor.getLength()+" karakteres!",true);
                } catch (InterruptedException intexc) {
                    Thread.currentThread().interrupt();
                }
            return;
            }
            lastCaretPosition = editor.getCaretPosition();
            editor.setCaretPosition(enteredpos-1);
            try {
                Context.getTTSEngine().sayComplete("kurzor áthelyezve: "+enteredpos+".",true);
            } catch (InterruptedException intexc) {
                Thread.currentThread().interrupt();
            }
            super.navigationEventOccured(new NavigationEvent(this,12));
            Context.getTTSEngine().stop();
            MenuItem editorMenu = (MenuItem)editor;
            editorMenu.getParent().setCurrentChild(editorMenu);
            selectedNode = editorMenu;
            editorMenu.moveRight();
        }
        
        if (item.equals(currentCharPos)){
            try {
                // Speaks the caret as a 1-based position, then returns focus to the editor like
                // the jump branches.
                Context.getTTSEngine().sayComplete(editor.getCaretPosition()+1+".",true);
            } catch (InterruptedException intexc) {
                Thread.currentThread().interrupt();
            }
            super.navigationEventOccured(new NavigationEvent(this,12));
            Context.getTTSEngine().stop();
            MenuItem editorMenu = (MenuItem)editor;
            editorMenu.getParent().setCurrentChild(editorMenu);
            selectedNode = editorMenu;
            editorMenu.moveRight();
        }
        
        if(item.equals(saveAs)) {
            // Save-as only shows a SAVE dialog here; the write happens in childClosing when it
            // closes, guided by savefile.
            fileBrowser = new FileDialog(this,FileDialog.SAVE,textFilePath);
            fileBrowser.setInitialPath(currentPath);
            fileBrowser.show();
            savefile = true;
        }
        
        if(item.equals(save)){
            // Saves to the current textPath; for an unsaved document saveFile falls back to a
            // default name inside currentPath.
            saveFile(true);
        }
        
        // sendEmail is recreated by each editCurrentText call, so only the item of the latest
        // document matches here.
        if(item.equals(sendEmail)){
            String msg = editor.getText();
            Context.getTTSEngine().say("Türelmét kérem, az előkészítés folyamatban.");
            MenuItem mail = EMail.instance.getEMailMenu(null,null,null,msg,selected.getParent(),this,new String[]{});
            jumpTo(mail);
        }
        
        if(selected.getLabel().equals("SEND_SMS")){
            String msg = editor.getText();
            // An empty text is passed as null rather than as an empty message.
            MenuItem sms = TelePhone.instance.getSMSMenu(null,(msg.length()==0)?null:msg,selected.getParent(),this,new String[]{});
            jumpTo(sms);
        }
    }
    
    /**
     * Deletes the file and reports success by voice; returns false for null, for a failed delete,
     * and when the wait for speech is interrupted even though the file is already gone.
     */
    private boolean delfile(File todel){
        if (todel!=null){
            if (todel.delete()){
                try {
                    Context.getTTSEngine().sayComplete("Törölve!");
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                    return false;
                }
                return true;
            } else {
                Context.getTTSEngine().say("Hiba a törlés közben!");
                return false;
            }
        } else
            return false;
    }
    
    private void saveFile(boolean current){
        String tempText = editor.getText();
        // current true keeps textPath, false takes the file chosen in fileBrowser, so save-as
        // needs the dialog set first; a null result falls back to a default name inside
        // currentPath.
        textPath = current?textPath:fileBrowser.getFile();
        if(textPath == null) {
            textPath = new File(currentPath+"/névtelen.txt");
        }
        // currentPath follows the saved file so the next dialog opens in its directory.
        currentPath = textPath.getParent();
        try {
            // FileWriter overwrites the file and uses the platform default charset; on a failure
            // an error is spoken and logged, and the bookmark is left unchanged.
            BufferedWriter fileWriter =  new BufferedWriter(new FileWriter(textPath));
            fileWriter.flush();
            fileWriter.write(tempText,0,tempText.length());
            fileWriter.flush();
            fileWriter.close();
        } catch (FileNotFoundException ex3){
            try {
                Context.getTTSEngine().sayComplete("Hiba!");
            } catch (InterruptedException ex1) {
                Thread.currentThread().interrupt();
            }
            logger.warn("can not save file",ex3);
            return;
        } catch (IOException ex2) {
            try {
                Context.getTTSEngine().sayComplete("Hiba!");
            } catch (InterruptedException ex4) {
                Thread.currentThread().interrupt();
            }
            logger.warn("can not save file",ex2);
            return;
        }
        Context.getTTSEngine().say("A fájl elmentve "+textPath.getName()+" névvel!");
        // The bookmark keeps textPosition, the position last loaded or stored at close, not the
        // current caret.
        saveBookmark(textPath,textPosition,editor.getActualUnit());
        try {
            // join waits for the success message to finish before returning.
            Context.getTTSEngine().join();
        } catch (InterruptedException ex5) {
            Thread.currentThread().interrupt();
        }
    }
    
    /**
     * Loads textPath into a new editor and reports success; the popup frame answers navigation
     * only with a busy message while loading, and the finally block closes it on every path,
     * including the early returns.
     */
    private boolean readInFile(){
        editor.clearText();
        BFrame popup = new BFrame(this,"popupframe"){
            protected void createMenu(){}
            protected void navigationEventOccured(NavigationEvent ne){
                Context.getTTSEngine().say("Fájl megnyitása folyamatban!");
            }
        };
        popup.open();
        System.gc();
        try{
            editor = new BTextField("EDITOR","beírás","","",context);
            String currentLine = null;
            // The buffer is presized to the file length in bytes, cast to int.
            StringBuffer allText = new StringBuffer((int)textPath.length());
            try {
                BufferedReader fileReader =  new BufferedReader(new FileReader(textPath));
                // readLine strips each line ending, so "\r\n" and "\r" become "\n", and the last
                // appended "\n" is removed, so a final newline is lost: "a\nb\n" loads as "a\nb".
                while ((currentLine = fileReader.readLine()) != null){
                    allText.append(currentLine+"\n");
                }
                if (allText.length()>0) allText.setLength(allText.length()-1);
                fileReader.close();
            } catch (FileNotFoundException ex3){
                fileOpenProblem();
                return false;
            } catch (IOException ex2) {
                ex2.printStackTrace();
                return false;
            }
            System.gc();
            ((BTextField)editor).setText(allText);
            String tmp = allText.toString().toLowerCase();
            if (tmp.length() > 11){
                String tmp2 = tmp.charAt(0)+tmp.substring(tmp.length()-10);
                tmp2.charAt(2);
            }
        }catch(OutOfMemoryError oe){
            Context.getTTSEngine().say("Nincs elég memória a fájl megnyitásához szerkesztés módban, megnyitás csak olvasható módban.");
            try{
                editor = new BTextProviderField("EDITOR", "beírás", new FileTextProvider(textPath), context);
                if (!editor.isEditable()) Context.getTTSEngine().say("Csak olvasható!");
            }catch(java.io.FileNotFoundException fex){
                fileOpenProblem();
                return false;
            }catch(java.io.IOException ex){
                ex.printStackTrace();
                fileOpenProblem();
                return false;
            }
        } finally {
            popup.close();
        }
        // True means editor now holds the file in one of the two forms.
        return true;
    }
    
    /**
     * Rebuilds fileMenu for the current editor on each call: editor first, then search and caret
     * jumps, save, save-as, SMS and email only for a BTextField, then delete and rename of the
     * current file. It forgets the last caret position and search query, since both belong to the
     * previous document, and ends by moving into the editor.
     */
    private void editCurrentText() {
        fileMenu.removeAllNode();
        lastCaretPosition = -1;
        goToCharPos.clearText();
        fileMenu.addNode((MenuItem)editor);
        searchText = "";
        MenuItem search = new MenuItem("SEARCH_TEXT", "Keresés.");
        MenuItem delcurr = new MenuItem("DEL_CURRENT_FILE", "Aktuális fájl törlése.");
        delcurr.addMenuListener(this);
        MenuItem renamecurr = new MenuItem("RENAME_CURRENT_FILE", "Jelenlegi fájl átnevezése.");
        renamecurr.addMenuListener(this);
        search.addMenuListener(this);
        fileMenu.addNode(search);
        fileMenu.addNode(jumpCaretTo);
        if (editor instanceof BTextField){
            fileMenu.addNode(save);
            fileMenu.addNode(saveAs);
            sendEmail = new MenuItem("SEND_EMAIL", "Levélküldés.","","levelkuldes");
            sendEmail.addMenuListener(this);
            MenuItem sendSMS = new MenuItem("SEND_SMS","esemes üzenet küldése.");
            sendSMS.addMenuListener(this);
            fileMenu.addNode(sendSMS);
            fileMenu.addNode(sendEmail);
        }
        fileMenu.addNode(delcurr);
        fileMenu.addNode(renamecurr);
        jumpTo(fileMenu);
        ((MenuItem)editor).moveRight();
    }
    
    private void fileOpenProblem(){
        try {
            Context.getTTSEngine().sayComplete("A rendszer nem találja a megadott fájlt!");
        } catch (InterruptedException ex5) {
            Thread.currentThread().interrupt();
        }
    }
    
    protected void createMenu() {
        initComponents();
    }
    
    /**
     * Records the caret and unit as the bookmark only when a file is open, so an unsaved document
     * leaves the stored bookmark alone; then clears the editor and returns true.
     */
    protected boolean windowClosing() {
        closed = true;
        if (textPath!=null){
            textPosition = editor.getCaretPosition();
            bookmarkUnit = editor.getActualUnit();
            saveBookmark(textPath,textPosition,bookmarkUnit);
        }
        editor.clearText();
        return true;
    }
    
    /**
     * Used in the search prompt; gives an empty name when the frame is closed or no file is set.
     */
    public String getCurrentFileName() {
        if (closed || textPath == null)
            return "";
        return textPath.getName();
    }

    /**
     * Clears the closed flag before opening so getCurrentFileName reports the file again.
     */
    public void open() {
        closed = false;
        super.open();
    }

}
