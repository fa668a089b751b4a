/*
 * Provides a speech-driven clock window whose menu reads out the time, date and time zone through
 * the TTS engine, sets single date and time fields from list selections, and sets the system clock
 * from an NTP server. createMenu builds the menu tree and registers this object as listener on its
 * nodes, so every selection reaches itemSelected, which dispatches on the chosen node and writes
 * new values through most.pda.system.Clock.setDate. The year, month and day lists share firstYear,
 * are refreshed from the current time when the date submenu is opened, and a month or year change
 * rebuilds the day list. Periodic read-outs run on a ReadClockThread held in one field and
 * replaced whenever the interval is changed.
 */
package most.applications.clock;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.DateFormatSymbols;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.ResourceBundle;
import java.util.Vector;

import most.system.Context;
import most.ui.BFrame;
import most.ui.BList;
import most.ui.BTextInput;
import most.ui.MenuItem;
import most.ui.MenuListener;
import most.ui.MenuNode;

import org.apache.log4j.Logger;

public class Clock extends BFrame implements MenuListener {

    /**
     * Static so that ReadClockThread, a static nested class, can read its spoken template from the
     * same bundle.
     */
    static ResourceBundle res = ResourceBundle.getBundle("most.applications.clock.clock_locale_res");
    private static final Logger logger = Logger.getLogger(Clock.class);
    /**
     * Used only when the settings hold no timeServer property.
     */
    final static String PRIMARY_NTP_SERVER_NAME = "time.kfki.hu";
    /**
     * Appended to the bundle locale's country code to form the fallback server name when the first
     * name cannot be resolved.
     */
    final static String SECONDARY_NTP_SERVER_NAMEPART = ".pool.ntp.org";

    /**
     * Created on the first call to instance; later calls return that same object and ignore the
     * parent they pass.
     */
    private static Clock app;

    private MenuItem currentTimeMenu;
    private MenuItem currentDateMenu;
    private MenuItem currentTimeZoneMenu;
    private BList timeReadOutIntervalMenu;
    private MenuItem setClockMenu;
    private BList setYearMenu;
    private BList setMonthMenu;
    private BList setDayMenu;
    private BList setHourMenu;
    private BList setMinuteMenu;
    private MenuItem setTimeMenu;
    private MenuItem setDateMenu;
    private MenuItem setTimeZoneMenu;
    private MenuItem setDateTimeFromInternet;

    /**
     * Written only by the time and date read-out branches, which take a fresh Calendar each time.
     */
    private Calendar currentTime;

    private boolean isContinuousClock = false;
    private ReadClockThread readClockThread = null;
    /**
     * Minutes between read-outs, with 0 meaning off. No thread starts from this default; a thread
     * only starts once an entry of the interval list is chosen.
     */
    private int readoutInterval = 5; /* Default interval of speaking at intervals */
    /**
     * Assigned in createMenu and used both ways: list index plus firstYear gives a year, and year
     * minus firstYear gives the index.
     */
    private int firstYear; /* the year list starts five years before the current one */

    public static Clock instance(BFrame parent) {
        if (app == null) {
            app = new Clock(parent);
        }
        return app;
    }

    private Clock(BFrame parent) {
        super(parent, res.getString("ora"));
    }

    /**
     * Rebuilds the day list for the month that now falls in, one entry per day with its number and
     * weekday name, then selects now's day. The list is sized by getActualMaximum, so a leap
     * February gets 29 entries and a 30-day month 30; in a 30-day month the 17th selects index 16.
     */
    private void initDaysMenu(Calendar now) {
        /* setting days menu item */
        setDayMenu.removeAll();
        String days[] = new String[now.getActualMaximum(Calendar.DAY_OF_MONTH)];
        SimpleDateFormat df = new SimpleDateFormat("d',' EEEE'.'");
        // Works on a copy so that walking through the month leaves the caller's calendar
        // unchanged.
        Calendar n = Calendar.getInstance();
        n.setTimeInMillis(now.getTimeInMillis());
        n.set(Calendar.DAY_OF_MONTH, n.getActualMinimum(Calendar.DAY_OF_MONTH));
        for (int i = 0; i < days.length; i++) {
            days[i] = df.format(n.getTime());
            n.add(Calendar.DAY_OF_MONTH, 1);
        }
        setDayMenu.addAll(days);
        setDayMenu.setSelectionIndex(now.get(Calendar.DAY_OF_MONTH) - 1);
    }

    /**
     * Dispatches on the selected node by comparing it with the fields that createMenu assigned, so
     * createMenu must run first. The label checks cast item to MenuNode and catch the opening of
     * the date and time submenus, which have no dedicated branch of their own.
     */
    public void itemSelected(Object item) {
        if (item.equals(currentTimeMenu)) {
            currentTime = Calendar.getInstance();
            Context.getTTSEngine().say(MessageFormat.format(res.getString("time_temp"),
                    currentTime.getTime()));

        } else if (item.equals(currentDateMenu)) {
            currentTime = Calendar.getInstance();
            Context.getTTSEngine().say(MessageFormat.format(res.getString("date_temp"),
                    currentTime.getTime()));

        } else if (item.equals(currentTimeZoneMenu)) {
            Context.getTTSEngine().say(most.pda.system.Clock.getTimeZone().getDisplayName());

        } else if (item.equals(timeReadOutIntervalMenu)) {
            // Indexes follow the add order in createMenu: 0 is off, 1 to 4 give 5, 15, 30 and 60
            // minutes, and 5 asks for a custom number of minutes.
            int selection = timeReadOutIntervalMenu.getSelectionIndex();
            String say = null;
            switch (selection) {
                case 0: /* Off */
                    readoutInterval = 0;
                    say = res.getString("time_read_off");
                    break;
                case 1:
                    readoutInterval = 5;
                    break;
                case 2:
                    readoutInterval = 15;
                    break;
                case 3:
                    readoutInterval = 30;
                    break;                
                case 4:
                    readoutInterval = 60;
                    break;                
                case 5:
                    try {
                        // A value that does not parse as an integer is answered with a spoken
                        // message and an early return, leaving the interval and any running thread
                        // as they were.
                        String val = new BTextInput(this,null).doModal();
                        readoutInterval = Integer.parseInt(val.trim());
                    } catch (NumberFormatException ex) {
                        try {
                            Context.getTTSEngine().sayComplete(res.getString("a_megadott_ertek_nem_eg"), true);
                        } catch (InterruptedException ex1) {
                            Thread.currentThread().interrupt();
                        }
                        return;
                    }
                    break;
            }

            // Only the off case sets its own message; every other interval is spoken through a
            // template that takes the minutes as a Double.
            if (say == null) {
                say = MessageFormat.format(res.getString("time_read_int_temp"), new Double(readoutInterval));
            }

            // The old thread is interrupted before a new one starts, so only one keeps speaking;
            // an interval of 0 leaves no thread running.
            if (readClockThread != null) {
                readClockThread.interrupt();
            }
            if (readoutInterval != 0) {
                readClockThread = new ReadClockThread(this, readoutInterval);
                readClockThread.start();
            }
            try {
                Context.getTTSEngine().sayComplete(say, false);
            } catch (InterruptedException ex2) {
                Thread.currentThread().interrupt();
            }
            jumpTo(timeReadOutIntervalMenu.getParent());
        } else if (((MenuNode) item).getLabel().equals("SET_DATE")) {
            // Opening the date submenu points the year and month lists at today and rebuilds the
            // day list, so the lists show the current date instead of the last selection. The year
            // index is clamped to the ten entries of the list.
            Calendar now = Calendar.getInstance();
            int select;
            // A year index is the year minus firstYear, so the current year selects index 5.
            select = now.get(Calendar.YEAR) - firstYear;
            if (select < 0) {
                select = 0;
            } else if (select > 9) {
                select = 9;
            }
            setYearMenu.setSelectionIndex(select);
            select = now.get(Calendar.MONTH);
            setMonthMenu.setSelectionIndex(select);
            initDaysMenu(now);
        } else if (((MenuNode) item).getLabel().equals("SET_TIME")) {
            Calendar now = Calendar.getInstance();
            // Hour entries are 0 to 23 and minute entries 0 to 59, so the index equals the value.
            setHourMenu.setSelectionIndex(now.get(Calendar.HOUR_OF_DAY));
            setMinuteMenu.setSelectionIndex(now.get(Calendar.MINUTE));
        } else if (item.equals(setYearMenu)) {
            // The year is changed by the difference between the chosen year and the current one.
            // With firstYear five below the current year, index 7 adds two years and index 5 adds
            // none.
            Calendar now = Calendar.getInstance();
            // add keeps the day within the new year's month (29 February becomes the 28th).
            now.add(Calendar.YEAR, setYearMenu.getSelectionIndex() + firstYear - now.get(Calendar.YEAR));
            Context.getTTSEngine().say(res.getString("beallitas"));
            try {
                // If the clock cannot be set, an error is spoken and the branch returns before the
                // day list is rebuilt.
                most.pda.system.Clock.setDate(now);
            } catch (Exception ex) {
                Context.getTTSEngine().say(res.getString("hiba"));
                return;
            }
            Context.getTTSEngine().say(res.getString("beallitva"));
            // Only February changes its length between years, so the day list is rebuilt only
            // then.
            if (now.get(Calendar.MONTH) == Calendar.FEBRUARY) {
                initDaysMenu(now);
            }
            try {
                // Waits for the queued speech to finish before leaving the list.
                Context.getTTSEngine().join();
            } catch (InterruptedException ex4) {
                Thread.currentThread().interrupt();
            }
            jumpTo(setYearMenu.getParent());

        } else if (item.equals(setMonthMenu)) {
            Calendar now = Calendar.getInstance();
            // add keeps the day within the new month (the 31st becomes its last day), where set
            // would roll over into the month after it.
            now.add(Calendar.MONTH, setMonthMenu.getSelectionIndex() - now.get(Calendar.MONTH));
            Context.getTTSEngine().say(res.getString("beallitas"));
            try {
                most.pda.system.Clock.setDate(now);
            } catch (Exception ex) {
                Context.getTTSEngine().say(res.getString("hiba"));
                return;
            }
            Context.getTTSEngine().say(res.getString("beallitva"));
            // The new month may have a different number of days, so the day list is rebuilt for
            // it.
            initDaysMenu(now);
            try {
                Context.getTTSEngine().join();
            } catch (InterruptedException ex5) {
                Thread.currentThread().interrupt();
            }
            jumpTo(setMonthMenu.getParent());

        } else if (item.equals(setDayMenu)) {
            Calendar now = Calendar.getInstance();
            // Index i sets day i + 1, so index 0 gives the 1st. The list was built for the month
            // current at its last rebuild.
            now.set(Calendar.DAY_OF_MONTH, setDayMenu.getSelectionIndex() + 1);
            Context.getTTSEngine().say(res.getString("beallitas"));
            try {
                most.pda.system.Clock.setDate(now);
            } catch (Exception ex) {
                Context.getTTSEngine().say(res.getString("hiba"));
                return;
            }
            Context.getTTSEngine().say(res.getString("beallitva"));
            try {
                Context.getTTSEngine().join();
            } catch (InterruptedException ex6) {
                Thread.currentThread().interrupt();
            }
            jumpTo(setDayMenu.getParent());

        } else if (item.equals(setHourMenu)) {
            Calendar now = Calendar.getInstance();
            // Only the hour changes; minutes and seconds keep their current values.
            now.set(Calendar.HOUR_OF_DAY, setHourMenu.getSelectionIndex());
            Context.getTTSEngine().say(res.getString("beallitas"));
            try {
                most.pda.system.Clock.setDate(now);
            } catch (Exception ex) {
                ex.printStackTrace();
                Context.getTTSEngine().say(res.getString("hiba"));
            }
            try {
                Context.getTTSEngine().sayComplete(res.getString("beallitva"));
            } catch (InterruptedException ex7) {
                Thread.currentThread().interrupt();
            }
            jumpTo(setHourMenu.getParent());

        } else if (item.equals(setMinuteMenu)) {

            Calendar now = Calendar.getInstance();
            now.set(Calendar.MINUTE, setMinuteMenu.getSelectionIndex());
            // Seconds and milliseconds are zeroed so the clock starts exactly at the chosen
            // minute.
            now.set(Calendar.SECOND, 0);
            now.set(Calendar.MILLISECOND, 0);
            Context.getTTSEngine().say(res.getString("beallitas"));
            try {
                most.pda.system.Clock.setDate(now);
            } catch (Exception ex) {
                Context.getTTSEngine().say(res.getString("hiba"));
            }
            try {
                Context.getTTSEngine().sayComplete(res.getString("beallitva"));
            } catch (InterruptedException ex8) {
                Thread.currentThread().interrupt();
            }
            jumpTo(setMinuteMenu.getParent());

        } else if (item.equals(setTimeZoneMenu)) {
            // Only speaks a bundle message formatted with the current zone's display name; no zone
            // is changed here.
            Context.getTTSEngine().say(
                    MessageFormat.format(res.getString("az_id_zona_nem_temp"),
                    most.pda.system.Clock.getTimeZone().getDisplayName()));
        } else if (item.equals(setDateTimeFromInternet)) {
            // The announcement is completed with join before any network work starts.
            try {
                Context.getTTSEngine().say(res.getString("datum_es_pontosido_lekerdezese_folyamatban_temp"));
                Context.getTTSEngine().join();
            } catch (InterruptedException intexc) {
                Thread.currentThread().interrupt();
            }
            // settings is inherited from BFrame; the port is read from the same properties further
            // down.
            String serverName = settings.getProperty("timeServer", PRIMARY_NTP_SERVER_NAME);
            logger.debug("Clock: connecting to primary server: " + serverName);

            // If no connection can be made, the request is abandoned before any socket is opened.
            if (!Context.ensureConnect()) {
                logger.debug("Clock: connection failed, time request not sent, process interrupted, closing socket...");
                try {
                    Context.getTTSEngine().sayComplete(res.getString("az_idolekeresi_folyamat_megszakadt_temp"));
                } catch (InterruptedException intexc) {
                    Thread.currentThread().interrupt();
                }
                return;
            }

            //Send request
            DatagramSocket socket;
            try {
                // The 5000 ms timeout bounds the receive below, which otherwise could block this
                // call without end.
                socket = new DatagramSocket();
                socket.setSoTimeout(5000);
            } catch (SocketException sexc) {
                logger.debug("Clock: datagram socket cannot be established. " + sexc);
                try {
                    Context.getTTSEngine().sayComplete(res.getString("hiba_az_adatcsatorna_letrehozasa_kozben_temp"));
                } catch (InterruptedException intexc) {
                    Thread.currentThread().interrupt();
                }
                return;
            }

            InetAddress address;
            try {
                // On a failed lookup the country-code name is tried once; if that fails too, the
                // socket is closed and nothing is sent.
                address = InetAddress.getByName(serverName);
            } catch (UnknownHostException uhexc) {
                logger.debug("Clock: primary host " + serverName + " not found, attempting to connect to the locale specific official server... " + uhexc);
                serverName = res.getLocale().getCountry() + SECONDARY_NTP_SERVER_NAMEPART;
                try {
                    address = InetAddress.getByName(serverName);
                } catch (UnknownHostException uhexc2) {
                    logger.debug("Clock: secondary host " + serverName + " not found, giving up." + uhexc2);
                    try {
                        Context.getTTSEngine().sayComplete(res.getString("a_pontosidoszerver_nem_talalhato_temp"));
                    } catch (InterruptedException intexc) {
                        Thread.currentThread().interrupt();
                    }
                    socket.close();
                    return;
                }
            }
            // The same buffer serves as request and, further down, as the receive buffer, so the
            // reply overwrites the request bytes.
            byte[] buf = (new NtpMessage()).toByteArray();
            // Port 123 is the standard NTP port (the setting timeServerPort can name another). The
            // transmit timestamp is written at byte 40 as seconds since 1900: 2208988800 is the
            // number of seconds from 1900 to the 1970 Unix epoch.
            DatagramPacket packet = new DatagramPacket(buf, buf.length, address,
                    Integer.parseInt(settings.getProperty("timeServerPort", "123")));

            // Set the transmit timestamp *just* before sending the packet
            NtpMessage.encodeTimestamp(packet.getData(), 40,
                    (System.currentTimeMillis() / 1000.0) + 2208988800.0);
            logger.debug("Clock: sending request to NTP server...");

            // A failed send closes the socket and stops with a spoken error.
            try {
                socket.send(packet);
            } catch (IOException ioexc) {
                logger.debug("Clock: data packet cannot be sent. " + ioexc);
                try {
                    Context.getTTSEngine().sayComplete(res.getString("hiba_a_kerelemkuldes_nem_sikerult_temp"));
                } catch (InterruptedException intexc) {
                    Thread.currentThread().interrupt();
                }
                socket.close();
                return;
            }

            // Get response
            logger.debug("Clock: waiting for response from server...");
            // A new packet over buf without an address is needed for receiving; its length limits
            // the reply to the request's size.
            packet = new DatagramPacket(buf, buf.length);

            try {
                // A timeout arrives here as an IOException and is reported as the server not
                // answering.
                socket.receive(packet);
            } catch (IOException ioexc) {
                logger.debug("Clock: response from server not received until timeout...");
                try {
                    Context.getTTSEngine().sayComplete(res.getString("hiba_a_szerver_nem_valaszol_temp"));
                } catch (InterruptedException intexc) {
                    Thread.currentThread().interrupt();
                }
                socket.close();
                return;
            }
            logger.debug("Clock: response received.");

            // Immediately record the incoming timestamp
            double destinationTimestamp =
                    (System.currentTimeMillis() / 1000.0) + 2208988800.0;

            //Close socket
            logger.debug("Clock: closing socket...");
            socket.close();

            // Process response
            NtpMessage msg = new NtpMessage(packet.getData());

            // The delay is (T4 - T1) - (T3 - T2), the time on the network without the server's own
            // processing. With T1 = 100.0, T2 = 100.6, T3 = 100.7 and T4 = 100.3, the delay is 0.3
            // - 0.1 = 0.2 s. It is only logged.
            double roundTripDelay = (destinationTimestamp - msg.originateTimestamp) -
                    (msg.transmitTimestamp - msg.receiveTimestamp);

            // The offset is the mean of (T2 - T1) and (T3 - T4). With the same numbers that gives
            // (0.6 + 0.4) / 2 = 0.5 s, so the local clock is half a second behind.
            double localClockOffset = ((msg.receiveTimestamp - msg.originateTimestamp) +
                    (msg.transmitTimestamp - destinationTimestamp)) / 2;

            // The cast truncates the offset to whole milliseconds, so 0.5 s adds 500 ms.
            Calendar currentMoment = Calendar.getInstance();
            // The new moment is built from the current local time plus the offset, converted from
            // seconds to milliseconds; the offset already allows for the delay.
            currentMoment.setTimeInMillis(System.currentTimeMillis() +
                    (long) (localClockOffset * 1000.0));

            // Apply the result to the local clock
            try {
                // A failure to set the clock is spoken and ends the branch without the
                // confirmation read-out.
                most.pda.system.Clock.setDate(currentMoment);
            } catch (Exception ex) {
                logger.debug("Clock: the requested date and time cannot be set for the local clock.");
                ex.printStackTrace();
                try {
                    Context.getTTSEngine().sayComplete(res.getString("hiba_a_sajat_datum_es_ido_beallitasa_kozben_temp"));
                } catch (InterruptedException intexc) {
                    Thread.currentThread().interrupt();
                }
                return;
            }

            logger.debug("Clock: local clock offset = " + localClockOffset +
                    " seconds + roundtrip delay = " + roundTripDelay + " seconds.");
            try {
                // Confirms the result by speaking the new date followed by a second template, both
                // formatted from the moment just set.
                Context.getTTSEngine().sayComplete(MessageFormat.format(res.getString("date_temp"), currentMoment.getTime()) + ' ' + MessageFormat.format(res.getString("automatikusan_beallitott_ertekek_bemondasa_temp"), currentMoment.getTime()));
            } catch (InterruptedException intexc) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Builds the whole menu tree and assigns every field that itemSelected compares against. Two
     * submenus hang under the clock-setting item: date, holding the year, month and day lists, and
     * time, holding the hour and minute lists.
     */
    protected void createMenu() {
        currentTimeMenu = new MenuItem("CURRENT_TIME", res.getString("pontos_ido"));
        currentDateMenu = new MenuItem("CURRENT_DATE", res.getString("mai_datum"));
        currentTimeZoneMenu = new MenuItem("CURRENT_TIMEZONE", res.getString("idozona"));
        timeReadOutIntervalMenu = new BList("READOUT_INTERVAL", res.getString("rendszeres_id_bemond"));      
        // The order of these adds fixes the indexes handled by the switch in itemSelected.
        timeReadOutIntervalMenu.add(res.getString("kikapcsolva"));
        timeReadOutIntervalMenu.add(res.getString("5_percenkent"));
        timeReadOutIntervalMenu.add(res.getString("15_percenkent"));
        timeReadOutIntervalMenu.add(res.getString("fel_orankent"));
        timeReadOutIntervalMenu.add(res.getString("orankent"));   
        timeReadOutIntervalMenu.add(res.getString("sajat_beallitas"));

        setClockMenu = new MenuItem("SET_CLOCK", res.getString("ora_es_datum_beallit"));
        currentTimeMenu.addMenuListener(this);
        currentDateMenu.addMenuListener(this);
        currentTimeZoneMenu.addMenuListener(this);
        timeReadOutIntervalMenu.addMenuListener(this);

        setTimeMenu = new MenuItem("SET_TIME", res.getString("ido_beallitasa"));
        setDateMenu = new MenuItem("SET_DATE", res.getString("datum_beallitasa"));
        setDateTimeFromInternet = new MenuItem("SET_DATE_TIME_FROM_INTERNET", res.getString("automatikus_datum_es_idobeallitas_az_internetrol"));
        setTimeZoneMenu = new MenuItem("SET_TIMEZONE", res.getString("idozona_beallitasa"));
        setClockMenu.addNode(setTimeMenu);
        setClockMenu.addNode(setDateMenu);
        setClockMenu.addNode(setTimeZoneMenu);
        setClockMenu.addNode(setDateTimeFromInternet);

        Calendar now = Calendar.getInstance();
        int select;
        // With firstYear five below the current year, select always comes out as 5, the middle of
        // the ten-entry list.
        firstYear = now.get(Calendar.YEAR) - 5;
        select = now.get(Calendar.YEAR) - firstYear;
        if (select < 0) {
            select = 0;
        } else if (select > 9) {
            select = 9;
        }
        String years[] = new String[10];
        for (int i = 0; i < 10; i++) {
            // The year list holds ten entries, from five years before the current one.
            years[i] = String.valueOf(i + firstYear) + ".";
        }
        setYearMenu = new BList("SET_YEAR", res.getString("ev_beallitas"), years);
        setYearMenu.setSelectionIndex(select);

        // getMonths can return a thirteenth, empty name; skipping empty names leaves twelve
        // entries whose indexes match Calendar.MONTH, with 0 for January.
        DateFormatSymbols d = new DateFormatSymbols();
        String months[] = d.getMonths();
        Vector<String> fm = new Vector<String>(12);
        for (String m : months) {
            if (!m.equals("")) { /* skip empty month names */
                fm.add(m + '.');
            }
        }
        // The twelve-slot array is large enough for the twelve names, so toArray fills it and
        // returns it.
        months = new String[12];
        setMonthMenu = new BList("SET_MONTH", res.getString("honap_beallitas"), fm.toArray(months));
        setMonthMenu.setSelectionIndex(now.get(Calendar.MONTH));

        // The day list starts empty and is filled by initDaysMenu.
        setDayMenu = new BList("SET_DAY", res.getString("nap_beallitasa"));
        initDaysMenu(now);
        setDayMenu.setSelectionIndex(now.get(Calendar.DATE) - 1);

        String hours[] = new String[24];
        for (int i = 0; i < hours.length; i++) {
            hours[i] = String.valueOf(i) + ".";
        }
        setHourMenu = new BList("SET_HOUR", res.getString("ora_m"), hours);

        String minutes[] = new String[60];
        for (int i = 0; i < minutes.length; i++) {
            minutes[i] = String.valueOf(i) + ".";
        }
        setMinuteMenu = new BList("SET_MINUTE", res.getString("perc_m"), minutes);

        setDateMenu.addNode(setYearMenu);
        setDateMenu.addNode(setMonthMenu);
        setDateMenu.addNode(setDayMenu);
        // Listening on the date and time submenu nodes is what lets the SET_DATE and SET_TIME
        // branches refresh the list selections when a submenu is opened.
        setDateMenu.addMenuListener(this);
        setYearMenu.addMenuListener(this);
        setMonthMenu.addMenuListener(this);
        setDayMenu.addMenuListener(this);

        setTimeMenu.addNode(setHourMenu);
        setTimeMenu.addNode(setMinuteMenu);
        setTimeMenu.addMenuListener(this);
        setYearMenu.addMenuListener(this);
        setMonthMenu.addMenuListener(this);
        setDayMenu.addMenuListener(this);
        setHourMenu.addMenuListener(this);
        setMinuteMenu.addMenuListener(this);

        setTimeZoneMenu.addMenuListener(this);
        setDateTimeFromInternet.addMenuListener(this);

        // Adds the top-level entries in the order the user hears them.
        menu.addNode(currentTimeMenu);
        menu.addNode(currentDateMenu);
        menu.addNode(currentTimeZoneMenu);
        menu.addNode(timeReadOutIntervalMenu);        
        menu.addNode(setClockMenu);
    }

    /**
     * Speaks the current time, then sleeps to the next multiple of the interval within the hour,
     * until interrupted. It reads the shared bundle but does not use the Clock it keeps.
     */
    static class ReadClockThread extends Thread {

        private int intervalSeconds;
        private final Clock clock;

        /**
         * The interval arrives in minutes and is stored in seconds, so 15 becomes 900.
         */
        public ReadClockThread(Clock clock, int minute) {
            this.clock = clock;
            this.intervalSeconds = minute*60;
        }

        public void run() {
            // interrupted() clears the flag as it tests it, so the loop relies on an interrupt
            // either being seen here or making the sleep throw.
            while (!interrupted()) {
                Calendar cal = Calendar.getInstance();
                try {
                    Context.getTTSEngine().sayComplete(MessageFormat.format(res.getString("curr_time_temp"), cal.getTime()));
                } catch (InterruptedException ex1) {
                    // Setting the flag again after an interrupted read-out makes the sleep below
                    // throw at once, which breaks the loop.
                    Thread.currentThread().interrupt();
                }
                // Seconds since the start of the hour. For an interval that does not divide the
                // hour, such as 7 minutes (420 s) at 10:59:00, secondOfHour is 3540, the remainder
                // is 180, and the thread wakes 240 s later at 11:03:00.
                int secondOfHour=cal.get(Calendar.MINUTE)*60+cal.get(Calendar.SECOND);
                try {
                    // Sleeps until the next multiple of the interval within the hour. For a 15
                    // minute interval (900 s) at 10:07:30, secondOfHour is 450, so the thread sleeps
                    // 450 s and wakes at 10:15:00. An interrupt during the sleep ends the thread.
                    Thread.sleep((intervalSeconds-(secondOfHour % intervalSeconds))*1000);
                } catch (InterruptedException ex) {
                    break;
                }
            }
        }
    }
}
