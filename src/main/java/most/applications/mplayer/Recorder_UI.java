/*
 * Provides a spoken menu around one shared Recorder, letting the user choose a WAV file and then
 * start, pause, stop, play, delete or rename recordings, and set sample rate, bit depth and
 * channel count, which are stored in settings. The recorder and the recording and memorecStarted
 * flags are static, so the menu path in itemSelected and the static memo path (startNewMemo,
 * stopRecording) drive the same recorder and check each other's flags. Starting from the menu
 * opens a RecordingPopup that puts the pause and stop items where the new-recording item was, and
 * its open blocks until the popup is left. STOP_REC later puts the menu back.
 */
package most.applications.mplayer;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.NumberFormat;

import most.system.Context;
import most.ui.BCheckBox;
import most.ui.BFrame;
import most.ui.BList;
import most.ui.BOptionPane;
import most.ui.FileDialog;
import most.ui.MenuItem;
import most.ui.MenuListener;
import most.ui.MenuNode;
import most.ui.navigation.NavigationEvent;
import most.util.StringUtil;

import org.apache.log4j.Logger;

public class Recorder_UI extends BFrame implements MenuListener {
	private static final Logger logger = Logger.getLogger(Recorder_UI.class);
	/**
	 * Shared by the menu and memo paths; each recording is driven through open, record, optional
	 * pause toggles, stop and close, and each call returns 0 on success.
	 */
	private static Recorder rec;
	private static File savedir;
	/**
	 * Set only after record succeeds and cleared only after close succeeds, so a failed stop or
	 * close leaves it true.
	 */
	private static volatile boolean recording;
	
	/**
	 * Array positions match the entries of the SET_SAMPLERATE list, so a list index maps straight
	 * to a rate.
	 */
	private static final int[] samplerates = new int[]{8000, 11025, 22050, 44100};
	private static int samplerate = 8000;
	private static int channels = 1;
	private static int bitrate = 8;
	
	private static NumberFormat numformat = NumberFormat.getNumberInstance();
	/**
	 * Stays -1 until setMemonum is called, and only getNextMemoName reads it.
	 */
	private static int memonum = -1;
	
	static {
		logger.debug("Recorder_UI static initializer");
		rec = new Recorder();
		numformat.setMinimumIntegerDigits(2);
		numformat.setGroupingUsed(false);
	}
	/**
	 * Declared after the static fields and the static block, which run in textual order, so the
	 * rates the constructor loads from settings are not overwritten by the field initializers, and
	 * rec already exists.
	 */
	public static Recorder_UI instance = new Recorder_UI(null);

	private MenuItem pause;
	private MenuItem newrec;
	private MenuItem stop;
	/**
	 * Flipped only when rec.pause returns 0, both here and in the popup, because each pause call
	 * toggles the recorder between paused and running.
	 */
	private boolean paused;

	private String currentPath;
	private File currentRecDir;

	/**
	 * Raised at the start of startNewMemo, so the menu path can refuse to start while a memo is
	 * being set up or recorded.
	 */
	private static volatile boolean memorecStarted = false;

	public static boolean isMemorecStarted() {
		return memorecStarted;
	}


	public void open() {
		super.open();
		// mkdir creates only the last directory level; if the folder is still missing, the user is
		// told and the frame closes instead of opening.
		if(!savedir.exists()&&!savedir.mkdir()) {
			try {
				Context.getTTSEngine().sayComplete(
					"A hangfelvételek könyvtára nem elérhető és nem lehet létrehozni! ", 
					true);
				if(Context.isStorageCard(savedir.getAbsolutePath())) {
					Context.getTTSEngine().say(
						"Lehet, hogy a memóriakártya nincs behelyezve, vagy alacsony az akkumulátor töltöttségi szintje.");
					// Waits for the speech to finish before the frame closes.
					Context.getTTSEngine().join();
				}
			} catch(InterruptedException intexc) {
				Thread.currentThread().interrupt();
			}
			close(true);
			return;
		}
	}

	protected void createMenu() {
		pause = new MenuItem("PAUSE_REC", paused
			? "Felvétel folytatása menüpont."
			: "Pillanatállj menüpont.");
		newrec = new MenuItem("START_NEW_REC", "Új felvétel.");
		stop = new MenuItem("STOP_REC", "Leállítás.");
		MenuItem play = new MenuItem("PLAY", "Lejátszás.");
		MenuNode set = new MenuNode("SETTINGS", "Beállítások.");
		MenuItem del = new MenuItem("DEL", "Fájl törlése.");
		MenuItem rename = new MenuItem("RENAME", "Átnevezés.");
		BList khz = new BList("SET_SAMPLERATE", "Mintavételi frekvencia.",
			new String[] {"8 khz.", "11 khz.", "22 khz.", "44 khz."});
		BList br = new BList("SET_BITRATE", "Bitmélység.",
			new String[] {"8 bit.", "16 bit."});
		BCheckBox st = new BCheckBox("SET_STEREO", "Csatornák.",
			new String[] {"Monó.", "Sztereó."});

		// Integer division by 11025 gives the list index: 8000 gives 0, 11025 gives 1, 22050 gives
		// 2, and 44100 gives 4, which is capped at 3.
		int sel = samplerate / samplerates[1];
		khz.setSelectionIndex(sel > 3 ? 3 : sel);
		// 8 bits gives index 0 and 16 bits gives index 1.
		br.setSelectionIndex(bitrate / 8 - 1);
		st.setState(channels == 2);
		set.addNode(khz);
		set.addNode(br);
		set.addNode(st);
		
		newrec.addMenuListener(this);
		pause.addMenuListener(this);
		stop.addMenuListener(this);
		play.addMenuListener(this);
		khz.addMenuListener(this);
		br.addMenuListener(this);
		st.addMenuListener(this);
		del.addMenuListener(this);
		rename.addMenuListener(this);
		
		menu.addNode(newrec);
		menu.addNode(play);
		menu.addNode(del);
		menu.addNode(rename);
		menu.addNode(set);
	}

	private Recorder_UI(BFrame parent) {
		super(parent, "Felvevő.");
		String prop;
		// The stored value is an escaped triple in the same order that save writes: rate,
		// channels, bits.
		if((prop = settings.getProperty("settings")) != null) {
			String[] set = StringUtil.unescape(prop);
			samplerate = Integer.parseInt(set[0]);
			channels = Integer.parseInt(set[1]);
			bitrate = Integer.parseInt(set[2]);
		}
		savedir = new File(settings.getProperty("recDir",
			Context.storageCardPath + "/mp3/recorder"));
		currentPath = savedir.getAbsolutePath();
		// Sets the folder where the next save dialog starts, while currentPath sets where the
		// delete and rename dialogs start.
		currentRecDir = new File(currentPath);
	}

	private void save() {
		try {
			settings.setProperty("settings",
				StringUtil.escape(new String[]{""+samplerate, ""+channels, ""+bitrate}));
			saveSettings();
		} catch(IOException ex) {
			Context.getTTSEngine().say("A beállításokat nem sikerült elmenteni!");
		}
	}

	public void itemSelected(Object object) {
		MenuNode selected = (MenuNode)object;
		// Holds the last nonzero Recorder return code, which is logged when a call fails.
		int err = 0;
		if(selected.getLabel().equals("SET_SAMPLERATE")) {
			// For example, list index 2 sets the rate to 22050.
			samplerate = samplerates[((BList)selected).getSelectionIndex()];
			try {
				Context.getTTSEngine().sayComplete("Beállítva.");
			} catch(InterruptedException intexc) {
				Thread.currentThread().interrupt();
			}
			save();
			jumpTo(selected.getParent());
		
		} else if(selected.getLabel().equals("SET_BITRATE")) {
			// Index 0 gives 8 bits and index 1 gives 16 bits.
			bitrate = (((BList)selected).getSelectionIndex() + 1) * 8;
			try {
				Context.getTTSEngine().sayComplete("Beállítva.");
			} catch(InterruptedException intexc) {
				Thread.currentThread().interrupt();
			}
			save();
			jumpTo(selected.getParent());
		
		} else if(selected.getLabel().equals("SET_STEREO")) {
			channels = ((BCheckBox)selected).getState() ? 2 : 1;
			try {
				Context.getTTSEngine().sayComplete("Beállítva.");
			} catch(InterruptedException intexc) {
				Thread.currentThread().interrupt();
			}
			save();
			jumpTo(selected.getParent());
		
		} else if(selected.getLabel().equals("START_NEW_REC")) {
			if(memorecStarted) {
				try {
					Context.getTTSEngine().sayComplete(
						"Hiba! Nem lehet felvételt indítani. " +
						"Egy gyorsfelvétel éppen folyamatban van.");
				} catch(InterruptedException intexc) {
					Thread.currentThread().interrupt();
				}
				return;
			}
			// A recording started earlier from this menu is stopped and closed first; if either
			// call fails, the method returns and recording stays true.
			if(recording) {
				if((err = rec.stop()) != 0) {
					logger.warn("can not stop recording: " + err);
					Context.getTTSEngine().say(
						"Hiba! Az éppen zajló felvételt nem lehet leállítani.");
					return;
				}
				if((err = rec.close()) != 0) {
					logger.warn("can not close file, err: " + err);
					Context.getTTSEngine().say("Hiba! A felvett fájlt nem lehet bezárni.");
					return;
				}
				recording = false;
			}

			paused = false;
			pause.setDescription("Felvétel folytatása.");
			int idx;
			// The pause item is taken out of the menu here and put back by RecordingPopup.open
			// once recording starts.
			if((idx = menu.indexOf(pause)) != -1) {
				menu.removeNode(idx);
			}
			File f = (new FileDialog(
				this, FileDialog.SAVE, savedir.getAbsolutePath()))
				.setInitialPath(currentRecDir.getPath()).doModal();
			Context.getTTSEngine().stop();
			if(f == null) {
				return;
			}

			// Remembered so the next save dialog starts in the folder last used.
			currentRecDir = f.getParentFile();
			if(!currentRecDir.exists() && !currentRecDir.mkdir()) {
				try {
					Context.getTTSEngine().sayComplete(
						"Hiba! A hangfelvételek könyvtára nem létezik " + 
						"és nem lehet létrehozni.", true);
					Context.getTTSEngine().join();
					if(Context.isStorageCard(currentRecDir.getAbsolutePath())) {
						Context.getTTSEngine().say(
							"Lehet, hogy a memóriakártya nincs behelyezve, " +
							"vagy alacsony az akkumulátor töltöttségi szintje.");
						Context.getTTSEngine().join();
					}
				} catch(InterruptedException intexc) {
					Thread.currentThread().interrupt();
				}
				return;
			}

			String fname = f.getAbsolutePath();
			// The check ignores case, so "take.WAV" is kept as it is and "take" becomes
			// "take.wav".
			if(!fname.toLowerCase().endsWith(".wav")) {
				fname += ".wav";
			}
			if(new File(fname).exists()) {
				try {
					Context.getTTSEngine().sayComplete("A fájl már létezik, felülírja?");
				} catch(InterruptedException ex) {
					Thread.currentThread().interrupt();
				}
				// Only the second button, index 1, goes on to overwrite; any other result cancels.
				if(BOptionPane.showConfirmDialog(this, new String[]{
					"Mégsem.", "Felvétel indítása."}) != 1) {
					return;
				}
			}

			// Checked again because the dialogs above block, and a memo may have started in the
			// meantime.
			if(memorecStarted) {
				try {
					Context.getTTSEngine().sayComplete("Hiba! Nem lehet felvételt indítani. " +
					"Egy gyorsfelvétel éppen folyamatban van.");
				} catch(InterruptedException intexc) {
					Thread.currentThread().interrupt();
				}
				return;
			}
			if((err = rec.open(fname, channels, samplerate, bitrate)) != 0) {
				logger.warn("can not open file: " + fname + " err: " + err);
				try {
					Context.getTTSEngine().sayComplete("Hiba a fájl megnyitásakor!");
				} catch(InterruptedException ex) {
					Thread.currentThread().interrupt();
				}
				return;
			}
			// The start cue plays, then 200 ms pass before record is called; an interrupted sleep
			// is ignored.
			Context.getPlayer().play("/most2/sounds/startrec.wav");
			try {
				Thread.sleep(200);
			} catch(InterruptedException ignore) {
			}
			if((err = rec.record()) != 0) {
				logger.warn("can not record, err: " + err);
				try {
					Context.getTTSEngine().sayComplete("Hiba a felvétel elindítása közben!");
				} catch(InterruptedException ex) {
					Thread.currentThread().interrupt();
				}
				return;
			}
			recording = true;
			// The popup's open blocks until it is left, so itemSelected returns only after that.
			BFrame popup = new RecordingPopup(this, this, getName() + " felvétel.");
			popup.open();
		

		} else if(selected.getLabel().equals("PAUSE_REC")) {
			// On resume, the start cue plays before the recorder is toggled back to running.
			if(paused) {
				Context.getPlayer().play("/most2/sounds/startrec.wav");
				try {
					Thread.sleep(200);
				} catch(InterruptedException ignore) {
				}
			}
			if((err = rec.pause()) != 0) {
				logger.warn("can not pause recording: " + err);
				Context.getTTSEngine().say("Hiba!");
			} else {
				paused = !paused;
				pause.setDescription(
					paused
						? "Felvétel folytatása menüpont."
						: "Pillanatállj menüpont.");
				if(paused) {
					Context.getTTSEngine().say("Megállítva.");
				}
			}
		} else if(selected.getLabel().equals("STOP_REC")) {
			if(!isRecording()) {
				Context.getTTSEngine().say("Nincs elindítva felvétel.");
				return;
			}
			// stopRecording does the stop, close and end cue; only when it succeeds is the menu
			// put back, with new-recording at index 0 and pause and stop removed.
			if(stopRecording()) {
				Context.getTTSEngine().say("Leállítva.");
				menu.addNode(newrec, 0);
				menu.removeNode(menu.indexOf(pause));
				menu.removeNode("STOP_REC");
			}

		} else if(selected.getLabel().equals("PLAY")) {
			File f = (new FileDialog(this, savedir.getAbsolutePath())).doModal();
			if(f != null) {
				Context.getPlayer().play(f.getAbsolutePath());
			}
		} else if(selected.getLabel().equals("DEL")) {
			// The delete and rename dialogs start at the parent of savedir, open at currentPath,
			// and afterwards move currentPath to the folder of the chosen file.
			File del = (new FileDialog(this, FileDialog.DELETE, savedir.getParent()))
				.setInitialPath(currentPath).doModal();
			if(del != null) {
				currentPath = del.getParent();
			}
		} else if(selected.getLabel().equals("RENAME")) {
			File ren = (new FileDialog(this, FileDialog.RENAME, savedir.getParent()))
				.setInitialPath(currentPath).doModal();
			if(ren != null) {
				currentPath = ren.getParent();
			}
		}
	}

	public static boolean isRecdirAvailable() {
		// True if the folder exists or its last level could be created.
		return savedir.exists() || savedir.mkdir();
	}

	public static File getSavedir() {
		return savedir;
	}

	/**
	 * Finds the highest number among the WAV names in savedir and returns one more, or -1 if the
	 * folder cannot be listed.
	 */
	public static int getNextMemonum() {
		String[] files;
		String s;
		int mn = -1;
		int currnum;
		files = savedir.list(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.toLowerCase().endsWith(".wav");
			}
		});
		
		if(files == null) {
			return -1;
		}
					
		for(int j = 0; j < files.length; j++) {
			s = files[j];
			// The part before the first dot is parsed; for "03.wav", "7.wav" and "note.wav", 3 and
			// 7 parse, "note" is skipped, and the result is 8.
			try {
				if(mn < (currnum = Integer.parseInt(s.substring(0,
					s.indexOf('.'))))) {
					mn = currnum;
				}
			} catch(NumberFormatException ignore) {
			}
		}
		
		// With no numeric names, mn is still -1 and the result is 0.
		return ++mn;
	}

	public static void setMemonum(int mn) {
		memonum = mn;
	}

	public static String getNextMemoName() {
		// With at least two integer digits, 3 becomes "03.wav" and 123 becomes "123.wav". Grouping
		// is off, so 1000 becomes "1000.wav", which getNextMemonum reads back.
		return numformat.format(memonum) + ".wav";
	}

	/**
	 * elindit egy felvetelt szamozott filenevvel.
	 */
	public static synchronized boolean startNewMemo() {
		String fname;
		int err;
		// Raised before the recording check and lowered on each failure; on success it stays
		// raised until stopRecording.
		memorecStarted = true;
		if(recording) {
			memorecStarted = false;
			return false;
		}

		// The number goes through the same two-digit format, so memo 5 becomes "05.wav" inside
		// savedir.
		fname = savedir.getAbsolutePath() + File.separatorChar +
			numformat.format(getNextMemonum()) + ".wav";
		
		if((err = rec.open(fname, channels, samplerate, bitrate)) != 0) {
			logger.warn("can not open file: " + fname + " err: " + err);
			Context.getTTSEngine().say("Hiba a fájl megnyitásakor!");
			memorecStarted = false;
			return false;
		}
		Context.getPlayer().play("/most2/sounds/startrec.wav");
		try {
			Thread.sleep(200);
		} catch(InterruptedException ignore) {
		}
		logger.debug("start to record new memo...");
		if((err = rec.record()) != 0) {
			logger.warn("can not record, err: " + err);
			Context.getTTSEngine().say("Hiba a felvétel elindítása közben!");
			memorecStarted = false;
			return false;
		}

		recording = true;
		return true;
	}

	public static synchronized boolean stopRecording() {
		// When nothing is recording, this still clears the memo flag and counts as success.
		if(!recording) {
			memorecStarted = false;
			return true;
		}
		int err;
		if((err = rec.stop()) != 0) {
			logger.warn("can not stop recording: " + err);
			Context.getTTSEngine().say("Hiba!");
			return false;
		}

		// Lowered once stop succeeds, even if the close that follows fails.
		memorecStarted = false;
		
		if((err = rec.close()) != 0) {
			logger.warn("can not close: " + err);
			Context.getTTSEngine().say("Hiba!");
			return false;
		}

		recording = false;
		Context.getPlayer().play("/most2/sounds/endrec.wav");
		try {
			Thread.sleep(200);
		} catch(InterruptedException ignore) {
		}
		return true;
	}

	public static synchronized boolean isRecording() {
		return recording;
	}
	
	/**
	 * Always returns the single instance, only rebinding its parent.
	 */
	public static Recorder_UI getInstance(BFrame parent) {
		instance.parent = parent;
		return instance;
	}

	
	/**
	 * Full-screen state shown while recording; open waits on lock until a navigation event sets
	 * left.
	 */
	static class RecordingPopup extends BFrame {
		Object lock;
		MenuNode fake;
		boolean left;

		RecordingPopup(Recorder_UI outer, BFrame parent, String name) {
			super(parent, name);
			owner = outer;
			lock = new Object();
		}

		private final Recorder_UI owner;

		protected void createMenu() {
			fake = new MenuNode("FAKE", "");
			menu.addNode(fake);
		}

		protected void navigationEventOccured(NavigationEvent evt) {
			// Toggles pause like the PAUSE_REC item and keeps the popup text and the owner's pause
			// item text in step.
			if(evt.getCommand() == 13) {
				if(owner.paused) {
					Context.getPlayer().play("/most2/sounds/startrec.wav");
					try {
						Thread.sleep(200);
					} catch(InterruptedException ignore) {
					}
				}
				if(rec.pause() != 0) {
					logger.warn("can not pause recording");
				} else {
					owner.paused = !owner.paused;
					if(owner.paused) {
						Context.getTTSEngine().say("Pillanatállj.");
						fake.setDescription("Pillanatállj.");
						owner.pause.setDescription("Felvétel folytatása menüpont.");
					} else {
						fake.setDescription("Felvétel folyamatban.");
						owner.pause.setDescription("Pillanatállj menüpont.");
					}
				}
			} else if(evt.getCommand() == 12) {
				// Sets left and wakes the thread blocked in open before the base class handles the
				// event.
				synchronized(lock) {
					left = true;
					lock.notifyAll();
				}
				super.navigationEventOccured(evt);
			} else {
				// Any other command only speaks a help prompt that depends on the pause state.
				String s = owner.paused
					? "Jobbranyíl felvétel folytatása, balranyíl vissza a menübe."
					: "Jobbranyíl pillanatállj, balranyíl vissza a menübe.";
				Context.getTTSEngine().say(s);
			}
		}
			
		public void open() {
			// Pause and stop go in after the new-recording item, which is then removed, so they
			// take its place and pause gets the focus.
			owner.menu.addNode(owner.pause, owner.menu.indexOf(owner.newrec) + 1);
			owner.menu.addNode(owner.stop, owner.menu.indexOf(owner.newrec) + 2);
			owner.menu.removeNode("START_NEW_REC");
			owner.menu.setCurrentChild(owner.pause);
			owner.selectedNode = owner.pause;
			super.open();
			fake.setDescription("Felvétel folyamatban.");
			owner.pause.setDescription("Pillanatállj menüpont.");
			// blocks until the popup is left with the back command
			try {
				synchronized(lock) {
					while(!left) {
						lock.wait();
					}
				}
			} catch(InterruptedException ex) {
			}
		}

		/**
		 * Returning true lets the frame close without any check.
		 */
		protected boolean windowClosing() {
			return true;
		}
	}
}
