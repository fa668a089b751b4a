package most;

/**
 * The <code>State</code> class represents the global state of the system.
 * 
 */

public class State {

	/** System state: writing Braille. */

	public static final int IN_BRAILLE_MODE = 1;

	/** System state: executing functions. */

	public static final int IN_FUNCTION_MODE = 2;

	/** System state: navigation mode. */

	public static final int IN_NAVIGATION_MODE = 3;

	/** System state: reading only. */

	public static final int IN_READ_ONLY_MODE = 4;

	/** System state: writing Braille with abbreviations. */

	public static final int IN_SHORTWRITING_BRAILLE_MODE = 5;

	/** System state: writing a phone number. */

	public static final int IN_PHONE_NUMBER_MODE = 6;

	/** System state: writing calculator numbers. */

	public static final int IN_CALCULATOR_NUMPAD_MODE = 7;

	/**
	 * The current system state; navigation mode at startup.
	 */
	public static int state = IN_NAVIGATION_MODE;

}
