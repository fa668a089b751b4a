package most.plugins.applications.agenda;

import java.util.Calendar;

/**
 * This class is an encapsulated agenda event
 */
public class AgendaEntry
{
	/**
	 * This is an entry's title 
	 */
	private String title;
	
	/**
	 * This is a more detailed description of an entry
	 */
	private String comment;

	/** 
	 * This is the time the event starts
	 */
	private Calendar start;

	/**
	 * This is the time the event ends
	 */
	private Calendar finish;

	/**
	 * Day of the month on which a monthly or yearly entry occurs
	 */
	private int dayOfMonth;

	/**
	 * Every entry is assigned a specific ID
	 */
	private long id;

	/**
	 * Every entry is assigned a boolean attribute which tells wether
	 * the user has been notified about this event in advance
	 */
	private boolean notified = false;

	/**
	 * How the event is repeated
	 */
	private int repeat;

	/**
	 * Represents a one-time-only calendar entry
	 */
	public static final int ONE_TIME_ENTRY  = 0;

	/**
	 * Represents a daily repeated calendar entry
	 */
	public static final int DAILY           = 1; 

	/**
	 * Represents a weekly repeated calendar entry
	 */
	public static final int WEEKLY          = 2; 

	/**
	 * Represents a monthly repeated calendar entry
	 */
	public static final int MONTHLY 	= 3;

	/**
	 * Represents a yearly repeated calendar entry
	 */
	public static final int YEARLY   	= 4;

	/**
	 * Represents a calendar entry repeated every weekday
	 */
	public static final int WEEKDAYS        = 5;

	/**
	 * Represents a calendar entry repeated every weekend day
	 */
	public static final int WEEKEND      	= 6; 

	/**
	 * Constructor for AgendaEntry; fits in every field for direct
	 * initialization of an object.
	 * 
	 * @param id the ID of this entry
	 * @param title the entry's title
	 * @param comment an optional, detailed comment on this entry
	 * @param start starting date
	 * @param finish ending date
	 * @param dayOfMonth this is the day number in the month when this 
	 * significant agenda day happens every month or year
	 * @param repeat this switch sets if the agenda entry is a one-time-only event
	 * or it is repeated on a daily, weekly etc basis
	 * @param notified tells wether the user has been notified in advance that a 
	 * certain agenda event is coming
	 */
	public AgendaEntry(long id, String title, String comment, Calendar start, 
			Calendar finish, int dayOfMonth, int repeat, boolean notified)
	{
		this.id = id;
		this.title = title;
		this.comment = comment;
		// The Calendars are stored as the given references, so a caller that later changes them
		// changes this entry.
		this.start = start;
		this.finish = finish;
		this.repeat = repeat;
		// Kept apart from start; monthly and yearly entries use it as their day.
		this.dayOfMonth = dayOfMonth;
		this.notified = notified;
	}

	/**
	 * Get entry title
	 */
	public String getTitle()
	{
		return this.title;
	}

	/**
	 * Get entry ID
	 */
	public long getID()
	{
		return this.id;
	}

	/**
	 * True once the user has been notified in advance; entries rebuilt by the edit screen start
	 * with false.
	 */
	public boolean getNotified()
	{
		return this.notified;
	}

	/**
	 * Get entry comment
	 */
	public String getComment()
	{
		return this.comment;
	}

	/**
	 * Get entry start date
	 */
	public Calendar getStart()
	{
		// A clone is returned, so callers can add to the result without moving this entry's start;
		// getFinish does the same.
		return (Calendar)this.start.clone();
	}

	/**
	 * Get entry ending time
	 */
	public Calendar getFinish()
	{
		return (Calendar)this.finish.clone();
	}

	/**
	 * Get repeating
	 */
	public int getRepeat()
	{
		return this.repeat;
	}

	/**
	 * Get day of month
	 */
	public int getDayOfMonth()
	{
		return dayOfMonth;
	}

}
