package most.applications.notepad;

import static most.TestProgram.active;
import static most.TestProgram.expect;
import static most.TestProgram.home;
import static most.TestProgram.key;
import static most.TestProgram.mark;
import static most.TestProgram.open;
import static most.TestProgram.pause;
import static most.TestProgram.select;
import static most.TestProgram.spoken;
import static most.TestProgram.start;
import static most.TestProgram.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import jakarta.mail.internet.MimeMessage;

import most.State;
import most.system.Context;
import most.ui.BTextInput;
import most.util.FileTextProvider;
import most.ui.FileDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

/**
 * The notepad as the program opens it from the main menu, on files in the documents folder of
 * the test settings.
 */
public class NotePadTest {

	private static final File DOC = new File("target/test-data/doc");

	/** EMail's SMTP server: the test server on this machine. */
	@BeforeClass
	public static void smtpSettings() throws IOException {
		File settings = new File("target/test-data/settings");
		settings.mkdirs();
		Files.write(new File(settings, "most.applications.email.EMail.properties").toPath(),
				("smtp.host=localhost\nsmtp.port=" + ServerSetupTest.SMTP.getPort() + "\n").getBytes(StandardCharsets.ISO_8859_1));
	}

	@Before
	public void toMainMenu() {
		start();
		home();
	}

	@After
	public void backToMainMenu() {
		key(KeyEvent.VK_F2);
		home();
	}

	@Test
	public void newTextIsSavedAsNevtelen() throws IOException {
		File f = new File(DOC, "névtelen.txt");
		f.delete();
		newText("Alma és körte.");
		open("Fájl mentése.");
		expect("A fájl elmentve névtelen.txt névvel!");
		assertEquals("Alma és körte.", read(f));
		f.delete();
	}

	@Test
	public void saveAsNewName() throws IOException {
		File f = new File(DOC, "jegyzet-mentes.txt");
		f.delete();
		newText("Másként mentve.");
		saveAs(f.getName());
		expect("A fájl elmentve jegyzet-mentes.txt névvel!");
		assertEquals("Másként mentve.", read(f));
		f.delete();
	}

	@Test
	public void overwriteIsAskedAndOnlySaveReplacesTheFile() throws IOException {
		File f = write("jegyzet-letezo.txt", "régi");
		newText("új szöveg");
		saveAs(f.getName());
		expect("A fájl már létezik, felülírja?");
		expect("Mégsem.");
		open("Mégsem.");
		assertEquals("régi", read(f));
		saveAs(f.getName());
		expect("Mégsem.");
		open("Mentés.");
		expect("A fájl elmentve jegyzet-letezo.txt névvel!");
		assertEquals("új szöveg", read(f));
		f.delete();
	}

	@Test
	public void openedThroughTheDialogAndRead() throws IOException {
		File f = write("jegyzet-olvas.txt", "Első mondat. Második mondat.");
		openFile(f.getName());
		mark();
		key(KeyEvent.VK_DOWN);
		expect("mondat");
		f.delete();
	}

	@Test
	public void theBrowserOpensAgainAfterItClosedWithoutAFile() {
		open("Jegyzettömb.", "Dokumentum megnyitása.", "Fájl megnyitása.");
		for (int i = 0; i < 100 && !(active() instanceof FileDialog); i++)
			pause(50);
		mark();
		active().close();
		expect("Nincs fájl kiválasztva!");
		notePadActive();
		key(KeyEvent.VK_RIGHT);
		for (int i = 0; i < 100 && !(active() instanceof FileDialog); i++)
			pause(50);
		assertTrue(active() instanceof FileDialog);
		key(KeyEvent.VK_LEFT);
		notePadActive();
	}

	@Test
	public void lastFileReopensAtTheBookmark() throws IOException {
		File f = write("jegyzet-konyvjelzo.txt", "Első mondat. Második mondat.");
		openFile(f.getName());
		key(KeyEvent.VK_F2);
		open("Ugrás a szövegben.", "adott kurzorpozícióra.");
		typeSlowly("14");
		key(KeyEvent.VK_F2);
		expect("kurzor áthelyezve: 14.");
		key(KeyEvent.VK_F2);
		home();
		open("Jegyzettömb.", "Dokumentum megnyitása.", "Legutóbbi fájl megnyitása.");
		expect("beírás");
		key(KeyEvent.VK_F2);
		open("Ugrás a szövegben.", "aktuális kurzorpozíció lekérdezése.");
		expect("14.");
		f.delete();
	}

	@Test
	public void searchFindsTheTextAfterTheCaret() {
		newText("Alma körte alma.");
		open("Ugrás a szövegben.", "Szöveg elejére.");
		key(KeyEvent.VK_F2);
		search("KÖRTE");
		expect("Megvan, körte");
		notePadActive();
		key(KeyEvent.VK_F2);
		open("Ugrás a szövegben.", "aktuális kurzorpozíció lekérdezése.");
		expect("11.");
	}

	@Test
	public void searchForMissingTextSaysNoMatch() {
		newText("Alma körte alma.");
		search("szilva");
		expect("Nincs találat.");
	}

	@Test
	public void jumpsAndThePosition() {
		newText("Egy kettő három.");
		open("Ugrás a szövegben.", "Szöveg elejére.");
		expect("szöveg eleje.");
		key(KeyEvent.VK_F2);
		open("Ugrás a szövegben.", "Előző kurzorpozícióhoz.");
		expect("karakterpozíció: 17.");
		key(KeyEvent.VK_F2);
		open("Ugrás a szövegben.", "adott kurzorpozícióra.");
		typeSlowly("5");
		key(KeyEvent.VK_F2);
		expect("kurzor áthelyezve: 5.");
		key(KeyEvent.VK_F2);
		open("Ugrás a szövegben.", "Szöveg végére.");
		expect("szöveg vége.");
		key(KeyEvent.VK_F2);
		open("Ugrás a szövegben.", "Előző kurzorpozícióhoz.");
		expect("karakterpozíció: 5.");
		key(KeyEvent.VK_F2);
		open("Ugrás a szövegben.", "aktuális kurzorpozíció lekérdezése.");
		expect("5.");
	}

	@Test
	public void deleteAndRenameThroughTheDialog() throws IOException {
		File gone = write("jegyzet-torlendo.txt", "x");
		File old = write("jegyzet-regi-nev.txt", "y");
		File renamed = new File(DOC, "jegyzet-uj-nev.txt");
		renamed.delete();
		open("Jegyzettömb.", "Fájl törlése.");
		select(gone.getName());
		mark();
		key(KeyEvent.VK_RIGHT);
		expect("Mégsem.");
		open("Törlés.");
		expect("Törölve!");
		assertFalse(gone.exists());
		open("Átnevezés.");
		select(old.getName());
		mark();
		key(KeyEvent.VK_RIGHT);
		expect("Új név,");
		textInput();
		typeSlowly(renamed.getName());
		key(KeyEvent.VK_F2);
		expect("Átnevezve!");
		assertFalse(old.exists());
		assertEquals("y", read(renamed));
		renamed.delete();
	}

	@Test
	public void renameAndDeleteTheCurrentFile() throws IOException {
		File f = write("jegyzet-aktualis.txt", "z");
		File renamed = new File(DOC, "jegyzet-aktualis-2.txt");
		renamed.delete();
		openFile(f.getName());
		key(KeyEvent.VK_F2);
		open("Jelenlegi fájl átnevezése.");
		expect("Új név,");
		textInput();
		typeSlowly(renamed.getName());
		key(KeyEvent.VK_F2);
		expect("Átnevezve!");
		assertTrue(renamed.exists());
		open("Aktuális fájl törlése.");
		expect("Mégsem.");
		open("Törlés.");
		expect("Törölve!");
		assertFalse(renamed.exists());
	}

	@Test
	public void textSentAsSms() {
		newText("Szia, itt vagyok.");
		open("esemes üzenet küldése.", "Telefonszám.", "Braille bevitel.");
		notePadActive();
		typeSlowly("06301234567");
		key(KeyEvent.VK_F2);
		open("Üzenet küldése.");
		expect("Esemes továbbítva.");
	}

	@Test
	public void textSentAsEmail() throws Exception {
		GreenMail smtp = new GreenMail(ServerSetupTest.SMTP);
		smtp.start();
		boolean configSaved = Context.gprsConfigSaved, gprs = Context.getPhone().isGprsActivated();
		// the GPRS settings of the telephone saved
		Context.gprsConfigSaved = true;
		try {
			newText("Levél a jegyzettömbből.");
			open("Levélküldés.", "Címzett.");
			typeSlowly("bob@localhost");
			key(KeyEvent.VK_F2);
			open("Levél küldése.");
			expect("Levél elküldve.");
			MimeMessage[] got = smtp.getReceivedMessages();
			assertEquals(1, got.length);
			assertEquals("bob@localhost", got[0].getAllRecipients()[0].toString());
			assertEquals("Levél a jegyzettömbből.", got[0].getContent());
		} finally {
			Context.gprsConfigSaved = configSaved;
			if (!gprs)
				Context.getPhone().disconnectGPRS();
			smtp.stop();
		}
	}

	@Test
	public void fileTooBigToLoadOpensReadOnly() throws IOException {
		// 300 MB, a hole between the first chapters and the end: more than the test heap (pom.xml)
		File f = write("jegyzet-nagy.txt", "Első mondat. Második dal. Harmadik: nem a mamia. Negyedik dal. "
				+ "Mamia ötödik. Hatodik mondat.\n\nKét.\n\nHárom.\n\nNégy.");
		byte[] end = "\n\nVége.\n".getBytes(StandardCharsets.UTF_8);
		try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
			r.seek(300000000 - end.length);
			r.write(end);
		}
		int unit = Context.actualUnit;
		try {
			open("Jegyzettömb.", "Dokumentum megnyitása.", "Fájl megnyitása.");
			select(f.getName());
			mark();
			key(KeyEvent.VK_RIGHT);
			expect("megnyitás csak olvasható módban.");
			await("Csak olvasható!", 30000);
			notePadActive();
			mark();
			key(KeyEvent.VK_DOWN);
			expect("mondat.");
			// searches in the read-only text
			key(KeyEvent.VK_F2);
			search("");
			expect("Nincs találat.");
			// a match going on into the next sentence, not just anywhere in it: Down then reads
			// the first word of the sentence found
			search("dal. mamia");
			expect("Megvan, ");
			notePadActive();
			mark();
			key(KeyEvent.VK_DOWN);
			expect("Mamia ");
			// from the first paragraph of a chapter, the next chapter
			unit("bekezdés.");
			mark();
			key(KeyEvent.VK_DOWN);
			expect("Két.");
			unit("fejezet.");
			mark();
			key(KeyEvent.VK_DOWN);
			expect("Három.");
		} finally {
			Context.actualUnit = unit;
			f.delete();
		}
	}

	/**
	 * The read-only text, word by word to its end, where the last line holds only dots. On the
	 * text provider itself: the end of a file too big to load lies past a hole no read can cross.
	 */
	@Test
	public void readOnlyTextEndsAfterALineOfDots() throws IOException {
		File f = write("jegyzet-pontok.txt", "Vége.\n...\n");
		try {
			FileTextProvider text = new FileTextProvider(f);
			assertEquals("Vége.", text.getNextWord());
			assertNull(text.getNextWord());
		} finally {
			f.delete();
		}
	}

	private File write(String name, String text) throws IOException {
		File f = new File(DOC, name);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	private static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	/** Typed a key at a time, as a user types: the frame's event queue holds 16 events. */
	private static void typeSlowly(String text) {
		for (char c : text.toCharArray()) {
			type(String.valueOf(c));
			pause(20);
		}
	}

	/** A new document with the text typed, the editor left (F2). */
	private static void newText(String text) {
		open("Jegyzettömb.", "Új dokumentum.");
		typeSlowly(text);
		key(KeyEvent.VK_F2);
	}

	/** Save as: the file name typed into the save dialog. */
	private static void saveAs(String name) {
		open("Mentés másként.");
		expect("Fájlnév megadása!");
		mark();
		key(KeyEvent.VK_RIGHT);
		typeSlowly(name);
		mark();
		key(KeyEvent.VK_F2);
	}

	/** F1 in the read-only editor until it names the unit. */
	private static void unit(String name) {
		for (int i = 0; i < 5; i++) {
			mark();
			key(KeyEvent.VK_F1);
			if (expect(".").equals(name))
				return;
		}
		fail("no unit " + name);
	}

	/** expect() with a longer wait. */
	private static void await(String text, long ms) {
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; pause(200))
			for (String s : spoken())
				if (s.contains(text))
					return;
		expect(text);
	}

	/** Waits until a text input frame is open and takes the keys as text. */
	private static void textInput() {
		for (int i = 0; i < 100 && !(active() instanceof BTextInput && State.state != State.IN_NAVIGATION_MODE); i++)
			pause(50);
	}

	/** Waits until the notepad has the keys again after a frame of its own closed. */
	private static void notePadActive() {
		for (int i = 0; i < 100 && !(active() instanceof NotePad); i++)
			pause(50);
	}

	/** Search with the text typed into the search field. */
	private static void search(String text) {
		open("Keresés.");
		textInput();
		typeSlowly(text);
		mark();
		key(KeyEvent.VK_F2);
	}

	/** Opens the file through the open dialog; the editor is then entered. */
	private static void openFile(String name) {
		open("Jegyzettömb.", "Dokumentum megnyitása.", "Fájl megnyitása.");
		select(name);
		mark();
		key(KeyEvent.VK_RIGHT);
		expect("beírás");
		notePadActive();
	}
}
