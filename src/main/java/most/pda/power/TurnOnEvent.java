package most.pda.power;

/**
 * This event is postponed when the PDA is resumed from a suspended
 * status.
 * 
 * @see PowerEvent
 * 
 */
public class TurnOnEvent extends PowerEvent {
	
	/** Creates a new instance of TurnOnEvent */
	public TurnOnEvent(Object source) {
		// No extra data; the event type alone signals resume.
		super(source);
	}
}
