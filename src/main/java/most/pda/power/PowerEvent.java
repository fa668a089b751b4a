package most.pda.power;

import java.util.EventObject;

/**
 * Represents a PowerEvent. A PowerEvent is the base of all events that
 * are passed to PowerEventListeners.
 *
 * @see PowerEventListener
 *
 */
public class PowerEvent extends EventObject {

	/**
	 * Defaults to true, so an event reports a normal power off unless setWakeStatus(false) is
	 * called.
	 */
	private boolean normalWake = true;

	/**
	 * Creates a new instance of PowerEvent
	 */
	public PowerEvent (Object source) {
		super (source);
	}

	/**
	 * sets whether the previous state was a normal power off
	 */
	public void setWakeStatus(boolean normal) {
		normalWake = normal;
	}

	/**
	 * @return true if the previous state was a normal power off
	 */
	public boolean getWakeStatus() {
		return normalWake;
	}
}
