/*
 * Runs a spoken, menu-driven agenda plugin with one menu tree for creating entries and others for
 * browsing them by day, by week, by repeat type, by finished state or by a picked date, all backed
 * by an AgendaImpl store that also raises alerts. Every node the frame builds reports selections
 * back to itemSelected, which dispatches on the node's label or identity. The browsing branches
 * refill the shared agendaEntries buffer from the store, hang one "ID:" child per entry under the
 * chosen node, speak the first child and record the node as currentNode. Picking such a child
 * opens an AgendaEditEntry, and refreshLists replays the last list. The store is created and
 * loaded in the constructor, but the menu tree and the buffer exist only once createMenu has run.
 */
package most.plugins.applications.agenda;

import hu.vein.irt.braille.util.plugin.AbstractPlugin;
import hu.vein.irt.braille.util.plugin.PluginException;

import java.util.Calendar;
import java.util.Iterator;
import java.util.Vector;

import most.system.Context;
import most.ui.BFrame;
import most.ui.BList;
import most.ui.BTextField;
import most.ui.DateTimePicker;
import most.ui.MenuItem;
import most.ui.MenuListener;
import most.ui.MenuNode;

/**
 * Acts as the listener for every menu node it creates and for the store's alerts, so all user
 * input and every alert arrive at this one object.
 */
public class AgendaFrame extends AbstractPlugin implements MenuListener, AgendaListener {
    private MenuItem todayMenu;
    private MenuItem newEntryMenu;
    private BTextField entryNameMenu;
    private MenuItem entryDateMenu;
    private BList entryDurationMenu;
    private BList entryRepeatMenu;
    private BTextField entryCommentMenu;
    private MenuItem setEntryMenu;
    /**
     * The single entry store, shared with AgendaEditEntry through getBackend and the ID branch of
     * itemSelected.
     */
    private AgendaImpl backend;
    /**
     * Cached text of the TITLE field. It is updated only when that field is selected and is
     * cleared by NEW_ENTRY, so SET_ENTRY is refused until TITLE has been selected with non-blank
     * text.
     */
    private String title = "";
    /**
     * Cached text of the COMMENT field, set and cleared the same way as title. An empty value is
     * accepted.
     */
    private String comment = "";
    /**
     * Shared result buffer for whichever list was filled last. The list branches, the ID lookup,
     * the delete branch and refreshLists all read it, so each refill replaces what the previous
     * branch saw.
     */
    private Vector agendaEntries;
    private MenuItem browseMenu;
    private MenuItem allEntries;
    private MenuItem actualEntries;
    private MenuItem todayEntries;
    private MenuItem tomorrowEntries;
    private MenuItem dayaftertomorrowEntries;
    private MenuItem nextWeekEntries;
    private MenuItem repeatingEntriesMenu;
    private MenuItem dailyEntries;
    private MenuItem weeklyEntries;
    private MenuItem monthlyEntries;
    private MenuItem yearlyEntries;
    private MenuItem weekdaysEntries;
    private MenuItem weekendEntries;
    private MenuItem allRepeatingEntries;
    private MenuItem searchList;
    private BList yearList;
    private BList monthList;
    private BList dayList;
    private MenuItem search;
    private MenuItem finishedEntriesMenu;
    private MenuItem finishedEntries;
    private MenuItem deleteAllFinished;
    /**
     * NEW_ENTRY builds a fresh picker set to the prepared start. It keeps its last date between
     * DATE selections.
     */
    private DateTimePicker datePicker = new DateTimePicker(this);
    /**
     * Rounded start time prepared by NEW_ENTRY and handed to the picker on the first DATE
     * selection after it.
     */
    private Calendar startCal = Calendar.getInstance();
    /**
     * Becomes true on the first DATE selection after NEW_ENTRY. Later DATE selections then reopen
     * the picker without overwriting what the user already picked.
     */
    private boolean calendarChanged = false;

    public AgendaFrame(BFrame parent) throws PluginException {
        super(parent, "Határidőnapló", "Határidőnapló");
        // The store is set up with the plugin, so saved entries alert before the first opening.
        // The listener is added before the saved entries are loaded, so it is already in place
        // during loading.
        backend = new AgendaImpl();
        backend.addListener(this);
        backend.loadSavedEntries();
    }

    /**
     * Builds the whole menu tree and registers this frame on every node, so every selection is
     * routed to itemSelected. agendaEntries is created only at the end, so none of the list
     * branches can run before createMenu.
     */
    private void initComponents() {
        todayMenu = new MenuItem("TODAY", "A mai nap bejegyzései.");
        todayMenu.addMenuListener(this);
        menu.addNode(todayMenu);

        newEntryMenu = new MenuItem("NEW_ENTRY", "Új bejegyzés.");
        newEntryMenu.addMenuListener(this);
        menu.addNode(newEntryMenu);

        entryNameMenu = new BTextField("TITLE", "Bejegyzés neve.", context);
        entryNameMenu.addMenuListener(this);
        newEntryMenu.addNode(entryNameMenu);

        entryDateMenu = new MenuItem("DATE", "Dátum.");
        entryDateMenu.addMenuListener(this);
        newEntryMenu.addNode(entryDateMenu);

        // The position of each option must match the switch on getSelectionIndex in the SET_ENTRY
        // branch. For example, index 2 gives 120 minutes and the last index gives 0.
        entryDurationMenu = new BList("DURATION", "Időtartam.",
                new String[]{"30 perc.", "1 óra.", "2 óra.", "4 óra.", "8 óra.", "1 nap.", "Nincs időtartam."});
        entryDurationMenu.addMenuListener(this);
        newEntryMenu.addNode(entryDurationMenu);

        // Option positions map one-to-one onto the AgendaEntry repeat constants in the second
        // SET_ENTRY switch, with index 0 meaning a one-time entry.
        entryRepeatMenu = new BList("REPEAT", "Ismétlés.",
                new String[]{"Nincs ismétlés.", "Naponta.", "Hetente.", "Havonta.", "Évente.", "Hétköznapokon.", "Hétvégén."});
        entryRepeatMenu.addMenuListener(this);
        newEntryMenu.addNode(entryRepeatMenu);

        entryCommentMenu = new BTextField("COMMENT", "Megjegyzés.", context);
        entryCommentMenu.addMenuListener(this);
        newEntryMenu.addNode(entryCommentMenu);

        setEntryMenu = new MenuItem("SET_ENTRY", "Bejegyzés felvétele.");
        setEntryMenu.addMenuListener(this);
        newEntryMenu.addNode(setEntryMenu);

        browseMenu = new MenuItem("BROWSE", "Bejegyzések böngészése.");
        browseMenu.addMenuListener(this);
        menu.addNode(browseMenu);

        allEntries = new MenuItem("allEntries", "Összes bejegyzés.");
        allEntries.addMenuListener(this);
        browseMenu.addNode(allEntries);

        actualEntries = new MenuItem("actualEntries", "Folyamatban lévő események.");
        actualEntries.addMenuListener(this);
        browseMenu.addNode(actualEntries);

        todayEntries = new MenuItem("todayEntries", "Mai bejegyzések.");
        todayEntries.addMenuListener(this);
        browseMenu.addNode(todayEntries);

        tomorrowEntries = new MenuItem("tomorrowEntries", "Holnapi bejegyzések.");
        tomorrowEntries.addMenuListener(this);
        browseMenu.addNode(tomorrowEntries);

        dayaftertomorrowEntries = new MenuItem("dayaftertomorrowEntries", "Holnaputáni bejegyzések.");
        dayaftertomorrowEntries.addMenuListener(this);
        browseMenu.addNode(dayaftertomorrowEntries);

        nextWeekEntries = new MenuItem("nextWeekEntries", "Következő hét bejegyzései.");
        nextWeekEntries.addMenuListener(this);
        browseMenu.addNode(nextWeekEntries);

        repeatingEntriesMenu = new MenuItem("repeatingEntriesMenu", "Ismétlődő bejegyzések.");
        repeatingEntriesMenu.addMenuListener(this);
        browseMenu.addNode(repeatingEntriesMenu);

        dailyEntries = new MenuItem("dailyEntries", "Naponta ismétlődő.");
        dailyEntries.addMenuListener(this);
        repeatingEntriesMenu.addNode(dailyEntries);

        weeklyEntries = new MenuItem("weeklyEntries", "Hetente ismétlődő.");
        weeklyEntries.addMenuListener(this);
        repeatingEntriesMenu.addNode(weeklyEntries);

        monthlyEntries = new MenuItem("monthlyEntries", "Havonta ismétlődő.");
        monthlyEntries.addMenuListener(this);
        repeatingEntriesMenu.addNode(monthlyEntries);

        yearlyEntries = new MenuItem("yearlyEntries", "Évente ismétlődő.");
        yearlyEntries.addMenuListener(this);
        repeatingEntriesMenu.addNode(yearlyEntries);

        weekdaysEntries = new MenuItem("weekdaysEntries", "Hétköznapokon ismétlődő.");
        weekdaysEntries.addMenuListener(this);
        repeatingEntriesMenu.addNode(weekdaysEntries);

        weekendEntries = new MenuItem("weekendEntries", "Hétvégéken ismétlődő.");
        weekendEntries.addMenuListener(this);
        repeatingEntriesMenu.addNode(weekendEntries);

        allRepeatingEntries = new MenuItem("allRepeatingEntries", "Összes ismétlődő.");
        allRepeatingEntries.addMenuListener(this);
        repeatingEntriesMenu.addNode(allRepeatingEntries);

        searchList = new MenuItem("searchList", "Keresés dátum alapján.");
        searchList.addMenuListener(this);
        browseMenu.addNode(searchList);

        Calendar now = Calendar.getInstance();

        // Offers four years, from the previous year to two years ahead. Index 1 is therefore
        // always the current year, which is why it is preselected.
        yearList = new BList("YEARLIST", "Év megadása", new String[]{"" + (now.get(Calendar.YEAR) - 1), "" + now.get(Calendar.YEAR), "" + (now.get(Calendar.YEAR) + 1), "" + (now.get(Calendar.YEAR) + 2)});
        yearList.addMenuListener(this);
        // Elökészíti az aktuális dátumot
        yearList.setSelectionIndex(1);
        searchList.addNode(yearList);

        monthList = new BList("MONTHLIST", "Hónap megadása",
                new String[]{"január", "február", "március", "április", "május", "június", "július", "augusztus", "szeptember", "október", "november", "december"});
        monthList.addMenuListener(this);
        // Elökészíti az aktuális dátumot
        monthList.setSelectionIndex(now.get(Calendar.MONTH));
        searchList.addNode(monthList);

        dayList = new BList("DAYLIST", "Nap megadása.", new String[0]);
        // The day list gets one item per day of the current month, so a 30-day month yields "1" to
        // "30" at indexes 0 to 29. It is rebuilt whenever the year, month or day list is selected.
        for (int i = 0; i < now.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {
            dayList.add("" + (i + 1), i);
        }
        dayList.addMenuListener(this);
        // Elökészíti az aktuális dátumot
        dayList.setSelectionIndex(now.get(Calendar.DAY_OF_MONTH) - 1);
        searchList.addNode(dayList);

        search = new MenuItem("SEARCH", "Keresés.");
        search.addMenuListener(this);
        searchList.addNode(search);

        finishedEntriesMenu = new MenuItem("finishedEntriesMenu", "Befejeződött események.");
        finishedEntriesMenu.addMenuListener(this);
        browseMenu.addNode(finishedEntriesMenu);

        finishedEntries = new MenuItem("finishedEntries", "Találatok.");
        finishedEntries.addMenuListener(this);
        finishedEntriesMenu.addNode(finishedEntries);

        deleteAllFinished = new MenuItem("deleteAllFinished", "Befejeződött események törlése.");
        deleteAllFinished.addMenuListener(this);
        finishedEntriesMenu.addNode(deleteAllFinished);

        // Created last so that the buffer exists before any list branch can fill it.
        agendaEntries = new Vector<Object>();
    }

    /**
     * Dispatches one selection by comparing the node's label or the node itself against the
     * fields. Branches without a return fall through to the later tests; none of those later tests
     * match the same node, so each selection acts once.
     */
    public void itemSelected(Object selected) {
        MenuNode item = (MenuNode) selected;
        // Resets the whole new-entry form: the cached texts, both lists back to their first
        // option, the visible fields, and the focus back to the name field.
        if (item.getLabel().equals("NEW_ENTRY")) {
            title = "";
            comment = "";
            entryDurationMenu.setSelectionIndex(0);
            entryRepeatMenu.setSelectionIndex(0);
            entryNameMenu.setText("");
            entryCommentMenu.setText("");
            newEntryMenu.setCurrentChild(entryNameMenu);
            // Rounds the current time down to the whole hour and adds one hour. For example,
            // 14:37:12.500 becomes 14:00:00.000 and then 15:00; at 23:20 the result rolls over to
            // 00:00 on the next day.
            startCal = Calendar.getInstance();
            startCal.set(Calendar.MINUTE, 0);
            startCal.set(Calendar.SECOND, 0);
            startCal.set(Calendar.MILLISECOND, 0);
            startCal.add(Calendar.HOUR_OF_DAY, 1);
            // A fresh picker is built on every NEW_ENTRY, so a date picked for an earlier entry
            // never carries over.
            datePicker = new DateTimePicker(this, startCal);
            calendarChanged = false;
            return;
        }
        // The field text is copied into title only at this moment, so the value used by SET_ENTRY
        // is whatever the field held when it was last selected.
        if (item.getLabel().equals("TITLE")) {
            title = ((BTextField) item).getText();
            return;
        }
        if (item.getLabel().equals("COMMENT")) {
            comment = ((BTextField) item).getText();
            return;
        }
        if (item.getLabel().equals("DATE")) {
            // The first opening after NEW_ENTRY passes the prepared start time. Later openings
            // keep the picker's own last value, so reopening DATE does not discard a date the user
            // already chose.
            if (!calendarChanged) {
                calendarChanged = true;
                datePicker.open(startCal);
            } else {
                datePicker.open();
            }
        }
        // Az időtartam kijelölésekor a menü a szülő elemhez ugrik.
        if (item.getLabel() == "DURATION") {
            // Both list fields send the focus back to the new-entry node once an option has been
            // chosen, so the user returns to the form.
            jumpTo(item.getParent());
        }
        // Az ismétlődés kijelölésekor a menü a szülő elemhez ugrik.
        if (item.getLabel() == "REPEAT") {
            jumpTo(item.getParent());
        }
        // Bejegyzés felvétele kijelölésekor menti a bejegyzést és hibakezelése történik.
        if (item.equals(setEntryMenu)) {
            // The end time starts from the picked date and is moved forward by the chosen duration
            // further down.
            Calendar finish = datePicker.getDate();
            int numOfMinutes = 60;
            int repeat = AgendaEntry.ONE_TIME_ENTRY;

            // Ha üres a név hibaüzenet beszélése és a funkcióból való kilépés történik.
            if (title.trim().length() == 0) {
                try {
                    Context.getTTSEngine().say("Nem adott meg nevet a bejegyzéshez!");
                    // join makes the error finish speaking before the method returns. The
                    // interrupt flag is restored in the catch so callers can still see the
                    // interruption.
                    Context.getTTSEngine().join();
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                }
                return;
            }

            // Az időtartam hozzáadása a kezdő naptárhoz.
            switch (entryDurationMenu.getSelectionIndex()) {
                case 0:
                    numOfMinutes = 30;
                    break; // 30 perc
                case 1:
                    numOfMinutes = 60;
                    break; // 1 óra
                case 2:
                    numOfMinutes = 120;
                    break; // 2 óra
                case 3:
                    numOfMinutes = 240;
                    break; // 4 óra
                case 4:
                    numOfMinutes = 480;
                    break; // 8 óra
                case 5:
                    numOfMinutes = 1440;
                    break; // 1 nap
                case 6:
                    numOfMinutes = 0;
                    break; // nincs
                default:
                    numOfMinutes = 60;
                    break;
            }
            // Turns the repeat option into an AgendaEntry constant. Any index outside the list
            // falls back to a one-time entry.
            switch (entryRepeatMenu.getSelectionIndex()) {
                case 0:
                    repeat = AgendaEntry.ONE_TIME_ENTRY;
                    break;
                case 1:
                    repeat = AgendaEntry.DAILY;
                    break;
                case 2:
                    repeat = AgendaEntry.WEEKLY;
                    break;
                case 3:
                    repeat = AgendaEntry.MONTHLY;
                    break;
                case 4:
                    repeat = AgendaEntry.YEARLY;
                    break;
                case 5:
                    repeat = AgendaEntry.WEEKDAYS;
                    break;
                case 6:
                    repeat = AgendaEntry.WEEKEND;
                    break;
                default:
                    repeat = AgendaEntry.ONE_TIME_ENTRY;
                    break;
            }
            finish.add(Calendar.MINUTE, numOfMinutes);
            // The entry ID is the current time in milliseconds, and the ID branch later parses it
            // back out of the "ID:" label. The day-of-month argument is read from the picked start
            // date.
            AgendaEntry newEntry = new AgendaEntry(System.currentTimeMillis(), title, comment, datePicker.getDate(), finish, datePicker.getDate().get(Calendar.DAY_OF_MONTH), repeat, false);

            // Ellenörzés, hogy nem a múltba tervez-e bejegyzést.
            if (datePicker.getDate().before(Calendar.getInstance())) {
                try {
                    Context.getTTSEngine().say("Figyelem, a kezdési időpont már elmúlt!");
                    Context.getTTSEngine().join();
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                }
            }
            //Ellenöriz, nem ütközik-e még más eseménnyel.
            if (backend.isCollide(datePicker.getDate(), finish)) {
                try {
                    Context.getTTSEngine().say("Figyelem, a bejegyzés ütközik más eseménnyel!");
                    Context.getTTSEngine().join();
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                }
            }
            try {
                Context.getTTSEngine().sayComplete("Bejegyzés beállítva", false);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
            // The entry is stored only after all the warnings have finished. Focus then moves to
            // the parent of the new-entry node, leaving the form.
            backend.addEntry(newEntry);
            jumpTo(newEntryMenu.getParent());
            return;
        }
        // A mai nap bejegyzéseinek kigyüjtése és hozzáfűzése a lista menühöz.
        if (item.equals(todayMenu)) {
            todayMenu.removeAllNode();
            // The code -1 together with a date asks the store for that single day's entries. The
            // today, tomorrow, day-after-tomorrow and search branches all use it.
            refreshEntries(Calendar.getInstance(), -1);
            if (agendaEntries.size() == 0) {
                try {
                    Context.getTTSEngine().sayComplete("Nincs bejegyzés", false);
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                }
                jumpTo(todayMenu.getParent());
                return;
            } else {
                for (int i = 0; i < agendaEntries.size(); i++) {
                    AgendaEntry entryTemp = (AgendaEntry) agendaEntries.get(i);
                    MenuItem tempItem = new MenuItem("ID:" + entryTemp.getID(), entryTemp.getTitle());
                    tempItem.addMenuListener(this);
                    todayMenu.addNode(tempItem);
                }
                // currentNode is what refreshLists later replays, so it must name the node whose
                // children were just built.
                currentNode = item;
                Context.getTTSEngine().say(item.getChild(0).getDescription());
            }
        }
        // Opening the browse node clears every result list under it. Each list then stays empty
        // until its own node is selected and rebuilt, so no stale entries remain visible.
        if (item.equals(browseMenu)) {
            allEntries.removeAllNode();
            actualEntries.removeAllNode();
            todayEntries.removeAllNode();
            tomorrowEntries.removeAllNode();
            dayaftertomorrowEntries.removeAllNode();
            nextWeekEntries.removeAllNode();
            dailyEntries.removeAllNode();
            weeklyEntries.removeAllNode();
            monthlyEntries.removeAllNode();
            yearlyEntries.removeAllNode();
            weekdaysEntries.removeAllNode();
            weekendEntries.removeAllNode();
            allRepeatingEntries.removeAllNode();
            search.removeAllNode();
            finishedEntries.removeAllNode();
        }
        // Az összes bejegyzés menü ala fűzése.
        if (item.equals(allEntries)) {
            allEntries.removeAllNode();
            // The call without arguments takes the store's unfiltered iterator instead of a
            // date-and-code query.
            refreshEntries();
            if (agendaEntries.size() == 0) {
                try {
                    Context.getTTSEngine().sayComplete("Nincs bejegyzés", false);
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                }
                jumpTo(allEntries.getParent());
                return;
            } else {
                for (int i = 0; i < agendaEntries.size(); i++) {
                    AgendaEntry entryTemp = (AgendaEntry) agendaEntries.get(i);
                    MenuItem tempItem = new MenuItem("ID:" + entryTemp.getID(), entryTemp.getTitle());
                    tempItem.addMenuListener(this);
                    allEntries.addNode(tempItem);
                }
                currentNode = item;
                Context.getTTSEngine().say(item.getChild(0).getDescription());
            }
        }
        // A folyamatban lévő események menü kigyüjtése és hozzáfűzése.
        if (item.equals(actualEntries)) {
            actualEntries.removeAllNode();
            // The code 0 is passed with the current time to collect entries running right now.
            refreshEntries(Calendar.getInstance(), 0);
            if (agendaEntries.size() == 0) {
                try {
                    Context.getTTSEngine().sayComplete("Nincs bejegyzés", false);
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                }
                jumpTo(actualEntries.getParent());
                return;
            } else {
                for (int i = 0; i < agendaEntries.size(); i++) {
                    AgendaEntry entryTemp = (AgendaEntry) agendaEntries.get(i);
                    MenuItem tempItem = new MenuItem("ID:" + entryTemp.getID(), entryTemp.getTitle());
                    tempItem.addMenuListener(this);
                    actualEntries.addNode(tempItem);
                }
                currentNode = item;
                Context.getTTSEngine().say(item.getChild(0).getDescription());
            }
        }
        // A mai bejegyzések menü kigyüjtése és hozzáfűzése.
        if (item.equals(todayEntries)) {
            todayEntries.removeAllNode();
            refreshEntries(Calendar.getInstance(), -1);
            if (agendaEntries.size() == 0) {
                try {
                    Context.getTTSEngine().sayComplete("Nincs bejegyzés", false);
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                }
                jumpTo(todayEntries.getParent());
                return;
            } else {
                for (int i = 0; i < agendaEntries.size(); i++) {
                    AgendaEntry entryTemp = (AgendaEntry) agendaEntries.get(i);
                    MenuItem tempItem = new MenuItem("ID:" + entryTemp.getID(), entryTemp.getTitle());
                    tempItem.addMenuListener(this);
                    todayEntries.addNode(tempItem);
                }
                currentNode = item;
                Context.getTTSEngine().say(item.getChild(0).getDescription());
            }
        }
        // A holnapi bejegyzések menü kigyüjtése és hozzáfűzése.
        if (item.equals(tomorrowEntries)) {
            tomorrowEntries.removeAllNode();
            Calendar date = Calendar.getInstance();
            date.add(Calendar.DAY_OF_MONTH, 1);
            // The date is moved one day ahead before querying. The empty case jumps to the parent
            // of todayEntries, which is the same browse node that tomorrowEntries hangs under.
            refreshEntries(date, -1);
            if (agendaEntries.size() == 0) {
                try {
                    Context.getTTSEngine().sayComplete("Nincs bejegyzés", false);
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                }
                jumpTo(todayEntries.getParent());
                return;
            } else {
                for (int i = 0; i < agendaEntries.size(); i++) {
                    AgendaEntry entryTemp = (AgendaEntry) agendaEntries.get(i);
                    MenuItem tempItem = new MenuItem("ID:" + entryTemp.getID(), entryTemp.getTitle());
                    tempItem.addMenuListener(this);
                    tomorrowEntries.addNode(tempItem);
                }
                currentNode = item;
                Context.getTTSEngine().say(item.getChild(0).getDescription());
            }
        }
        // Hasonló a holnapi bejegyzések metódusához.
        if (item.equals(dayaftertomorrowEntries)) {
            dayaftertomorrowEntries.removeAllNode();
            Calendar date = Calendar.getInstance();
            date.add(Calendar.DAY_OF_MONTH, 2);
            refreshEntries(date, -1);
            if (agendaEntries.size() == 0) {
                try {
                    Context.getTTSEngine().sayComplete("Nincs bejegyzés", false);
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                }
                jumpTo(dayaftertomorrowEntries.getParent());
                return;
            } else {
                for (int i = 0; i < agendaEntries.size(); i++) {
                    AgendaEntry entryTemp = (AgendaEntry) agendaEntries.get(i);
                    MenuItem tempItem = new MenuItem("ID:" + entryTemp.getID(), entryTemp.getTitle());
                    tempItem.addMenuListener(this);
                    dayaftertomorrowEntries.addNode(tempItem);
                }
                currentNode = item;
                Context.getTTSEngine().say(item.getChild(0).getDescription());
            }
        }
        //Összegyüjti és hozzákapcsolja a következő hét bejegyzéseit.
        if (item.equals(nextWeekEntries)) {
            nextWeekEntries.removeAllNode();
            // Covers seven consecutive days: today through refreshEntries, then six more days
            // through addEntries on the same calendar moved one day at a time. Starting on a
            // Monday, the days run from Monday to Sunday. addEntries appends without clearing, so
            // results stay grouped in day order.
            Calendar date = Calendar.getInstance();
            refreshEntries(date, -1);
            date.add(Calendar.DAY_OF_MONTH, 1);
            addEntries(date, -1);
            date.add(Calendar.DAY_OF_MONTH, 1);
            addEntries(date, -1);
            date.add(Calendar.DAY_OF_MONTH, 1);
            addEntries(date, -1);
            date.add(Calendar.DAY_OF_MONTH, 1);
            addEntries(date, -1);
            date.add(Calendar.DAY_OF_MONTH, 1);
            addEntries(date, -1);
            date.add(Calendar.DAY_OF_MONTH, 1);
            addEntries(date, -1);
            if (agendaEntries.size() == 0) {
                try {
                    Context.getTTSEngine().sayComplete("Nincs bejegyzés", false);
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                }
                jumpTo(nextWeekEntries.getParent());
                return;
            } else {
                for (int i = 0; i < agendaEntries.size(); i++) {
                    AgendaEntry entryTemp = (AgendaEntry) agendaEntries.get(i);
                    MenuItem tempItem = new MenuItem("ID:" + entryTemp.getID(), entryTemp.getTitle());
                    tempItem.addMenuListener(this);
                    nextWeekEntries.addNode(tempItem);
                }
                currentNode = item;
                Context.getTTSEngine().say(item.getChild(0).getDescription());
            }
        }
        // A minden nap ismétlödő bejegyzések menü kigyüjtése és hozzáfűzése.
        if (item.equals(dailyEntries)) {
            dailyEntries.removeAllNode();
            Calendar date = Calendar.getInstance();
            // The repeat-type lists pass fixed negative codes with the current time: -31 for this
            // daily branch, and -32 to -36 for weekly, monthly, yearly, weekday and weekend in the
            // branches below.
            refreshEntries(date, -31);
            if (agendaEntries.size() == 0) {
                try {
                    Context.getTTSEngine().sayComplete("Nincs bejegyzés", false);
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                }
                jumpTo(dailyEntries.getParent());
                return;
            } else {
                for (int i = 0; i < agendaEntries.size(); i++) {
                    AgendaEntry entryTemp = (AgendaEntry) agendaEntries.get(i);
                    MenuItem tempItem = new MenuItem("ID:" + entryTemp.getID(), entryTemp.getTitle());
                    tempItem.addMenuListener(this);
                    dailyEntries.addNode(tempItem);
                }
                currentNode = item;
                Context.getTTSEngine().say(item.getChild(0).getDescription());
            }
        }
        // A hetente ismétlödő bejegyzések menü kigyüjtése és hozzáfűzése.
        if (item.equals(weeklyEntries)) {
            weeklyEntries.removeAllNode();
            Calendar date = Calendar.getInstance();
            refreshEntries(date, -32);
            if (agendaEntries.size() == 0) {
                try {
                    Context.getTTSEngine().sayComplete("Nincs bejegyzés", false);
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                }
                jumpTo(weeklyEntries.getParent());
                return;
            } else {
                for (int i = 0; i < agendaEntries.size(); i++) {
                    AgendaEntry entryTemp = (AgendaEntry) agendaEntries.get(i);
                    MenuItem tempItem = new MenuItem("ID:" + entryTemp.getID(), entryTemp.getTitle());
                    tempItem.addMenuListener(this);
                    weeklyEntries.addNode(tempItem);
                }
                currentNode = item;
                Context.getTTSEngine().say(item.getChild(0).getDescription());
            }
        }
        // A havonta ismétlödő bejegyzések menü kigyüjtése és hozzáfűzése.
        if (item.equals(monthlyEntries)) {
            monthlyEntries.removeAllNode();
            Calendar date = Calendar.getInstance();
            refreshEntries(date, -33);
            if (agendaEntries.size() == 0) {
                try {
                    Context.getTTSEngine().sayComplete("Nincs bejegyzés", false);
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                }
                jumpTo(monthlyEntries.getParent());
                return;
            } else {
                for (int i = 0; i < agendaEntries.size(); i++) {
                    AgendaEntry entryTemp = (AgendaEntry) agendaEntries.get(i);
                    MenuItem tempItem = new MenuItem("ID:" + entryTemp.getID(), entryTemp.getTitle());
                    tempItem.addMenuListener(this);
                    monthlyEntries.addNode(tempItem);
                }
                currentNode = item;
                Context.getTTSEngine().say(item.getChild(0).getDescription());
            }
        }
        // Az évente ismétlödő ecemékek menü kigyüjtése és hozzáfűzése.
        if (item.equals(yearlyEntries)) {
            yearlyEntries.removeAllNode();
            Calendar date = Calendar.getInstance();
            refreshEntries(date, -34);
            if (agendaEntries.size() == 0) {
                try {
                    Context.getTTSEngine().sayComplete("Nincs bejegyzés", false);
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                }
                jumpTo(yearlyEntries.getParent());
                return;
            } else {
                for (int i = 0; i < agendaEntries.size(); i++) {
                    AgendaEntry entryTemp = (AgendaEntry) agendaEntries.get(i);
                    MenuItem tempItem = new MenuItem("ID:" + entryTemp.getID(), entryTemp.getTitle());
                    tempItem.addMenuListener(this);
                    yearlyEntries.addNode(tempItem);
                }
                currentNode = item;
                Context.getTTSEngine().say(item.getChild(0).getDescription());
            }
        }
        // A hétköznapokon ismétlödő események menü kigyüjtése és hozzáfűzése.
        if (item.equals(weekdaysEntries)) {
            weekdaysEntries.removeAllNode();
            Calendar date = Calendar.getInstance();
            refreshEntries(date, -35);
            if (agendaEntries.size() == 0) {
                try {
                    Context.getTTSEngine().sayComplete("Nincs bejegyzés", false);
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                }
                jumpTo(weekdaysEntries.getParent());
                return;
            } else {
                for (int i = 0; i < agendaEntries.size(); i++) {
                    AgendaEntry entryTemp = (AgendaEntry) agendaEntries.get(i);
                    MenuItem tempItem = new MenuItem("ID:" + entryTemp.getID(), entryTemp.getTitle());
                    tempItem.addMenuListener(this);
                    weekdaysEntries.addNode(tempItem);
                }
                currentNode = item;
                Context.getTTSEngine().say(item.getChild(0).getDescription());
            }
        }
        // A hétvégén ismétlödő bejegyzések menü kigyüjtése és hozzáfűzése.
        if (item.equals(weekendEntries)) {
            weekendEntries.removeAllNode();
            Calendar date = Calendar.getInstance();
            refreshEntries(date, -36);
            if (agendaEntries.size() == 0) {
                try {
                    Context.getTTSEngine().sayComplete("Nincs bejegyzés", false);
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                }
                jumpTo(weekendEntries.getParent());
                return;
            } else {
                for (int i = 0; i < agendaEntries.size(); i++) {
                    AgendaEntry entryTemp = (AgendaEntry) agendaEntries.get(i);
                    MenuItem tempItem = new MenuItem("ID:" + entryTemp.getID(), entryTemp.getTitle());
                    tempItem.addMenuListener(this);
                    weekendEntries.addNode(tempItem);
                }
                currentNode = item;
                Context.getTTSEngine().say(item.getChild(0).getDescription());
            }
        }
        // Az összes ismétlődő bejegyzés menü kigyüjtése és hozzáfűzése.
        if (item.equals(allRepeatingEntries)) {
            allRepeatingEntries.removeAllNode();
            Calendar date = Calendar.getInstance();
            // -3 is the code this branch sends for all repeating entries at once.
            refreshEntries(date, -3);
            if (agendaEntries.size() == 0) {
                try {
                    Context.getTTSEngine().sayComplete("Nincs bejegyzés", false);
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                }
                jumpTo(allRepeatingEntries.getParent());
                return;
            } else {
                for (int i = 0; i < agendaEntries.size(); i++) {
                    AgendaEntry entryTemp = (AgendaEntry) agendaEntries.get(i);
                    MenuItem tempItem = new MenuItem("ID:" + entryTemp.getID(), entryTemp.getTitle());
                    tempItem.addMenuListener(this);
                    allRepeatingEntries.addNode(tempItem);
                }
                currentNode = item;
                Context.getTTSEngine().say(item.getChild(0).getDescription());
            }
        }
        // Ellenőrzi, van-e befejeződött esemény.
        if (item.equals(finishedEntriesMenu)) {
            Calendar date = Calendar.getInstance();
            // -2 is the code used by every finished-entry branch: this check, the result list and
            // the delete below.
            refreshEntries(date, -2);
            if (agendaEntries.size() == 0) {
                try {
                    Context.getTTSEngine().sayComplete("Nincs bejegyzés", false);
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                }
                jumpTo(finishedEntriesMenu.getParent());
                return;
            }
        }
        // Kigyüjt mindent a finishedEntries ala.
        if (item.equals(finishedEntries)) {
            finishedEntries.removeAllNode();
            Calendar date = Calendar.getInstance();
            refreshEntries(date, -2);
            if (agendaEntries.size() == 0) {
                try {
                    Context.getTTSEngine().sayComplete("Nincs bejegyzés", false);
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                }
                jumpTo(finishedEntries.getParent());
                return;
            } else {
                for (int i = 0; i < agendaEntries.size(); i++) {
                    AgendaEntry entryTemp = (AgendaEntry) agendaEntries.get(i);
                    MenuItem tempItem = new MenuItem("ID:" + entryTemp.getID(), entryTemp.getTitle());
                    tempItem.addMenuListener(this);
                    finishedEntries.addNode(tempItem);
                }
                currentNode = item;
                Context.getTTSEngine().say(item.getChild(0).getDescription());
            }
        }
        // Refills the buffer with finished entries and removes from the store each one whose
        // getNotified() is true.
        if (item.equals(deleteAllFinished)) {
            Calendar date = Calendar.getInstance();
            refreshEntries(date, -2);
            // The loop walks the local buffer, not the store, so removing entries from the store
            // does not shift the indexes being walked.
            for (int i = 0; i < agendaEntries.size(); i++) {
                AgendaEntry entryTemp = (AgendaEntry) agendaEntries.get(i);
                if (entryTemp.getNotified()) {
                    backend.removeEntry(entryTemp);
                }
            }
            // The confirmation is spoken even when nothing was removed. The focus then leaves the
            // finished-entries node.
            try {
                Context.getTTSEngine().sayComplete("Bejegyzések törölve", false);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
            jumpTo(finishedEntriesMenu.getParent());
            return;
        }
        // Each of the three date lists runs the same rebuild. It moves the focus back to the
        // search node, rebuilds the day list for the chosen year and month, and keeps the
        // previously chosen day where that day still exists.
        if (item.getLabel() == "YEARLIST") {
            jumpTo(item.getParent());
            Calendar date = Calendar.getInstance();
            // The day is set to 1 before the month length is read. Without this, a current date
            // such as the 31st would roll into the following month when the month is set, and
            // getActualMaximum would report the wrong month's length.
            date.set(Integer.valueOf(yearList.getSelectedItem()), monthList.getSelectionIndex(), 1);
            int day = dayList.getSelectionIndex() + 1;
            dayList.removeAll();
            for (int i = 0; i < date.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {
                dayList.add("" + (i + 1), i);
            }
            // Clamps the remembered day to the new month's length. For example, day 31 with April
            // chosen gives index 29 (day 30), and day 30 with February of a leap year gives index
            // 28 (day 29).
            if (day > date.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                dayList.setSelectionIndex(date.getActualMaximum(Calendar.DAY_OF_MONTH) - 1);
            } else {
                dayList.setSelectionIndex(day - 1);
            }
        }
        if (item.getLabel() == "MONTHLIST") {
            jumpTo(item.getParent());
            Calendar date = Calendar.getInstance();
            date.set(Integer.valueOf(yearList.getSelectedItem()), monthList.getSelectionIndex(), 1);
            int day = dayList.getSelectionIndex() + 1;
            dayList.removeAll();
            for (int i = 0; i < date.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {
                dayList.add("" + (i + 1), i);
            }
            if (day > date.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                dayList.setSelectionIndex(date.getActualMaximum(Calendar.DAY_OF_MONTH) - 1);
            } else {
                dayList.setSelectionIndex(day - 1);
            }
        }
        if (item.getLabel() == "DAYLIST") {
            jumpTo(item.getParent());
            Calendar date = Calendar.getInstance();
            date.set(Integer.valueOf(yearList.getSelectedItem()), monthList.getSelectionIndex(), 1);
            int day = dayList.getSelectionIndex() + 1;
            dayList.removeAll();
            for (int i = 0; i < date.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {
                dayList.add("" + (i + 1), i);
            }
            if (day > date.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                dayList.setSelectionIndex(date.getActualMaximum(Calendar.DAY_OF_MONTH) - 1);
            } else {
                dayList.setSelectionIndex(day - 1);
            }
        }
        // Keresés menü fűzése keresett dátumnak csak 1 nap választásakor.
        if (item.equals(search)) {
            search.removeAllNode();
            Calendar date = Calendar.getInstance();
            // The month list index is used directly as the Calendar month, and the day index is
            // shifted back to a 1-based day.
            date.set(Integer.valueOf(yearList.getSelectedItem()), monthList.getSelectionIndex(), dayList.getSelectionIndex() + 1);
            refreshEntries(date, -1);
            if (agendaEntries.size() == 0) {
                try {
                    Context.getTTSEngine().sayComplete("Nincs bejegyzés", false);
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                }
                jumpTo(search.getParent());
                return;
            } else {
                for (int i = 0; i < agendaEntries.size(); i++) {
                    AgendaEntry entryTemp = (AgendaEntry) agendaEntries.get(i);
                    MenuItem tempItem = new MenuItem("ID:" + entryTemp.getID(), entryTemp.getTitle());
                    tempItem.addMenuListener(this);
                    search.addNode(tempItem);
                }
                currentNode = item;
                Context.getTTSEngine().say(item.getChild(0).getDescription());
            }
        }
        // Indítja az Agendaeditentry osztályt egy esemény kiválasztásakor.
        if (item.getLabel().startsWith("ID:")) {
            // Parses everything after the three-character prefix, so "ID:42" gives 42.
            long id = Long.parseLong(item.getLabel().substring(3));
            // The ID is looked up only in agendaEntries, which holds whichever list was filled
            // last. An ID missing from it opens nothing, and the first match opens the editor with
            // this frame and the shared store.
            for (int i = 0; i < agendaEntries.size(); i++) {
                if (((AgendaEntry) agendaEntries.get(i)).getID() == id) {
                    new AgendaEditEntry(this, (AgendaEntry) agendaEntries.get(i), backend);
                    break;
                }
            }
            return;
        }
    }

    /**
     * Replaces the buffer with every entry in the store, in the order the store's iterator gives.
     */
    private void refreshEntries() {
        agendaEntries.removeAllElements();
        Iterator iter = backend.getEntryIterator();
        while (iter.hasNext()) {
            agendaEntries.add(iter.next());
        }
    }

    /**
     * Appends one date query to the buffer without clearing it. This is what lets the next-week
     * branch join seven separate day queries into one list.
     */
    private void addEntries(Calendar date, int field) {
        Iterator iter = backend.getEntryIterator(date, field);
        while (iter.hasNext()) {
            agendaEntries.add(iter.next());
        }
    }

    /**
     * Clears the buffer and refills it from a single store query for the given date and code, so
     * the list branches never mix old and new results.
     */
    private void refreshEntries(Calendar date, int field) {
        agendaEntries.removeAllElements();
        Iterator iter = backend.getEntryIterator(date, field);
        while (iter.hasNext()) {
            agendaEntries.add(iter.next());
        }
    }

    /**
     * Called to build the plugin's menu. Because it creates the whole tree and the buffer, no
     * selection handling can happen before it.
     */
    protected void createMenu() {
        initComponents();
    }

    /**
     * Called by the store for each alert, including alerts raised while saved entries load in the
     * constructor. It speaks a fixed prefix followed by the entry's title.
     */
    public void notify(AgendaEvent event) {
        try {
            Context.getTTSEngine().sayComplete("határidőnapló esemény. címe: " + event.getEntry().getTitle(), true);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Exposes the shared store so other classes work on the same entries and alerts as this frame.
     */
    public AgendaImpl getBackend() {
        return backend;
    }

    /**
     * This rebuilds the list node that was opened last by running its selection again, then moves
     * to its first child and speaks it. It does nothing when that node has no first child, and
     * stops after the rebuild when the list comes out empty: itemSelected has then said so and
     * moved to the list's parent.
     */
    public void refreshLists() {
        if (currentNode.getChild(0) != null) {
            itemSelected(currentNode);
            // itemSelected has just refilled agendaEntries for currentNode, so an empty buffer
            // here means the list came out empty and the focus has already moved away.
            if (agendaEntries.size() == 0)
                return;
            currentNode.setCurrentChild(currentNode.getChild(0));
            // The first rebuilt child becomes both the node's current child and the selected node
            // before its description is spoken.
            selectedNode = currentNode.getChild(0);
            try {
                Context.getTTSEngine().sayComplete(selectedNode.getDescription(), true);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
