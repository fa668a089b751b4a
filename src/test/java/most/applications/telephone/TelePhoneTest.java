package most.applications.telephone;

import static java.awt.event.KeyEvent.VK_DOWN;
import static java.awt.event.KeyEvent.VK_F2;
import static java.awt.event.KeyEvent.VK_LEFT;
import static java.awt.event.KeyEvent.VK_RIGHT;
import static most.TestProgram.active;
import static most.TestProgram.button;
import static most.TestProgram.expect;
import static most.TestProgram.home;
import static most.TestProgram.key;
import static most.TestProgram.mark;
import static most.TestProgram.modem;
import static most.TestProgram.open;
import static most.TestProgram.pause;
import static most.TestProgram.select;
import static most.TestProgram.sounds;
import static most.TestProgram.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import hu.vein.irt.most.pda.MainMenu;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import most.TestProgram;
import most.applications.addrbook.AddrBook;
import most.applications.addrbook.AddrBookEntry;
import most.pda.telephony.Connection;
import most.pda.telephony.PhoneEvent;
import most.pda.telephony.PhoneEventListener;
import most.system.Context;
import most.ui.BFrame;
import most.ui.MenuItem;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The telephone as the program runs it: menu keys, the Braille keypad and the device stand-in's
 * modem input. The SMS and call stores are under target/test-data/sms (TestProgram empties them).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TelePhoneTest {

	/** The first test: the phone's menu is not built yet when no other test opened it. */
	@Test
	public void alarmSwitchesThePhoneOffAndOnBeforeItIsOpened() {
		start();
		mark();
		// setPhoneState returns true both when the state changes and when it already holds; only
		// the spoken phrase tells the two cases apart.
		assertTrue(TelePhone.instance.setPhoneState(false));
		expect("Telefon kikapcsolva.");
		assertFalse(Context.getPhone().isPowered());
		assertTrue(TelePhone.instance.setPhoneState(true));
		expect("Telefon bekapcsolva.");
		assertTrue(TelePhone.instance.setPhoneState(true));
		expect("A telefon már be van kapcsolva.");
		assertTrue(Context.getPhone().isPowered());
	}

	@Test
	public void busyLinePlaysTheToneThriceAndSaysSo() {
		dialTyped("06301230000");
		modem("BUSY");
		expect("A vonal jelenleg foglalt.");
		// The BUSY line must be followed by exactly three entries for busy.wav in the sound log.
		assertEquals(3, Collections.frequency(sounds(), "SOUND: /most2/sounds/busy.wav"));
		hangUp();
	}

	@Test
	public void callLogListsTheCallsWithTheirActions() {
		start();
		home();
		modem("RING 06302220001");
		expect("06302220001");
		modem("HANGUP");
		// Waits until the missed call is written to cls.txt before the log is opened, so the menu
		// can list it.
		waitLine("cls.txt", "06302220001:");
		open("Telefon.", "Hívás információk.", "Bejövő hívások.");
		expect("nem fogadott hívás.");
		open("06302220001 nem fogadott hívás", "Esemes üzenet küldése.");
		text("Hivtal?");
		open("Üzenet küldése.");
		expect("Esemes továbbítva.");
		assertTrue(line("msg.txt", 0).startsWith("06302220001:Hivtal?:"));
		key(VK_LEFT);
		open("Tárcsázás.");
		expect("Nulla.");
		hangUp();
		assertTrue(line("cls.txt", 0).startsWith("06302220001:"));
		// The trailing flags differ by call: a dialled call ends ":false:false", an answered
		// incoming call ":true:false" and an unanswered one ":true:true", as the assertions in
		// this class show.
		assertTrue(line("cls.txt", 0).endsWith(":false:false"));
		open("Törlés.");
		// After "Törlés." no line may still hold the unanswered call from this number.
		for (String l : lines("cls.txt"))
			assertFalse(l, l.startsWith("06302220001:") && l.endsWith(":true:true"));
		home();
		open("Telefon.", "Hívás információk.", "Kimenő hívások.");
		expect("kimenő hívás.");
		select("06302220001");
	}

	@Test
	public void callEndedBeforeTheKeypadWaitsClosesIt() throws Exception {
		start();
		home();
		open("Telefon.", "Hívás.");
		number("06301230009");
		final CountDownLatch dialled = new CountDownLatch(1), idle = new CountDownLatch(1);
		// One latch is counted down on INPROGRESS and the other on IDLE, so the test can wait for
		// the dial and then for the end of the call.
		PhoneEventListener l = new PhoneEventListener() {
			public void phoneEvent(PhoneEvent e) {
				if (e.getEvent() == Connection.INPROGRESS)
					dialled.countDown();
				else if (e.getEvent() == Connection.IDLE)
					idle.countDown();
			}
		};
		Context.getPhone().addPhoneEventListener(l);
		// the call log held, so the dialling stops after the dial until the call has ended
		Field calls = TelePhone.class.getDeclaredField("phoneCalls");
		calls.setAccessible(true);
		try {
			// While this monitor is held, HANGUP and IDLE arrive before the dialling goes on.
			// mark() is taken inside, so "Nulla." and the keypad's closing are checked only after
			// the lock is released.
			synchronized (calls.get(TelePhone.instance)) {
				select("Tárcsázás.");
				key(VK_RIGHT);
				assertTrue(dialled.await(5, TimeUnit.SECONDS));
				modem("HANGUP");
				assertTrue(idle.await(5, TimeUnit.SECONDS));
				mark();
			}
			expect("Nulla.");
			keypadClosed();
			assertTrue(active() instanceof TelePhone);
		} finally {
			// Removed in finally so the listener does not outlive the test.
			Context.getPhone().removePhoneEventListener(l);
		}
	}

	@Test
	public void dialATypedNumberSendDigitsAndHangUpWithF2() {
		dialTyped("06301234567");
		pause(2500); // connected (the stand-in's dial delay)
		open("Egy.");
		// "Egy." on the keypad sends a digit, which shows up as BEEP in the sound log.
		waitSound("BEEP");
		mark();
		button(6); // 5 on the keypad
		waitSound("BEEP");
		mark();
		key(VK_F2);
		// F2 hangs up: the call's length is spoken, then the menu's "Tárcsázás." item.
		expect("másodpercig tartott a beszélgetés.");
		expect("Tárcsázás.");
		assertTrue(line("cls.txt", 0).startsWith("06301234567:"));
		assertTrue(line("cls.txt", 0).endsWith(":false:false"));
	}

	@Test
	public void dialANumberFoundByNameInTheAddressBook() {
		// contact() restarts the program before adding the entry, so home() must follow it.
		contact("Kiss Anna", "06304445555");
		home();
		open("Telefon.", "Hívás.");
		select("Keresés névre.");
		text("Kiss");
		expect("1 találat.");
		open("Kiss Anna");
		open("Tárcsázás.");
		expect("Nulla.");
		hangUp();
		assertTrue(line("cls.txt", 0).startsWith("06304445555:"));
	}

	@Test
	public void dialWithThePhoneOffOrWithoutANumberIsRefusedAloud() {
		start();
		home();
		open("Telefon.", "Beállítások.", "Telefon állapota.", "kikapcsolva.");
		expect("Telefon kikapcsolva.");
		assertFalse(Context.getPhone().isPowered());
		home();
		open("Telefon.", "Hívás.", "Tárcsázás.");
		// Without a number the refusal names the missing number; once a number is set, the refusal
		// names the switched-off phone.
		expect("Hiba a tárcsázásnál! Nincs megadva telefonszám!");
		number("06301234567");
		open("Tárcsázás.");
		expect("A telefon nincs bekapcsolva!");
		home();
		// Switched back on so later tests find the phone powered.
		open("Telefon.", "Beállítások.", "Telefon állapota.", "bekapcsolva.");
		expect("Telefon bekapcsolva.");
		assertTrue(Context.getPhone().isPowered());
	}

	@Test
	public void incomingCallSaysTheCallerOpensTheKeypadAndIsLogged() {
		contact("Nagy Péter", "06303330001");
		home();
		mark();
		modem("RING 06303330001");
		// The caller is spoken by name and number type because contact() stored the number as
		// mobile.
		expect("Nagy Péter mobil.");
		modem("ANSWER");
		expect("Nulla.");
		// Answering opens the keypad, TelePhone.DTMF, which speaks "Nulla.".
		assertTrue(active() instanceof TelePhone.DTMF);
		pause(300);
		modem("HANGUP");
		keypadClosed();
		// When the remote hangs up, the keypad closes and control returns to the main menu where
		// the call began.
		assertTrue(active().getName(), active() instanceof MainMenu);
		waitLine("cls.txt", "06303330001:");
		assertTrue(line("cls.txt", 0).endsWith(":true:false"));
		// A second ring hung up without ANSWER is logged ending ":true:true", where the answered
		// one ended ":true:false".
		modem("RING 06303330002");
		expect("06303330002");
		modem("HANGUP");
		waitLine("cls.txt", "06303330002:");
		assertTrue(line("cls.txt", 0).endsWith(":true:true"));
		assertTrue(active() instanceof MainMenu);
	}

	@Test
	public void messageCanBeForwardedDialledSavedAddedToTheBookAndDeleted() throws Exception {
		File saved = new File("target/test-data/doc/uzenet.txt");
		// Deleted first so the content check reads what this run saved.
		saved.delete();
		start();
		home();
		modem("SMS 06301110002 Ide gyere!");
		waitLine("msg.txt", "06301110002:Ide gyere!:");
		open("Telefon.", "esemes üzenetek.", "Olvasatlan üzenetek.", "06301110002", "Üzenet továbbítása.");
		number("06301110003");
		open("Üzenet küldése.");
		expect("Esemes továbbítva.");
		assertTrue(line("msg.txt", 0).startsWith("06301110003:Ide gyere!:"));
		key(VK_LEFT);
		open("Tárcsázás.");
		expect("Nulla.");
		hangUp();
		assertTrue(line("cls.txt", 0).startsWith("06301110002:"));
		open("Üzenet mentése.");
		expect("Fájlnév megadása!");
		text("uzenet.txt");
		expect("Fájl elmentve!");
		String file = new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8);
		// The sender line and "Érkezett: " come first and the body comes last after a newline; the
		// time in between is not checked.
		assertTrue(file, file.startsWith("Küldő: 06301110002\nÉrkezett: ") && file.endsWith("\nIde gyere!"));
		open("Felvétel a névjegyzékbe.", "Mobil telefonszámként.");
		text("Toth");
		open("Bejegyzés mentése.");
		// Searching the book by the sender's number must now return the new entry first.
		assertEquals("Toth", AddrBook.instance.searchbyNumber("06301110002")[0].getName());
		home();
		open("Telefon.", "esemes üzenetek.", "Fogadott üzenetek.", "Toth mobil.", "Törlés.");
		for (String l : lines("msg.txt"))
			assertFalse(l, l.startsWith("06301110002:"));
	}

	@Test
	public void messageComesInUnreadIsReadAndAnsweredAndListed() {
		start();
		home();
		modem("SMS 06301110001 Szia, hogy vagy?");
		waitLine("msg.txt", "06301110001:Szia, hogy vagy?:");
		assertTrue(line("msg.txt", 0).endsWith(":true:false"));
		open("Telefon.", "esemes üzenetek.", "Olvasatlan üzenetek.");
		expect("olvasatlan üzenet.");
		open("06301110001", "Felolvasás.");
		expect("Érkezett: ");
		mark();
		key(VK_DOWN);
		expect("Üzenet: Szia, hogy vagy?");
		key(VK_LEFT);
		open("Válasz küldése.");
		text("Jol");
		open("Üzenet küldése.");
		expect("Esemes továbbítva.");
		assertTrue(line("msg.txt", 0).startsWith("06301110001:Jol:"));
		assertTrue(line("msg.txt", 1).endsWith(":true:true"));
		home();
		open("Telefon.", "esemes üzenetek.", "Elküldött üzenetek.");
		expect("elküldött üzenet.");
		select("06301110001");
		key(VK_LEFT);
		open("Fogadott üzenetek.");
		expect("bejövő üzenet.");
		select("06301110001");
	}

	@Test
	public void sendATypedMessageAndRefuseOneWithoutNumberOrTooLong() {
		start();
		home();
		open("Telefon.", "esemes üzenetek.", "esemes üzenet küldése.", "Üzenet küldése.");
		expect("Esemes elküldése nem sikerült, nincs megadva a telefonszám!");
		number("06305556666");
		select("Üzenet.");
		// 161 'a' characters, one more than the 160 the refusal names.
		text(new String(new char[161]).replace('\0', 'a'));
		open("Üzenet küldése.");
		expect("Esemes elküldése nem sikerült, legfeljebb 160 karakter hosszúságú esemest lehet küldeni!");
		key(VK_LEFT);
		open("esemes üzenet küldése.");
		number("06305556666");
		select("Üzenet.");
		text("Hello");
		open("Üzenet küldése.");
		expect("Esemes továbbítva.");
		assertTrue(line("msg.txt", 0).startsWith("06305556666:Hello:"));
		assertTrue(line("msg.txt", 0).endsWith(":false:true"));
	}

	@Test
	public void settingsEncodingSignalAndGprs() throws Exception {
		boolean configSaved = Context.gprsConfigSaved;
		// Cleared so that "Aktív." is refused until the settings are saved; finally restores the
		// old value.
		Context.gprsConfigSaved = false;
		try {
			start();
			home();
			open("Telefon.", "Beállítások.", "Térerő lekérdezése.");
			expect("69 százalék a térerő szintje.");
			open("Üzenet kódolása.", "unikód.");
			expect("Beállítva: unikód.");
			key(VK_LEFT);
			open("Üzenet kódolása.", "géesem.");
			expect("Beállítva: géesem.");
			key(VK_LEFT);
			open("GPRS Beállítások.", "GPRS kapcsolat állapota.", "Aktív.");
			expect("A gépéeres konfiguráció nincs elmentve.");
			key(VK_LEFT);
			select("Accesspoint.");
			text("internet");
			open("Beállítások mentése.");
			expect("Beállítások elmentve.");
			String settings = new String(Files.readAllBytes(new File(
					"target/test-data/settings/most.applications.telephone.TelePhone.properties").toPath()),
					StandardCharsets.ISO_8859_1);
			// The access point is stored in TelePhone's properties file in the test settings
			// folder.
			assertTrue(settings, settings.contains("GPRS.accessPoint=internet"));
			open("GPRS kapcsolat állapota.", "Aktív.");
			expect("A kapcsolat létrejött.");
			assertTrue(Context.getPhone().isGprsActivated());
			key(VK_LEFT);
			open("GPRS kapcsolat állapota.", "Nem aktív.");
			expect("Kapcsolat megszakítva.");
			assertFalse(Context.getPhone().isGprsActivated());
		} finally {
			Context.gprsConfigSaved = configSaved;
		}
	}

	/** The program is left in the main menu for the next test. */
	@After
	public void backToTheMainMenu() {
		home();
	}

	/** From the main menu: "Hívás.", the number typed, "Tárcsázás."; the keypad is open. */
	private static void dialTyped(String number) {
		start();
		home();
		open("Telefon.", "Hívás.");
		number(number);
		open("Tárcsázás.");
		// "Nulla." is the phrase the opened keypad speaks.
		expect("Nulla.");
	}

	/** F2 on the keypad, and back in the phone's menu. */
	private static void hangUp() {
		// 300 ms pass before F2. The caller must be on the keypad, and afterwards the phone's own
		// frame must be active.
		pause(300);
		mark();
		key(VK_F2);
		keypadClosed();
		assertTrue(active() instanceof TelePhone);
	}

	private static void keypadClosed() {
		// Up to 100 polls of 100 ms while the keypad is active. It never fails by itself, so
		// callers assert the frame afterwards.
		for (int i = 0; i < 100 && active() instanceof TelePhone.DTMF; i++)
			pause(100);
	}

	/** The "Telefonszám." field: Right, "Braille bevitel.", the digits, F2. */
	private static void number(String digits) {
		select("Telefonszám.");
		// The phone frame is remembered; after the second Right the loop waits up to 5 s for it to
		// be active again before typing.
		BFrame phone = active();
		mark();
		key(VK_RIGHT);
		expect("Braille bevitel.");
		key(VK_RIGHT);
		for (int i = 0; i < 100 && active() != phone; i++)
			pause(50);
		typeAndLeave(digits);
	}

	/** A text field: Right, the text, F2. */
	private static void text(String s) {
		key(VK_RIGHT);
		typeAndLeave(s);
	}

	private static void typeAndLeave(String s) {
		// One character at a time with 15 ms between them, then F2 and 300 ms for the field to
		// close.
		for (char c : s.toCharArray()) {
			TestProgram.type(String.valueOf(c));
			pause(15);
		}
		mark();
		key(VK_F2);
		pause(300);
	}

	private static void waitSound(String sound) {
		for (int i = 0; i < 100 && !sounds().contains(sound); i++)
			pause(50);
		// The failure message lists every sound heard.
		assertTrue(sounds().toString(), sounds().contains(sound));
	}

	/** An address book entry made as the book's new-entry menu makes it. */
	private static void contact(String name, String mobile) {
		start();
		// Builds the new-entry menu for the entry and moves right on its last child; the later
		// lookups by name and number rely on that step storing it.
		MenuItem m = AddrBook.instance.getNewEntryMenu(new AddrBookEntry(name, "", mobile, null, null), null,
				AddrBook.instance, "", "", null);
		m.getChild(m.getChildCount() - 1).moveRight();
	}

	private static List<String> lines(String store) {
		try {
			return Files.readAllLines(new File("target/test-data/sms/" + store).toPath(), StandardCharsets.UTF_8);
		} catch (Exception ex) {
			return Collections.emptyList();
		}
	}

	private static String line(String store, int i) {
		List<String> l = lines(store);
		// An index past the end gives the empty string, which fails every non-empty startsWith or
		// endsWith check.
		return l.size() > i ? l.get(i) : "";
	}

	private static void waitLine(String store, String start) {
		for (int i = 0; i < 100 && !line(store, 0).startsWith(start); i++)
			pause(100);
		if (!line(store, 0).startsWith(start))
			fail(store + ": " + lines(store));
	}
}
