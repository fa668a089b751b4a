/*
 * Speaks the stopwatch's elapsed time each time its timer fires, rounded down to whole seconds.
 * The spoken time is the offset given to the constructor plus the wall-clock time since
 * construction.
 */
package most.plugins.applications.stopper;

import java.util.TimerTask;

import most.system.Context;

public class TimeReminder extends TimerTask {

    /**
     * Wall-clock time at construction, the zero point for this task's own counting.
     */
    private long startTimeMillis;
    private long beginTimeMillis;

    /**
     * Offsets of zero or less are treated as 0.
     */
    public TimeReminder(long beginTimeMillisInit) {

        if (beginTimeMillisInit > 0) {
            beginTimeMillis = beginTimeMillisInit;
        } else {
            beginTimeMillis = 0L;
        }
        startTimeMillis = System.currentTimeMillis();
    }

    public void run() {
        long time = System.currentTimeMillis();
        // Integer division truncates to whole seconds. Example: an offset of 40000 plus 5012 ms
        // gives 45, which is spoken as 45000.
        int elapsedTime = Math.round((beginTimeMillis + (time - startTimeMillis)) / 1000);
        sayTime(elapsedTime * 1000);
    }

    /**
     * Uses the same breakdown as the stopwatch. Because run always passes a multiple of 1000, the
     * hundredths part here stays 0.
     */
    private void sayTime(long time) {
        int hours = 0;
        int mins = 0;
        int secs = 0;
        int secsfrac = 0;
        long timeRem = time;
        if (timeRem / 3600000 > 0) {
            hours = (int) timeRem / 3600000;
            timeRem -= (hours * 3600000);
        }
        if (timeRem / 60000 > 0) {
            mins = (int) timeRem / 60000;
            timeRem -= (mins * 60000);
        }
        if (timeRem / 1000 > 0) {
            secs = (int) timeRem / 1000;
            timeRem -= (secs * 1000);
        }
        if (timeRem > 0) {
            secsfrac = (int) timeRem / 10;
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
        try {
            Context.getTTSEngine().say(timeString + ".");
            Context.getTTSEngine().join();
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }
}
