/*
 * Keeps agenda entries in a TreeSet sorted by start time and schedules one timer task per entry
 * that notifies each listener when the start arrives. addEntry stores a copy of the given entry,
 * and both the set and the entry-to-task map key on that copy. Callers must therefore use objects
 * obtained from the iterators when removing or modifying entries. Tasks run on the Timer's own
 * thread, so listeners are called off the caller's thread.
 */
package most.applications.agenda;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

public class AgendaImpl implements Agenda
{

    /**
     * Orders AgendaEntry objects by their start time, equal starts by identity hash.
     */
    private class EntryComparator implements Comparator<AgendaEntry>
    {
        public int compare(AgendaEntry first, AgendaEntry second)
        {
            // Equal start times are ordered by identity hash, so the TreeSet keeps each distinct
            // entry (two entries would clash only on an identity hash collision).
            int c = Long.compare(first.getStart().getTimeInMillis(), second.getStart().getTimeInMillis());
            return c != 0 ? c : Integer.compare(System.identityHashCode(first), System.identityHashCode(second));
        }

        public boolean equals(Object obj)
        {
            return getClass() == obj.getClass();
        }
    }

    private List<AgendaListener> listeners = new ArrayList<AgendaListener>();
    private SortedSet<AgendaEntry> entries = new TreeSet<AgendaEntry>(
            new EntryComparator());
    private HashMap<AgendaEntry, TimerTask> map = new HashMap<AgendaEntry, TimerTask>();
    /**
     * Daemon timer, so pending tasks do not keep the JVM running.
     */
    private Timer timer = new Timer(true);

    public void addEntry(AgendaEntry entry)
    {
        if (entry == null || entry.getTitle() == null ||
                entry.getStart() == null || entry.getFinish() == null)
            throw new IllegalArgumentException("entry can not be null");

        // A start equal to finish passes; only a start strictly after finish is rejected.
        if (entry.getStart().after(entry.getFinish()))
            throw new IllegalArgumentException("start date after finish date");

        final AgendaEntry nentry = new AgendaEntry(entry.getTitle(), entry.getComment(),
                (Calendar) entry.getStart().clone(), (Calendar) entry.getFinish().clone());
        entries.add(nentry);

        TimerTask t = new TimerTask()
        {
            private AgendaEvent event;

            {
                event = new AgendaEvent(nentry);
                event.type = AgendaEvent.EVENT;
            }

            public void run()
            {
                fireAgendaEvent(event);
            }
        };
        System.out.println("scheduled date=" + nentry.getStart().getTime());
        // Timer.schedule runs the task at once if the start time is already past.
        timer.schedule(t, nentry.getStart().getTime());
        map.put(nentry, t);
    }

    public void addListener(AgendaListener listener)
    {
        if (listener != null)
            listeners.add(listener);
    }

    public Iterator<AgendaEntry> getEntryIterator()
    {
        return entries.iterator();
    }

    /**
     * Compares a single Calendar field, so DAY_OF_YEAR 45 matches that day in every year; the
     * result keeps start-time order.
     */
    public Iterator<AgendaEntry> getEntryIterator(Calendar date, int field)
    {
        TreeSet<AgendaEntry> temp = new TreeSet<AgendaEntry>(new EntryComparator());
        for (AgendaEntry e : entries)
        {
            if (e.getStart().get(field) == date.get(field))
            {
                temp.add(e);
            }
        }
        return temp.iterator();
    }

    /**
     * Removal happens first, so if newEntry fails validation in addEntry, currentEntry is already
     * gone.
     */
    public void modifyEntry(AgendaEntry currentEntry, AgendaEntry newEntry)
    {
        removeEntry(currentEntry);
        addEntry(newEntry);
    }

    /**
     * entry must be a stored copy taken from an iterator; for any other object map.remove returns
     * null and calling cancel on it throws NullPointerException.
     */
    public void removeEntry(AgendaEntry entry)
    {
        entries.remove(entry);
        map.remove(entry).cancel();
    }

    public void removeListener(AgendaListener listener)
    {
        listeners.remove(listener);
    }

    /**
     * Called from each entry's timer task; listeners are notified in the order they were added.
     */
    final void fireAgendaEvent(AgendaEvent event)
    {
        for (AgendaListener l : listeners)
        {
            l.notify(event);
        }
    }
}
