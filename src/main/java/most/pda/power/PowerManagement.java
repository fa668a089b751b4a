package most.pda.power;

/**
 * This interface defines the power management specific methods.
 *
 */
public interface PowerManagement  {

	/**
	 * status if it is undetermined if the adapter is online or not
	 */
	static final int POWER_STATUS_UNKNOWN = 255;

	/**
	 * status if the adapter is offline
	 */
	static final int POWER_STATUS_OFFLINE = 0;

	/**
	 * status if the adapter is online
	 */
	static final int POWER_STATUS_ONLINE = 1;

	/**
	 * status if a backup power supply is connected
	 */
	static final int POWER_STATUS_BACKUP_POWER = 2;

	Battery[] getBatteries();

	/**
	 * Add a PowerEventListener to this PowerManagement instance.
	 * @param listener the PowerEventListener to add.
	 */
	public void addListener (PowerEventListener listener);

	/**
	 * Remove a PowerEventListener from this PowerManagement
	 * instance.
	 * @param listener the PowerEventListener to remove.
	 */
	public void removeListener (PowerEventListener listener);

	/**
	 * Returns one of the POWER_STATUS_ constants above; 255 means the adapter state is
	 * undetermined.
	 */
	public int getPowerStatus ();

	/**
	 * Enabling and the delay in minutes are set separately for battery and for AC power.
	 */
	public void enableAutoOffOnBattery(boolean newState);

	public void setAutoOffTimeBattery(int minute);

	public void enableAutoOffOnAC(boolean newState);

	public void setAutoOffTimeAC(int minute);

	public void powerOff();
}
