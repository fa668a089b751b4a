package most.pda.power;

/**
 * Represents an event that occurs when the PDA specific transition
 * state changes.
 * 
 */
public class TransitionEvent extends PowerEvent {
	
	// power states
	public static final int POWER_STATE_ON = 0;
	public static final int POWER_STATE_OFF = 1;
	public static final int POWER_STATE_CRITICAL = 2;
	public static final int POWER_STATE_BOOT = 3;
	public static final int POWER_STATE_IDLE = 4;
	public static final int POWER_STATE_SUSPEND = 5;
	public static final int POWER_STATE_RESET = 6;
	
	private int state;
	
	/** Creates a new instance of TransitionEvent */
	public TransitionEvent(Object source, int state) {
		super(source);
		// Stored without range checking; expected to be one of the POWER_STATE_ constants 0 to 6,
		// but any int passes.
		this.state = state;
	}
	
	/**
	 * Fetches the state that has been changed.
	 * @return the state
	 */
	public int getState() {
		return state;
	}
}
