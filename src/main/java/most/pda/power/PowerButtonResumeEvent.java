package most.pda.power;

/**
 * This event is postponed when the power user switches on the PDA by
 * pressing the power button. 
 * 
 * @see PowerEvent
 * 
 */
public class PowerButtonResumeEvent extends PowerEvent {
	
	/** Creates a new instance of PowerButtonResumeEvent */
	public PowerButtonResumeEvent(Object source) {
		// Adds no state; listeners tell it apart only by its type.
		super(source);
	}

}
