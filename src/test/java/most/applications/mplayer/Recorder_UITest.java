/*
 * Drives the recorder through its menus: new recordings named in the file dialog, pause and stop,
 * playback, deletion, renaming, numbered quick memos and the WAV format settings. The status comes
 * from Recorder's static getStatus(), and waitStatus polls it after keys change it. Files are made
 * or checked under REC. Tests that name a new recording delete that file first, so a file left
 * from an earlier run cannot raise the overwrite question. The Before hook opens the recorder, so
 * each test starts in its menu.
 */
package most.applications.mplayer;

import static most.TestProgram.active;
import static most.TestProgram.expect;
import static most.TestProgram.home;
import static most.TestProgram.key;
import static most.TestProgram.mark;
import static most.TestProgram.open;
import static most.TestProgram.pause;
import static most.TestProgram.select;
import static most.TestProgram.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import most.TestProgram;
import most.ui.BTextInput;
import most.ui.MenuNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The sound recorder (Diktafon., Felvevő.): the recordings folder is its default, mp3/recorder on
 * the memory card; the device stand-in records silence into the WAV file.
 */
public class Recorder_UITest {

	/**
	 * The recordings folder; made() and deleteNumbered() create it when it is missing.
	 */
	private static final File REC = new File("target/test-data/card/mp3/recorder");

	@Before
	public void start() {
		TestProgram.start();
		home();
		open("Diktafon.", "Felvevő.");
	}

	@After
	public void leave() {
		home();
	}

	private static String press(int keyCode, String said) {
		mark();
		key(keyCode);
		return expect(said);
	}

	private static void waitStatus(int status) {
		// Up to 100 polls of 100 ms, about 10 s.
		for (int i = 0; i < 100 && Recorder.getStatus() != status; i++)
			pause(100);
		assertEquals(status, Recorder.getStatus());
	}

	/** Új felvétel.: the name is typed into the file dialog's name field. */
	private static void newRecording(String name) {
		select("Új felvétel.");
		// The first Right brings the name prompt, the second enters the name field, and F2
		// confirms. The recorder appends ".wav", as the first test checks with "uj" giving uj.wav.
		press(KeyEvent.VK_RIGHT, "Fájlnév megadása!");
		key(KeyEvent.VK_RIGHT);
		type(name);
		key(KeyEvent.VK_F2);
	}

	/** From the recording's popup: back to the menu, then Leállítás. */
	private static void stop() {
		// Left from the recording popup returns to the menu. The final wait for CLOSED makes sure
		// the file is closed before a test reads it.
		press(KeyEvent.VK_LEFT, "Pillanatállj menüpont.");
		select("Leállítás.");
		press(KeyEvent.VK_RIGHT, "Leállítva.");
		waitStatus(Recorder.CLOSED);
	}

	/** In a file dialog: the file, in the recordings folder if the dialog shows its parent. */
	private static void choose(String file) {
		MenuNode list = active().getCurrentNode();
		boolean here = false;
		// Looks for an exact description match among the current node's children. When none
		// matches, the dialog is taken to show the parent, and "recorder könyvtár" is opened
		// first.
		for (int i = 0; i < list.getChildCount(); i++)
			here |= list.getChild(i).getDescription().equals(file);
		if (!here)
			open("recorder könyvtár");
		select(file);
		key(KeyEvent.VK_RIGHT);
	}

	private static File made(String name) throws Exception {
		REC.mkdirs();
		File f = new File(REC, name);
		// Opening and closing the stream creates the file, or truncates an existing one to zero
		// bytes.
		new FileOutputStream(f).close();
		return f;
	}

	@Test
	public void aNewRecordingAsksItsNameAddsWavAndAsksBeforeOverwriting() throws Exception {
		File f = new File(REC, "uj.wav");
		f.delete();
		newRecording("uj");
		waitStatus(Recorder.RECORDING);
		pause(300);
		stop();
		// A PCM WAV header is 44 bytes, so a longer file holds recorded samples.
		assertTrue(f.length() > 44);
		long size = f.length();
		newRecording("uj");
		expect("A fájl már létezik, felülírja?");
		expect("Mégsem.");
		press(KeyEvent.VK_RIGHT, "Új felvétel.");
		// Choosing "Mégsem." cancels, so the size taken before the second attempt must not change.
		assertEquals(size, f.length());
	}

	@Test
	public void pauseInThePopupAndInTheMenuThenStop() throws Exception {
		new File(REC, "szunet.wav").delete();
		newRecording("szunet");
		waitStatus(Recorder.RECORDING);
		// Right in the popup pauses at once, so the status is asserted without waiting.
		press(KeyEvent.VK_RIGHT, "Pillanatállj.");
		assertEquals(Recorder.PAUSED, Recorder.getStatus());
		key(KeyEvent.VK_RIGHT);
		waitStatus(Recorder.RECORDING);
		press(KeyEvent.VK_LEFT, "Pillanatállj menüpont.");
		press(KeyEvent.VK_RIGHT, "Megállítva.");
		assertEquals(Recorder.PAUSED, Recorder.getStatus());
		select("Leállítás.");
		press(KeyEvent.VK_RIGHT, "Leállítva.");
		waitStatus(Recorder.CLOSED);
	}

	@Test
	public void aRecordingIsPlayedBack() throws Exception {
		File f = made("vissza.wav");
		open("Lejátszás.");
		choose("vissza.wav");
		// Polls the sound log up to 50 times 100 ms for the file's canonical path.
		for (int i = 0; i < 50 && !TestProgram.sounds().contains("SOUND: " + f.getCanonicalPath()); i++)
			pause(100);
		assertTrue(TestProgram.sounds().contains("SOUND: " + f.getCanonicalPath()));
		f.delete();
	}

	@Test
	public void aRecordingIsDeletedAfterTheConfirmation() throws Exception {
		File f = made("torlendo.wav");
		open("Fájl törlése.");
		choose("torlendo.wav");
		expect("Mégsem.");
		select("Törlés.");
		press(KeyEvent.VK_RIGHT, "Törölve!");
		assertFalse(f.exists());
	}

	@Test
	public void aRecordingIsRenamed() throws Exception {
		File f = made("regi.wav"), renamed = new File(REC, "ujnev.wav");
		renamed.delete();
		open("Átnevezés.");
		choose("regi.wav");
		for (int i = 0; i < 100 && !(active() instanceof BTextInput && most.State.state != 3); i++)
			pause(100); // until the name field takes the keys (3: they move in the menu)
		type("ujnev.wav");
		press(KeyEvent.VK_F2, "Átnevezve!");
		assertTrue(renamed.exists() && !f.exists());
		renamed.delete();
	}

	/** The quick memos' numbered recordings. */
	private static void deleteNumbered() {
		// mkdirs runs first because listFiles returns null for a missing folder. Every file whose
		// name starts with a digit is deleted, so numbering restarts from a known state.
		REC.mkdirs();
		for (File f : REC.listFiles())
			if (Character.isDigit(f.getName().charAt(0)))
				f.delete();
	}

	@Test
	public void quickMemosPast999GetNamesOfTheirOwn() throws Exception {
		deleteNumbered();
		// With 999.wav present, the next two memos must be named 1000.wav and 1001.wav.
		made("999.wav");
		try {
			for (int i = 0; i < 2; i++) {
				assertTrue(Recorder_UI.startNewMemo());
				assertTrue(Recorder_UI.stopRecording());
			}
			assertTrue(new File(REC, "1000.wav").exists() && new File(REC, "1001.wav").exists());
		} finally {
			deleteNumbered();
		}
	}

	/**
	 * The caller must already be in the settings menu; each value is confirmed by "Beállítva.".
	 */
	private static void set(String setting, String value) {
		open(setting);
		select(value);
		press(KeyEvent.VK_RIGHT, "Beállítva.");
	}

	@Test
	public void theSettingsMakeTheNextRecordingsWavHeader() throws Exception {
		open("Beállítások.");
		set("Mintavételi frekvencia.", "22 khz.");
		set("Bitmélység.", "16 bit.");
		set("Csatornák.", "Sztereó.");
		key(KeyEvent.VK_LEFT);
		File f = new File(REC, "beallitas.wav");
		f.delete();
		newRecording("beallitas");
		waitStatus(Recorder.RECORDING);
		stop();
		// The WAV header is little-endian: the channel count is at byte 22, the sample rate at 24
		// and the bits per sample at 34, so "22 khz." gives 22050.
		ByteBuffer h = ByteBuffer.wrap(Files.readAllBytes(f.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals(2, h.getShort(22));
		assertEquals(22050, h.getInt(24));
		assertEquals(16, h.getShort(34));
		// as they were
		open("Beállítások.");
		set("Mintavételi frekvencia.", "8 khz.");
		set("Bitmélység.", "8 bit.");
		set("Csatornák.", "Monó.");
	}
}
