package most.pda.system;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.log4j.Logger;

/**
 * This class can be used to manipulate the system's clock. It contains
 * static method to handle the timezone and time. The class also has
 * extra features to handle a timer alarm (as in running an app when the
 * timer alarm happens.
 */
public class Clock {

	private static final Logger logger = Logger.getLogger(Clock.class);

	/**
	 * Callers pass Calendar.MONTH unchanged, so month arrives zero-based with January as 0.
	 */
	private static native void setLocalTime(int year, int month, int day,
											int hour, int minute, int second, int msec) throws Exception;
	/**
	 * This method sets the timezone for the device and will reflect on
	 * the local time too.
	 *
	 * @param code an identification id of the timezone. This id can be gotten
	 * from the offical WinCE documentation from MS. In the header files from
	 * MS' SDK there is a lookup table of all codes and timezones.
	 * @param bias de bias in minutes (60 * hoursdifference to GMT)
	 */
	private static native void setTimezone (int code, int bias) throws Exception;

	private static native void runAppAtTime (int year, int month, int day,
								  int hour, int minute, int second) throws Exception;

	private Clock() {
	}

	/**
	 * Gets the system date.
	 *
	 */
	public static Date getDate() {
		// Built from the Java runtime clock; no native call is made.
		return new Date();
	}

	/**
	 * cancels any pending runApp requests
	 */
	public static void cancelRunApp () {
		logger.debug("clock.cancelRunApp called");
		try {
			// Zero in every field is the request that clears a pending run.
			runAppAtTime(0,0,0,0,0,0);
		}
		catch (Exception ex) {
			// Failure is only logged at debug level; callers are not told.
			logger.debug("cancelRunApp",ex);
		}
	}

	/**
	 * Sets the time of the run app. Runs the application when the
	 * the date time is reached or after the first next timer alarm.
	 * If a program is already set to run on the same Date then it
	 * will be overwritten.
	 *
	 * @param date the date when the run should occur.
	 */
	public static void runApp (Calendar date) throws Exception{
		logger.debug("clock.runApp called");
		// Month is zero-based as Calendar gives it, and milliseconds are not passed, so seconds is
		// the finest unit.
		runAppAtTime (date.get (Calendar.YEAR), date.get (Calendar.MONTH),
				date.get(Calendar.DAY_OF_MONTH), date.get(Calendar.HOUR_OF_DAY),
				date.get(Calendar.MINUTE),date.get(Calendar.SECOND));
	}

	/**
	 * Sets the system date. The time will remain the same while the
	 * calendar date is changed according to the date in the Calendar
	 * component.
	 *
	 * @param date the date.
	 */
	public static void setDate (Calendar date) throws Exception {
		// Passes the whole Calendar, date and time of day, to the device clock.
		setLocalTime (date.get (Calendar.YEAR),
				date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH),
				date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE),
				date.get (Calendar.SECOND),date.get (Calendar.MILLISECOND));
	}

	/**
	 * Sets the system time. The time of the Calendar is set.
	 *
	 * @param date the date.
	 */
	public static void setTime (Calendar date) throws Exception {
		// Same call as setDate: date and time fields are both applied.
		setLocalTime (date.get (Calendar.YEAR),
				date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH),
				date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE),
				date.get (Calendar.SECOND),date.get (Calendar.MILLISECOND));
	}

	/**
	 * Gets the current system time.
	 *
	 */
	public static Date getTime() {
		return new Date();
	}

	/**
	 * Sets the timezone the system is running in.
	 * @param timeZone a TimeZone object.
	 */
	public static void setTimeZone (TimeZone timeZone) throws Exception {
		// Bias is in minutes with inverted sign, e.g. a raw offset of 3600000 ms gives -60;
		// daylight saving is excluded because getRawOffset omits it.
		setTimezone(95,(-timeZone.getRawOffset()/1000/60));
		// The Java default changes only after the native call returns without throwing.
		TimeZone.setDefault(timeZone);
	}

	/**
	 * Gets the timezone the system is running in.
	 *
	 */
	public static TimeZone getTimeZone () {
		return TimeZone.getDefault();
	}
}
