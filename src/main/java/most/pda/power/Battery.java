package most.pda.power;

/*** Battery contains the current properties of a Battery.
* There are two batteries on the PocketPC.
* If the PocketPC is connected to AC power,
* the batteryStatus on the Main Battery is likely to be "CHARGING".
* lifeTime refers to the time in second of battery life without an AC power source.
* batteryType hints on battery technology. See *_DESIGNCAPACITY in bapi.h.
* <br>Supported batteryTypes: (practically) UNKNOWN, LITHIUM_ION, NICKEL_CADMIUM
* */
public class Battery {
	
	/** The BatteryStatus is high.
	* Always returned, if no battery is installed */
	public static final int BATTERY_STATUS_HIGH = 0;
	
	/** The BatteryStatus is critical.*/
	public static final int BATTERY_STATUS_CRITICAL = 1;
	
	/** The BatteryStatus is low.*/
	public static final int BATTERY_STATUS_LOW = 2;
	
	/** The BatteryStatus is charging (if the PocketPC is connected to the AC power)*/
	public static final int BATTERY_STATUS_CHARGING = 3;
	
	/** There is no battery installed)*/
	public static final int BATTERY_STATUS_NO_BATTERY = 4;
	
	/** The battery Status is unknown*/
	public static final int BATTERY_STATUS_UNKNOWN = 5;
	
	/** The current Battery status */
	protected int batteryStatus;
	
	/** The remaining life (in percent) of
	* the battery as a number between 0 and 100; or -1, if it is unknown */
	protected int remainingPercentage;
	
	/** Battery life in seconds, or -1 if it is not known */
	protected int lifeTime;
	
	/** Full life, if the Battery is fully charged, or -1 if it is not known */
	protected int fullLifeTime;
	
	/** Battery Tyoe as string. If not known: UNKNOWN */
	protected String batteryType;
	
	/**
	 * Leaves status 0, which equals BATTERY_STATUS_HIGH, all numbers 0 rather than the -1 used for
	 * unknown, and the type null.
	 */
	public Battery() {}
	
	/**
	 * Values are stored as given with no range check, so callers pass -1 for unknown numbers and
	 * one of the BATTERY_STATUS_* constants.
	 */
	public Battery(int batteryStatus, int remainingPercentage, int lifeTime, int fullLifeTime, String batteryType) {
		this.batteryStatus = batteryStatus;
		this.remainingPercentage = remainingPercentage;
		this.lifeTime = lifeTime;
		this.fullLifeTime = fullLifeTime;
		this.batteryType = batteryType;
	}
	/**
	 * One of the BATTERY_STATUS_* constants.
	 */
	public int getBatteryStatus() {
		return batteryStatus;
	}
	public int getRemainingPercentage() {
		return remainingPercentage;
	}
	public int getLifeTime() {
		return lifeTime;
	}
	public int getFullLifeTime() {
		return fullLifeTime;
	}
	public String getBatteryType() {
		return batteryType;
	}
}
