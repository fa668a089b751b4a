package most.plugins.applications.agenda;

import java.util.Calendar;
import java.util.Iterator;

/**
 * Store of AgendaEntry objects. Both iterator methods return raw iterators, so callers cast each
 * element to AgendaEntry.
 */
public interface Agenda {
    /**
     * Adds a new entry
     *
     * @param entry the entry to add
     */
    public void addEntry(AgendaEntry entry);
    
    /**
     * Removes an entry from this agenda
     *
     * @param entry the entry to remove
     */
    public void removeEntry(AgendaEntry entry);
    
    /**
     * Replaces an existing entry with a newer one.
     *
     * @param oldEntry the entry to replace
     * @param newEntry the new entry
     */
    public void modifyEntry(AgendaEntry oldEntry, AgendaEntry newEntry);
    
    /**
     * Returns an iterator which can iterate through all entries of this agenda.
     *
     * @return an <code>AgendaEntry</code> iterator
     */
    public Iterator getEntryIterator();
    
    /**
     * Returns an iterator which can iterate through the entries of this 
     * agenda for a given day.<p>
     *
     * <code>givenRelativeDayPosition</code> is the amount of days between the day 
     * for which entries are requested by the caller and the date given in the 
     * <code>date</code> parameter of this method.
     *
     * @param date the reference date
     * @param givenRelativeDayPosition the requested day, relative to <code>date</code>
     * @return an <code>AgendaEntry</code> iterator
     */
    public Iterator getEntryIterator(Calendar date, int givenRelativeDayPosition);
    
    /**
     * Registers a listener for this agenda's events; removeListener takes the same instance off
     * again.
     */
    public void addListener(AgendaListener l);
    
    public void removeListener(AgendaListener l);
    
    
}
