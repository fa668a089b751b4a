/*
 * Tracks the device's power and battery state through native methods and turns power changes into
 * PowerEvent objects for registered listeners. The shared instance is built when the class loads.
 * Its init loads the native library, reads the batteries and auto-off times, and starts the daemon
 * Events thread, which requests notifications and reads them until interrupted. The private notify
 * methods update the shared powerStatus, powerState, suspended flag and battery cache, then choose
 * which event to fire; a SUSPEND followed by an ON or a power-button resume becomes a TurnOnEvent.
 * Public getters, auto-off setters and powerOff let other code query or change the device
 * directly.
 */
package most.pda.power;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import most.system.Context;
import most.util.ListenerEventLoop;
import most.util.NotifyListener;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/*** Implements the PowerManagemnet Interface */
public class PocketPCPowerManagement implements PowerManagement {
	
	/**
	 * Static and declared before instance at the bottom, so it is initialized first and is ready
	 * when the constructor runs during class loading; the nested Events and SleepBackTask classes
	 * log through it too.
	 */
	private static final Logger logger = Logger.getLogger(PocketPCPowerManagement.class);
	
	/**
	 * Cached battery array; index 0 is the entry whose remainingPercentage decides whether
	 * notifyBatteryStatusChange fires. A getBatteryStatus result replaces the whole array, so the
	 * cache keeps the last good read when a native call throws.
	 */
	private Battery[] batteries = null;
	
	/**
	 * Events passed to fireEvent go to this loop, which reaches each registered PowerEventListener
	 * through the NotifyListener below, calling notify with the event.
	 */
	private ListenerEventLoop<PowerEventListener,PowerEvent> listeners =
		new ListenerEventLoop<PowerEventListener,PowerEvent>("PowerEventListeners",
			new NotifyListener<PowerEventListener,PowerEvent>() {
				public void fireEvent(PowerEventListener listener, PowerEvent event) {
					listener.notify(event);
				}
			});
	
	
	
	/**
	 * Last known AC or battery status; it starts UNKNOWN, so the first transition notification
	 * asks the device instead of toggling. Each transition flips it between ONLINE and OFFLINE,
	 * and getPowerStatus overwrites it.
	 */
	private int powerStatus = POWER_STATUS_UNKNOWN;
	/**
	 * Last power state passed to a notify method; the resume handlers force it to POWER_STATE_ON.
	 */
	private int powerState = TransitionEvent.POWER_STATE_ON;
	/**
	 * Minutes. These defaults stay if reading the device settings fails or finds auto-off
	 * disabled, so enabling it later sets a real time.
	 */
	private int autoOffTimeBattery = 2;
	private int autoOffTimeAC = 5;
	/**
	 * Whether auto-off is on for each power source; read in init, and later changed only after a
	 * native write succeeds.
	 */
	private boolean enabledAutoOffBattery;
	private boolean enabledAutoOffAC;
	
	Events events = null;
	
	/**
	 * Set when a SUSPEND state arrives and cleared by the first ON or power-button resume after
	 * it, which is what turns that resume into a TurnOnEvent; later ON notifications fire plain
	 * events again.
	 */
	private boolean suspended = false;
	
	/**
	 * Daemon timer and task for the midnight sleep-back; both are null except between a wake at
	 * exactly 00:00:00 and the next wake, which cancels them before anything else.
	 */
	private Timer timer;
	private SleepBackTask sleepBackTask;
	
	/**
	 * Native bridge; each method declares Exception, and every Java caller in this class catches
	 * and logs it instead of passing it on. Auto-off times cross this boundary in seconds.
	 */
	private native void initLib() throws Exception;
	private native void setAutoOffTimeOnAC(int secs) throws Exception;
	private native void setAutoOffTimeOnBattery(int secs) throws Exception;
	private native int getAutoOffTimeOnAC() throws Exception;
	private native int getAutoOffTimeOnBattery() throws Exception;
	private native int getDevicePowerStatus() throws Exception;
	private native void requestPowerNotifications() throws Exception;
	private native void stopPowerNotifications() throws Exception;
	private native void powerOffDevice() throws Exception;
	private native void readNotifications(int flags) throws Exception;
	private native Battery[] getBatteryStatus() throws Exception;
	
	/**
	* Creates a new PocketPCPowerManagement object.
	* Failures of the native initialization are logged.
	*/
	private PocketPCPowerManagement() {
		// Two UNKNOWN placeholders, with percent, life and full life all -1, keep batteries usable
		// if getBatteryStatus fails in init; a successful read replaces the whole array.
		batteries = new Battery[2];
		batteries[0] = new Battery(Battery.BATTERY_STATUS_UNKNOWN, -1, -1, -1, "UNKNOWN");
		batteries[1] = new Battery(Battery.BATTERY_STATUS_UNKNOWN, -1, -1, -1, "UNKNOWN");
		init();
	}
	/**
	 * Each step has its own try, so a failure is logged and the later steps still run; for
	 * example, a failed initLib still starts the Events thread.
	 */
	private void init() {
		try {
			initLib();
		} catch (Exception initException) {
			logger.fatal("initlib failed", initException);
		}
		try {
		    batteries = getBatteryStatus();
		} catch (Exception statusException) {
			logger.warn("getbatteryStatus", statusException);
		}
        try {
		    // The device reports seconds; integer division truncates, e.g. 90 s becomes 1 min, and
		    // anything under 60 s becomes 0, which counts as disabled and keeps the default minutes.
		    int battery = getAutoOffTimeOnBattery() / 60; // sec to min
			int ac = getAutoOffTimeOnAC() / 60;
			// Both reads finish before any field is written, so if either throws, both flags stay
			// false and the times keep their defaults of 2 and 5 minutes.
			enabledAutoOffAC = (ac != 0);
			enabledAutoOffBattery = (battery != 0);
			if (enabledAutoOffBattery) autoOffTimeBattery = battery;
			if (enabledAutoOffAC) autoOffTimeAC = ac;
			logger.debug("offtimeBattery: " + autoOffTimeBattery +
				" AC: " + autoOffTimeAC);
        } catch (Exception autoOffException) {
			logger.warn("autoofftime", autoOffException);
        }
        /* This is responsible for listening to power notifications. */
		events = new Events(this);
		events.start();
		// The hook copies events into a local and checks for null because stop may already have
		// interrupted the thread and cleared the field.
		Context.addShutdownHook(new Thread() {
			public void run() {
				Events current = events;
				if (current != null) current.interrupt();
			}
		});
	}
	/**
	 * Registers the listener before init starts the Events thread; a null listener is skipped.
	 */
	private PocketPCPowerManagement(PowerEventListener listener) {
		if (listener != null) listeners.addListener(listener);
		init();
	}
	/**
	 * Stores the state, marks the device suspended on SUSPEND, and reports the first ON after that
	 * as a TurnOnEvent instead of a TransitionEvent. Example: SUSPEND fires
	 * TransitionEvent(SUSPEND), the next ON fires a TurnOnEvent, and a second ON fires
	 * TransitionEvent(ON).
	 */
	private void notifyPowerStatusChange(int powerState) {
		this.powerState = powerState;
		logger.info("transitionevent: " + powerState + " detected in PowerManagement.");
		boolean turnon = false;
		if (TransitionEvent.POWER_STATE_SUSPEND == powerState) {
			//MOST is going to suspend!
			suspended = true;
			Context.testLogger.log(Level.OFF, new Date() + " PDA is going to suspend!");
		}
		if (powerState == TransitionEvent.POWER_STATE_ON && suspended) {
			//MOST is waking up!
			turnon = true;
			suspended = false;
		}
		if (turnon) {
			TurnOnEvent event = new TurnOnEvent(this);
			logger.debug("PowerManagement firing a TurnOnEvent.");
			fireEvent(event);
		} else {
			TransitionEvent event = new TransitionEvent(this, powerState);
			logger.debug("PowerManagement firing a TransitionEvent " + powerState + ".");
			fireEvent(event);
		}
	}
	/**
	 * Same suspend and wake logic as the one-argument form. A screenState other than 1 means the
	 * device woke without its screen powered, so the fired event is marked with
	 * setWakeStatus(false); with 1 the event keeps its default wake status.
	 */
	private void notifyPowerStatusChange(int powerState, int screenState) {
		this.powerState = powerState;
		logger.info("transitionevent: " + powerState + " detected in PowerManagement, screen state: " + screenState + ".");
		boolean normalWake = (screenState == 1);
		boolean turnon = false;
		if (TransitionEvent.POWER_STATE_SUSPEND == powerState) {
			//MOST is going to suspend!
			suspended = true;
			Context.testLogger.log(Level.OFF, new Date() + " PDA is going to suspend!");
		}
		if (powerState == TransitionEvent.POWER_STATE_ON && suspended) {
			//MOST is waking up!
			turnon = true;
			suspended = false;
		}
		if (turnon) {
			TurnOnEvent event = new TurnOnEvent(this);
			if (!normalWake) {
				logger.info("The system is in a self-waken state, the screen is not powered.");
				event.setWakeStatus(normalWake);
			}
			logger.debug("PowerManagement firing a TurnOnEvent.");
			fireEvent(event);
		} else {
			TransitionEvent event = new TransitionEvent(this, powerState);
			if (!normalWake) event.setWakeStatus(normalWake);
			logger.debug("PowerManagement firing a TransitionEvent " + powerState + ".");
			fireEvent(event);
		}
	}
	/**
	 * Same suspend and wake logic, plus the midnight sleep-back. The time is read once on entry,
	 * so isatmidnight is true only if the call starts within the second 00:00:00; PBTMessage and
	 * flags are only logged.
	 */
	private void notifyPowerStatusChange(int powerState, int PBTMessage, int flags) {
		Calendar currTime = Calendar.getInstance();
		boolean isatmidnight = 
			(currTime.get(Calendar.HOUR_OF_DAY) == 0	//0-23
			&& currTime.get(Calendar.MINUTE) == 0 		//0-59
			&&	currTime.get(Calendar.SECOND) == 0);	//0-59
		this.powerState = powerState;
		logger.info("transitionevent: " + powerState + " detected in PowerManagement.");
		logger.info("TransitionEvent, message ID: " + PBTMessage + ", flags: " + printFlags(flags));
		boolean turnon = false;
		if (TransitionEvent.POWER_STATE_SUSPEND == powerState) {
			//MOST is going to suspend!
			suspended = true;
			Context.testLogger.log(Level.OFF, new Date() + " PDA is going to suspend!");
		}
		if (powerState == TransitionEvent.POWER_STATE_ON && suspended) {
			//MOST is waking up!
			turnon = true;
			suspended = false;
		}
		if (turnon) {
			// Any sleep-back still pending from an earlier midnight wake is cancelled first, so a
			// new wake never inherits it; the timer is cancelled as well as the task so its thread
			// ends.
			if (timer != null) {
				if (sleepBackTask != null) {
					sleepBackTask.cancel();
					sleepBackTask = null;
				}
				timer.cancel();
				timer = null;
			}
			TurnOnEvent event = new TurnOnEvent(this);
			// A wake at 00:00:00.400 schedules powerOff for about 00:00:01.400 on a daemon timer
			// thread, while a wake at 00:00:01 schedules nothing; the TurnOnEvent fires in both
			// cases.
			if (isatmidnight) {
				logger.info("It's midnight. MOST is scheduled to go back to sleep soon.");
				timer = new Timer(true);
				sleepBackTask = new SleepBackTask(this);
				timer.schedule(sleepBackTask, 1000);
			}
			logger.debug("PowerManagement firing a TurnOnEvent. Current time's millisec = " + currTime.get(Calendar.MILLISECOND) + ".");
			fireEvent(event);
		} else {
			TransitionEvent event = new TransitionEvent(this, powerState);
			logger.debug("PowerManagement firing a TransitionEvent " + powerState + ". Current time's millisec = " + currTime.get(Calendar.MILLISECOND) + ".");
			fireEvent(event);
		}
	}
	/**
	 * Logs the unrecognized message ID and its flags in hex and beeps through the Context player;
	 * it fires no event and changes no state.
	 */
	private void notifyPBTDefault(int PBTMessage, int flags) {
		logger.info("Unknown power event, message ID: " + PBTMessage + ", flags: " + printFlags(flags));
		Context.getPlayer().beep();
	}
	/**
	 * Hex without prefix or padding: 255 gives ff and -1 gives ffffffff.
	 */
	private String printFlags(int flags) {
		return Integer.toHexString(flags);
	}
	/**
	 * The state is forced to ON. If a SUSPEND came first, this resume is the wake and fires a
	 * TurnOnEvent; otherwise it fires a PowerButtonResumeEvent.
	 */
	private void notifyPBTResume() {
		logger.info("PowerButtonResumeEvent detected in PowerManagement.");
		powerState = TransitionEvent.POWER_STATE_ON;
		boolean turnon = false;
		if (suspended) {
			//MOST is waking up!
			turnon = true;
			suspended = false;
		}	
		if (turnon) {
			TurnOnEvent event = new TurnOnEvent(this);
			logger.debug("PowerManagement firing a TurnOnEvent.");
			fireEvent(event);
		} else {
			PowerButtonResumeEvent event = new PowerButtonResumeEvent(this);
			logger.debug("PowerManagement firing a PowerButtonResumeEvent.");
			fireEvent(event);
		}
	}
	/**
	 * As the no-argument form, with screenState 1 meaning a normal wake; any other value marks the
	 * event with setWakeStatus(false).
	 */
	private void notifyPBTResume(int screenState) {
		logger.info("PowerButtonResumeEvent detected in PowerManagement, screen state: " + screenState + ".");
		boolean normalWake = (screenState == 1);
		powerState = TransitionEvent.POWER_STATE_ON;
		boolean turnon = false;
		if (suspended) {
			//MOST is waking up!
			turnon = true;
			suspended = false;
		}	
		if (turnon) {
			TurnOnEvent event = new TurnOnEvent(this);
			if (!normalWake) {
				logger.info("The system is in a self-waken state, the screen is not powered.");
				event.setWakeStatus(normalWake);
			}
			logger.debug("PowerManagement firing a TurnOnEvent.");
			fireEvent(event);
		} else {
			PowerButtonResumeEvent event = new PowerButtonResumeEvent(this);
			if (!normalWake) event.setWakeStatus(normalWake);
			logger.debug("PowerManagement firing a PowerButtonResumeEvent.");
			fireEvent(event);
		}
	}
	/**
	 * Power-button resume with the same midnight sleep-back handling as the three-argument
	 * notifyPowerStatusChange; the flags and key states are only logged, in hex.
	 */
	private void notifyPBTResume(int PBTMessage, int flags, int initialKeyState, int currentKeyState) {
		Calendar currTime = Calendar.getInstance();
		boolean isatmidnight = 
			(currTime.get(Calendar.HOUR_OF_DAY) == 0	//0-23
			&& currTime.get(Calendar.MINUTE) == 0 		//0-59
			&&	currTime.get(Calendar.SECOND) == 0);	//0-59
		logger.info("PowerButtonResumeEvent detected in PowerManagement.");
		logger.info("PBTResumeEvent, message ID: " + PBTMessage + ", flags: " + printFlags(flags) + ", initial keystate: " + printFlags(initialKeyState) + ", current keyState: " + printFlags(currentKeyState));
		powerState = TransitionEvent.POWER_STATE_ON;
		boolean turnon = false;
		if (suspended) {
			//MOST is waking up!
			turnon = true;
			suspended = false;
		}	
		if (turnon) {
			if (timer != null) {
				if (sleepBackTask != null) {
					sleepBackTask.cancel();
					sleepBackTask = null;
				}
				timer.cancel();
				timer = null;
			}
			TurnOnEvent event = new TurnOnEvent(this);
			if (isatmidnight) {
				logger.info("It's midnight. MOST is scheduled to go back to sleep soon.");
				timer = new Timer(true);
				sleepBackTask = new SleepBackTask(this);
				timer.schedule(sleepBackTask, 1000);
			}
			logger.debug("PowerManagement firing a TurnOnEvent. Current time's millisec = " + currTime.get(Calendar.MILLISECOND) + ".");
			fireEvent(event);
		} else {
			PowerButtonResumeEvent event = new PowerButtonResumeEvent(this);
			logger.debug("PowerManagement firing a PowerButtonResumeEvent. Current time's millisec = " + currTime.get(Calendar.MILLISECOND) + ".");
			fireEvent(event);
		}
	}
	/**
	 * Flips the cached powerStatus, speaks the new mode and fires the matching PowerStatusEvent.
	 * If the cache is neither ONLINE nor OFFLINE, as with UNKNOWN right after start, nothing is
	 * flipped. The device is asked instead, and an event fires only if it reports ONLINE (DC to
	 * AC) or OFFLINE (AC to DC).
	 */
	private void notifyPowerTransition() {
		PowerStatusEvent event = null;
		if (powerStatus == POWER_STATUS_OFFLINE) {
			powerStatus = POWER_STATUS_ONLINE;
			event = new PowerStatusEvent(this, PowerStatusEvent.TRANSITION_DC_AC);
			logger.info("powerstatusevent DC to AC");
			// If sayComplete is interrupted, the interrupt flag is set again so the thread's
			// interrupted status is not lost; the event still fires.
			try {
				Context.getTTSEngine().sayComplete("Hálózati üzem.", false);
			} catch (InterruptedException intexc) {
				Thread.currentThread().interrupt();
			}
		} else if (powerStatus == POWER_STATUS_ONLINE) {
			powerStatus = POWER_STATUS_OFFLINE;
			event = new PowerStatusEvent(this, PowerStatusEvent.TRANSITION_AC_DC);
			logger.info("powerstatusevent AC to DC");
			try {
				Context.getTTSEngine().sayComplete("Akkus üzem.", false);
			} catch (InterruptedException intexc) {
				Thread.currentThread().interrupt();
			}
		}
		if (event != null) fireEvent(event);
		else try {
			logger.info("getdevicepowerstatus");
		    // If this query throws, powerStatus keeps its old value and no event fires.
		    powerStatus = getDevicePowerStatus();
		    if (powerStatus != POWER_STATUS_UNKNOWN) 
				if (powerStatus == POWER_STATUS_ONLINE) {
                    fireEvent(new PowerStatusEvent(this, PowerStatusEvent.TRANSITION_DC_AC));
                } else if (powerStatus == POWER_STATUS_OFFLINE) {
                    fireEvent(new PowerStatusEvent(this, PowerStatusEvent.TRANSITION_AC_DC));
                }
        } catch (Exception ex) {
			logger.warn("devicepowerstatus", ex);
        }
	}
	/**
	 * Same flipping as the no-argument form, but when Context.asus535 is set the announcement is
	 * spoken only if screenState is 1; the event fires regardless.
	 */
	private void notifyPowerTransition(int screenState) {
		logger.info("Power status acdc, screen state: " + screenState);
		PowerStatusEvent event = null;
		if (powerStatus == POWER_STATUS_OFFLINE) {
			powerStatus = POWER_STATUS_ONLINE;
			event = new PowerStatusEvent(this, PowerStatusEvent.TRANSITION_DC_AC);
			logger.info("powerstatusevent DC to AC");
			if (!Context.asus535 || screenState == 1) try {
			 	Context.getTTSEngine().sayComplete("Hálózati üzem.", false);
			} catch (InterruptedException intexc) {
				Thread.currentThread().interrupt();
			}
		} else if (powerStatus == POWER_STATUS_ONLINE) {
			powerStatus = POWER_STATUS_OFFLINE;
			event = new PowerStatusEvent(this, PowerStatusEvent.TRANSITION_AC_DC);
			logger.info("powerstatusevent AC to DC");
			if (!Context.asus535 || screenState == 1) try {
				Context.getTTSEngine().sayComplete("Akkus üzem.", false);
			} catch (InterruptedException intexc) {
				Thread.currentThread().interrupt();
			}
		}
		if (event != null) fireEvent(event);
		else try {
			logger.info("getdevicepowerstatus");
		    powerStatus = getDevicePowerStatus();
		    if (powerStatus != POWER_STATUS_UNKNOWN) 
				if (powerStatus == POWER_STATUS_ONLINE) {
					fireEvent(new PowerStatusEvent(this, PowerStatusEvent.TRANSITION_DC_AC));
                } else if (powerStatus == POWER_STATUS_OFFLINE) {
					fireEvent(new PowerStatusEvent(this, PowerStatusEvent.TRANSITION_AC_DC));
				}
		} catch (Exception ex) {
			logger.warn("devicepowerstatus", ex);
		}
	}
	/**
	 * Same flipping as the no-argument form, with the message ID and flags logged first.
	 */
	private void notifyPowerTransition(int PBTMessage, int flags) {
		logger.info("PowerStatusTransitionEvent AC or DC, "
			+ " message ID: " + PBTMessage 
			+ ", flags: " + printFlags(flags));
		PowerStatusEvent event = null;
		if (powerStatus == POWER_STATUS_OFFLINE) {
			powerStatus = POWER_STATUS_ONLINE;
			event = new PowerStatusEvent(this, PowerStatusEvent.TRANSITION_DC_AC);
			logger.info("powerstatusevent DC to AC");
			try {
				Context.getTTSEngine().sayComplete("Hálózati üzem.", false);
			} catch (InterruptedException intexc) {
				Thread.currentThread().interrupt();
			}
		} else if (powerStatus == POWER_STATUS_ONLINE) {
			powerStatus = POWER_STATUS_OFFLINE;
			event = new PowerStatusEvent(this, PowerStatusEvent.TRANSITION_AC_DC);
			logger.info("powerstatusevent AC to DC");
			try {
				Context.getTTSEngine().sayComplete("Akkus üzem.", false);
			} catch (InterruptedException intexc) {
				Thread.currentThread().interrupt();
			}
		}
		if (event != null) fireEvent(event);
		else try {
			logger.info("getdevicepowerstatus");
		    powerStatus = getDevicePowerStatus();
		    if (powerStatus != POWER_STATUS_UNKNOWN) 
				if (powerStatus == POWER_STATUS_ONLINE) {
					fireEvent(new PowerStatusEvent(this, PowerStatusEvent.TRANSITION_DC_AC));
                } else if (powerStatus == POWER_STATUS_OFFLINE) {
					fireEvent(new PowerStatusEvent(this, PowerStatusEvent.TRANSITION_AC_DC));
				}
		} catch (Exception ex) {
			logger.warn("devicepowerstatus", ex);
		}
	}
	/**
	 * Only hands the event to the listener loop; every event fired by this class passes through
	 * here.
	 */
	private void fireEvent(PowerEvent event) {
		listeners.addEvent(event);
	}
	/**
	 * Fires a BatteryEvent only when the main battery's remainingPercentage differs from the
	 * cached value, for example 80 to 79; a status-only change, such as starting to charge at the
	 * same 80, fires nothing. Both cached entries are replaced either way, so batt needs at least
	 * two elements, and a repeated reading never fires twice.
	 */
	private void notifyBatteryStatusChange(Battery[] batt) {
		logger.info("batteryevent");
		if (batt[0].remainingPercentage != batteries[0].remainingPercentage) {
			BatteryEvent event = new BatteryEvent(batt);
			fireEvent(event);
		}
		batteries[0] = batt[0];
		batteries[1] = batt[1];
	}
	/**
	 * Same as the one-argument form, with the message ID and flags logged.
	 */
	private void notifyBatteryStatusChange(Battery[] batt, int PBTMessage, int flags) {
		logger.info("BatteryEvent, message ID: " + PBTMessage
			+ ", flags: " + printFlags(flags));
		if (batt[0].remainingPercentage != batteries[0].remainingPercentage) {
			BatteryEvent event = new BatteryEvent(batt);
			fireEvent(event);
		}
		batteries[0] = batt[0];
		batteries[1] = batt[1];
	}
	/**
	 * Reads fresh values from the device; if that throws, the last cached array is returned.
	 */
	public Battery[] getBatteries() {
		try {
		    batteries = getBatteryStatus();
		} catch (Exception e) {
			logger.warn("getBatteries()", e);
		}
		return batteries;
	}
	public void addListener(PowerEventListener listener) {
		listeners.addListener(listener);
	}
	public void removeListener(PowerEventListener listener) {
		listeners.removeListener(listener);
	}
	/**
	 * Queries the device and caches the result, returning the cached value if the query fails;
	 * getPwrStatus below returns the cache without a native call.
	 */
	public int getPowerStatus() {
		try {
			powerStatus = getDevicePowerStatus();
		} catch (Exception ex ) {
			logger.warn("getPowerStatus()", ex);
        }
		return powerStatus;
	}
	public int getPwrStatus() {
		return powerStatus;
	}
	public int getPowerState() {
		return powerState;
	}
	/**
	 * Writes the stored minutes as seconds (2 minutes becomes 120), or 0 to turn auto-off off. The
	 * flag is set after the write, so it changes only if the native call succeeds.
	 */
	public void enableAutoOffOnBattery(boolean state) {
		try {
		   if (state) setAutoOffTimeOnBattery(autoOffTimeBattery * 60);
		   else setAutoOffTimeOnBattery(0);
		   enabledAutoOffBattery = state;
		} catch (Exception ex) {
			logger.warn("setautoofftime", ex);
        }
	}
	public boolean isEnabledAutoOffBattery() {
		return enabledAutoOffBattery;
	}
	/**
	 * Writes minutes * 60 seconds and stores the minutes only after the write succeeds. The
	 * enabled flag is left as it is, and passing 0 writes 0 seconds, which init reads back as
	 * disabled.
	 */
	public void setAutoOffTimeBattery(int minutes) {
		try {
		    setAutoOffTimeOnBattery(minutes * 60);
		    autoOffTimeBattery = minutes;
		} catch (Exception ex) {
			logger.warn("setautoofftime", ex);
        }
	}
	public int getAutoOffTimeBattery() {
		return autoOffTimeBattery;
	}
	/**
	 * AC counterpart of enableAutoOffOnBattery using autoOffTimeAC; the default 5 minutes is
	 * written as 300 seconds.
	 */
	public void enableAutoOffOnAC(boolean state) {
		try {
		   if (state) setAutoOffTimeOnAC(autoOffTimeAC * 60);
		   else setAutoOffTimeOnAC(0);
		   enabledAutoOffAC = state;
		} catch (Exception ex) {
			logger.warn("setautoofftimeAC", ex);
        }
	}
	public boolean isEnabledAutoOffAC() {
		return enabledAutoOffAC;
	}
	/**
	 * AC counterpart of setAutoOffTimeBattery: seconds go to the device, and the minutes are kept
	 * only if the write succeeds.
	 */
	public void setAutoOffTimeAC(int minutes) {
		try {
		    setAutoOffTimeOnAC(minutes * 60);
		    autoOffTimeAC = minutes;
		} catch (Exception ex) {
			logger.warn("setaoutofftimeAC", ex);
        }
	}
	public int getAutoOffTimeAC() {
		return autoOffTimeAC;
	}
	/**
	 * Interrupts the Events thread and clears the field; the loop sees the interrupt only between
	 * readNotifications calls, then stops notifications.
	 */
	public void stop() {
		events.interrupt();
		events = null;
	}
	/**
	 * Asks the device to power down; the midnight SleepBackTask calls this, and a failure is only
	 * logged.
	 */
	public void powerOff() {
		logger.debug("powermanagement is going to power down the device");
		try {
		    powerOffDevice();
		} catch ( Exception e ) {
			logger.warn("poweroffDevice", e);
		}
	}
	/**
	 * Runs the notification cycle: request, read until interrupted or until a read throws, then
	 * stop. A failed request is logged, but the read loop still runs.
	 */
	static class Events extends Thread {
		private final PocketPCPowerManagement management;
		
		public Events(PocketPCPowerManagement management) {
			this.management = management;
			// Daemon, so it never keeps the JVM running at exit.
			setDaemon(true);
		}
		
		public void run() {
            try {
				management.requestPowerNotifications();
				logger.debug("requestnotif");
            } catch ( Exception ex ) {
				logger.warn("request power notifications error", ex);
            }
            // The flag is checked only between reads, so an interrupt takes effect once the
            // current readNotifications call returns; an exception ends the loop at once, and
            // stopPowerNotifications still runs.
            while (!isInterrupted()) {
                try {
                    management.readNotifications(-1);
                } catch ( Exception e ) {
					logger.warn("request power notifications error", e);
					break;
                }
            }
            try { 
				management.stopPowerNotifications(); }
            catch ( Exception ex ) {
				logger.warn("stop power notifications error", ex);
            }
		}
	}
	/**
	 * Created at class load, after logger because it comes later in the text; its constructor
	 * starts the Events thread, so loading this class starts power handling.
	 */
	public static final PocketPCPowerManagement instance =
		new PocketPCPowerManagement();
	/**
	 * Runs once, one second after a wake at exactly midnight, on the Timer's daemon thread; it
	 * powers the device off again unless a later wake cancelled it first.
	 */
	private static class SleepBackTask extends TimerTask {
		private final PocketPCPowerManagement management;
		
		private SleepBackTask(PocketPCPowerManagement management) {
			this.management = management;
		}
		public void run() {
			logger.info("MOST is going back to sleep 1 second after midnight...");
			management.powerOff();
		}
	}
}
