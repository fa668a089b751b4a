/*
 * Builds a menu screen for creating and listing agenda entries, and speaks agenda notifications
 * through the text-to-speech engine. createMenu builds the menu tree and a new AgendaImpl backend,
 * and registers this frame as both menu listener and agenda listener. itemSelected dispatches on
 * the selected node. The text fields store the title and comment, and the date item opens the
 * picker. The set item turns the picker date and the chosen duration into an entry for the
 * backend. The today and browse items reload agendaEntries from the backend and put the titles
 * into the matching list.
 */
package most.applications.agenda;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimerTask;
import java.util.Vector;

import most.system.Context;
import most.ui.BFrame;
import most.ui.BList;
import most.ui.BTextField;
import most.ui.DateTimePicker;
import most.ui.MenuItem;
import most.ui.MenuListener;
import most.ui.MenuNode;

public class AgendaFrame extends BFrame implements MenuListener,
        AgendaListener
{

    private MenuItem todayMenu;
    private MenuItem newEntryMenu;
    private BTextField entryNameMenu;
    private MenuItem entryDateMenu;
    private BList entryDurationMenu;
    private MenuItem setEntryMenu;
    private MenuItem browseMenu;
    private BList entries;
    private AgendaImpl backend;
    /**
     * Working copy of the entries last fetched from backend; each refreshEntries call refills it,
     * and itemSelected then filters it or lists its titles.
     */
    private Vector<AgendaEntry> agendaEntries;
    private BTextField entryCommentMenu;
    /**
     * Filled from the text fields when TITLE or COMMENT is selected and reset by NEW_ENTRY;
     * SET_ENTRY uses whatever these hold at that moment.
     */
    private String title = "";
    private String comment = "";
    private BList todayEntries;
    /**
     * Shared by the DATE item, which opens it at the current time, and the SET_ENTRY item, which
     * reads its chosen date as the entry start.
     */
    private DateTimePicker datePicker = new DateTimePicker(this);

    public AgendaFrame(BFrame parent)
    {
        super(parent, "Határidőnapló");
    }

    /**
     * A node reaches itemSelected only if this frame is registered as its listener; todayEntries
     * is the one node added without it. backend and agendaEntries are created here too.
     */
    private void initComponents()
    {
        todayMenu = new MenuItem("TODAY", "A mai nap bejegyzései:");
        newEntryMenu = new MenuItem("NEW_ENTRY", "Új bejegyzés");

        entryNameMenu = new BTextField("TITLE", "Bejegyzés neve", context);

        entryDateMenu = new MenuItem("DATE", "Dátum");

        entryDurationMenu = new BList("DURATION", "Időtartam", new String[]
        {
            "1 óra", "1 nap", "1 hét", "1 hónap"
        });

        entryCommentMenu = new BTextField("COMMENT", "Megjegyzés", context);

        setEntryMenu = new MenuItem("SET_ENTRY", "Bejegyzés felvétele");

        browseMenu = new MenuItem("BROWSE", "Bejegyzések böngészése");

        entries = new BList("RESULT", "Találatok");
        todayEntries = new BList("TRESULTS", "Találatok");

        todayMenu.addMenuListener(this);
        entryNameMenu.addMenuListener(this);
        entryDurationMenu.addMenuListener(this);
        entryDateMenu.addMenuListener(this);
        setEntryMenu.addMenuListener(this);
        browseMenu.addMenuListener(this);
        entries.addMenuListener(this);
        entryCommentMenu.addMenuListener(this);

        newEntryMenu.addMenuListener(this);

        menu.addNode(todayMenu);
        menu.addNode(newEntryMenu);
        menu.addNode(browseMenu);
        newEntryMenu.addNode(entryNameMenu);
        newEntryMenu.addNode(entryCommentMenu);
        newEntryMenu.addNode(entryDateMenu);
        newEntryMenu.addNode(entryDurationMenu);
        newEntryMenu.addNode(setEntryMenu);
        browseMenu.addNode(entries);
        todayMenu.addNode(todayEntries);

        backend = new AgendaImpl();
        agendaEntries = new Vector<AgendaEntry>();

        backend.addListener(this);
        
    }
    
    /**
     * Timer task that speaks the stored title through the text-to-speech engine when run.
     */
    static class SayTitleTask extends TimerTask
    {
        String title;
        private final AgendaFrame frame;

        public SayTitleTask(AgendaFrame frame, String title)
        {
            this.frame = frame;
            this.title = title;
        }

        public void run()
        {
            Context.getTTSEngine().say(title);
        }
        
    }

    public void itemSelected(Object it)
    {
        MenuNode item = (MenuItem) it;
        // NEW_ENTRY clears the draft and returns early: title, comment, both text fields, and the
        // duration list back to index 0, the first choice.
        if (item.getLabel().equals("NEW_ENTRY"))
        {
            this.title = "";
            this.comment = "";
            entryDurationMenu.setSelectionIndex(0);

            entryNameMenu.setText("");
            entryCommentMenu.setText("");

            return;
        }

        if (item.getLabel().equals("TITLE"))
        {
            this.title = ((BTextField) item).getText();
            return;
        }
        if (item.getLabel().equals("COMMENT"))
        {
            this.comment = ((BTextField) item).getText();
            return;
        }

        if (item.getLabel().equals("DATE"))
        {
            datePicker.open(Calendar.getInstance());
        }

        if (item.getLabel() == "DURATION")
        {
            jumpTo(item.getParent());
        }

        if (item.equals(setEntryMenu))
        {
            System.out.println("date=" + DateFormat.getDateTimeInstance(
                    DateFormat.MEDIUM, DateFormat.LONG, new Locale("hu", "HU")).format(
                    datePicker.getDate().getTime()));
            // finish is shifted in place while the start comes from a second getDate call, so the
            // two differ only if getDate returns a new Calendar each time.
            Calendar finish = datePicker.getDate();
            int field;
            // Maps the duration list index to a Calendar field, then adds one unit: index 2 with a
            // start of Monday 09:00 gives a finish of the next Monday 09:00; any other index falls
            // back to one hour.
            switch (entryDurationMenu.getSelectionIndex())
            {
                case 0:
                    field = Calendar.HOUR_OF_DAY;
                    break;
                case 1:
                    field = Calendar.DATE;
                    break;
                case 2:
                    field = Calendar.WEEK_OF_YEAR;
                    break;
                case 3:
                    field = Calendar.MONTH;
                    break;
                default:
                    field = Calendar.HOUR_OF_DAY;
            }
            finish.add(field, 1);

            // addEntry rejects a null title, but title starts as an empty string, so an entry with
            // no typed name is still accepted.
            backend.addEntry(new AgendaEntry(title, comment,
                    datePicker.getDate(), finish));

            Context.getTTSEngine().say("Bejegyzés beállítva");
            return;
        }

        if (item.equals(todayMenu))
        {
            entries.removeAll();
            todayEntries.removeAll();
            Calendar today = Calendar.getInstance();
            refreshEntries(today, Calendar.DAY_OF_YEAR);
            // The backend matches the day of the year in every year, so other years are dropped.
            for (Iterator<AgendaEntry> i = agendaEntries.iterator(); i.hasNext();)
                if (i.next().getStart().get(Calendar.YEAR) != today.get(Calendar.YEAR))
                    i.remove();
            // With nothing left after the year filter, speaks a fixed message and moves to the
            // parent node instead of showing an empty list.
            if (agendaEntries.size() == 0)
            {
                Context.getTTSEngine().say("Nincs bejegyzés");
                jumpTo(todayMenu.getParent());
                return;
            }
            for (AgendaEntry e : agendaEntries)
            {
                todayEntries.add(e.getTitle());
            }
        }

        if (item.equals(browseMenu))
        {
            entries.removeAll();
            // Loads every entry in start-time order, as the backend's sorted set yields them.
            refreshEntries();

            if (agendaEntries.size() == 0)
            {
                Context.getTTSEngine().say("Nincs bejegyzés");
                jumpTo(browseMenu.getParent());
                return;
            }
            for (AgendaEntry e : agendaEntries)
            {
                entries.add(e.getTitle());
            }
        }
    }

    /**
     * Replaces agendaEntries with every backend entry in start order, so list positions line up
     * with this vector's indexes.
     */
    private void refreshEntries()
    {
        agendaEntries.removeAllElements();
        Iterator<AgendaEntry> iter = backend.getEntryIterator();
        while (iter.hasNext())
        {
            agendaEntries.add(iter.next());
        }
    }

    /**
     * Same as above, but keeps only entries whose start equals date in the given calendar field,
     * as AgendaImpl.getEntryIterator(date, field) filters them.
     */
    private void refreshEntries(Calendar date, int field)
    {
        agendaEntries.removeAllElements();
        Iterator<AgendaEntry> iter = backend.getEntryIterator(date, field);
        while (iter.hasNext())
        {
            agendaEntries.add(iter.next());
        }
    }

    /**
     * initComponents runs only from here and creates backend and agendaEntries, so itemSelected
     * depends on this having been called first.
     */
    protected void createMenu()
    {
        initComponents();
    }

    /**
     * With AgendaImpl as the backend, this runs on its Timer thread when an entry's start time
     * arrives, and speaks a fixed prefix followed by the entry title.
     */
    public void notify(AgendaEvent event)
    {
        Context.getTTSEngine().say("határidőnapló esemény. címe: " + event.getEntry().getTitle());
    }

}
