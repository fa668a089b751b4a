/*
 * Runs a single-instance audio player frame that picks files through a file dialog and drives
 * playback from navigation keys, menu items and phone events. Shared flags tie the flow together:
 * tryToPlay sets playing or cannotplay, a null selection or an auto-closed dialog sets close, and
 * open() reads all three to resume the last file, reopen the file dialog or shut the frame. A
 * daemon thread can play a whole directory in sorted order, with waits that next and prev cut
 * short. Incoming calls pause playback and hanging up resumes it.
 */
package most.applications.mplayer;

import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Arrays;

import most.pda.telephony.Connection;
import most.pda.telephony.PhoneEvent;
import most.pda.telephony.PhoneEventListener;
import most.sound.MP3Player;
import most.system.Context;
import most.ui.BFrame;
import most.ui.FileDialog;
import most.ui.MenuItem;
import most.ui.MenuListener;
import most.ui.MenuNode;
import most.ui.navigation.NavigationEvent;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class Mplayer extends BFrame
	implements MenuListener {

	private final boolean pda = true;
	private MP3Player player;
	private PlayerThread playerThread;
	private FileDialog fileDialog;
	private final static Logger logger = Logger.getLogger(Mplayer.class);
	private static Mplayer instance;

	private boolean playing;
	private boolean close;
	private int skip;
	private FDialog fdialog;
	private MenuItem dummy;
	private final String path;
	private boolean cannotplay;
	private File currOpenedFile;
	private long position;

	/**
	 * Reuses the one instance across callers; a later call only repoints it at the new parent, so
	 * constructor work such as registering the phone listener runs once.
	 */
	public static synchronized Mplayer getInstance(BFrame parent) {
		logger.debug("mplayer.getinstance");
		if (instance == null)
			instance = new Mplayer(parent);
		else
			instance.parent = parent;
		return instance;
	}

	private Mplayer(BFrame parent) {
		super(parent, "Lejátszó");
		logger.debug("mp3player.getinstance()");
		player = Context.getMP3Player();
		skip = 10;
		path = settings.getProperty("mp3Dir", Context.storageCardPath + "/mp3");
		Equalizer eq = new Equalizer();
		eq.preamp = 32;
		// pause playback while a call rings and resume it after the call ends
		Context.getPhone().addPhoneEventListener(new PhoneEventListener() {
			// Set only when ALERTING found the player in STATUS_PLAY, so hanging up never resumes
			// audio the user had already stopped or paused.
			boolean stopped;
			public void phoneEvent(PhoneEvent phoneEvent) {
				if (phoneEvent.getEvent() == Connection.ALERTING) {
					if (player.getStatus() == MP3Player.STATUS_PLAY) {
						stopped = true;
						player.pause();
					}
				}
				else if (phoneEvent.getEvent() == Connection.DISCONNECTED) {
					if (stopped) {
						try {
							// Waits 2 s after hang-up before the second pause() call, which is the
							// call that resumes playback.
							Thread.currentThread().sleep(2000);
						} catch(InterruptedException ignore) {}
						player.pause();
					}
					stopped = false;
				}
			}
		});
	}

	public void open() {
		logger.debug("mplayer open called");
		// close is raised by tryToPlay on a null selection or by childClosing when the dialog
		// closed itself; clearing fdialog here forces a fresh dialog next time.
		if (close) {
			logger.debug("mplayer closing...");
			close();
			close = false;
			fdialog = null;
			player.close();
			cannotplay = false;
		}
		else {
			super.open();
			if (!playing) {
				// Reopens the file left by the command 12 stop and seeks to the position saved
				// then.
				if (currOpenedFile != null && currOpenedFile.exists()) {
					tryToPlay(currOpenedFile);
					if (playing) {
						player.seek(position);
						return;
					}
					cannotplay = false;
				}
				// After a failed play attempt the existing dialog is reused, so the user returns
				// to the same listing rather than a new one.
				if (!cannotplay) {
					fdialog = new FDialog(this, path);
				}
				cannotplay = false;
				fdialog.open();
			}
		}
	}

	/**
	 * Closes any current file, then tries open-and-play twice, the second time after stopping
	 * speech, sleeping 350 ms and joining the speech engine. Success records the file and sets
	 * playing; a second failure is announced and sets cannotplay for open(). A null file means
	 * nothing was selected and requests a close.
	 */
	private void tryToPlay(File toPlay) {
		if (toPlay != null) {
			player.close();
			logger.debug("player close invoked");
			Context.getTTSEngine().stop();
			boolean tryPlay = player.open(toPlay.getAbsolutePath())
				&& player.play();
			if (!tryPlay) {
				player.close();
				logger.debug("player play or open failed, retrying in 350msec");
				Context.getTTSEngine().stop();
				try {
					Thread.sleep(350);
					Context.getTTSEngine().join();
				}	catch (InterruptedException ex1) {
					Thread.currentThread().interrupt();
				}
				tryPlay =
					player.open(toPlay.getAbsolutePath()) && player.play();
			}
			if (!tryPlay) {
				logger.debug("player open failed, file: "
					+ toPlay.getAbsolutePath());
				try {
					Context.getTTSEngine().sayComplete("nem lehet lejátszani!");
				} catch (InterruptedException ex) {
					Thread.currentThread().interrupt();
				}
				player.close();
				cannotplay = true;
				logger.debug("player close invoked");
				return;
			}
			currOpenedFile = toPlay;
			playing = true;
			cannotplay = false;
		}
		else {
			logger.debug("mplayer selected file null");
			close = true;
		}
	}

	/**
	 * Speaks only while paused. Example: 3725000 ms gives sec 3725, then min 62 and sec 5, then
	 * hour 1 and min 2, so 1 hour, 2 minutes and 5 seconds are spoken; zero parts are left out.
	 */
	private void sayCurrentPos() {
		if (player.getStatus() == MP3Player.STATUS_PAUSE) {
			int sec = (int) (player.getCurrentPosition() / 1000);
			if (sec == 0) {
				Context.getTTSEngine().say(
					"0 másodperc.");
			}
			else {
				int min = sec / 60;
				sec -= min * 60;
				int hour = min / 60;
				min -= hour * 60;
				Context.getTTSEngine().say(
					(hour == 0 ?  "" : hour + " óra ") +
					(min == 0 ?  "" : min + " perc ") +
					(sec == 0 ?  "" : sec + " másodperc ") +
					"."
				);
			}
		}
	}

	/**
	 * The log lines name commands 10 to 13 as up, down, left and right; until playback starts
	 * every event goes to the frame instead.
	 */
	public void navigationEventOccured(NavigationEvent evt) {
		if (!playing) {
			super.navigationEventOccured(evt);
			return;
		}
		// In STATUS_STOP only command 12 is acted on; any other command just speaks a hint to go
		// back to the file.
		if (player.getStatus() == MP3Player.STATUS_STOP &&
			evt.getCommand() != 12) {
				Context.getTTSEngine().say("Balranyíl, vissza a fájlra.");
			return;
		}
		switch (evt.getCommand()) {
			case 10:
				// skip is in seconds, hence the factor 1000; if rewinding by it fails, the player
				// is rewound by the current position instead.
				if (!player.rew(skip * 1000))
					player.rew(player.getCurrentPosition());
				sayCurrentPos();
				logger.debug("player rew (up)");
				break;
			case 11:
				player.ff(skip * 1000);
				sayCurrentPos();
				logger.debug("player ff (down)");
				break;
			case 12:
				// Saved before stop and close so open() can seek back to it when the file is
				// reopened.
				position = player.getCurrentPosition();
				player.stop();
				logger.debug("player stopped (left)");
				player.close();
				logger.debug("player close (left)");
				playing = false;
				if (fdialog == null)
					fdialog = new FDialog(this, path);
				fdialog.open();
				return;
			case 13:
				player.pause();
				logger.debug("player paused (right)");
				break;
		}
	}

	public void finalize() {
		logger.debug("mplayer finalized!");
		player.stop();
		player.close();
	}

	/**
	 * Registers a single placeholder item; itemSelected reopens the file dialog when it is chosen.
	 */
	protected void createMenu() {
		dummy = new MenuItem("DUMMY", "");
		dummy.addMenuListener(this);
		menu.addNode(dummy);
	}

	public void windowOpened() {
		if (close) {
			close();
			close = false;
		}
	}

	/**
	 * Only the fdialog child matters. An automatic close sets close for the next open() or
	 * windowOpened; otherwise the selected file, possibly null, goes to tryToPlay.
	 */
	public void childClosing(BFrame ch, boolean auto) {
		if (ch != fdialog) {
			logger.debug("Mplayer childclosing, cild != fdialog, child: " + ch);
			return;
		}
		logger.debug("cihldclosing auto: " + auto);
		if (auto) {
			close = true;
			return;
		}
		File toPlay = ((FDialog) ch).getSelectedFile();
		tryToPlay(toPlay);
	}

	/**
	 * Each label is tested in its own if, so a selection runs every branch whose test matches.
	 */
	public void itemSelected(Object item) {
		MenuNode selected=(MenuNode)item;
		if (selected.getLabel().equals("DUMMY"))
			fdialog.open();
		if (selected.getLabel().equals("OPENFILE")) {
			fileDialog = new FileDialog(this, Context.storageCardPath + "/mp3");
			fileDialog.setFilenameFilter("mp3");
			fileDialog.show();
		}
		if (selected.getLabel().equals("PLAY")) {
			if (fileDialog!=null && fileDialog.getFile() != null) {
				player.open(fileDialog.getFile().getAbsolutePath());
				logger.debug("'" + fileDialog.getFile().getAbsolutePath() +
					"'");
				player.play();
			}
			else
				logger.debug("getfile == null");
		}
		if (selected.getLabel().equals("PAUSE"))
			player.pause();
		if (selected.getLabel().equals("STOP")) {
			player.stop();
			if (playerThread != null)
				playerThread.interrupt();
		}
		if (selected.getLabel().equals("PLAYALL")) {
			if (fileDialog!=null && fileDialog.getFile() != null) {
				String p = fileDialog.getFile().getAbsolutePath();
				// Keeps everything up to and including the last separator; with no separator the
				// result is "".
				String dir = p.substring(0, p.lastIndexOf(File.separatorChar) + 1);
				// Any running playlist thread is interrupted first, so the old walk ends once it
				// sees the interrupt.
				if (playerThread != null)
					playerThread.interrupt();
				playerThread = new PlayerThread(this, dir);
				playerThread.start();
			}
			else
				logger.debug("playall null");
		}
		if (selected.getLabel().equals("NEXT"))
			if (playerThread != null)
				playerThread.next();
		if (selected.getLabel().equals("PREV"))
			if (playerThread != null)
				playerThread.prev();
		if (selected.getLabel().equals("FF"))
			player.ff(10000);
		if (selected.getLabel().equals("REW"))
			player.rew(10000);
		if (selected.getLabel().startsWith("VOL")) {
			// VOL_n: each step below 9 lowers the preamp by 8
			byte preamp = 64;
			// Example: VOL_5 enters at case '5' and falls through to '2', four steps, giving 64 -
			// 32 = 32; a digit with no case keeps 64.
			switch (selected.getLabel().charAt(4)) {
				case '8':
					preamp -= 8;
				case '7':
					preamp -= 8;
				case '6':
					preamp -= 8;
				case '5':
					preamp -= 8;
				case '4':
					preamp -= 8;
				case '3':
					preamp -= 8;
				case '2':
					preamp -= 8;
			}
			Equalizer eq = new Equalizer();
			eq.preamp = preamp;
		}
	}

	public boolean isFileOPened() {
		return playing;
	}

	public String getOpenedFileName() {
		return currOpenedFile.getName();
	}

	public int getStatus() {
		return player.getStatus();
	}

	/**
	 * F1 cycles the skip used by commands 10 and 11 through 10, 60 and 600 seconds and announces
	 * the new value; any other value resets to 10.
	 */
	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_F1) {
			switch (skip) {
				case 10:
					skip = 60;
					Context.getTTSEngine().say("egy perc.");
					break;
				case 60:
					skip = 600;
					Context.getTTSEngine().say("Tíz perc.");
					break;
				default:
					skip = 10;
					Context.getTTSEngine().say("tíz másodperc.");
					break;
			}
		}
		else
			super.keyPressed(e);
	}

	//------------------- A szálas Playerthread: *****************************
	private static class PlayerThread extends Thread {

		/**
		 * Sorted file names from dir; an unreadable directory leaves it empty, so run() ends at
		 * once.
		 */
		private String[] playlist;
		private String dir;
		/**
		 * Index of the current entry: -1 until start(), then advanced by run() and moved back by
		 * prev().
		 */
		private int playing;
		private final Mplayer owner;

		public PlayerThread(Mplayer mplayer, String dir) {
			owner = mplayer;
			playing = -1;
			setDaemon(true);
			this.dir = dir;
			playlist = new File(dir).list();
			if (playlist != null) {
				Arrays.sort(playlist);
				if (!logger.getEffectiveLevel().isGreaterOrEqual(Level.DEBUG))
					for (String elem : playlist) {
						logger.debug(elem);
					}
			}
			else {
				logger.warn("null playlist");
				playlist = new String[0];
			}
		}

		/**
		 * On the last entry there is nothing to advance to, so the thread is interrupted;
		 * otherwise notify ends run()'s wait early and the loop moves on.
		 */
		public void next() {
			if (playing == playlist.length - 1) {
				interrupt();
			}
			else
				synchronized (this) {
				notify();
			}
		}

		public void prev() {
			if (playing == 0) {
				interrupt();
			}
			else
				synchronized (this) {
				// run() increments after the wait, so step back two to reach the previous file
				playing -= 2;
				notify();
			}
		}

		/**
		 * playing must be 0 before the thread runs, since run() indexes playlist with it straight
		 * away.
		 */
		public void start() {
			playing = 0;
			super.start();
		}

		/**
		 * Plays each entry in turn, then waits up to its duration in ms or until next or prev
		 * notifies; a duration of 0 waits until notified. A failed play moves to the next entry,
		 * and an interrupt closes the player and ends the walk.
		 */
		public void run() {
			logger.debug("player running");
			int n = playlist.length;
			while (playing < n) {
				String file = playlist[playing];
				logger.debug("playing file: " + dir + File.separator + file);
				owner.player.open(dir + File.separator + file);
				if (owner.player.play()) {
					if (interrupted()) {
						owner.player.close();
						break;
					}
					try {
						synchronized (this) {
							wait(owner
								.player.getDuration());
						}
					}
					catch (InterruptedException ex) {
						owner.player.close();
						break;
					}
				}
				playing++;
			}
			// Cleared so later NEXT/PREV menu items do nothing until PLAYALL starts a new thread;
			// a thread that PLAYALL has already replaced leaves the new one in place.
			if (owner.playerThread == this)
				owner.playerThread = null;
		}
	}
}
