package most.applications.agenda;

import java.util.Calendar;
import java.util.Iterator;

/**
 * This is an interface for applications implementing an agenda.
 */
public interface Agenda
{
    /**
     * Adds an entry to the agenda. The request of the reminder is also handled
     * in this method.
     * @param entry The new task which has to be added to the agenda.
     * @throws IllegalArgumentException if <code>title</code>, <code>start</code>,
     * or <code>finish</code> is null.
     */
    public void addEntry(AgendaEntry entry);
    
    /**
     * Removes an entry from the agenda and cancels an eventual alarm.
     * @param entry
     */
    public void removeEntry(AgendaEntry entry);
    
    /**
     * Modifies an agenda entry.
     * @param newEntry The entry which describes the new time and other
     * parameters.
     */
    public void modifyEntry(AgendaEntry currentEntry, AgendaEntry newEntry);
    
    /**
     * Returns an iterator for getting AgendaEntry items. The <code>next()</code>
     * method returns the next coming entries.
     */
    public Iterator<AgendaEntry> getEntryIterator();
    
    /**
     * Returns an iterator for getting AgendaEntry items whose start has the
     * same value as <code>date</code> in the calendar field <code>field</code>,
     * e.g. <code>Calendar.DATE</code> or <code>Calendar.MONTH</code>.
     * @param date Only the field of <code>date</code> which is specified by
     * <code>field</code> must have a suggestive value. The other ones can be whatever
     * it seems to be better for you.
     * @param field A calendar field, e.g. <code>Calendar.YEAR</code>,
     * <code>Calendar.MONTH</code>, <code>Calendar.WEEK_OF_YEAR</code>,
     * <code>Calendar.DATE</code>.
     */
    public Iterator<AgendaEntry> getEntryIterator(Calendar date, int field);
    
    /**
     * Adds an <code>AgendaListener</code> who will be notified in some special
     * events.
     * @see Agenda#removeListener(AgendaListener)
     * @see AgendaListener
     */
    public void addListener(AgendaListener listener);
    
    /**
     * Removes an <code>AgendaListener</code> from the list of listeners
     * @param listener The listener which will be removed.
     * @see Agenda#addListener(AgendaListener)
     */
    public void removeListener(AgendaListener listener);
}
