package most.applications.addrbook;

import static most.TestProgram.active;
import static most.TestProgram.expect;
import static most.TestProgram.key;
import static most.TestProgram.mark;
import static most.TestProgram.open;
import static most.TestProgram.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import jakarta.mail.internet.MimeMessage;

import most.TestProgram;
import most.applications.telephone.TelePhone;
import most.system.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

/**
 * The address book as the program opens it from the main menu, driven by keys. Each test makes its
 * own entry.
 */
public class AddrBookTest {

	private static final File DIR = new File("target/test-data/contacts");

	@BeforeClass
	public static void emptyBook() {
		new File(DIR, "addr.book").delete();
	}

	@Before
	public void openBook() {
		TestProgram.start();
		TestProgram.home();
		open("Névjegyzék.");
	}

	@After
	public void home() {
		press(KeyEvent.VK_F2);
		TestProgram.home();
	}

	/** Types into the text field item: Right (and Braille entry where asked), the text, F2. */
	private static void field(String item, String text) {
		select(item);
		press(KeyEvent.VK_RIGHT);
		if (TestProgram.spoken().contains("Braille bevitel."))
			press(KeyEvent.VK_RIGHT);
		for (char c : text.toCharArray()) {
			TestProgram.type(String.valueOf(c));
			TestProgram.pause(20);
		}
		press(KeyEvent.VK_F2);
	}

	private static void press(int keyCode) {
		mark();
		key(keyCode);
		TestProgram.pause(300);
	}

	private static void newEntry(String name, String line, String mobile, String address, String email) {
		open("Új bejegyzés.");
		field("Név.", name);
		field("Vezetékes telefonszám.", line);
		field("Mobiltelefonszám.", mobile);
		field("Postacím.", address);
		field("Elektronikus levél cím.", email);
		select("Bejegyzés mentése.");
		press(KeyEvent.VK_RIGHT);
		expect("Bejegyzés eltárolva!");
	}

	/** From the top of the book: Keresés., the search field, the text; the list of results follows. */
	private static void search(String item, String text) {
		select("Keresés.");
		press(KeyEvent.VK_RIGHT);
		field(item, text);
	}

	/** From the result list: Right onto the entry's operations, then the operation. */
	private static void operation(String item) {
		press(KeyEvent.VK_RIGHT);
		select(item);
		press(KeyEvent.VK_RIGHT);
	}

	private static String book() throws Exception {
		return new String(Files.readAllBytes(new File(DIR, "addr.book").toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void aNewEntryWithAllFieldsIsWrittenToTheBookFile() throws Exception {
		newEntry("Kiss Ábel", "06 1 111 2222", "06201112222", "Pécs Rét utca 2", "abel@example.org");
		assertTrue(book(), book().contains("\u001fabel@example.org\u001eKiss Ábel\u001c06 1 111 2222\u001bPécs Rét utca 2\u001a06201112222\u0019"));
	}

	@Test
	public void anEntryWithoutANameIsRefusedAloud() throws Exception {
		open("Új bejegyzés.");
		field("Mobiltelefonszám.", "06309998888");
		select("Bejegyzés mentése.");
		press(KeyEvent.VK_RIGHT);
		expect("Hiányos adatok! A név mezőt kötelező kitölteni!");
		assertFalse(new File(DIR, "addr.book").exists() && book().contains("06309998888"));
	}

	@Test
	public void anEntryIsFoundByNamePhoneAddressAndEMailAndRead() {
		newEntry("Nagy Cecília", "06 72 333 444", "06305556666", "Szeged Tisza utca 9", "cecilia@example.org");
		String[][] searches = { { "Név szerinti keresés.", "cec" }, { "Telefonszám szerinti keresés.", "+36 30 555 6666" },
				{ "Posta cím szerinti keresés.", "tisza" }, { "Elektronikus levél cím szerinti keresés.", "cecilia" } };
		for (String[] s : searches) {
			search(s[0], s[1]);
			expect("Nagy Cecília.");
			press(KeyEvent.VK_LEFT);
			press(KeyEvent.VK_LEFT);
		}
		search("Név szerinti keresés.", "cec");
		operation("Felolvasás.");
		expect("Név Nagy Cecília.");
		for (String f : new String[] { "Vezetékes telefonszám: 06 72 333 444.", "Mobil telefonszám: 06305556666.",
				"Posta cím: Szeged Tisza utca 9.", "Elektronikus levélcím: cecilia@example.org." }) {
			press(KeyEvent.VK_DOWN);
			expect(f);
		}
	}

	@Test
	public void aSearchWithNoMatchSaysSo() {
		search("Név szerinti keresés.", "Zebulon");
		expect("Nincs találat!");
	}

	@Test
	public void theLineNumberIsDialledThroughTheTelephone() {
		newEntry("Fehér Dénes", "06 1 444 5555", "06704445555", "", "");
		search("Név szerinti keresés.", "fehér");
		operation("Tárcsázás.");
		select("Vezetékes telefonszám.");
		press(KeyEvent.VK_RIGHT);
		expect("Nulla.");
		assertEquals("DTMF menü.", active().getName());
		mark();
		TestProgram.modem("HANGUP");
		expect("Vezetékes telefonszám.");
		assertEquals(AddrBook.instance, active());
		// the telephone's list of outgoing calls names the entry and the number dialled
		TestProgram.home();
		open("Telefon.", "Hívás információk.", "Kimenő hívások.");
		expect("Fehér Dénes vezetékes,");
	}

	@Test
	public void anSMSIsSentToTheMobileNumber() {
		newEntry("Szabó Edit", "", "06701234000", "", "");
		search("Név szerinti keresés.", "szabó");
		operation("esemes üzenet küldés.");
		select("Mobil Telefonszámra.");
		press(KeyEvent.VK_RIGHT);
		field("Üzenet.", "Szia Edit");
		select("Üzenet küldése.");
		press(KeyEvent.VK_RIGHT);
		expect("Esemes továbbítva.");
		TestProgram.home();
		open("Telefon.", "esemes üzenetek.", "Elküldött üzenetek.");
		expect("Szabó Edit mobil.");
	}

	@Test
	public void anEMailArrivesAtTheSMTPServer() throws Exception {
		GreenMail server = new GreenMail(ServerSetupTest.SMTP);
		server.start();
		boolean configSaved = Context.gprsConfigSaved, on = Context.getPhone().isPowered();
		try {
			TelePhone.instance.setPhoneState(true);
			Context.gprsConfigSaved = true;
			newEntry("Varga Ferenc", "", "", "", "ferenc@example.org");
			search("Név szerinti keresés.", "varga");
			operation("Elektronikus levél küldés.");
			field("Tárgy.", "Holnap");
			field("Üzenet.", "Szia Feri!");
			select("Levél küldése.");
			press(KeyEvent.VK_RIGHT);
			expect("Levél elküldve.");
			assertTrue(server.waitForIncomingEmail(5000, 1));
			MimeMessage mail = server.getReceivedMessages()[0];
			assertEquals("ferenc@example.org", mail.getAllRecipients()[0].toString());
			assertEquals("Holnap", mail.getSubject());
			assertEquals("Szia Feri!", ((String) mail.getContent()).trim());
		} finally {
			Context.gprsConfigSaved = configSaved;
			Context.getPhone().disconnectGPRS();
			if (!on)
				TelePhone.instance.setPhoneState(false);
			server.stop();
		}
	}

	@Test
	public void aModifiedEntryIsStoredInTheBookFile() throws Exception {
		newEntry("Horváth Gábor", "", "06301110000", "", "");
		search("Név szerinti keresés.", "horváth");
		operation("Módosítás.");
		field("Elektronikus levél cím módosítása.", "gabor@example.org");
		select("Módosítások mentése.");
		press(KeyEvent.VK_RIGHT);
		expect("Bejegyzés módosítva!");
		assertTrue(book(), book().contains("\u001fgabor@example.org\u001eHorváth Gábor\u001c\u001b\u001a06301110000\u0019"));
	}

	@Test
	public void aDeletedEntryIsGoneFromTheBook() throws Exception {
		newEntry("Tóth Hanna", "", "06301239999", "", "");
		search("Név szerinti keresés.", "tóth");
		operation("Törlés.");
		expect("Bejegyzés törölve!");
		assertFalse(book().contains("Tóth Hanna"));
		TestProgram.home();
		open("Névjegyzék.");
		search("Név szerinti keresés.", "tóth");
		expect("Nincs találat!");
	}

	@Test
	public void theBookIsSavedToAFileAndLoadedBack() throws Exception {
		File saved = new File(DIR, "mentes.book");
		saved.delete();
		newEntry("Balogh Ilona", "", "06301230001", "", "");
		open("Címjegyzék mentése.", "Címjegyzék fájl megadása.");
		field("Fájlnév megadása!", "mentes.book");
		select("Címjegyzék mentése a megadott néven.");
		press(KeyEvent.VK_RIGHT);
		expect("Elmentve!");
		assertTrue(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8).contains("Balogh Ilona"));
		press(KeyEvent.VK_LEFT);
		newEntry("Balogh Jakab", "", "06301230002", "", "");
		open("Címjegyzék betöltése.", "Címjegyzék fájl kiválasztása.");
		open("mentes.book");
		select("Kíválasztott címjegyzék betöltése");
		press(KeyEvent.VK_RIGHT);
		press(KeyEvent.VK_LEFT);
		search("Név szerinti keresés.", "balogh");
		expect("1 találat.");
		expect("Balogh Ilona.");
	}

	@Test
	public void theBookIsExportedToAnABDFileAndAnABDFileImported() throws Exception {
		File export = new File(DIR, "proba.abd"), other = new File(DIR, "masik.abd");
		export.delete();
		Files.write(other.toPath(), "\u001fjolan@example.org\u001eMolnár Jolán\u001c06 1 222 3333\u001bGyőr\u001a06302223333\u0019\r\n\u0018"
				.getBytes(StandardCharsets.UTF_8));
		newEntry("Papp Károly", "", "06301230003", "", "");
		open("Abédé fájl exportálása.", "Abédé fájl megadása.");
		field("Fájlnév megadása!", "proba.abd");
		select("Abédé fájl mentése a megadott néven.");
		press(KeyEvent.VK_RIGHT);
		expect("A mentés megkezdődött!");
		assertTrue(new String(Files.readAllBytes(export.toPath()), StandardCharsets.UTF_8)
				.contains("\u001f\u0000\u001ePapp Károly\u001c\u001b\u001a06301230003\u0019\r\n"));
		press(KeyEvent.VK_LEFT);
		open("Abédé fájl importálása.", "Abédé fájl kiválasztása.");
		open("masik.abd");
		select("Kiválasztott abédé fájl importálása");
		press(KeyEvent.VK_RIGHT);
		expect("Az importálás befejeződött!");
		// the file read is closed again (Linux: the process's open files under /proc/self/fd)
		for (File fd : new File("/proc/self/fd").listFiles())
			assertFalse(fd.getCanonicalFile().equals(other.getCanonicalFile()));
		press(KeyEvent.VK_LEFT);
		search("Posta cím szerinti keresés.", "győr");
		expect("Molnár Jolán.");
	}
}
