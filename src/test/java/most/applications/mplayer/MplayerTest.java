/*
 * Drives the mp3 player through its menus with key presses, then checks the shared MP3Player's
 * status and position and the phrases it speaks. play() makes a fresh file, chooses it in the
 * player's menu and waits for STATUS_PLAY. The file field keeps that file so that leave() can
 * delete it once home() has run. waitStatus and waitActive poll up to a bound (about 10 s and 3 s)
 * before they assert. The pause, seek and resume tests depend on an order: play first, then the
 * key, then the wait.
 */
package most.applications.mplayer;

import static most.TestProgram.active;
import static most.TestProgram.expect;
import static most.TestProgram.home;
import static most.TestProgram.key;
import static most.TestProgram.mark;
import static most.TestProgram.modem;
import static most.TestProgram.open;
import static most.TestProgram.pause;
import static most.TestProgram.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.io.File;
import java.io.RandomAccessFile;

import most.TestProgram;
import most.sound.MP3Player;
import most.system.Context;
import most.ui.MenuItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The mp3 player (Diktafon., Lejátszó.) on files made here: a 32 kbit/s MPEG-1 Layer III frame
 * header and silence, 4000 bytes a second. Each test plays a file of its own and deletes it, so
 * the next opening lists the folder instead of resuming the last file.
 */
public class MplayerTest {

	/**
	 * Root under which mp3() creates every file these tests use; the last test renames it away and
	 * back.
	 */
	private static final File MP3 = new File("target/test-data/card/mp3");

	/**
	 * The file made by the latest play(). It stays null in tests that never call play(), and then
	 * leave() deletes nothing.
	 */
	private File file;

	@Before
	public void start() {
		TestProgram.start();
		home();
	}

	@After
	public void leave() {
		home();
		if (file != null)
			file.delete();
	}

	/**
	 * Looked up from Context on each call rather than kept in a field.
	 */
	private static MP3Player player() {
		return Context.getMP3Player();
	}

	/** Makes the file (a path under mp3) of 100 s. */
	private static File mp3(String path) throws Exception {
		// The path is relative to MP3, so "zene/x.mp3" lands in a zene subfolder, which mkdirs
		// creates when it is absent.
		File file = new File(MP3, path);
		file.getParentFile().mkdirs();
		RandomAccessFile f = new RandomAccessFile(file, "rw");
		f.write(new byte[] { (byte) 0xFF, (byte) 0xFB, 0x10, (byte) 0xC4 });
		// Four header bytes are written, then the length is set to 100 * 4000 = 400000 bytes; at
		// the rate in the class comment that is the 100 s.
		f.setLength(100 * 4000);
		f.close();
		return file;
	}

	/** Makes zene/name.mp3, opens the player and chooses it. */
	private void play(String name) throws Exception {
		// Stored in the field before anything is opened, so leave() deletes the file even when a
		// later step fails.
		file = mp3("zene/" + name + ".mp3");
		open("Diktafon.", "Lejátszó.", "zene");
		select(name + ".mp3");
		key(KeyEvent.VK_RIGHT);
		waitStatus(MP3Player.STATUS_PLAY);
	}

	private static void waitStatus(int status) {
		// Up to 100 polls of 100 ms, about 10 s. The assert afterwards reports the status actually
		// reached if it never arrives.
		for (int i = 0; i < 100 && player().getStatus() != status; i++)
			pause(100);
		assertEquals(status, player().getStatus());
	}

	/**
	 * Sends one key between mark() and expect() and returns what expect() gives for the phrase.
	 */
	private static String press(int keyCode, String said) {
		mark();
		key(keyCode);
		return expect(said);
	}

	@Test
	public void theChosenFilePlays() throws Exception {
		play("valasztott");
		assertEquals("valasztott.mp3", ((Mplayer) active()).getOpenedFileName());
		pause(1200);
		// After 1200 ms of play the position must be at least 1000, which leaves some slack for
		// start-up.
		assertTrue(player().getCurrentPosition() >= 1000);
	}

	@Test
	public void rightPausesAndResumesAndThePositionIsSpokenWhilePaused() throws Exception {
		play("szunet");
		key(KeyEvent.VK_RIGHT);
		waitStatus(MP3Player.STATUS_PAUSE);
		press(KeyEvent.VK_UP, "0 másodperc.");
		key(KeyEvent.VK_RIGHT);
		waitStatus(MP3Player.STATUS_PLAY);
	}

	@Test
	public void upAndDownMoveByTheStepThatF1Changes() throws Exception {
		play("leptetes");
		key(KeyEvent.VK_RIGHT);
		waitStatus(MP3Player.STATUS_PAUSE);
		// a step back past the start goes to the start
		press(KeyEvent.VK_UP, "0 másodperc.");
		press(KeyEvent.VK_DOWN, "10 másodperc");
		// F1 cycles the step from ten seconds to one minute, then to ten minutes, then back to ten
		// seconds. Down from 10 s with the one-minute step gives "1 perc 10 másodperc", and Up
		// returns to 10 s.
		press(KeyEvent.VK_F1, "egy perc.");
		press(KeyEvent.VK_DOWN, "1 perc 10 másodperc");
		press(KeyEvent.VK_UP, "10 másodperc");
		press(KeyEvent.VK_F1, "Tíz perc.");
		press(KeyEvent.VK_F1, "tíz másodperc.");
	}

	@Test
	public void leftStopsAndReopeningResumesWhereItStopped() throws Exception {
		play("folytatas");
		key(KeyEvent.VK_RIGHT);
		waitStatus(MP3Player.STATUS_PAUSE);
		press(KeyEvent.VK_UP, "0 másodperc.");
		// Two Down steps of 10 s put the position at 20 s before Left closes the player.
		press(KeyEvent.VK_DOWN, "10 másodperc");
		press(KeyEvent.VK_DOWN, "20 másodperc");
		press(KeyEvent.VK_LEFT, "folytatas.mp3");
		waitStatus(MP3Player.STATUS_CLOSED);
		home();
		open("Diktafon.");
		select("Lejátszó.");
		key(KeyEvent.VK_RIGHT);
		waitStatus(MP3Player.STATUS_PLAY);
		long at = player().getCurrentPosition();
		// The resumed position must lie between 20000 and 23000, allowing up to 3 s of play before
		// it is read.
		assertTrue("resumed at " + at, at >= 20000 && at < 23000);
	}

	private static void waitActive(Class<?> frame) {
		// Up to 30 polls of 100 ms; the failure message names the frame that is active.
		for (int i = 0; i < 30 && !frame.isInstance(active()); i++)
			pause(100);
		assertTrue(active().getName(), frame.isInstance(active()));
	}

	@Test
	public void leftShowsTheFolderListAfterAnAutomaticCloseAndAResume() throws Exception {
		play("ujra");
		Mplayer mplayer = (Mplayer) active();
		press(KeyEvent.VK_LEFT, "ujra.mp3");
		// the file list's automatic close is still pending when the player is opened again
		mplayer.childClosing(active(), true);
		mplayer.open();
		waitActive(Dictaphone.class);
		key(KeyEvent.VK_RIGHT);
		waitStatus(MP3Player.STATUS_PLAY);
		key(KeyEvent.VK_LEFT);
		waitActive(FDialog.class);
	}

	@Test
	public void aChooserOnAnEmptyFolderReturnsFromDoModal() throws Exception {
		File empty = new File(MP3, "ures");
		empty.mkdirs();
		// doModal runs on a daemon thread, so a hang cannot keep the JVM alive. join waits at most
		// 5 s, and the test fails if the thread is still running.
		Thread modal = new Thread(() -> new FDialog(null, empty.getPath()).doModal());
		modal.setDaemon(true);
		modal.start();
		modal.join(5000);
		empty.delete();
		assertFalse(modal.isAlive());
	}

	@Test
	public void playAllPlaysTheChosenFilesFolderAndNothingOnceItIsGone() throws Exception {
		play("mind");
		Mplayer mplayer = (Mplayer) active();
		File other = mp3("lista/a.mp3");
		mplayer.itemSelected(new MenuItem("STOP", ""));
		waitStatus(MP3Player.STATUS_STOP);
		mplayer.itemSelected(new MenuItem("OPENFILE", ""));
		open("lista könyvtár");
		select("a.mp3");
		key(KeyEvent.VK_RIGHT);
		waitActive(Mplayer.class);
		mplayer.itemSelected(new MenuItem("PLAYALL", ""));
		waitStatus(MP3Player.STATUS_PLAY);
		mplayer.itemSelected(new MenuItem("STOP", ""));
		waitStatus(MP3Player.STATUS_STOP);
		other.delete();
		other.getParentFile().delete();
		// The second PLAYALL and the NEXT run after a.mp3 and its folder are deleted; the test
		// passes when both calls return without an exception.
		mplayer.itemSelected(new MenuItem("PLAYALL", ""));
		mplayer.itemSelected(new MenuItem("NEXT", ""));
	}

	@Test
	public void anIncomingCallPausesAndItsEndResumes() throws Exception {
		play("hivas");
		modem("RING 06301234567");
		waitStatus(MP3Player.STATUS_PAUSE);
		modem("HANGUP");
		waitStatus(MP3Player.STATUS_PLAY);
	}

	@Test
	public void anEmptyFolderIsReportedAndFoldersAddedLaterAreListed() throws Exception {
		File away = new File(MP3.getPath() + ".away");
		// MP3 is renamed aside so the player finds an empty folder of the same name. The finally
		// block deletes that folder and asserts the rename back, so later tests find their files.
		assertTrue(MP3.renameTo(away));
		try {
			assertTrue(MP3.mkdir());
			open("Diktafon.");
			mark();
			key(KeyEvent.VK_RIGHT);
			expect("fájl nem található!");
			expect("Lejátszó.");
			assertTrue(active() instanceof Dictaphone);
		} finally {
			MP3.delete();
			assertTrue(away.renameTo(MP3));
		}
		// the next opening reads the folder again
		new File(MP3, "zene").mkdir();
		open("Lejátszó.");
		// Selecting zene shows that a folder created after the empty report is listed.
		select("zene");
	}
}
