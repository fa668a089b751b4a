/*
 * Lets the user pick a date and a time of day through spoken menus, and keeps the result in one
 * Calendar. createMenu builds a date branch with year, month and day lists and a time branch with
 * hour and minute lists, and registers this object as their listener. itemSelected syncs the lists
 * from the Calendar when a branch opens and writes a list's chosen index back into the Calendar
 * when a value is picked. The day list is rebuilt after each year or month change, so it always
 * matches the current month's length.
 */
package most.ui;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;
import java.util.Vector;

public class DateTimePicker extends BFrame implements MenuListener {
	private BList setYearMenu;
	private BList setMonthMenu;
	private BList setDayMenu;
	private BList setHourMenu;
	private BList setMinuteMenu;
	private MenuItem setDateMenu;
	private MenuItem setTimeMenu;
	/**
	 * This initializer runs before the constructor copies the given time, so firstYear below comes
	 * from the current clock, not from the date passed in.
	 */
	private Calendar date = Calendar.getInstance();
	// The year lists hold ten years from four years before the current one.
	private int firstYear = date.get(Calendar.YEAR) - 4;
	public DateTimePicker(BFrame parent) {
		this(parent, Calendar.getInstance());
	}
	/**
	 * The caller's calendar is read, not kept: only its instant is copied. Seconds and
	 * milliseconds are zeroed because the lists only reach down to minutes.
	 */
	public DateTimePicker(BFrame parent, Calendar date) {
		super(parent, "Dátum kiválasztása");
		this.date.setTime(date.getTime());
		this.date.set(Calendar.SECOND,0);
		this.date.set(Calendar.MILLISECOND,0);
	}
	protected void createMenu() {
		setTimeMenu=new MenuItem("SET_TIME","Idő beállítása");
		setDateMenu=new MenuItem("SET_DATE","Dátum beállítása");
		menu.addNode(setTimeMenu);
		menu.addNode(setDateMenu);
		// The index is clamped to 0..9, so a year outside the list selects its first or last year.
		int select=date.get(Calendar.YEAR)-firstYear;
		if (select<0)
			select=0;
		else if (select>9)
			select=9;
		String years[]=new String[10];
		for(int i=0;i<10;i++)
			years[i]=String.valueOf(i+firstYear);
		setYearMenu=new BList("SET_YEAR","Év beállítás",years);
		setYearMenu.setSelectionIndex(select);
		// getMonths can return an empty thirteenth entry. Empty names are dropped, so the twelve
		// remaining names, each followed by a period, line up with indexes 0 to 11.
		DateFormatSymbols d=new DateFormatSymbols(new Locale("hu","HU"));
		String months[]=d.getMonths();
		Vector<String> fm=new Vector<String>(12);
		for(String e:months)
			if (!e.equals(""))
				fm.add(e+".");
		months=new String[12];
		setMonthMenu=new BList("SET_MONTH","Hónap beállítás",fm.toArray(months));
		// Calendar.MONTH counts from 0, so the value is the list index directly.
		setMonthMenu.setSelectionIndex(date.get(Calendar.MONTH));
		setDayMenu=new BList("SET_DAY","Nap beállítás");
		initDaysMenu(date);
		setDayMenu.setSelectionIndex(date.get(Calendar.DAY_OF_MONTH)-1);
		String[] hours=new String[24];
		for(int i=0;i<hours.length;i++)
			hours[i]=String.valueOf(i);
		setHourMenu=new BList("SET_HOUR","Óra",hours);
		String[] minutes=new String[60];
		for(int i=0;i<minutes.length;i++)
			minutes[i]=String.valueOf(i);
		setMinuteMenu=new BList("SET_MINUTE","Perc",minutes);
		setDateMenu.addNode(setYearMenu);
		setDateMenu.addNode(setMonthMenu);
		setDateMenu.addNode(setDayMenu);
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
	}
	/**
	 * Refills the day list with 1 up to the month's actual length, so a leap-year February gets 29
	 * entries. It then selects the calendar's day at index day minus one.
	 */
	private void initDaysMenu(Calendar now) {
		setDayMenu.removeAll();
		String days[] =new String[now.getActualMaximum(Calendar.DAY_OF_MONTH)];
		for(int i=0;i<days.length;i++)
			days[i]=String.valueOf(i+1);
		setDayMenu.addAll(days);
		setDayMenu.setSelectionIndex(now.get(Calendar.DAY_OF_MONTH)-1);
	}
	/**
	 * Dispatches on the picked node. The branch nodes are matched by their label, and the value
	 * lists by identity.
	 */
	public void itemSelected(Object selected) {
		MenuNode item=(MenuNode)selected;
		// Opening the date branch reloads every list from the calendar, so choices made and not
		// confirmed earlier do not show.
		if (item.getLabel().equals("SET_DATE")) {
			int select=date.get(Calendar.YEAR)-firstYear;
			if (select<0)
				select=0;
			else if (select>9)
				select=9;
			setYearMenu.setSelectionIndex(select);
			select=date.get(Calendar.MONTH);
			setMonthMenu.setSelectionIndex(select);
			initDaysMenu(date);
		} else if (item.getLabel().equals("SET_TIME")) {
			setHourMenu.setSelectionIndex(date.get(Calendar.HOUR_OF_DAY));
			setMinuteMenu.setSelectionIndex(date.get(Calendar.MINUTE));
		} else if (item.equals(setYearMenu)) {
			// Index 0 stands for firstYear. add keeps the month: 29 February goes to the 28th in a
			// common year.
			date.add(Calendar.YEAR,setYearMenu.getSelectionIndex()+firstYear-date.get(Calendar.YEAR));
			initDaysMenu(date);
			jumpTo(setYearMenu.getParent());
		} else if (item.equals(setMonthMenu)) {
			// add keeps the chosen month: a day past its end becomes its last day, 31 January
			// goes to the end of February.
			date.add(Calendar.MONTH,setMonthMenu.getSelectionIndex()-date.get(Calendar.MONTH));
			initDaysMenu(date);
			jumpTo(setMonthMenu.getParent());
		} else if (item.equals(setDayMenu)) {
			// The day list has exactly the month's length, so index plus one is always a valid day
			// and set cannot roll into the next month.
			date.set(Calendar.DAY_OF_MONTH,setDayMenu.getSelectionIndex()+1);
			jumpTo(setDayMenu.getParent());
		} else if (item.equals(setHourMenu)) {
			date.set(Calendar.HOUR_OF_DAY,setHourMenu.getSelectionIndex());
			jumpTo(setHourMenu.getParent());
		} else if (item.equals(setMinuteMenu)) {
			date.set(Calendar.MINUTE,setMinuteMenu.getSelectionIndex());
			jumpTo(setMinuteMenu.getParent());
		}
	}
	/**
	 * A copy is returned, so callers cannot change the picker's calendar afterwards.
	 */
	public Calendar getDate() {
		return (Calendar)date.clone();
	}
	/**
	 * Seconds are zeroed again here. firstYear stays as computed at construction.
	 */
	public void open(Calendar date) {
		this.date=(Calendar)date.clone();
		this.date.set(Calendar.SECOND,0);
		this.date.set(Calendar.MILLISECOND,0);
		super.open();
	}
}
