/*
 * Shows one agenda entry as a spoken menu and lets the user edit or delete it. initComponents
 * builds the read-out items (name, comment, start worded by repeat kind, duration, repeat),
 * followed by an edit submenu and a delete item. It seeds the submenu's fields and lists from the
 * entry. itemSelected reacts to those items: text fields update the pending title and comment, and
 * saving rebuilds the entry from the picker date and list selections before replacing the old one.
 * Saving and deleting both close the window and ask the parent frame to refresh its lists.
 */
package most.plugins.applications.agenda;

import java.util.Calendar;

import most.system.Context;
import most.ui.BFrame;
import most.ui.BList;
import most.ui.BTextField;
import most.ui.DateTimePicker;
import most.ui.MenuItem;
import most.ui.MenuListener;
import most.ui.MenuNode;

/**
 * This class is responsible for editing entries
 */
public class AgendaEditEntry extends BFrame implements MenuListener
{
	/**
	 * Saving adds through parent.getBackend(), while the removal before it, the collision check and
	 * delete use backend directly.
	 */
	private AgendaFrame parent;
	/**
	 * The entry being shown; save and delete both remove it from the backend, and save reuses its
	 * ID for the replacement.
	 */
	private AgendaEntry entry;
	private AgendaImpl backend; 

	/**
	 * Pending edits, seeded from the entry in initComponents so a save without typing keeps the
	 * old name and comment.
	 */
	private String title = "";
	private String comment = "";

	private BTextField entryCommentMenu;
	private BTextField entryNameMenu;
	private MenuItem   entryDateMenu;
	private BList      entryDurationMenu;
	private MenuItem   setEntryMenu;
	private BList      entryRepeatMenu;

	/**
	 * Holds the edited start; on save, its date becomes the new start and the base for the finish
	 * time.
	 */
	private DateTimePicker datePicker;

	/**
	 * Fields are assigned before initComponents because it reads entry; open is called only after
	 * the menu is built.
	 */
	public AgendaEditEntry(AgendaFrame parent, AgendaEntry entry, AgendaImpl backend){
		super(parent, "Bejegyzés szerkesztése");
		this.parent = parent;
		this.entry  = entry;
		this.backend= backend;

		initComponents();
		open();
	}

	/**
	 * Left empty; the items are added in initComponents, which the constructor calls.
	 */
	protected void createMenu(){}

	/**
	 * Initializes all components
	 */
	private void initComponents(){
		// getStart returns a clone, so moving the picker does not change the stored entry before a
		// save.
		datePicker = new DateTimePicker(this,entry.getStart());
			
		// create menu items describing the selected entry
		MenuItem showName = new MenuItem("SHOW_NAME","Bejegyzés neve: "+(entry.getTitle().length() == 0 ? 			"Nincs név megadva" : entry.getTitle()));
		menu.addNode(showName);
			
		MenuItem showComment = new MenuItem("SHOW_COMMENT","Megjegyzés: "+(entry.getComment().length() == 0 ?		"Nincs megjegyzés megadva" : entry.getComment()));
		menu.addNode(showComment);

		// display start date
		String startString = "";
		Calendar start               = entry.getStart();
		MenuItem showStart           = null;

		// The start line is worded by repeat kind, e.g. a WEEKLY entry on a Calendar Monday at
		// 9:05 reads "Kezdés: minden hétfőn 9 óra 5 perckor".
		if (entry.getRepeat() == AgendaEntry.DAILY) // DAILY
		{
			showStart = new MenuItem("SHOW_START","Kezdés: minden nap "+start.get(Calendar.HOUR_OF_DAY)+" óra "+start.get(Calendar.MINUTE)+" perckor");
		}

		else if (entry.getRepeat() == AgendaEntry.WEEKLY) // WEEKLY
		{
			startString = "Kezdés: minden ";
			// Calendar DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
			switch (start.get(Calendar.DAY_OF_WEEK)){
			case 1:
				startString += "vasárnap ";
				break;
			case 2:
				startString += "hétfőn ";
				break;
			case 3:
				startString += "kedden ";
				break;
			case 4:
				startString += "szerdán ";
				break;
			case 5:
				startString += "csütörtökön ";
				break;
			case 6:
				startString += "pénteken ";
				break;
			case 7:
				startString += "szombaton ";
				break;
			}

			startString += ""+start.get(Calendar.HOUR_OF_DAY)+" óra "+start.get(Calendar.MINUTE)+" perckor";

			showStart = new MenuItem("SHOW_START",startString);
		}

		else if (entry.getRepeat() == AgendaEntry.MONTHLY) // MONTHLY
		{
			// Monthly and yearly entries print the stored dayOfMonth rather than the start's own
			// day.
			startString = "Kezdés: minden hónap "+entry.getDayOfMonth()+". ";

			startString += ""+start.get(Calendar.HOUR_OF_DAY)+" óra "+start.get(Calendar.MINUTE)+" perckor";

			showStart = new MenuItem("SHOW_START",startString);
		}

		else if (entry.getRepeat() == AgendaEntry.YEARLY) // YEARLY
		{
			startString = "Kezdés: minden év ";
			// Calendar.MONTH is zero-based, so 0 is January and 11 is December.
			switch (start.get(Calendar.MONTH)){
			case 0:
				startString += "január";
				break;
			case 1:
				startString += "február";
				break;
			case 2:
				startString += "március";
				break;
			case 3:
				startString += "április";
				break;
			case 4:
				startString += "május";
				break;
			case 5:
				startString += "június";
				break;
			case 6:
				startString += "július";
				break;
			case 7:
				startString += "augusztus";
				break;
			case 8:
				startString += "szeptember";
				break;
			case 9:
				startString += "október";
				break;
			case 10:
				startString += "november";
				break;
			case 11:
				startString += "december";
				break;
			}

			startString += " "+entry.getDayOfMonth()+".  ";
			startString += ""+start.get(Calendar.HOUR_OF_DAY)+" óra "+start.get(Calendar.MINUTE)+" perckor";

			showStart = new MenuItem("SHOW_START",startString);
		}

		else if (entry.getRepeat() == AgendaEntry.WEEKDAYS) // WEEKDAYS
		{
			showStart = new MenuItem("SHOW_START","Kezdés: hétköznapokon "+start.get(Calendar.HOUR_OF_DAY)					+" óra "+start.get(Calendar.MINUTE)+" perckor");
		}

		else if (entry.getRepeat() == AgendaEntry.WEEKEND) // WEEKEND
		{
			showStart = new MenuItem("SHOW_START","Kezdés: hétvégéken "+start.get(Calendar.HOUR_OF_DAY)+" óra "+start.get(Calendar.MINUTE)+" perckor");
		}

		else // one-time-only calendar entry
		{
			// The final else also catches any repeat value outside the known constants, showing it
			// as a full one-time date.
			startString = start.get(Calendar.YEAR)+" ";
			switch (start.get(Calendar.MONTH)){
			case 0:
				startString += "január";
				break;
			case 1:
				startString += "február";
				break;
			case 2:
				startString += "március";
				break;
			case 3:
				startString += "április";
				break;
			case 4:
				startString += "május";
				break;
			case 5:
				startString += "június";
				break;
			case 6:
				startString += "július";
				break;
			case 7:
				startString += "augusztus";
				break;
			case 8:
				startString += "szeptember";
				break;
			case 9:
				startString += "október";
				break;
			case 10:
				startString += "november";
				break;
			case 11:
				startString += "december";
				break;
			}

			startString += " "+start.get(Calendar.DAY_OF_MONTH)+". ";
			startString += start.get(Calendar.HOUR_OF_DAY)+" óra "+start.get(Calendar.MINUTE)+" perc";
			showStart = new MenuItem("SHOW_START","Dátum: "+startString);
		}

		menu.addNode(showStart);

		// display duration
		long duration = entry.getFinish().getTime().getTime() - start.getTime().getTime();
		String durationString        = "";

		if(duration != 0){
			durationString = sayTime(duration);
		}else{
			durationString = "Nincs időtartam";
		}

		MenuItem showDuration = new MenuItem("SHOW_DURATION","Időtartam: "+durationString);
		menu.addNode(showDuration);
		
		// display repeat
		int repeat              = entry.getRepeat();
		String repeatString     = "";

		// An unknown repeat value leaves repeatString empty, so the item reads just "Ismétlés: ".
		if       (repeat == AgendaEntry.ONE_TIME_ENTRY) repeatString = "Nincs ismétlés";
		else if  (repeat == AgendaEntry.DAILY)          repeatString = "Naponta";
		else if  (repeat == AgendaEntry.WEEKLY)         repeatString = "Hetente";
		else if  (repeat == AgendaEntry.MONTHLY)        repeatString = "Havonta";
		else if  (repeat == AgendaEntry.YEARLY)         repeatString = "Évente";
		else if  (repeat == AgendaEntry.WEEKDAYS)       repeatString = "Hétköznapokon";
		else if  (repeat == AgendaEntry.WEEKEND)        repeatString = "Hétvégén";

		MenuItem showRepeat = new MenuItem("SHOW_REPEAT","Ismétlés: "+repeatString);
		menu.addNode(showRepeat);

		// edit structure

		MenuItem modifyEntry = new MenuItem("MODIFY_ENTRY","Bejegyzés módosítása");
		modifyEntry.addMenuListener(this);
		menu.addNode(modifyEntry);

		title   = entry.getTitle();
		comment = entry.getComment();

		// put the old values in the edit field
		entryNameMenu = new BTextField("TITLE","Bejegyzés neve",context);
		entryNameMenu.addMenuListener(this);
		modifyEntry.addNode(entryNameMenu);
		entryNameMenu.setText(title);
		
		entryDateMenu = new MenuItem("DATE","Dátum");
		entryDateMenu.addMenuListener(this);
		modifyEntry.addNode(entryDateMenu);

		// The label order must match the switch in itemSelected, which maps index 0..6 to 30, 60,
		// 120, 240, 480, 1440 and 0 minutes.
		entryDurationMenu = new BList("DURATION","Időtartam",new String[]{"30 perc","1 óra","2 óra","4 óra","8 óra","1 nap","Nincs időtartam"});
		entryDurationMenu.addMenuListener(this);
		modifyEntry.addNode(entryDurationMenu);
		// A list item is preselected only on an exact match: 1800000 ms is 30 minutes, up to
		// 86400000 ms for 24 hours, and 0 is no duration. Any other duration leaves the list's own
		// selection.
		if(duration == 1800000) entryDurationMenu.setSelectionIndex(0);
		if(duration == 3600000) entryDurationMenu.setSelectionIndex(1);
		if(duration == 7200000) entryDurationMenu.setSelectionIndex(2);
		if(duration == 14400000) entryDurationMenu.setSelectionIndex(3);
		if(duration == 28800000) entryDurationMenu.setSelectionIndex(4);
		if(duration == 86400000) entryDurationMenu.setSelectionIndex(5);
		if(duration == 0) entryDurationMenu.setSelectionIndex(6);

		entryRepeatMenu = new BList("REPEAT","Ismétlés",new String[]{"Nincs ismétlés","Naponta","Hetente","Havonta","Évente","Hétköznapokon","Hétvégén"});
		entryRepeatMenu.addMenuListener(this);
		modifyEntry.addNode(entryRepeatMenu);
		// Indexes follow the list labels and mirror the repeat switch in itemSelected.
		if(repeat == AgendaEntry.ONE_TIME_ENTRY) entryRepeatMenu.setSelectionIndex(0);
		if(repeat == AgendaEntry.DAILY) entryRepeatMenu.setSelectionIndex(1);
		if(repeat == AgendaEntry.WEEKLY) entryRepeatMenu.setSelectionIndex(2);
		if(repeat == AgendaEntry.MONTHLY) entryRepeatMenu.setSelectionIndex(3);
		if(repeat == AgendaEntry.YEARLY) entryRepeatMenu.setSelectionIndex(4);
		if(repeat == AgendaEntry.WEEKDAYS) entryRepeatMenu.setSelectionIndex(5);
		if(repeat == AgendaEntry.WEEKEND) entryRepeatMenu.setSelectionIndex(6);

		entryCommentMenu = new BTextField("COMMENT","Megjegyzés",context);
		entryCommentMenu.addMenuListener(this);
		modifyEntry.addNode(entryCommentMenu);
		entryCommentMenu.setText(comment);

		setEntryMenu = new MenuItem("SET_ENTRY","Módosítás mentése");
		setEntryMenu.addMenuListener(this);
		modifyEntry.addNode(setEntryMenu);

		MenuItem deleteEntry = new MenuItem("DELETE_ENTRY","Bejegyzés törlése");
		deleteEntry.addMenuListener(this);
		menu.addNode(deleteEntry);
	}

	public void itemSelected(Object object){
		MenuNode item = (MenuNode)object;

		if (item.getLabel().equals("TITLE"))      title = ((BTextField)item).getText();
		else if (item.getLabel().equals("COMMENT")) comment = ((BTextField)item).getText();

		else if(item.getLabel().equals("DATE")) datePicker.open(datePicker.getDate());
		// Picking a duration or repeat value only returns to the edit submenu; the selection is
		// read on save.
		if (item.getLabel() == "DURATION") jumpTo(item.getParent());
		if (item.getLabel() == "REPEAT")   jumpTo(item.getParent());
		// The save item is matched by object identity, not by label.
		if (object.equals(setEntryMenu)){
			Calendar finish = datePicker.getDate();
			int numOfMinutes = 60;

			// With an empty title, a spoken warning is given and the method returns before
			// anything is removed, leaving the window open.
			if (title.length() == 0){
				try{
					Context.getTTSEngine().say("Nem adott meg nevet a bejegyzéshez!");
					Context.getTTSEngine().join();
				}catch (InterruptedException ex){
					Thread.currentThread().interrupt();
				}	

				return;
			}

			// An index outside 0..6 falls back to 60 minutes, the same as the "1 óra" item.
			switch (entryDurationMenu.getSelectionIndex()){
			case 0: numOfMinutes = 30;	   break;
			case 1: numOfMinutes = 60;	   break;
			case 2: numOfMinutes = 120;	   break;
			case 3: numOfMinutes = 240;	   break;
			case 4: numOfMinutes = 480;	   break;
			case 5: numOfMinutes = 1440;	   break;
			case 6: numOfMinutes = 0;	   break;
			default: numOfMinutes = 60;	   break;
			}

			int repeat = AgendaEntry.ONE_TIME_ENTRY;
			switch (entryRepeatMenu.getSelectionIndex()){
			case 0: repeat = AgendaEntry.ONE_TIME_ENTRY; break;
			case 1: repeat = AgendaEntry.DAILY;        break;
			case 2: repeat = AgendaEntry.WEEKLY;       break;
			case 3: repeat = AgendaEntry.MONTHLY;      break;
			case 4: repeat = AgendaEntry.YEARLY;       break;
			case 5: repeat = AgendaEntry.WEEKDAYS;     break;
			case 6: repeat = AgendaEntry.WEEKEND;      break;
			default: repeat = AgendaEntry.ONE_TIME_ENTRY; 	  break;
			}

			// E.g. a picked start of 14:00 with "2 óra" selected gives numOfMinutes 120 and a
			// finish of 16:00.
			finish.add(Calendar.MINUTE, numOfMinutes);

			// The replacement keeps the old ID, takes dayOfMonth from the picked date and always
			// has notified set to false. The collision is checked while the old entry is out, so
			// the entry never collides with itself.
			backend.removeEntry(entry);
			boolean collide = backend.isCollide(datePicker.getDate(),finish);
			parent.getBackend().addEntry(new AgendaEntry(entry.getID(), title, comment, 						 datePicker.getDate(), finish, 
							      datePicker.getDate().get(Calendar.DAY_OF_MONTH), repeat, false));

			// The past-start and collision warnings only inform; the entry is already saved by
			// this point.
			if(datePicker.getDate().before(Calendar.getInstance())){
				try{
					Context.getTTSEngine().say("Figyelem, a kezdési időpont már elmúlt!");
					Context.getTTSEngine().join();
				}catch (InterruptedException ex){Thread.currentThread().interrupt();}
			}
			
			if(collide){
				try{
					Context.getTTSEngine().say("Figyelem, a bejegyzés ütközik más eseménnyel!");
					Context.getTTSEngine().join();
				}catch (InterruptedException ex){Thread.currentThread().interrupt();}
			}

			try{
				Context.getTTSEngine().say("Bejegyzés beállítva");
				Context.getTTSEngine().join();
			}catch (InterruptedException ex){Thread.currentThread().interrupt();}	

			// The window closes before the parent lists refresh, so they show the replaced entry.
			close();
			parent.refreshLists();
		}else if (item.getLabel() == "DELETE_ENTRY"){
			// Deletion has no confirmation step and takes effect at once.
			backend.removeEntry(entry);
			close();
			parent.refreshLists();
		}
	}

	/**
	 * Utility method;turns milliseconds into a read-out,human-friendly
	 * duration description
	 *
	 * @param  time time in milliseconds
	 * @return the same time, described in a human-friendly way
	 */
	private String sayTime(long time){
		// Breaks a millisecond span into hours and minutes, e.g. 5400000 gives hours 1, then
		// 1800000 left gives mins 30, returning "1 óra 30 perc ".
		int hours = 0;
		int mins  = 0;
		int secs  = 0;
		int secsfrac = 0;

		if(time / 3600000 > 0){
			hours = (int)(time / 3600000);
			// The L suffix does the multiplication in long arithmetic, so large hour counts do not
			// overflow int.
			time = time - (hours*3600000L);
		}
		if(time / 60000 > 0){
			mins = (int)(time / 60000);
			// mins is below 60 here, so the int product stays small; any leftover seconds are
			// dropped.
			time = time - (mins*60000);
		}

		String timeString = "";

		if(hours > 0){
			timeString = timeString + hours + " óra ";
		}
		if(mins > 0){
			timeString = timeString + mins + " perc ";
		}
		// secs stays 0, so this adds "0 másodperc " only when no hours or minutes were written, as
		// for spans under a minute or negative ones.
		if(timeString.equals("") || secs != 0){
			timeString = timeString + secs + " másodperc ";
		}

		return timeString;
	}
}
