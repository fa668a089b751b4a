/*
 * Runs a single-instance alarm-clock menu frame that loads its hour, minute, enabled state, ring
 * length, sound and phone option from settings, builds a menu over them, and persists every change
 * a user selects. Timing is handled by AlarmThread, a daemon thread that sleeps until the alarm,
 * asks Clock.runApp to wake the device five seconds earlier, then opens a popup, speaks the time
 * and loops the ringtone until the duration runs out or a key is pressed. Any change to the time
 * or enabled state retires the current thread (setEnabled(false) plus interrupt) and starts a new
 * one. The WakeUp power listener interrupts the thread on power-on events so it recomputes its
 * sleep. The thread reads ringDuration, ringtoneFileName and enablePhoneProp live from the outer
 * instance and shares the alarmTime Calendar object with the frame.
 */
package most.applications.alarm;

import hu.vein.irt.most.pda.PDAFrameContainer;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Calendar;

import most.Framework;
import most.applications.telephone.TelePhone;
import most.braille.BrailleEvent;
import most.pda.power.PocketPCPowerManagement;
import most.pda.power.PowerButtonResumeEvent;
import most.pda.power.PowerEvent;
import most.pda.power.PowerEventListener;
import most.pda.power.TransitionEvent;
import most.pda.power.TurnOnEvent;
import most.pda.system.Clock;
import most.system.Context;
import most.ui.BCheckBox;
import most.ui.BFrame;
import most.ui.BList;
import most.ui.MenuItem;
import most.ui.MenuListener;
import most.ui.MenuNode;

import org.apache.log4j.Logger;

// Alarm app module

public class Alarm extends BFrame implements MenuListener {
	/**
	 * Static so the static nested AlarmThread can log through it too.
	 */
	private static final Logger logger           =
	    Logger.getLogger(Alarm.class);
	private MenuItem          setTimeMenu;
	private BList            setRingSoundMenu;
	private BList            setRingDurationTimeMenu;
	private BCheckBox        enablePhoneUponAlarm;
	private MenuItem          enableAlarmMenu;
	private MenuItem          enableAlarmOn;
	private MenuItem          enableAlarmOff;
	/**
	 * Has 24 entries whose index equals the hour, so the selection index is stored directly as
	 * hourProp.
	 */
	private BList  setHourMenu;
	/**
	 * Has 12 entries in 5-minute steps, so minute = index * 5 and index = minute / 5.
	 */
	private BList   setMinuteMenu;
	private MenuItem          setRingDurationTime10;
	private MenuItem          setRingDurationTime30;
	private MenuItem          setRingDurationTime60;
	private MenuItem          setRingDurationTime120;
	private MenuItem          setRingSound1;
	private MenuItem          setRingSound2;
	private MenuItem          setRingSound3;
	private MenuItem          setRingSound4;

	// Alarm time and mode settings
	private volatile boolean alarmEnabled        = false;
	/**
	 * Read by AlarmThread on every ring iteration, so a sound change made from the menu affects
	 * the next ring without restarting the thread.
	 */
	private volatile String  ringtoneFileName    = "/most2/sounds/ringalarm.wav";
	/**
	 * This same Calendar object is handed to each new AlarmThread, which rewrites its date fields
	 * and may add a day, while the menu handlers set hour and minute on it.
	 */
	private Calendar       alarmTime;	

	// static reference to our own instance
	private static Alarm app = null;

	// Alarm thread
	private AlarmThread  alarmThread            = null;

	// pda power management
	private PocketPCPowerManagement       pwr;
	private PowerEventListener            pwrListener; // our own powerEventListener

	// our property fields
	private volatile int               ringDuration                     = 10; // ringing for 10 seconds
	/**
	 * The *Prop fields mirror the values stored in settings and are rewritten whenever a menu
	 * choice is saved.
	 */
	private int               hourProp                      = 0;
	private int               minuteProp                    = 0;
	private boolean           alarmEnabledProp              = false;
	private int               ringDurationProp              = 10;
	private int               selectedRingSoundMenuItemProp = 0;
	private volatile boolean  enablePhoneProp               = false;

	/**
	 * Creates the frame lazily on the first call; the parent passed on any later call is ignored
	 * and the existing instance is returned.
	 */
	public static Alarm instance(BFrame parent) {
		if( app == null )
			app = new Alarm(parent);
		return app;
	}

	private Alarm(BFrame parent) {
		super(parent, "Ébresztőóra.");

		// The power listener is registered before settings are read, so a power-on event can reach
		// WakeUp even before any alarm thread exists.
		pwrListener = new WakeUp();
		pwr = PocketPCPowerManagement.instance;
		pwr.addListener(pwrListener);		
			
		// get alarm time from settings
		hourProp=Integer.parseInt(settings.getProperty("hour","0"));
		logger.debug("Alarmclock constructor: alarm hour setting = "+hourProp);
		minuteProp=Integer.parseInt(settings.getProperty("minute","0"));
		logger.debug("Alarmclock constructor: alarm minute setting = "+minuteProp);
		// Boolean(String) yields true only for "true" in any letter case; anything else, including
		// a damaged value, counts as disabled.
		alarmEnabledProp = new Boolean(settings.getProperty("alarmEnabled","false")).booleanValue();
		logger.debug("Alarmclock constructor: alarm enabled setting = "+alarmEnabledProp);
		ringDurationProp = Integer.parseInt(settings.getProperty("ringDuration","10"));
		selectedRingSoundMenuItemProp = Integer.parseInt(settings.getProperty("selectedRingSoundMenuItem", "0"));
		enablePhoneProp  = new Boolean(settings.getProperty("enablePhone","false")).booleanValue();
		
		// Starts from the current date and time; only hour and minute are taken from settings, and
		// seconds and milliseconds are zeroed so the alarm falls exactly on the minute.
		alarmTime=Calendar.getInstance();
		
		alarmTime.set(Calendar.HOUR_OF_DAY, hourProp);
		alarmTime.set(Calendar.MINUTE, minuteProp);
		alarmTime.set(Calendar.SECOND, 0);
		alarmTime.set(Calendar.MILLISECOND, 0);
		
		// When the alarm was saved as enabled, the thread starts here, so the alarm works without
		// the user opening the menu.
		if(alarmEnabledProp) {
			if (alarmThread != null) {
				alarmThread.setEnabled(false);
				alarmThread.interrupt();
			}
			alarmEnabled=true;
			alarmThread=new AlarmThread(this,alarmTime);
			alarmThread.start();
		}
		ringDuration = ringDurationProp;
	
		// Only indexes 0 and 1 map to a file; any other saved index leaves the default ring sound
		// in place.
		switch (selectedRingSoundMenuItemProp) {
		case 0:  // alarm
			ringtoneFileName="/most2/sounds/ringalarm.wav";
			break;
		case 1: // bell
			ringtoneFileName="/most2/sounds/bellalarm.wav";
			break;
		}
	}

    protected void createMenu() {
		enableAlarmMenu        = new MenuItem("ENABLE_ALARM", "Ki bekapcsolás.");
		enableAlarmOn          = new MenuItem("ENABLE_ALARMON", "Ébreszt.");
		enableAlarmOff         = new MenuItem("ENABLE_ALARMOFF", "Nem ébreszt.");

		setTimeMenu =
		    new MenuItem("SET_TIME",
		                  "Ébresztési Időpont beállítása.");

		// Labels run "0." to "23.", so the selection index is the hour itself.
		String[] hours = new String[24];

		// TODO: use a resource bundle instead of hardcoded strings in *.java
		// files
		for (int i = 0; i < hours.length; i++)
			hours[i] = String.valueOf(i) + ".";
		setHourMenu = new BList("SET_HOUR", "Óra.", hours);

		// Labels run "0.", "5.", ... "55."; index 7, for example, means minute 35.
		String[] minutes   = new String[12];

		for (int i = 0; i < minutes.length; i++)
			minutes[i] = String.valueOf(i * 5) + ".";

		setMinuteMenu = new BList("SET_MINUTE", "Perc.", minutes);

		setRingDurationTimeMenu =
		    new BList("SET_RING_DURATION",
		                              "Csengetés időtartam beállítása.");

		// Setup ring duration
		// get ringduration from settings first
		ringDuration = ringDurationProp;
		
		setRingDurationTimeMenu.add("10 másodperc.");
		setRingDurationTimeMenu.add("30 másodperc.");
		setRingDurationTimeMenu.add("1 perc.");
		setRingDurationTimeMenu.add("2 perc.");
		
		// fill in default choice
		switch(ringDuration) {
			case 10: 
				setRingDurationTimeMenu.setSelectionIndex(0);
				break;
			case 30: 
				setRingDurationTimeMenu.setSelectionIndex(1);
				break;
			case 60: 
				setRingDurationTimeMenu.setSelectionIndex(2);
				break;
			case 120: 
				setRingDurationTimeMenu.setSelectionIndex(3);
				break;
		}

		setRingSoundMenu = new BList("SET_SOUND","Csörgő hang kiválasztása.");
		setRingSoundMenu.add("Hagyományos csörgőóra.");
		setRingSoundMenu.add("Választható csörgőhang.");
		setRingSoundMenu.setSelectionIndex(selectedRingSoundMenuItemProp);
		
		// The ringtone is derived from the list's selection rather than the saved index, so the
		// sound and the shown choice agree.
		switch (setRingSoundMenu.getSelectionIndex()) {
		case 0:  // alarm
			ringtoneFileName="/most2/sounds/ringalarm.wav";
			break;
		case 1: // bell
			ringtoneFileName="/most2/sounds/bellalarm.wav";
			break;
		}	
		
		enablePhoneUponAlarm = new BCheckBox("ENABLE_PHONE_UPON_ALARM", "Telefon bekapcsolása ébresztéskor.", new String[] {"Nem.", "Igen."}, enablePhoneProp);
		
		// tie in the menu
		menu.addNode(enableAlarmMenu);
		menu.addNode(setTimeMenu);
		menu.addNode(setRingDurationTimeMenu);
		menu.addNode(setRingSoundMenu);
		menu.addNode(enablePhoneUponAlarm);

		enableAlarmMenu.addNode(enableAlarmOff);
		enableAlarmMenu.addNode(enableAlarmOn);

		// set default enable alarm state
		if (alarmEnabledProp) {
			alarmEnabled=true;
			enableAlarmMenu.setCurrentChild(enableAlarmOn);		
		}
		else {		
			alarmEnabled=false;
			enableAlarmMenu.setCurrentChild(enableAlarmOff);
		}	
		
		setTimeMenu.addNode(setHourMenu);
		setTimeMenu.addNode(setMinuteMenu);
		setHourMenu.setSelectionIndex(hourProp);
		// Integer division maps a saved minute to its list entry: 35 / 5 = 7; a value such as 37
		// also maps to 7.
		setMinuteMenu.setSelectionIndex(minuteProp/5);

		// register listener
		enableAlarmMenu.addMenuListener(this);
		enableAlarmOn.addMenuListener(this);
		enableAlarmOff.addMenuListener(this);
		setHourMenu.addMenuListener(this);
		setMinuteMenu.addMenuListener(this);
		setRingDurationTimeMenu.addMenuListener(this);
		setRingSoundMenu.addMenuListener(this);
		setTimeMenu.addMenuListener(this);
		enablePhoneUponAlarm.addMenuListener(this);
		
	}

	// Now, the alarm event listeners
	public void itemSelected(Object item) {
		// Selecting the parent node only moves focus to the child that matches the current enabled
		// state.
		if (item.equals(enableAlarmMenu)) {
			enableAlarmMenu
			    .setCurrentChild((alarmEnabled)
			                      ? enableAlarmOn
			                      : enableAlarmOff);
		} else if (item.equals(enableAlarmOn)) {
			alarmEnabled=true;
			// Reapplies the saved hour and minute, because the shared Calendar's date fields may
			// have been moved forward a day by a previous thread.
			alarmTime.set(Calendar.HOUR_OF_DAY, hourProp);
			alarmTime.set(Calendar.MINUTE, minuteProp);
			Context.getTTSEngine().say("ébresztés beállítva: "+hourProp+" óra "+minuteProp+" percre.");
			
			// setEnabled(false) makes the old loop exit at its next check, and interrupt breaks it
			// out of a long sleep so it gets there promptly.
			if (alarmThread != null) {
				alarmThread.setEnabled(false);
				alarmThread.interrupt();
			}
			alarmThread=new AlarmThread(this,alarmTime);
			alarmThread.start();

			settings.setProperty("alarmEnabled","true");
			try {
				saveSettings();
			}
			catch (IOException ex1) {
				try {
					Context.getTTSEngine().sayComplete("A beállításokat nem sikerült elmenteni!");
				} catch (InterruptedException intex) {
					Thread.currentThread().interrupt();
				}
			}
			// say() returns before speech ends; join waits for the confirmation to finish before
			// the menu jumps back.
			try {
				Context.getTTSEngine().join();
			}
			catch (InterruptedException ex2) {
				Thread.currentThread().interrupt();
			}
			jumpTo(enableAlarmMenu.getParent());

		} else if (item.equals(enableAlarmOff)) {
			alarmEnabled=false;
			// Clock.cancelRunApp clears the device wake-up registered by the thread, and is called
			// only when a thread existed.
			if (alarmThread != null) {
				alarmThread.setEnabled(false);  // alarm detection loop off
				alarmThread.interrupt();        
				Clock.cancelRunApp();
			}
			alarmThread=null;
			
			settings.setProperty("alarmEnabled","false");
			try {
				saveSettings();
			}
			catch (IOException ex1) {
				try {
					Context.getTTSEngine().sayComplete("A beállításokat nem sikerült elmenteni!");
				} catch (InterruptedException intex) {
					Thread.currentThread().interrupt();
				}
			}
			try {
				Context.getTTSEngine().sayComplete("ébresztés kikapcsolva.");
			}
			catch (InterruptedException ex3) { 
				Thread.currentThread().interrupt();
			}
			jumpTo(enableAlarmMenu.getParent());
			
		} else if ( ( (MenuNode) item)
		           .getLabel()
		             .equals("SET_TIME")) { 
			// Resyncs both list selections from the saved values each time the time menu is
			// entered, discarding any unsaved scrolling.
			setHourMenu.setSelectionIndex(hourProp);
			setMinuteMenu.setSelectionIndex(minuteProp/5);

		} 
		else if (item.equals(setRingDurationTimeMenu)) {

			// Maps list index to seconds: 0 to 10, 1 to 30, 2 to 60, 3 to 120; any other index
			// keeps the previous duration.
			switch(setRingDurationTimeMenu.getSelectionIndex()) {
				case 0: 
					ringDuration=10;
					break;
				case 1: 
					ringDuration=30;
					break;
				case 2: 
					ringDuration=60;
					break;
				case 3: 
					ringDuration=120;
					break;
			}
			Context.getTTSEngine().say("beállítva.");
				
			ringDurationProp = ringDuration;
			settings.setProperty("ringDuration", String.valueOf(ringDuration));
			try {
				saveSettings();
			}
			catch (IOException ex1) {
				try {
					Context.getTTSEngine().sayComplete("A beállításokat nem sikerült elmenteni!");
				} catch (InterruptedException intex) {
					Thread.currentThread().interrupt();
				}
			}
			try {
				Context.getTTSEngine().join();
			}
			catch(InterruptedException ex4) {
				Thread.currentThread().interrupt();
			}
			jumpTo(setRingDurationTimeMenu.getParent());	
					
		}
		else if (item.equals(setHourMenu)) { // hour
			// The hour setting is put into settings before saving; if the alarm is off, the new
			// time takes effect only when On is next selected.
			hourProp = setHourMenu.getSelectionIndex();
			alarmTime.set(Calendar.HOUR_OF_DAY, hourProp);
			settings.setProperty("hour",String.valueOf(hourProp));
			Context.getTTSEngine().say("beállítva.");
			if (alarmEnabled) {
				// this should interrupt the sleeping thread...
				if (alarmThread != null) {
					alarmThread.setEnabled(false);
					alarmThread.interrupt();
				}
				alarmThread=new AlarmThread(this,alarmTime);
				alarmThread.start();
			}
			try {
				Context.getTTSEngine().join();
			} catch (InterruptedException intexc) {
				Thread.currentThread().interrupt();
			}
			try {
				saveSettings();
			}
			catch (IOException ex1) {
				try {
					Context.getTTSEngine().sayComplete("A beállításokat nem sikerült elmenteni!");
				} catch (InterruptedException intex) {
					Thread.currentThread().interrupt();
				}
			}
			jumpTo(setHourMenu.getParent());
		} else if (item.equals(setMinuteMenu)) { // minute
			// Index to minutes, e.g. index 9 gives 45.
			minuteProp = setMinuteMenu.getSelectionIndex()*5;
			alarmTime.set(Calendar.MINUTE, minuteProp);
			Context.getTTSEngine().say("beállítva.");
			if (alarmEnabled) {
				// this should interrupt the sleeping thread...
				if (alarmThread != null) {
					alarmThread.setEnabled(false);
					alarmThread.interrupt();
				}
				alarmThread=new AlarmThread(this,alarmTime);
				alarmThread.start();
			}
			try {
				Context.getTTSEngine().join();
			} catch (InterruptedException intexc) {
				Thread.currentThread().interrupt();
			}
			settings.setProperty("minute",String.valueOf(minuteProp));
			try {
				saveSettings();
			}
			catch (IOException ex1) {
				try {
					Context.getTTSEngine().sayComplete("A beállításokat nem sikerült elmenteni!");
				} catch (InterruptedException intex) {
					Thread.currentThread().interrupt();
				}
			}
			jumpTo(setMinuteMenu.getParent());
			
		} else if (item.equals(setRingSoundMenu)) { 

			selectedRingSoundMenuItemProp = setRingSoundMenu.getSelectionIndex();
			switch (selectedRingSoundMenuItemProp) {
			case 0:  // alarm
				ringtoneFileName="/most2/sounds/ringalarm.wav";
				break;
			case 1: // bell
				ringtoneFileName="/most2/sounds/bellalarm.wav";
				break;
			}

			Context.getTTSEngine().say("Beállítva.");
			
			settings.setProperty("selectedRingSoundMenuItem", String.valueOf(selectedRingSoundMenuItemProp));
			try {
				saveSettings();
			}
			catch (IOException ex1) {
				try {
					Context.getTTSEngine().sayComplete("A beállításokat nem sikerült elmenteni!");
				} catch (InterruptedException intex) {
					Thread.currentThread().interrupt();
				}
			}			

			// let the speech finish
			try {			
				Context.getTTSEngine().join();
			} catch (InterruptedException intexc) {
				Thread.currentThread().interrupt();
			}
			
			// play a sample of the selected sound
			Context.getPlayer().play(ringtoneFileName);
			try {
				Thread.sleep(2000);
			} catch(Exception ex) {}
			Context.getPlayer().stop();
			
			jumpTo(setRingSoundMenu.getParent());
			
		} else if(item.equals(enablePhoneUponAlarm) ) {
			BCheckBox epua = enablePhoneUponAlarm;
			// The checkbox has already toggled its state by the time this handler runs, so
			// getState is the new choice.
			enablePhoneProp = epua.getState();
			
			Context.getTTSEngine().say( ((enablePhoneProp) ? "Bekapcsolja ": "Nem kapcsolja be ")+"a telefont ébresztéskor.");
			settings.setProperty("enablePhone", String.valueOf(epua.getState()));
			try {
				saveSettings();
			}
			catch (IOException ex1) {
				try {
					Context.getTTSEngine().sayComplete("A beállításokat nem sikerült elmenteni!");
				} catch (InterruptedException intex) {
					Thread.currentThread().interrupt();
				}
			}			

			// let the speech finish
			try {			
				Context.getTTSEngine().join();
			}
			catch(InterruptedException ex2)
			{
				Thread.currentThread().interrupt();
			}
			jumpTo(enablePhoneUponAlarm.getParent());
			
		}

	}

	/**
	 * Static, so it reaches the frame's state only through the outer reference passed to its
	 * constructor.
	 */
	static class AlarmThread extends Thread {

		/**
		 * Loop condition of run; cleared by the frame to retire this thread.
		 */
		private volatile boolean      enabled;
		/**
		 * Set by the popup's key handlers and polled by the ring loop to stop ringing early.
		 */
		volatile boolean      alarmStopped;
		private Calendar          alarmTime;
		/**
		 * Last time passed to Clock.runApp, in milliseconds; starts at 0 so the first computed
		 * wake-up is always registered.
		 */
		private long                 wakeupTime;
		private final Alarm          outer;

		public void setEnabled(boolean e) {
			enabled = e;
		}

		public AlarmThread(Alarm a,Calendar t) {
			super();
			outer = a;
			// initialize
			enabled      = true;
			alarmStopped = false;
			wakeupTime = 0;

			// run as a daemon
			setDaemon(true);
				
			alarmTime = t;
		}

		/**
		 * After a ring, the alarm time is slightly in the past, so the next pass schedules the
		 * same time tomorrow.
		 */
		public void run() {
			long         sleepTime = 0;
			Calendar     alarmTimeNow;

			while (enabled) {
				// compute sleeptime in milliseconds (until next alarm!)
				alarmTimeNow = Calendar.getInstance();
				logger.debug("now: "+alarmTimeNow.get(Calendar.MINUTE)+"  alarm: "+alarmTime.get(Calendar.MINUTE));

				// Copies today's date into alarmTime so only its hour and minute matter; this also
				// undoes the day added on an earlier pass.
				alarmTime.set(Calendar.DAY_OF_MONTH, alarmTimeNow.get(Calendar.DAY_OF_MONTH));
				alarmTime.set(Calendar.MONTH, alarmTimeNow.get(Calendar.MONTH));
				alarmTime.set(Calendar.YEAR, alarmTimeNow.get(Calendar.YEAR));
				// now we are prepared for the alarm calculation

				if (alarmTimeNow.after(alarmTime)) {
					sleepTime = 86400000 - (alarmTimeNow.getTimeInMillis() -
					        alarmTime.getTimeInMillis());
					alarmTime.add(Calendar.DAY_OF_MONTH,1);
					// Reuses alarmTimeNow as scratch to hold the device wake-up time, five seconds
					// before the alarm.
					alarmTimeNow.setTimeInMillis(alarmTime.getTimeInMillis() - 5000);
					// we tell the wakeup time only if its 5 secs worth different than the
					// previous one
					if (Math.abs(wakeupTime - alarmTimeNow.getTimeInMillis()) >
						5000) {
							try {
								Clock.runApp(alarmTimeNow);
							}
							catch (Exception ex6) {
								logger.warn("runapp",ex6);
							}
							logger.debug("pda wakeup time : "+DateFormat.getDateTimeInstance().format(alarmTimeNow.getTime()));
							wakeupTime = alarmTimeNow.getTimeInMillis();
						}
				} else { // no wrap around midnight
					// The alarm is later today. Example: now 06:58:30, alarm 07:00:00 gives 90000
					// ms; if now equals the alarm exactly, the sleep is 0.
					sleepTime = alarmTime.getTimeInMillis() -
					        alarmTimeNow.getTimeInMillis();

					alarmTimeNow.setTimeInMillis(alarmTime.getTimeInMillis() -
					        5000);
					if (Math.abs(wakeupTime - alarmTimeNow.getTimeInMillis()) >
					5000) {
						try {
							   Clock.runApp(alarmTimeNow);
						}
						   catch (Exception ex7) {
							   logger.warn("runApp",ex7);
						   }
						wakeupTime = alarmTimeNow.getTimeInMillis();
						logger.debug("pda wakeup time : "+DateFormat.getDateTimeInstance().format(alarmTimeNow.getTime()));
							}
				}

				logger.debug("going to sleep for: " + sleepTime + " ms");
				try {
					sleep(sleepTime);
				} catch (InterruptedException ex) {
					logger.info("alarm clock: sleep interrupted");
					continue;
				}
				// check that we really woke up near the alarm time
				long      start = Calendar.getInstance()
				            .getTimeInMillis();
				// Rings only if the wake-up lands within 10 s of alarmTime; otherwise it logs the
				// mismatch and recomputes instead of ringing at the wrong time.
				if (Math.abs(alarmTime.getTimeInMillis() -
				        Calendar.getInstance()
				            .getTimeInMillis()) > 10000) {
					logger.warn( "how can we get there?????\n sleeptime was: " + sleepTime + "\nalarmtime: "+DateFormat.getDateTimeInstance().format(alarmTime.getTime())+"\nand the time is now: "+ DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()));
					continue;
				}
				logger.debug("ébresztés!!!!! " +
				        (Calendar.getInstance().getTimeInMillis() - start) +
				        " < " + outer.ringDuration * 1000);

				// Reset before the popup opens, so a key press from a previous ring cannot end
				// this one early.
				alarmStopped = false;
				PDAFrameContainer.instance.setToFront();
				logger.debug("MOST is brought to front!");
				// An anonymous frame opened over whatever frame is active; any Braille or keyboard
				// key sets alarmStopped, and key presses also cut off the speech.
				BFrame popup = new BFrame(Framework.getFrameContainer().
				                getActiveFrame(), "Ébresztés") {
					protected void createMenu() {
					};
					public void brailleKeyPressed(BrailleEvent evt) {
						alarmStopped = true;
						Context.getTTSEngine().stop();
						evt.consume();
					}
					public void keyPressed(java.awt.event.KeyEvent keyEvent) {
						alarmStopped = true;
						Context.getTTSEngine().stop();
					}

					public void keyReleased(java.awt.event.KeyEvent keyEvent) {
						alarmStopped = true;
					}

					public void keyTyped(java.awt.event.KeyEvent keyEvent) {
						alarmStopped = true;
					}

				};
				popup.open();
				/*
				 * We implement a stoppable alarm: the popup frame receives the
				 * key and braille key events, so any key press stops the alarm.
				 */

				// speak the time like audible clock does:
				Calendar     crtime = Calendar.getInstance();

				// An interrupt while speaking is swallowed, so ringing still goes ahead.
				try {
					   Context.getTTSEngine().say("Ébresztés!"+ crtime.get(Calendar.HOUR_OF_DAY) +
					        " óra, " +crtime.get( Calendar.MINUTE)+
					        " perc.");
					Context.getTTSEngine().join();
				} catch (InterruptedException intexc) {}

				// start was taken before the popup and speech, so their time counts toward
				// ringDuration; with 10 seconds the loop ends 10000 ms after start. Each pass
				// plays the sound, then waits up to 2 s in 100 ms steps, so a key press ends
				// ringing within about 100 ms.
				while ((Calendar.getInstance().getTimeInMillis() -
				        start < outer.ringDuration * 1000) &&
				    (!alarmStopped)) {
					   logger.debug("ébresztés");
					Context.getPlayer().play(outer.ringtoneFileName);
					logger.debug("sleeping 2 seconds");
					// Interrupts here are swallowed, so a retired thread finishes its current ring
					// before the outer loop sees enabled as false.
					for (int i = 0; (i < 20) && (!alarmStopped); i++) {
						try {
							   sleep(100);
						}
						   catch (InterruptedException ex1) {}
					}
				}
				Context.getPlayer().stop();
				popup.close();
				// If we are here, the alarm clock has just rung or been stopped by the
				// user, so try to turn the phone on if the options allow doing that:
				if (outer.enablePhoneProp) {
					logger.debug("Alarmclock is attempting to turn the phone on after alarm finished...");
					if (TelePhone.instance.setPhoneState(true)) {
							// ok.
						}
					else logger.debug("Alarmclock could not turn the phone on.");
				}
			}
			logger.debug("alarmthread exited");
		} // run

		/**
		 * Replaces the Calendar reference and interrupts the thread, so its loop recomputes the
		 * sleep using the new time.
		 */
		public void setAlarmTime(Calendar t) {
			alarmTime = t;
			this.interrupt();
		}

	}

	//
	// pdapowerevent feldolgozasa
	//
	class WakeUp implements PowerEventListener {
        	/**
        	 * Turn-on, power-button-resume and transition-to-ON events interrupt the thread, so it
        	 * recomputes its sleep from the clock; other power events are ignored.
        	 */
        	public void notify(PowerEvent event) {
            		// We are waked up by the power button
			if(  (event instanceof TurnOnEvent) || 
			  	((event instanceof PowerButtonResumeEvent)
				|| ((event instanceof TransitionEvent) 
				&& (((TransitionEvent)event).getState() == TransitionEvent.POWER_STATE_ON)))
			) {

				if (alarmThread != null)
					alarmThread.interrupt();
			}

		}
	}
}
