/*
 * Runs a stopwatch plugin that is driven by menu choices and navigation commands and gives spoken
 * feedback through the context's speech engine. The state field moves between stopped, running and
 * paused. itemSelected handles start, continue, reset and the reminder interval, while
 * navigationEventOccured maps four commands to reading the time, recording a lap, stopping and
 * pausing, but only while running. Elapsed time builds up in diffTime across pause and continue,
 * with each run segment measured from startTimeDate. While running, a java.util.Timer fires
 * TimeReminder to announce the time at intervals.
 */
package most.plugins.applications.stopper;

import hu.vein.irt.braille.util.plugin.AbstractPlugin;
import hu.vein.irt.braille.util.plugin.PluginException;

import java.util.Timer;
import java.util.Vector;

import most.system.Context;
import most.ui.BFrame;
import most.ui.BList;
import most.ui.MenuItem;
import most.ui.MenuListener;
import most.ui.MenuNode;
import most.ui.navigation.NavigationEvent;

public class BStopper extends AbstractPlugin implements MenuListener {

    private long startTimeDate;
    private long stopTimeDate;
    /**
     * Milliseconds from finished run segments; the open segment is added from startTimeDate only
     * on pause or stop.
     */
    private long diffTime = 0;
    /**
     * Milliseconds between spoken reminders; 0 means no reminder timer is scheduled on start or
     * continue.
     */
    private long reminderPeriod = 15000L;
    /**
     * Lap times as Long milliseconds, in the order they were recorded.
     */
    private Vector partTimes;
    /**
     * A new Timer is created on each start or continue; it is cancelled on pause, stop and reset.
     */
    private Timer reminderTimer;
    private BList reminderList;
    private int state = STATE_STOP;
    private static final int STATE_STOP = 0;
    private static final int STATE_RUN = 1;
    private static final int STATE_PAUSED = 2;

    public BStopper(BFrame parent) throws PluginException {
        super(parent, "Stopper", "Stopper óra alkalmazás");
    }

    protected void createMenu() {
        // The list must exist before stopperMenu reads its size.
        partTimes = new Vector();
        stopperMenu();

    }

    /**
     * Rebuilds the whole menu for the paused or stopped state; in the running state it leaves the
     * menu unchanged.
     */
    private void stopperMenu() {
        if (state == STATE_PAUSED) {
            menu.removeAllNode();
            MenuItem continueStopper = new MenuItem("continueStopper", "Folytatás");
            continueStopper.addMenuListener(this);
            menu.addNode(continueStopper);
            MenuItem resetStopper = new MenuItem("reset", "Törlés");
            resetStopper.addMenuListener(this);
            menu.addNode(resetStopper);
            MenuItem actualTime = new MenuItem("actualTime", "Idő:" + sayTime(diffTime) + ".");
            menu.addNode(actualTime);
            if (partTimes.size() > 0) {
                BList partTimesList = new BList("partTimesList", "Részidők");
                for (int i = 0; i < partTimes.size(); i++) {
                    partTimesList.add("Részidő " + (i + 1) + ": " + sayTime(((Long) partTimes.get(i)).longValue()) + ".");
                }
                menu.addNode(partTimesList);
            }
            reminderList = new BList("reminderList",
                    "Rendszeres időbemondás beállítása",
                    new String[]{"15 másodpercenkénti idő bemondás",
                "30 másodpercenkénti idő bemondás",
                "1 percenkénti idő bemondás",
                "5 percenkénti idő bemondás",
                "15 percenkénti idő bemondás",
                "30 percenkénti idő bemondás",
                "1 óránkénti idő bemondás",
                "Idő bemondás kikapcsolása"});
            reminderList.addMenuListener(this);
            menu.addNode(reminderList);
            // On every rebuild the list cursor goes to the first entry, whatever reminderPeriod
            // currently holds.
            reminderList.setSelectionIndex(0);
        } else if (state == STATE_STOP) {
            menu.removeAllNode();
            MenuItem startStopper = new MenuItem("startStopper", "Indítás");
            startStopper.addMenuListener(this);
            menu.addNode(startStopper);
            // Shows the total and laps of the run that just ended, then clears them below, so they
            // appear on this rebuild only.
            if (diffTime > 0) {
                MenuItem actualTime = new MenuItem("actualTime", "Idő:" + sayTime(diffTime) + ".");
                menu.addNode(actualTime);
            }
            if (partTimes.size() > 0) {
                BList partTimesList = new BList("partTimesList", "Részidők");
                for (int i = 0; i < partTimes.size(); i++) {
                    partTimesList.add("Részidő " + (i + 1) + ": " + sayTime(((Long) partTimes.get(i)).longValue()) + ".");
                }
                menu.addNode(partTimesList);
            }
            reminderList = new BList("reminderList",
                    "Rendszeres időbemondás beállítása",
                    new String[]{"15 másodpercenkénti idő bemondás",
                "30 másodpercenkénti idő bemondás",
                "1 percenkénti idő bemondás",
                "5 percenkénti idő bemondás",
                "15 percenkénti idő bemondás",
                "30 percenkénti idő bemondás",
                "1 óránkénti idő bemondás",
                "Idő bemondás kikapcsolása"});
            reminderList.addMenuListener(this);
            menu.addNode(reminderList);
            reminderList.setSelectionIndex(0);
            diffTime = 0L;
            partTimes.clear();
        }
    }

    /**
     * Dispatches on the label of the chosen node.
     */
    public void itemSelected(Object item) {
        MenuNode selected = (MenuNode) item;
        if (selected.getLabel().equals("startStopper")) {
            startTimeDate = System.currentTimeMillis();
            diffTime = 0L;
            partTimes.clear();
            state = STATE_RUN;
            try {
                Context.getTTSEngine().say("Stopper elindítva.");
                Context.getTTSEngine().join();

            } catch (InterruptedException ex) {
                // Restores the interrupt flag if the join call is interrupted; the same pattern
                // recurs below.
                Thread.currentThread().interrupt();
            }
            // The first reminder fires after one full period, at 15 s with the default period.
            if (reminderPeriod != 0L) {
                reminderTimer = new Timer();
                TimeReminder aTimeReminder = new TimeReminder(0L);
                reminderTimer.schedule(aTimeReminder, reminderPeriod, reminderPeriod);
            }
            return;
        } else if (selected.getLabel().equals("continueStopper")) {
            state = STATE_RUN;
            if (reminderPeriod != 0L) {
                TimeReminder aTimeReminder = new TimeReminder(diffTime);
                reminderTimer = new Timer();
                // The first delay lines reminders up with total time. With diffTime 40000 and
                // period 15000, the delay is 15000 - 10000 = 5000, so the reminder speaks at 45 s.
                reminderTimer.schedule(aTimeReminder, reminderPeriod - diffTime % reminderPeriod, reminderPeriod);
            }
            // Starts the new segment; pause or stop adds it to diffTime.
            startTimeDate = System.currentTimeMillis();
            try {
                Context.getTTSEngine().say("Folytatás.");
                Context.getTTSEngine().join();

            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
            return;
        } else if (selected.getLabel().equals("reset")) {
            state = STATE_STOP;
            diffTime = 0L;
            partTimes.clear();
            if (reminderTimer != null) {
                reminderTimer.cancel();
            }
            try {
                Context.getTTSEngine().say("Törölve. Indítás");
                Context.getTTSEngine().join();

            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
            stopperMenu();
            return;
        } else if (selected.getLabel().equals("reminderList")) {
            // Indexes 0 to 6 set 15 s, 30 s, 1, 5, 15 and 30 min and 1 h in ms; index 7 or any
            // other value turns reminders off.
            switch (reminderList.getSelectionIndex()) {
                case 0:
                    reminderPeriod = 15000;
                    break;
                case 1:
                    reminderPeriod = 30000;
                    break;
                case 2:
                    reminderPeriod = 60000;
                    break;
                case 3:
                    reminderPeriod = 300000;
                    break;
                case 4:
                    reminderPeriod = 900000;
                    break;
                case 5:
                    reminderPeriod = 1800000;
                    break;
                case 6:
                    reminderPeriod = 3600000;
                    break;
                case 7:
                    reminderPeriod = 0;
                    break;
                default:
                    reminderPeriod = 0;
            }
            // Moves back to the list's parent after the choice.
            jumpTo(selected.getParent());
            return;
        }
    }

    public void navigationEventOccured(NavigationEvent evt) {
        // While running, commands 10 to 13 go to Up, Down, Left and Right, and other commands pass
        // to the base class.
        if (state == STATE_RUN) {
            switch (evt.getCommand()) {
                case 10:
                    BStopperUp();
                    break;
                case 11:
                    BStopperDown();
                    break;
                case 12:
                    BStopperLeft();
                    break;
                case 13:
                    BStopperRight();
                    break;
                default:
                    super.navigationEventOccured(evt);
            }
        } else if ((state == STATE_PAUSED) && (evt.getCommand() == 12)
                && !currentNode.getLabel().equals("partTimesList")
                && !currentNode.getLabel().equals("reminderList")) {
            state = STATE_STOP;
            diffTime = 0L;
            partTimes.clear();
            if (reminderTimer != null) {
                reminderTimer.cancel();
            }
            try {
                Context.getTTSEngine().say("Törölve. Indítás");
                Context.getTTSEngine().join();

            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
            stopperMenu();
            return;
        } else {
            super.navigationEventOccured(evt);
        }
    }

    /**
     * Stops the run, folds the open segment into diffTime and announces the total. stopperMenu
     * then shows that total once and clears it.
     */
    private void BStopperLeft() {
        state = STATE_STOP;
        stopTimeDate = System.currentTimeMillis();
        diffTime += (stopTimeDate - startTimeDate);
        if (reminderTimer != null) {
            reminderTimer.cancel();
        }
        try {
            Context.getTTSEngine().say((sayTime(diffTime) + ".") + " Indítás");
            Context.getTTSEngine().join();

        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
        stopperMenu();
    }

    /**
     * Pauses the run and keeps diffTime so continue can resume from it. The timer is cancelled
     * before the segment is added.
     */
    private void BStopperRight() {
        state = STATE_PAUSED;
        stopTimeDate = System.currentTimeMillis();
        if (reminderTimer != null) {
            reminderTimer.cancel();
        }
        diffTime += (stopTimeDate - startTimeDate);
        try {
            Context.getTTSEngine().say((sayTime(diffTime) + ".") + " Folytatás");
            Context.getTTSEngine().join();

        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
        stopperMenu();
    }

    /**
     * Reads out the current total without changing state or stored time.
     */
    private void BStopperUp() {
        stopTimeDate = System.currentTimeMillis();
        long tempTime = diffTime + (stopTimeDate - startTimeDate);
        Context.getTTSEngine().say(sayTime(tempTime) + ".");
    }

    private void BStopperDown() {
        stopTimeDate = System.currentTimeMillis();
        long tempTime = diffTime + (stopTimeDate - startTimeDate);
        // The lap number is size + 1 before the add, so the first lap is 1.
        Context.getTTSEngine().say(sayTime(tempTime) + ". Részidő " + (partTimes.size() + 1));
        partTimes.add(new Long(tempTime));
    }

    /**
     * Splits milliseconds into hours, minutes, seconds and hundredths, with leftover ms / 10
     * giving hundredths. Example: 3723450 gives 1 h, 2 min, 3 s and 450 ms, which is 45
     * hundredths. Leading zero units are left out, and 0 gives "0 másodperc ".
     */
    private String sayTime(long time) {
        int hours = 0;
        int mins = 0;
        int secs = 0;
        int secsfrac = 0;

        if (time / 3600000 > 0) {
            hours = (int) time / 3600000;
            time -= (hours * 3600000);
        }
        if (time / 60000 > 0) {
            mins = (int) time / 60000;
            time -= (mins * 60000);
        }
        if (time / 1000 > 0) {
            secs = (int) time / 1000;
            time -= (secs * 1000);
        }
        if (time > 0) {
            secsfrac = (int) time / 10;
        }
        String timeString = "";
        if (hours > 0) {
            if (secsfrac != 0) {
                timeString = hours + " óra " + mins + " perc " + secs + " egész " + secsfrac + " század másodperc ";
            } else {
                timeString = hours + " óra " + mins + " perc " + secs + " másodperc ";
            }
        } else if (mins > 0) {
            if (secsfrac != 0) {
                timeString = mins + " perc " + secs + " egész " + secsfrac + " század másodperc ";
            } else {
                timeString = mins + " perc " + secs + " másodperc ";
            }
        } else if (secsfrac != 0) {
            timeString = secs + " egész " + secsfrac + " század másodperc ";
        } else {
            timeString = secs + " másodperc ";
        }

        return timeString;
    }
}
