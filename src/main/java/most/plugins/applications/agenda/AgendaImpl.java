package most.plugins.applications.agenda;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;
import java.util.Vector;

/**
 * <p><b> The default implementation of the Agenda interface.</b></p>
 * <p>Repeat codes: 0 one time, 1 every day, 2 weekly, 3 monthly,
 *    4 yearly, 5 workdays, 6 weekends.</p>
 */

public class AgendaImpl implements Agenda{
    
    // Reference to the the save and load class
    private AgendaSaveAndLoad anAgendaSaveAndLoad =
            new AgendaSaveAndLoad(null,"IO");

    // The list of the agend event listeners
    private List listeners = new ArrayList();

    // Sorted set of the agenda entries
    private SortedSet entries = new TreeSet( new EntryComparator() );

    /**
     * Maps each stored entry object to its pending alert task, so removeEntry can cancel the
     * alert. Only entries not yet notified get a task here.
     */
    private HashMap map = new HashMap();

    // Java timer for alerts
    private Timer timer = new Timer( true );

    /**
     * Orders entries by start time, equal starts by ID. Entries with equal starts but different
     * IDs are all kept.
     */
    private class EntryComparator implements Comparator {

        public int compare(AgendaEntry first, AgendaEntry second) {
            if ( first.getID() == second.getID() )
                return 0;
            long diff = first.getStart().getTime().getTime() -
                        second.getStart().getTime().getTime();
            if ( diff == 0 ) return first.getID() < second.getID() ? -1 : 1;
            else return diff < 0 ? -1 : 1;
        }

        // two comparators of this class are equal
        public boolean equals(Object obj){
            // This comparator has no state, so any two instances are equal.
            return getClass() == obj.getClass();
        }

        // implementation of the Comparator interface
        public int compare(Object o1,Object o2){
            // TreeSet calls this Object form, so both arguments must be AgendaEntry or a
            // ClassCastException is thrown.
            AgendaEntry first = (AgendaEntry) o1;
            AgendaEntry second = (AgendaEntry) o2;
            if ( first.getID() == second.getID() )
                return 0;
            long diff = first.getStart().getTime().getTime() -
                        second.getStart().getTime().getTime();
            // Distinct IDs never compare as 0, even on equal starts. So no entry is dropped as a
            // duplicate, and a lookup needs the stored start as well as the ID.
            if ( diff == 0 ) return first.getID() < second.getID() ? -1 : 1;
            else return diff < 0 ? -1 : 1;
        }
    }


    /**
     * Adds a new AgendaEntry object to the Agenda. The entry is
     * added even if another entry already exists with the same start
     * at the same time.
     * @param entry an AgendaEntry object
     * @throws IllegalArgumentException if <code>entry</code> is null
     * @throws IllegalArgumentException if <code>entry</code> getTitle, getStart
     *                                  or getFinish methods return null
     * @throws IllegalArgumentException if <code>entry</code> getStart return
     *                                  date is after getFinish return date.
     */
    public synchronized void addEntry(AgendaEntry entry) {
        // Title, start and finish must be set, but the comment may be null. A start equal to the
        // finish is accepted.
        if (entry == null || entry.getTitle() == null
            || entry.getStart() == null || entry.getFinish() == null)
            throw new IllegalArgumentException("entry can not be null");
        if (entry.getStart().after(entry.getFinish()))
            throw new IllegalArgumentException("start date after finish date");

        // Stores a copy with cloned calendars, so later changes to the caller's calendars cannot
        // move the entry out of its sorted place or shift its alert.
        final AgendaEntry nentry = new AgendaEntry(entry.getID(),
                                                entry.getTitle(),
                                                entry.getComment(),
                (Calendar)entry.getStart().clone(),
                                                (Calendar)entry.getFinish().clone(),
                                                entry.getDayOfMonth(),
                                                entry.getRepeat(),
                                                entry.getNotified());
        entries.add( nentry );

        // Saves the entry in setting file
        if (anAgendaSaveAndLoad == null)
            anAgendaSaveAndLoad = new AgendaSaveAndLoad(null,"IO");
        // Saved under the entry ID, so saving an ID that is already stored replaces that record.
        anAgendaSaveAndLoad.saveNewEntry(nentry);

        // java.util.Timer runs a task whose time has already passed at once, so an overdue entry
        // alerts right after it is added.
        if (!nentry.getNotified()){
            TimerTask t = new TimerTask(){

                private AgendaEvent event = null;
                
                {
                    event = new AgendaEvent( nentry );
                    event.type = AgendaEvent.EVENT;
                }
                
                public void run(){
                    fireAgendaEvent( event );
                }
            };
            // Runs on the timer's daemon thread, so listeners are called from that thread and not
            // from the caller's.
            timer.schedule( t,nentry.getStart().getTime() );
            map.put( nentry,t );
        }
    }
    
    /**
     * Adds an entry like addEntry, but without saving it.
     */
    public synchronized void loadEntry(AgendaEntry entry){
        // Same checks as addEntry.
        if (entry == null || entry.getTitle() == null
            || entry.getStart() == null || entry.getFinish() == null)
            throw new IllegalArgumentException("entry can not be null");
        if (entry.getStart().after(entry.getFinish()))
            throw new IllegalArgumentException("start date after finish date");

        AgendaEntry nentry = new AgendaEntry(entry.getID(),
                                             entry.getTitle(),
                                             entry.getComment(),
                (Calendar)entry.getStart().clone(),
                (Calendar)entry.getFinish().clone(),
                entry.getDayOfMonth(),
                entry.getRepeat(),
                entry.getNotified());
        // Not saved again, because these entries are read from the saved settings.
        entries.add( nentry );
        if (!nentry.getNotified()){
            final AgendaEntry nentry2 = nentry;
            TimerTask t = new TimerTask(){
                private AgendaEvent event = null;
                
                {
                    event = new AgendaEvent( nentry2 );
                    event.type = AgendaEvent.EVENT;
                }
                
                public void run(){
                    fireAgendaEvent( event );
                }
            };
            timer.schedule( t,nentry.getStart().getTime() );
            map.put( nentry,t );
        }
    }

    /**
     * Adds a new listener to the Agenda. The <code>listener</code> will be fired
     * by future events like entry changes or alerts.
     * Nothing is added if the listener is null.
     * @param listener the listener added to the Agenda
     */
    public void addListener(AgendaListener listener) {
        if (listener != null)
            listeners.add(listener);
    }

    /**
     * Returns an iterator for stepping through all entries in this agenda.
     * The entries are sorted by the <code>AgendaEntry</code> getStart times.
     * It steps through a copy, so alerts that change the agenda meanwhile do not disturb it.
     * @return a iterator for stepping through all entries in this agenda
     */
    public synchronized Iterator getEntryIterator() {
        return new ArrayList(entries).iterator();
    }

    
    /**
     * Returns an iterator for an entry set. This set is the entries
     * belongs to the <code>date</code> and which corresponds the <code>field</code>.
     * The <code>field</code> switches:<br>
     * 0: all the entries which are running at the current time.<br>
     * -1: all the notes which can be runned in the given day.<br>
     * -2: the already notified entries.<br>
     * -3: the repeated entries.<br>
     * -31 .. -36: the entries with repeat code 1 .. 6.
     * @return an iterator for an entry set
     */
    public synchronized Iterator getEntryIterator(Calendar date,int field) {
        Calendar createTime = Calendar.getInstance();
        TreeSet temp = new TreeSet( new EntryComparator() );
        // Works on an array copy, so the loop reads a snapshot of the set.
        Object[] tmp = entries.toArray();
        AgendaEntry[] arrayOfEntries = new AgendaEntry[tmp.length];
        for (int i=0;i<tmp.length;i++){
            arrayOfEntries[i] = (AgendaEntry) tmp[i];
        }
        for ( int i=0 ; i<arrayOfEntries.length; i++ ) {
            AgendaEntry entry = arrayOfEntries[i];
            // The ID is read as a creation time in milliseconds. Case 0 tests repeat rules only
            // when that time is before now.
            Date IDDate = new Date( entry.getID() );
            createTime.setTime( IDDate );
            Calendar now = Calendar.getInstance();
            switch(field){
                case -1:{
                    // An entry whose start falls on the given day always matches, whatever its
                    // repeat code.
                    if ( entry.getStart().get(Calendar.YEAR) == date.get(Calendar.YEAR)
                    &&   entry.getStart().get(Calendar.MONTH) == date.get(Calendar.MONTH)
                    &&   entry.getStart().get(Calendar.DATE) == date.get(Calendar.DATE) ){
                         temp.add( entry );
                         continue;
                    }
                    // Repeat rules apply only to entries whose first start is already past. A
                    // repeating entry that has not started yet shows only on its own day.
                    if ( entry.getStart().before( now ) ){
                        // every day
                        if ( entry.getRepeat() == AgendaEntry.DAILY ){
                            temp.add( entry );
                        // workdays
                        } else if ( entry.getRepeat() == AgendaEntry.WEEKDAYS
                        && ( date.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY
                        || date.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY
                        || date.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY
                        || date.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY
                        || date.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY ) ) {
                            temp.add( entry );
                        // weekends
                        } else if ( entry.getRepeat() == AgendaEntry.WEEKEND
                        && (date.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY
                        || date.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ) ) {
                            temp.add( entry );
                        // weekly
                        } else if ( entry.getRepeat() == AgendaEntry.WEEKLY
                        && entry.getStart().get(Calendar.DAY_OF_WEEK)
                        == date.get(Calendar.DAY_OF_WEEK) ) {
                            temp.add( entry );
                        // monthly
                        } else if ( entry.getRepeat() == AgendaEntry.MONTHLY
                        && entry.getDayOfMonth() == date.get(Calendar.DATE) ) {
                            temp.add( entry );
                        // yearly
                        } else if ( entry.getRepeat() == AgendaEntry.YEARLY
                        && entry.getStart().get(Calendar.MONTH)
                        == date.get(Calendar.MONTH)
                        && entry.getStart().get(Calendar.DATE)
                        == date.get(Calendar.DATE)) {
                            temp.add( entry );
                    }
                    }
                } break;
                // An entry can match both by its absolute start and finish here and by its repeat
                // rule below.
                case 0:{
                    if ( entry.getStart().before( now ) &&
                    entry.getFinish().after( now ) ) {
                        temp.add( entry );
                    }
                    if ( createTime.before( now ) ){
                        // Minutes since midnight, e.g. 14:05 gives 14*60+5 = 845. A window that
                        // crosses midnight, such as 23:00 to 01:00 (1380 to 60), never matches
                        // here.
                        int minuteOfThisDay = now.get(Calendar.HOUR_OF_DAY)*60
                                              + now.get(Calendar.MINUTE);
                        int minuteOfStart   = entry.getStart().get(Calendar.HOUR_OF_DAY)*60
                                              + entry.getStart().get(Calendar.MINUTE);
                        int minuteOfFinish  = entry.getFinish().get(Calendar.HOUR_OF_DAY)*60
                                              + entry.getFinish().get(Calendar.MINUTE);
                        if ( minuteOfStart <= minuteOfThisDay && minuteOfFinish >= minuteOfThisDay ){
                            // Repeat code 0 adds nothing here, so one-time entries match only
                            // through the absolute check above.
                            if ( entry.getRepeat() == AgendaEntry.DAILY ){
                                temp.add( entry );
                            // workdays
                            } else if ( entry.getRepeat() == AgendaEntry.WEEKDAYS
                            && ( now.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY
                            || now.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY
                            || now.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY
                            || now.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY
                            || now.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY ) ) {
                                temp.add( entry );
                            // weekends
                            } else if ( entry.getRepeat() == AgendaEntry.WEEKEND
                            && (now.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY
                            || now.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ) ) {
                                temp.add( entry );
                            // weekly
                            } else if ( entry.getRepeat() == AgendaEntry.WEEKLY
                            && entry.getStart().get(Calendar.DAY_OF_WEEK)
                            == now.get(Calendar.DAY_OF_WEEK) ) {
                                temp.add( entry );
                            // monthly
                            } else if ( entry.getRepeat() == AgendaEntry.MONTHLY
                            && entry.getDayOfMonth() == now.get(Calendar.DATE) ) {
                                temp.add( entry );
                            // yearly
                            } else if ( entry.getRepeat() == AgendaEntry.YEARLY
                            && entry.getStart().get(Calendar.MONTH)
                            == now.get(Calendar.MONTH)
                            && entry.getStart().get(Calendar.DATE)
                            == now.get(Calendar.DATE)) {
                                temp.add( entry );
                            }
                        }
                    }
                } break;
                // Matches every repeat code except 0.
                case -3:{
                    if ( entry.getRepeat() != AgendaEntry.ONE_TIME_ENTRY) {
                        temp.add( entry );
                    }
                } break;
                case -2:{
                    if ( entry.getNotified() ) {
                        temp.add( entry );
                    }
                } break;
                case -31:{
                    if ( entry.getRepeat() == AgendaEntry.DAILY ){
                        temp.add( entry );
                    }
                } break;
                case -32:{
                    if ( entry.getRepeat() == AgendaEntry.WEEKLY ){
                        temp.add( entry );
                    }
                } break;
                case -33:{
                    if ( entry.getRepeat() == AgendaEntry.MONTHLY ){
                        temp.add( entry );
                    }
                } break;
                case -34:{
                    if ( entry.getRepeat() == AgendaEntry.YEARLY ){
                        temp.add( entry );
                    }
                } break;
                case -35:{
                    if ( entry.getRepeat() == AgendaEntry.WEEKDAYS ){
                        temp.add( entry );
                    }
                } break;
                case -36:{
                    if ( entry.getRepeat() == AgendaEntry.WEEKEND ){
                        temp.add( entry );
                    }
                } break;
                // Any other field value gives an empty iterator.
                default:
                    break;
            }
        }

        return temp.iterator();

    }

    /**
     * Modifies an existing entry.
     * Equivalent with removeEntry followed by addEntry.
     * @param oldEntry the old version of the entry
     * @param newEntry the new version of the entry
     */
    public synchronized void modifyEntry(AgendaEntry oldEntry, AgendaEntry newEntry) {
        // Removal comes first, so the old alert is cancelled and the old saved record dropped
        // before the new entry is scheduled and saved. Both entries may share an ID.
        removeEntry(oldEntry);
        addEntry(newEntry);
    }

    /**
     * Removes a given entry from the agenda.
     * If the <code>entry</code> is not contained in this agenda
     * than no action taken.
     * @param entry the AgendaEntry going to be removed
     */
    public synchronized void removeEntry(AgendaEntry entry) {
        // TreeSet finds the entry through the comparator, so the argument must carry the stored
        // start and ID. The saved record below is removed by ID alone.
        entries.remove( entry );
        TimerTask t = (TimerTask)map.remove( entry );
        // Cancelling a task that is currently running only stops it from running again.
        // fireAgendaEvent relies on this when it replaces its own entry.
        if ( t != null ) t.cancel();

        anAgendaSaveAndLoad.removeEntry(entry);
    }

    /**
     * Removes a given listener from this agenda.
     * If the <code>listener</code> is not added or already removed
     * than no action taken.
     * @param listener the AgendaListener going to be removed
     */
    public void removeListener(AgendaListener listener) {
        listeners.remove( listener );
    }


    /**
     * Called on the timer thread when an entry's start is reached. Listeners see the entry before
     * it is replaced below.
     */
    final void fireAgendaEvent(AgendaEvent event){
        for ( int i = 0; i < listeners.size(); i++ ){
            AgendaListener l = (AgendaListener)listeners.get( i );
            l.notify( event );
        }

        // A one time entry is marked as notified
        int repeat = event.getEntry().getRepeat();
        // A one-time entry is replaced by a notified copy, which gets no new alert. Its day of
        // month is reset to the day of its start.
        if ( repeat == AgendaEntry.ONE_TIME_ENTRY ){
            final AgendaEntry nentry = new AgendaEntry(
                event.getEntry().getID(),
                event.getEntry().getTitle(),
                event.getEntry().getComment(),
                (Calendar)event.getEntry().getStart().clone(),
                (Calendar)event.getEntry().getFinish().clone(),
                event.getEntry().getStart().get(Calendar.DATE),
                AgendaEntry.ONE_TIME_ENTRY,
                true);

            modifyEntry(event.getEntry(),nentry);
            return;
        }

        // A repeated entry is rescheduled to its next occurrence
        Calendar nextStart = (Calendar)(event.getEntry().getStart()).clone();
        Calendar nextFinish = Calendar.getInstance();
        Calendar now = Calendar.getInstance();
        now.add(Calendar.SECOND,15);

        if ( repeat == AgendaEntry.DAILY ){

            // Keeps the original hour and minute on today's date, then steps a day at a time until
            // it is not before now. E.g. a 09:30 daily entry firing at 09:30:00.200 moves to 09:30
            // tomorrow, because today's 09:30:00.000 is already past.
            int min = nextStart.get(Calendar.MINUTE);
            int hour = nextStart.get(Calendar.HOUR_OF_DAY);
            nextStart = Calendar.getInstance();
            nextStart.set(Calendar.HOUR_OF_DAY,hour);
            nextStart.set(Calendar.MINUTE,min);
            nextStart.set(Calendar.SECOND,0);
            nextStart.set(Calendar.MILLISECOND,0);
            now = Calendar.getInstance();
            while ( nextStart.before(now) ){
                nextStart.add(Calendar.DATE,1);
            }

            long duration = (event.getEntry().getFinish()).getTime().getTime()
            - (event.getEntry().getStart()).getTime().getTime();
            // Duration in whole seconds, divided before the cast to int, so durations over 2^31 ms
            // (about 24.8 days) keep their length.
            int duration_int = (int) (duration / 1000);
            nextFinish = (Calendar) nextStart.clone();
            nextFinish.add(Calendar.SECOND,duration_int);

        } else if ( repeat == AgendaEntry.WEEKLY ){

            int min = nextStart.get(Calendar.MINUTE);
            int hour = nextStart.get(Calendar.HOUR_OF_DAY);
            nextStart = Calendar.getInstance();
            nextStart.set(Calendar.HOUR_OF_DAY,hour);
            nextStart.set(Calendar.MINUTE,min);
            nextStart.set(Calendar.SECOND,0);
            nextStart.set(Calendar.MILLISECOND,0);
            now = Calendar.getInstance();
            while ( nextStart.before(now) ){
                nextStart.add(Calendar.DATE,1);
            }
            // Then moves forward at most six days to the weekday of the original start.
            while (nextStart.get(Calendar.DAY_OF_WEEK)
            != event.getEntry().getStart().get(Calendar.DAY_OF_WEEK)){
                nextStart.add(Calendar.DATE,1);
            }

            long duration = (event.getEntry().getFinish()).getTime().getTime()
            - (event.getEntry().getStart()).getTime().getTime();
            int duration_int = (int) (duration / 1000);
            nextFinish = (Calendar) nextStart.clone();
            nextFinish.add(Calendar.SECOND,duration_int);

        } else if ( repeat == AgendaEntry.MONTHLY ){

            int min = nextStart.get(Calendar.MINUTE);
            int hour = nextStart.get(Calendar.HOUR_OF_DAY);
            nextStart = Calendar.getInstance();
            nextStart.set(Calendar.HOUR_OF_DAY,hour);
            nextStart.set(Calendar.MINUTE,min);
            nextStart.set(Calendar.SECOND,0);
            nextStart.set(Calendar.MILLISECOND,0);
            // The stored day is capped at the month's last day, because Calendar from getInstance
            // is lenient and would roll day 31 in April into 1 May.
            nextStart.set(Calendar.DATE, Math.min(event.getEntry().getDayOfMonth(),
                                                  nextStart.getActualMaximum(Calendar.DATE)));
            now = Calendar.getInstance();
            while ( nextStart.before(now) ){
                // Adds a month, then sets the stored day again, because adding a month clamps to
                // the last day of a shorter month.
                nextStart.add(Calendar.MONTH,1);
                nextStart.set(Calendar.DATE, Math.min(event.getEntry().getDayOfMonth(),
                                                      nextStart.getActualMaximum(Calendar.DATE)));
            }

            long duration = (event.getEntry().getFinish()).getTime().getTime()
            - (event.getEntry().getStart()).getTime().getTime();
            int duration_int = (int) (duration / 1000);
            nextFinish = (Calendar) nextStart.clone();
            nextFinish.add(Calendar.SECOND,duration_int);

        } else if ( repeat == AgendaEntry.YEARLY ){
            
            // Keeps the full original start, seconds included, and adds whole years. A 29 February
            // start moves to 28 February in a non-leap year.
            now = Calendar.getInstance();
            while ( nextStart.before(now) ){
                nextStart.add(Calendar.YEAR,1);
            }

            long duration = (event.getEntry().getFinish()).getTime().getTime()
            - (event.getEntry().getStart()).getTime().getTime();
            int duration_int = (int) (duration / 1000);
            nextFinish = (Calendar) nextStart.clone();
            nextFinish.add(Calendar.SECOND,duration_int);

        } else if ( repeat == AgendaEntry.WEEKDAYS ){

            int min = nextStart.get(Calendar.MINUTE);
            int hour = nextStart.get(Calendar.HOUR_OF_DAY);
            nextStart = Calendar.getInstance();
            nextStart.set(Calendar.HOUR_OF_DAY,hour);
            nextStart.set(Calendar.MINUTE,min);
            nextStart.set(Calendar.SECOND,0);
            nextStart.set(Calendar.MILLISECOND,0);
            now = Calendar.getInstance();
            while ( nextStart.before(now) ){
                nextStart.add(Calendar.DATE,1);
            }
            // Skips Saturday and Sunday, so a Friday time that has already passed moves to Monday.
            while ( nextStart.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY
                 || nextStart.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ){
                nextStart.add(Calendar.DATE,1);
            }

            long duration = (event.getEntry().getFinish()).getTime().getTime()
            - (event.getEntry().getStart()).getTime().getTime();
            int duration_int = (int) (duration / 1000);
            nextFinish = (Calendar) nextStart.clone();
            nextFinish.add(Calendar.SECOND,duration_int);
        } else if ( repeat == AgendaEntry.WEEKEND ){

            int min = nextStart.get(Calendar.MINUTE);
            int hour = nextStart.get(Calendar.HOUR_OF_DAY);
            nextStart = Calendar.getInstance();
            nextStart.set(Calendar.HOUR_OF_DAY,hour);
            nextStart.set(Calendar.MINUTE,min);
            nextStart.set(Calendar.SECOND,0);
            nextStart.set(Calendar.MILLISECOND,0);
            now = Calendar.getInstance();
            while ( nextStart.before(now) ){
                nextStart.add(Calendar.DATE,1);
            }
            // Advances to the next Saturday or Sunday.
            while ( nextStart.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY
                 && nextStart.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY ){
                nextStart.add(Calendar.DATE,1);
            }

            long duration = (event.getEntry().getFinish()).getTime().getTime()
            - (event.getEntry().getStart()).getTime().getTime();
            int duration_int = (int) (duration / 1000);
            nextFinish = (Calendar) nextStart.clone();
            nextFinish.add(Calendar.SECOND,duration_int);
        }
        // Same ID with notified set to false, so modifyEntry saves over the old record and
        // schedules the next alert.
        final AgendaEntry newEntry = new AgendaEntry(
            event.getEntry().getID(),
            event.getEntry().getTitle(),
            event.getEntry().getComment(),
            nextStart,
            nextFinish,
            event.getEntry().getDayOfMonth(),
            event.getEntry().getRepeat(),
            false);

        modifyEntry(event.getEntry(),newEntry);
    }

    /**
     * Rebuilds the agenda from the saved settings without saving again. A null result loads
     * nothing.
     */
    public void loadSavedEntries(){
        if (anAgendaSaveAndLoad == null)
            anAgendaSaveAndLoad = new AgendaSaveAndLoad(null,"IO");
        Vector entriesVector = anAgendaSaveAndLoad.loadEntries();
        if(entriesVector != null){
            for(int i=0;i<entriesVector.size();i++){
                loadEntry((AgendaEntry)entriesVector.get(i));
            }
        }
    }

    /**
     * checks if a new event whitch is begin at <code>start</code> and finishes
     * at <code>finish</code> collides with an existing one
     * @return true if collides and false if not
     */
    public boolean isCollide(Calendar start, Calendar finish){
        // Tests only the stored start and finish of each entry. Repeat occurrences are not
        // checked.
        Iterator iter = getEntryIterator();
        AgendaEntry temp;
        long tempStart;
        long tempFinish;
        long startmillis = start.getTime().getTime();
        long finishmillis = finish.getTime().getTime();
        while (iter.hasNext()){
            temp = (AgendaEntry) iter.next();
            tempStart = temp.getStart().getTime().getTime();
            tempFinish = temp.getFinish().getTime().getTime();
            // Intervals are half-open, so touching ones do not collide: an entry from 10:00 to
            // 11:00 and a new one from 11:00 to 12:00 give false.
            if (tempStart >= startmillis && tempStart < finishmillis)
                return true;
            if (tempFinish > startmillis && tempFinish <= finishmillis)
                return true;
            if (tempStart <= startmillis && tempFinish >= finishmillis)
                return true;
        }
        return false;
    }

}
