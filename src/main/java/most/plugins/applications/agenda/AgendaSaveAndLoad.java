/*
 * Saves agenda entries as text values in the settings this frame inherits, and rebuilds them on
 * load. saveNewEntry writes one property per entry, keyed by a fixed prefix plus the entry ID. Its
 * value is a run of CRLF-ended lines, each starting with a header padded to headLength characters.
 * loadEntries scans every key with that prefix and cuts the fields back out by finding those
 * headers. removeEntry deletes the key for the same ID, and each write or removal is followed by a
 * call to saveSettings.
 */
package most.plugins.applications.agenda;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import most.ui.BFrame;

/**
 * This class is responsible for the entries saving and loading.
 */

public class AgendaSaveAndLoad extends BFrame{
    /**
     * Prefix of every key this class writes; loadEntries skips keys that do not start with it, and
     * a full key is this prefix followed by the entry ID.
     */
    private String keyStartString = "AgendaEntry";
    /**
     * Width each header is padded to; the longest header used, "DayOfMonth:", has 11 characters,
     * so every header takes exactly 12 and a value starts a fixed distance after its header.
     */
    private static int headLength = 12;
    
    public AgendaSaveAndLoad(BFrame parent,String name){
        super(parent,"Mentés és betöltés");
    }
    
    // load Entries
    public Vector loadEntries(){
        Vector entriesVector = new Vector();
        AgendaEntry newEntry;
        long id;
        String title;
        String comment;
        long tempLong;
        String tempSubString;
        Date tempDate;
        Calendar start;
        Calendar finish;
        int repeat;
        int dayOfMonth;
        boolean notified;
        int i=1;

        // Every key is visited in the order the enumeration gives; AgendaImpl adds loaded entries
        // to its sorted set, so this order does not matter there.
        Enumeration propertiesList = settings.propertyNames();
        while (propertiesList.hasMoreElements()){
            String key = (String)propertiesList.nextElement();
            if (key.startsWith(keyStartString)){
                String value = settings.getProperty(key);

                if(value != null && value.length()>0){
                    // The ID line has no leading CRLF, so only headLength is added here, while
                    // later fields add 2 more to skip the CRLF their search string starts with;
                    // for "\r\nTitle:" found at index k, the title starts at k+14 and ends where
                    // "\r\nComment:" begins.
                    id = Long.parseLong(value.substring(value.indexOf("EntryID:")+headLength,
                                                        value.indexOf("\r\nTitle:")));
                    title = value.substring(value.indexOf("\r\nTitle:")+headLength+2,
                                            value.indexOf("\r\nComment:"));
                    comment = value.substring(value.indexOf("\r\nComment:")+headLength+2,
                                            value.indexOf("\r\nStart:"));

                    start = Calendar.getInstance();
                    tempSubString = value.substring(value.indexOf("\r\nStart:")+headLength+2,
                                                        value.indexOf("\r\nFinish:"));
                    tempLong = Long.parseLong(tempSubString);
                    tempDate = new Date(tempLong);
                    start.setTime(tempDate);
                    finish = Calendar.getInstance();
                    tempSubString = value.substring(value.indexOf("\r\nFinish:")+headLength+2,
                                                        value.indexOf("\r\nRepeat:"));
                    tempLong = Long.parseLong(tempSubString);
                    tempDate = new Date(tempLong);
                    finish.setTime(tempDate);

                    repeat = Integer.parseInt(value.substring(value.indexOf("\r\nRepeat:")+
                                                              headLength+2,
                                                              value.indexOf("\r\nDayOfMonth:")));
                    dayOfMonth = Integer.parseInt(value.substring(value.indexOf("\r\nDayOfMonth:")+
                                                                  headLength+2,
                                                                  value.indexOf("\r\nNotified:")));
                    // Only the one character after the Notified header is read: "1" gives true,
                    // anything else false.
                    if (value.substring(value.indexOf("\r\nNotified:")+headLength+2,
                    value.indexOf("\r\nNotified:")+headLength+2+1).equals("1"))
                    notified = true;
                    else notified = false;
                    newEntry = new AgendaEntry(id,
                                           title,
                                           comment,
                                           start,
                                           finish,
                                           dayOfMonth,
                                           repeat,
                                           notified);
                // Sits inside the value check, so an empty value adds nothing.
                entriesVector.add(newEntry);
                }
            }
        }
        return entriesVector;
    }

    // saving a new entry
    public void saveNewEntry(AgendaEntry newEntry){

        String valueString ="";
        // entry id
        valueString = valueString + header("EntryID:") + newEntry.getID()+
                    "\r\n";
        // title
        valueString = valueString + header("Title:") + newEntry.getTitle()+
                    "\r\n";
        // comment
        valueString = valueString + header("Comment:") + newEntry.getComment()+
                    "\r\n";
        // start time
        valueString = valueString + header("Start:") + newEntry.getStart().getTime().getTime()+
                    "\r\n";
        // finish time
        valueString = valueString + header("Finish:") + newEntry.getFinish().getTime().getTime()+
                    "\r\n";
        // repeating
        valueString = valueString + header("Repeat:") + newEntry.getRepeat()+
                    "\r\n";
        // day
        valueString = valueString + header("DayOfMonth:") + newEntry.getDayOfMonth() +
                    "\r\n";
        // notified
        valueString = valueString + header("Notified:") + (newEntry.getNotified() ? "1" : "0") +
                    "\r\n";
        // Keyed by ID, so saving an entry whose ID is already stored replaces the earlier value
        // rather than adding a second one.
        String keyString = keyStartString+newEntry.getID();
        settings.setProperty(keyString, valueString);
        // An IOException from saveSettings is caught and dropped, so the caller gets no sign of it
        // and the in-memory settings keep the change.
        try{saveSettings();}catch(IOException ex){}
    }

    // removing an existing entry
    public void removeEntry(AgendaEntry entry){
        if (settings.containsKey( keyStartString + entry.getID())){
            settings.remove( keyStartString + entry.getID() );
        }
        // saveSettings runs even when no key was removed.
        try{saveSettings();}catch(IOException ex){}
    }

    private String header(String head){
        String returnString = "";
        returnString = returnString+head;
        // Adds spaces up to headLength, so "Start:" (6 characters) gets 6 spaces; a head longer
        // than headLength gets none, as the loop then runs zero times.
        for (int i=0;i<(headLength-head.length());i++){
            returnString = returnString + " ";
        }
        return returnString;
    }

    /**
     * Builds no menu for this frame.
     */
    protected void createMenu(){

    }
}
