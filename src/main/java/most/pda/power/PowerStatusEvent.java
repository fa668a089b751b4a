package most.pda.power;

/**
 * Represents a PowerStatusEvent. A PowerStatusEvent notifies Listeners
 * of a transition between AC and DC power.
 *
 * @see PowerEventListener
 *
 */
public class PowerStatusEvent extends PowerEvent {

	// transition
	public static final int TRANSITION_AC_DC = 0;
	public static final int TRANSITION_DC_AC = 1;

	private int transition;

	/**
	 * Creates a new instance of PowerStatusEvent
	 */
	public PowerStatusEvent (Object source, int transition) {
		super (source);
		// Stored unchecked; meant to be TRANSITION_AC_DC (0) or TRANSITION_DC_AC (1), but any int
		// is kept as given.
		this.transition = transition;
	}

	/**
	 * @return transition
	 */
	public int getTransition () {
		return transition;
	}
}
