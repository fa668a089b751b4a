package most.pda.power;

import java.util.EventListener;

/**
 * This is a Listener that is used for power events. It will be notified
 * when a user powers the PDA on using the powerbutton, when the PDA is
 * being switched off or when it resumes from a suspended status. It is also
 * used to listen for power status events (i.e. battery is almost empty)
 *
 * @see PowerEvent
 * @see TurnOnEvent
 * @see PowerStatusEvent
 *
 */
public interface PowerEventListener extends EventListener {

	/**
	 * notify the listeners of an power event.
	 */
	public void notify (PowerEvent event);
}
