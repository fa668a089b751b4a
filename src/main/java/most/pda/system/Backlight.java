package most.pda.system;

import org.apache.log4j.Logger;

/**
 * This class provides access to the PDA Backlight properties.
 *
 */
public class Backlight {

	private static final Logger logger = Logger.getLogger(Backlight.class);

	/**
	 * Singleton instance
	 */
	public static Backlight instance = new Backlight();

	private int autoSwitchOffTime = 3;
	private boolean autoSwitchOnOff = false;

	/**
	 * Creates a new instance of Backlight
	 */
	private Backlight() {
		// If the native read fails, the defaults of 3 minutes and disabled remain.
		try {
			// The native value is in seconds; zero means auto switch off is disabled, and then the
			// default minutes stay for a later enable.
			int seconds = getSwitchOff();
			autoSwitchOnOff = (seconds != 0);
			// Seconds to whole minutes, e.g. 90 becomes 1.
			if (autoSwitchOnOff) autoSwitchOffTime = seconds / 60;
		}
		catch (Exception ex) {
		}
	}

	/**
	 * switches the backlight on
	 */
	public void switchOn() {
		try {
			switchOnOff (true);
		}
		catch (Exception ex) {
		}
	}

	/**
	 * switches the backlight off
	 */
	public void switchOff() {
		try {
			switchOnOff(false);
		}
		catch (Exception ex) {
		}
	}

	/**
	 * @return time in minutes when backlight will auto switch off
	 */
	public int getAutomaticSwitchOff() {
		return autoSwitchOffTime;
	}

	/**
	 * @return true if auto writches off is enabled
	 */
	public boolean isEnabledAutomaticSwitchOff() {
		return autoSwitchOnOff;
	}

	/**
	 * set the backlight to automatically switch off in minutes
	 */
	public void setAutomaticSwitchOff(int minute) {
		// The device is updated only while auto switch off is enabled; otherwise the minutes are
		// kept for later enabling.
		if (autoSwitchOnOff) {
			try {
				setSwitchOff (minute * 60);
			}
			catch (Exception ex) {
			}
		}
		// Stored even when the native call failed.
		autoSwitchOffTime = minute;
	}

	/**
	 * turn on/off autoamtically switch off
	 */
	public boolean enableAutomaticSwitchOff (boolean newState) {
		try {
			// Re-applies the stored minutes as seconds; disabling writes 0.
			if (newState) setSwitchOff(autoSwitchOffTime * 60);
			else setSwitchOff(0);
			// The flag changes only when the native call succeeded, and only then is true returned.
			autoSwitchOnOff = newState;
			return true;
		}
		catch (Exception ex) {
		}
		return false;
	}


	private native void switchOnOff (boolean on) throws Exception;

	private native void setSwitchOff (int seconds) throws Exception;

	private native int getSwitchOff() throws Exception;
}
