package most.pda.power;

/*** Event on Battery status related changes. The Source is an array of Batteries.
* There are two batteries on the PocketPC.
* */
public class BatteryEvent extends PowerEvent {
	/**
	 * The Battery array as received becomes the event source.
	 */
	public BatteryEvent(Battery[] source) {
		super(source);
	}
}
