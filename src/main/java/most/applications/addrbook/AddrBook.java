package most.applications.addrbook;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.Vector;

import most.applications.email.EMail;
import most.applications.telephone.TelePhone;
import most.system.Context;
import most.ui.BCheckBox;
import most.ui.BFrame;
import most.ui.BList;
import most.ui.BTextField;
import most.ui.FileDialog;
import most.ui.MenuItem;
import most.ui.MenuListener;
import most.ui.MenuNode;

import org.apache.log4j.Logger;

/**
 * implements the AddrBook application
 *
 */
public class AddrBook extends BFrame implements MenuListener {

	private Vector<AddrBookEntry> book = null;

	private Vector<AddrBookEntry> resultVector = null;

	private FileDialog bookFileDialog = null;

	private FileDialog abdFileDialog = null;

	private MenuItem newEntryMenu;

	private MenuItem findEntryMenu;

	private BTextField name;

	private BTextField linePhone;

	private BTextField mobilePhone;

	private BTextField mailAddr;

	private BTextField eMailAddr;

	private MenuItem submitNewEntry;

	private BTextField searchByName;

	private BTextField searchByPhone;

	private BTextField searchByAddress;

	private BTextField searchByEmail;

	private MenuItem loadDB;

	private MenuItem saveDB;

	private MenuItem importABD;

	private MenuItem exportABD;

	private MenuItem selectBookLoad;

	private MenuItem loadSelectedBook;

	private MenuItem selectBookSave;

	private MenuItem saveSelectedBook;

	private MenuItem selectABDSave;

	private MenuItem exportSelectedABD;

	private MenuItem selectABDLoad;

	private MenuItem importSelectedABD;

	private BList resultList;

	private BList read;

	private BCheckBox dial;

	private MenuItem sendEMail;

	private MenuItem modify;

	private MenuItem delete;

	private MenuItem readName;

	private MenuItem readLinePhone;

	private MenuItem readMobilePhone;

	private MenuItem readMailAddr;

	private MenuItem readEMailAddr;

	private BTextField modifyName;

	private BTextField modifyLinePhone;

	private BTextField modifyMobilePhone;

	private BTextField modifyMailAddr;

	private BTextField modifyEMailAddr;

	private MenuItem entryOperations;

	private MenuItem modifyEntry;

	private MenuItem submitModifiedEntry;

	/**
	 * path to the addrbook directory defined in application settings
	 */
	private String addrBookPath;

	private boolean shortW;

	private Logger logger = Logger.getLogger(getClass());

	public static AddrBook instance = new AddrBook();

	private AddrBook() {
		super(null, "Névjegyzék");
		initBook();
	}

	@Override
	public void open() {
		super.open();
		// save and switch off short writing
		shortW = Context.shortWriting;
		Context.shortWriting = false;
	}

	/**
	 * open the addressbook as subapp. of another BFrame
	 */
	public void open(BFrame parent) {
		open();
		this.parent = parent;
	}

	@Override
	public boolean windowClosing() {
		// restore short writing setting
		Context.shortWriting = shortW;
		return true;
	}

	public MenuNode moveLeft() {
		return null;
	}

	@SuppressWarnings("unchecked")
	private void initBook() {
		// init books: init ABD dir and book of names
		addrBookPath = settings.getProperty("addressBookPath",
				"/storage/most2/contacts/");

		if (readAddrFile(addrBookPath + "addr.book") == 0) {
			try {
				Context.getTTSEngine().sayComplete("Nem található címjegyzékfájl!",
						true);
			} catch (InterruptedException ex) {
				Thread.currentThread().interrupt();
			}
			book = new Vector<AddrBookEntry>(100, 10);
		}
	}

	/**
	 * init application components
	 *
	 */
	private void initComponents() {
		// create and set filedialogs
		bookFileDialog = new FileDialog(this, addrBookPath);
		bookFileDialog.setFilenameFilter("book");
		abdFileDialog = new FileDialog(this, FileDialog.LOAD, addrBookPath);
		abdFileDialog.setFilenameFilter("abd");

		newEntryMenu = new MenuItem("NEW_ENTRY", "Új bejegyzés.", "",
				"ujbejegyzes");
		findEntryMenu = new MenuItem("FIND_ENTRY", "Keresés.", "",
				"kereses");
		newEntryMenu.addMenuListener(this);
		menu.addNode(newEntryMenu);
		menu.addNode(findEntryMenu);

		// create "new entry" menu for fields if needed
		createNewEntryMenu(new AddrBookEntry(), newEntryMenu, this, new AddrBookEntry());

		// new menu items for searchMenu
		searchByName = new BTextField("FIND_NAME", "Név szerinti keresés.", "",
				"nev_keresese", context);
		searchByPhone = new BTextField("FIND_PHONE", "Telefonszám szerinti keresés.", "",
				"telefon_keresese", context);
		searchByAddress = new BTextField("FIND_MAIL_ADDR", "Posta cím szerinti keresés.", "",
				"postacim_keresese", context);
		searchByEmail = new BTextField("FIND_EMAIL_ADDR", "Elektronikus levél cím szerinti keresés.", "",
				"ecim_keresese", context);

		// catch menu events
		searchByName.addMenuListener(this);
		searchByPhone.addMenuListener(this);
		searchByPhone.showOptionsInwards(true);
		searchByAddress.addMenuListener(this);
		searchByEmail.addMenuListener(this);

		// insert menu items to searchMenu
		findEntryMenu.addNode(searchByName);
		findEntryMenu.addNode(searchByPhone);
		findEntryMenu.addNode(searchByAddress);
		findEntryMenu.addNode(searchByEmail);

		// new options for result selection
		read = new BList("ENTRY_READ", "Felolvasás.", "", "felolvasas");
		dial = new BCheckBox("ENTRY_DIAL", "Tárcsázás.", new String[] {
				"Mobil Telefonszám.", "Vezetékes telefonszám." });
		BCheckBox sendSMSMenu = new BCheckBox(
				"ENTRY_SMS_MENU", "esemes üzenet küldés.",
				new String[] { "Mobil Telefonszámra.",
						"Vezetékes telefonszámra." });
		sendEMail = new MenuItem("ENTRY_SEND_EMAIL",
				"Elektronikus levél küldés.", "", "elevel_kuldes");
		modify = new MenuItem("ENTRY_MODIFY", "Módosítás.", "",
				"modositas");
		delete = new MenuItem("ENTRY_DELETE", "Törlés.", "", "torles");

		readName = new MenuItem("READ_NAME", "Név felolvasása.", "",
				"nev_felolvasasa");
		readLinePhone = new MenuItem("READ_LINEPHONE",
				"telefonszám felolvasása.", "", "telefon_felolvasasa");
		readMobilePhone = new MenuItem("READ_MOBILEPHONE",
				"mobiltelefonszám felolvasása.", "",
				"mobiltelefon_felolvasasa");
		readMailAddr = new MenuItem("READ_MAILADDR", "cím felolvasása.", "",
				"cim_felolvasasa");
		readEMailAddr = new MenuItem("READ_EMAILADDR",
				"elektronikus cím felolvasása.", "", "ecim_felolvasasa");

		// catch events
		readName.addMenuListener(this);
		readLinePhone.addMenuListener(this);
		readMobilePhone.addMenuListener(this);
		readMailAddr.addMenuListener(this);
		readEMailAddr.addMenuListener(this);
		read.addMenuListener(this);
		sendSMSMenu.addMenuListener(this);
		dial.addMenuListener(this);
		sendEMail.addMenuListener(this);
		modify.addMenuListener(this);
		delete.addMenuListener(this);

		// insert to entry menu
		entryOperations = new MenuItem("ENTRY_OPERATIONS", "",
				"", "");
		// insert read options
		entryOperations.addNode(read);
		entryOperations.addNode(dial);
		entryOperations.addNode(sendSMSMenu);
		entryOperations.addNode(sendEMail);
		entryOperations.addNode(modify);
		entryOperations.addNode(delete);

		submitModifiedEntry = new MenuItem(
				"MODIFIED_ENTRY_OK", "Módosítások mentése.", "",
				"modositasok_mentese");
		submitModifiedEntry.addMenuListener(this);
		// add modify target menu items
		modifyName = new BTextField("MODIFY_NAME", "Név módosítása.", "",
				"nev_modositasa", context);
		modifyName.setSayContent(true);
		modifyLinePhone = new BTextField("MODIFY_LINE_PHONE",
				"Vezetékes telefonszám módosítása.", "", "vezetekes_telefon_modositasa", context);
		modifyLinePhone.setSayContent(true);
		modifyLinePhone.showOptionsInwards(true);
		modifyMobilePhone = new BTextField("MODIFY_MOBILE_PHONE",
				"Mobiltelefonszám módosítása.", "", "mobiltelefon_modositasa", context);
		modifyMobilePhone.setSayContent(true);
		modifyMobilePhone.showOptionsInwards(true);
		modifyMailAddr = new BTextField("MODIFY_MAIL_ADDR", "Postacím módosítása.", "",
				"postacim_modositasa", context);
		modifyMailAddr.setSayContent(true);
		modifyEMailAddr = new BTextField("MODIFY_EMAIL_ADDR",
				"Elektronikus levél cím módosítása.", "", "ecim_modositasa", context);
		modifyEMailAddr.setSayContent(true);

		// insert modify items
		modify.addNode(modifyName);
		modify.addNode(modifyLinePhone);
		modify.addNode(modifyMobilePhone);
		modify.addNode(modifyMailAddr);
		modify.addNode(modifyEMailAddr);
		modify.addNode(submitModifiedEntry);

		loadDB = new MenuItem("LOAD_DB", "Címjegyzék betöltése.", "", "");
		saveDB = new MenuItem("SAVE_DB", "Címjegyzék mentése.", "", "");
		importABD = new MenuItem("IMPORT_ABD", "Abédé fájl importálása.", "", "");
		exportABD = new MenuItem("EXPORT_ABD", "Abédé fájl exportálása.", "", "");
		selectBookLoad = new MenuItem("", "Címjegyzék fájl kiválasztása.", "", "");
		loadSelectedBook = new MenuItem("", "Kíválasztott címjegyzék betöltése.", "", "");
		selectBookSave = new MenuItem("", "Címjegyzék fájl megadása.", "", "");
		saveSelectedBook = new MenuItem("", "Címjegyzék mentése a megadott néven.", "", "");

		selectABDSave = new MenuItem("", "Abédé fájl megadása.", "", "");
		exportSelectedABD = new MenuItem("", "Abédé fájl mentése a megadott néven.", "", "");
		selectABDLoad = new MenuItem("", "Abédé fájl kiválasztása.", "", "");
		importSelectedABD = new MenuItem("", "Kiválasztott abédé fájl importálása", "", "");

		selectBookLoad.addMenuListener(this);
		loadSelectedBook.addMenuListener(this);
		selectBookSave.addMenuListener(this);
		saveSelectedBook.addMenuListener(this);
		selectABDSave.addMenuListener(this);
		exportSelectedABD.addMenuListener(this);
		selectABDLoad.addMenuListener(this);
		importSelectedABD.addMenuListener(this);

		loadDB.addNode(selectBookLoad);
		loadDB.addNode(loadSelectedBook);
		saveDB.addNode(selectBookSave);
		saveDB.addNode(saveSelectedBook);
		importABD.addNode(selectABDLoad);
		importABD.addNode(importSelectedABD);
		exportABD.addNode(selectABDSave);
		exportABD.addNode(exportSelectedABD);
		menu.addNode(loadDB);
		menu.addNode(saveDB);
		menu.addNode(importABD);
		menu.addNode(exportABD);
	}

	/**
	 * Checks whether any word of a string starts with the given text
	 * (case insensitive).
	 *
	 * FIXME: magyar speci karakterek szétbontása ???
	 * @param in the input string (eg. "Minta Péter")
	 * @param what substring to search (eg. "Mi")
	 * @return true if found
	 */
	private boolean contains(String in, String what) {
		what = what.toLowerCase();
		in = in.toLowerCase();

		Vector<String> parts = new Vector<String>(3, 1);
		int index = 0;
		int lastIndex = in.lastIndexOf(' ');

		while (index < lastIndex) {
			parts.add(in.substring(index, (index = in.indexOf(" ", index) + 1) -1));
		}
		parts.add(in.substring(index, in.length()));

		for (String s : parts) {
			if (s.indexOf(what) == 0) return true;
		}
		return false;
	}

	/**
	 * converts hungarian numbers to local number format.
	 *
	 * @param num the number in hungarian format
	 * @return local format number
	 */
	private String processHunNumber(String num) {
		StringBuffer b = new StringBuffer(num.length());

		// cut white spaces, "-" and other special chars
		for (int i = 0; i < num.length(); i++) {
			char c = num.charAt(i);
			if (Character.isDigit(c) || c == '+' || c == '*' || c == '#') {
				b.append(c);
			}
		}

		num = b.toString();
		if (num.startsWith("0036")) {
			b.delete(0, 4);
		} else if ((num.startsWith("36") && num.length() >= 8)
				|| num.startsWith("06")) {
			b.delete(0, 2);
		} else if (num.startsWith("+36")) {
			b.delete(0, 3);
		}
		return b.toString();
	}

	/**
	 * This function searches a number, but before checking converts both
	 * strings to local number format (only digits, '+', '*' and '#' are kept).
	 *
	 * @param in input string (eg. "06301234567")
	 * @param number search string (eg. "123 45 67")
	 * @return true if found
	 */
	private boolean containsNumber(String in, String number) {
		// convert hungarian numbers to local format
		in = processHunNumber(in);
		number = processHunNumber(number);

		if ((in.trim().equals("")) || (number.trim().equals(""))) {
			return false;
		}

		if (in.indexOf(number) != -1) {
			return true;
		}
		return false;
	}

	/**
	 * Create new entry menu for the fields provided in parameter newEntry.
	 *
	 * @param newEntry contains null fields for nodes to be generated
	 * @param parent parent node
	 * @param host the BFrame where the menu is shown
	 * @param defaultValue default values
	 */
	private void createNewEntryMenu(AddrBookEntry newEntry, MenuNode parent, BFrame host, AddrBookEntry defaultValue) {
		// cache for texfields created for this method call
		final BTextField nameF, lPhone, mPhone, mAddr, eAddr;
		final AddrBookEntry newEntryFinal = newEntry;

		// create new menu entry
		MenuItem submit = new MenuItem("NEW_ENTRY_OK", "Bejegyzés mentése.", "",
				"bejegyzes_felvetele");

		// populate with field menus if needed
		if (newEntry.getName() == null) {
			nameF = new BTextField("NEW_NAME", "Név.", "", "nev", host.getInputContext()).setSayContent(true);
			parent.addNode(nameF);

			// set default value
			nameF.setText(defaultValue.getName());
		} else {
			nameF = null;
		}
		
		if (newEntry.getLinePhone() == null) {
			lPhone = new BTextField("NEW_LINE_PHONE", "Vezetékes telefonszám.","", 
					"vezetekes_telefon", host.getInputContext()).setSayContent(true);
			lPhone.setText(defaultValue.getLinePhone());
			lPhone.showOptionsInwards(true);
			parent.addNode(lPhone);
		} else {
			lPhone = null;
		}

		if (newEntry.getMobilePhone() == null) {
			mPhone = new BTextField("NEW_MOBILE_PHONE", "Mobiltelefonszám.",
					"", "mobiltelefon", host.getInputContext()).setSayContent(true);
			mPhone.showOptionsInwards(true);
			parent.addNode(mPhone);
			mPhone.setText(defaultValue.getMobilePhone());
		} else {
			mPhone = null;
		}

		if (newEntry.getMailAddr() == null) {
			mAddr = new BTextField("NEW_MAIL_ADDR", "Postacím.", "",
					"postacim", host.getInputContext()).setSayContent(true);
			parent.addNode(mAddr);
			mAddr.setText(defaultValue.getMailAddr());
		} else {
			mAddr = null;
		}

		if (newEntry.getEMailAddr() == null) {
			eAddr = new BTextField("NEW_EMAIL_ADDR",
					"Elektronikus levél cím.", "", "e_level_cim", host.getInputContext()).setSayContent(true);
			parent.addNode(eAddr);
			eAddr.setText(defaultValue.getEMailAddr());
		} else {
			eAddr = null;
		}

		// append submit to menu
		parent.addNode(submit);

		// catch submit event
		submit.addMenuListener(new MenuListener() {
			public void itemSelected(Object item) {
				MenuNode selected = ((MenuItem) item);

				// catch new entry OK event
				if (selected.getLabel().equals("NEW_ENTRY_OK")) {
					// read values from fields or fixed data
					String nametostore = newEntryFinal.getName() == null ? nameF.getText() : newEntryFinal.getName();
					String lphonetostore = newEntryFinal.getLinePhone() == null ? lPhone.getText() : newEntryFinal.getLinePhone();
					String mphonetostore = newEntryFinal.getMobilePhone() == null ? mPhone.getText() : newEntryFinal.getMobilePhone();
					String mailaddrtostore = newEntryFinal.getMailAddr() == null ? mAddr.getText() : newEntryFinal.getMailAddr();
					String emailaddrtostore = newEntryFinal.getEMailAddr() == null ? eAddr.getText() : newEntryFinal.getEMailAddr();

					if (nametostore.compareTo("") != 0) {
						AddrBookEntry currentEntry = new AddrBookEntry(nametostore, lphonetostore,
								mphonetostore, mailaddrtostore, emailaddrtostore);

						book.addElement(currentEntry);

						if (refreshAddrFile(addrBookPath + "addr.book")) {
							logger.debug("new addrbookentry stored");

							try {
								Context.getTTSEngine().sayComplete("Bejegyzés eltárolva!", true);
							} catch (InterruptedException ex) {
								Thread.currentThread().interrupt();
							}

							if (parent.getParent() != null) {
								host.jumpTo(parent.getParent());
							}
						} else {
							try {
								Context.getTTSEngine().sayComplete("Hiba a bejegyzés mentése közben.", true);
							} catch (InterruptedException ex) {
								Thread.currentThread().interrupt();
							}
						}
					} else {
						Context.getTTSEngine().say("Hiányos adatok! A név mezőt kötelező kitölteni!");
						logger.debug("can not store addrbookentry, name not provided");
					}
				}
			}
		});
	}

	/**
	 * Create a new entry menu for the fields provided in parameter newEntry and
	 * return the parent node. Optionally can be provided the node to be the
	 * parent of this node via parameter parent.
	 *
	 * @param newEntry contains null fields for nodes to be generated
	 * @param parent parent node
	 * @param host the BFrame where the menu is shown
	 * @param label label of the parent node created
	 * @param description description of the parent node created
	 * @param defaultValues default values for the fields
	 * @return the created menu
	 */
	public MenuItem getNewEntryMenu(AddrBookEntry newEntry, MenuNode parent, BFrame host, String label,
			String description, AddrBookEntry[] defaultValues) {
		// return value
		MenuItem dummy = new MenuItem(label, description);

		// allow only first result as default value
		// FIXME: not nice to this every time in this method.
		if (defaultValues != null && defaultValues.length > 0) {
			createNewEntryMenu(new AddrBookEntry(newEntry), dummy, host, new AddrBookEntry(defaultValues[0]));
		} else {
			createNewEntryMenu(new AddrBookEntry(newEntry), dummy, host, new AddrBookEntry());
		}
		dummy.setParent(parent);

		return dummy;
	}

	/**
	 * the main BFrame central point of event handling is defined here
	 *
	 * @param item the MenuItem which is selected
	 */
	public void itemSelected(Object item) {
		if (item.equals(read)) {
			Context.getTTSEngine().say("le-felnyíl felolvas, balnyíl kilép.");
		}

		if (item.equals(newEntryMenu)) {
			// delete menu item contents
			for (int i = 0; i < newEntryMenu.getChildCount(); i++) {
				if (newEntryMenu.getChild(i) instanceof BTextField) {
					((BTextField) newEntryMenu.getChild(i)).clearText();
				}
			}
		}

		// #NEW -> check data consistency, add to book
		if (item.equals(submitNewEntry)) {
			if (name.getText().compareTo("") != 0) {
				AddrBookEntry currentEntry = new AddrBookEntry(name.getText(),
						linePhone.getText(), mobilePhone.getText(), mailAddr
								.getText(), eMailAddr.getText());

				// clear input fields
				name.setText("");
				linePhone.setText("");
				mobilePhone.setText("");
				mailAddr.setText("");
				eMailAddr.setText("");
				book.addElement(currentEntry);

				if (refreshAddrFile(addrBookPath + "addr.book")) {
					Context.getTTSEngine().say("Bejegyzés eltárolva!");
				} else {
					try {
						Context.getTTSEngine().sayComplete("Hiba a bejegyzés mentésekor!", true);
					} catch (InterruptedException ex) {
						Thread.currentThread().interrupt();
					}
				}
			} else {
				Context.getTTSEngine().say("Hiányos adatok! A név mezőt kötelező kitölteni!");
			}
		}

		// find entry MENU
		// search by name
		if (item.equals(searchByName)) {
			String name0 = searchByName.getText().trim();
			Vector result = new Vector<AddrBookEntry>(10, 5);
			int bookSize = book.size();
			AddrBookEntry actualEntry = null;

			for (int i = 0; i < bookSize; i++) {
				actualEntry = book.elementAt(i);
				if (contains(actualEntry.getName(), name0)) {
					result.addElement(actualEntry);
				}
			}

			// delete search phrase
			searchByName.setText("");
			createBList(result);
		}

		// search by phones
		if (item.equals(searchByPhone)) {
			String phone0 = searchByPhone.getText().trim();
			Vector result = new Vector<AddrBookEntry>(10, 5);
			int bookSize = book.size();
			AddrBookEntry actualEntry = null;

			for (int i = 0; i < bookSize; i++) {
				actualEntry = book.elementAt(i);
				if (containsNumber(actualEntry.getLinePhone(), phone0) || 
						containsNumber(actualEntry.getMobilePhone(), phone0)) {
					result.addElement(actualEntry);
				}
			}
			// delete search phrase
			searchByPhone.setText("");
			createBList(result);
		}

		// search by mail addresses
		if (item.equals(searchByAddress)) {
			String mail0 = searchByAddress.getText().trim();
			Vector result = new Vector<AddrBookEntry>(10, 5);
			int bookSize = book.size();
			AddrBookEntry actualEntry = null;

			for (int i = 0; i < bookSize; i++) {
				actualEntry = book.elementAt(i);
				if (contains(actualEntry.getMailAddr(), mail0)) {
					result.addElement(actualEntry);
				}
			}

			// delete search phrase
			searchByAddress.setText("");
			createBList(result);
		}

		// search by eMail addresses
		if (item.equals(searchByEmail)) {
			String eMail0 = searchByEmail.getText().trim();
			Vector result = new Vector<AddrBookEntry>(10, 5);
			int bookSize = book.size();
			AddrBookEntry actualEntry = null;

			for (int i = 0; i < bookSize; i++) {
				actualEntry = book.elementAt(i);
				if (contains(actualEntry.getEMailAddr(), eMail0)) {
					result.addElement(actualEntry);
				}
			}

			// delete search phrase
			searchByEmail.setText("");
			createBList(result);
		}

		// search result selected
		if (item.equals(resultList)) {
			AddrBookEntry actualBookEntry = resultVector
					.elementAt(resultList.getSelectionIndex());

			// clear previous entry data
			read.removeAll();

			// fill read list with the entry's fields
			read.addAll(new String[] {
					"Név " + actualBookEntry.getName() +".",
					"Vezetékes telefonszám: " + actualBookEntry.getLinePhone() + ".",
					"Mobil telefonszám: " + actualBookEntry.getMobilePhone() + ".",
					"Posta cím: " + actualBookEntry.getMailAddr() + ".",
					"Elektronikus levélcím: " + actualBookEntry.getEMailAddr() + "."
			});

			this.jumpTo(entryOperations);
		}

		// read name
		if (item.equals(readName)) {
			AddrBookEntry actualBookEntry = resultVector.elementAt(resultList.getSelectionIndex());
			String echoString = actualBookEntry.getName();

			if (echoString.compareTo("") != 0) {
				Context.getTTSEngine().say(echoString);
			} else {
				Context.getTTSEngine().say("Üres!");
			}
		}

		// read line phone
		if (item.equals(readLinePhone)) {
			AddrBookEntry actualBookEntry = resultVector.elementAt(resultList.getSelectionIndex());
			String echoString = actualBookEntry.getLinePhone();

			if (echoString.compareTo("") != 0) {
				Context.getTTSEngine().say(echoString);
			} else {
				Context.getTTSEngine().say("Üres!");
			}
			return;
		}

		// read mobile phone
		if (item.equals(readMobilePhone)) {
			AddrBookEntry actualBookEntry = resultVector.elementAt(resultList.getSelectionIndex());
			String echoString = actualBookEntry.getMobilePhone();

			if (echoString.compareTo("") != 0) {
				Context.getTTSEngine().say(echoString);
			} else {
				Context.getTTSEngine().say("Üres!");
			}
			return;
		}

		// read mail address
		if (item.equals(readMailAddr)) {
			AddrBookEntry actualBookEntry = resultVector.elementAt(resultList.getSelectionIndex());
			String echoString = actualBookEntry.getMailAddr();

			if (echoString.compareTo("") != 0) {
				Context.getTTSEngine().say(echoString);
			} else {
				Context.getTTSEngine().say("Üres!");
			}
			return;
		}

		// read eMail address
		if (item.equals(readEMailAddr)) {
			AddrBookEntry actualBookEntry = resultVector.elementAt(resultList.getSelectionIndex());
			String echoString = actualBookEntry.getEMailAddr();

			if (echoString.compareTo("") != 0) {
				Context.getTTSEngine().say(echoString);
			} else {
				Context.getTTSEngine().say("Üres!");
			}
			return;
		}

		// dial numbers
		if (item.equals(dial)) {
			AddrBookEntry actualEntry = resultVector
					.elementAt(resultList.getSelectionIndex());
			TelePhone.instance.dialNumber(dial.getState() ? 
					actualEntry.getLinePhone().trim() : 
					actualEntry.getMobilePhone().trim());
		}

		// smsMenu
		if (((MenuNode) item).getLabel().equals("ENTRY_SMS_MENU")) {
			AddrBookEntry actualEntry = resultVector
					.elementAt(resultList.getSelectionIndex());
			BCheckBox bc = (BCheckBox) item;
			MenuItem sms = TelePhone.instance.getSMSMenu(bc.getState() ? 
					actualEntry.getLinePhone().trim() : 
					actualEntry.getMobilePhone().trim(), null, (MenuNode) item, this, new String[0]);
			jumpTo(sms);
		}

		if (item.equals(sendEMail)) {
			// send e-mail to the selected entry's e-mail address
			AddrBookEntry actualEntry = resultVector
					.elementAt(resultList.getSelectionIndex());
			Context.getTTSEngine().say("Türelmét kérem, az előkészítés folyamatban.");
			MenuItem email = EMail.instance.getEMailMenu(actualEntry.getEMailAddr(),
					null, null, null, ((MenuNode) item).getParent(), this, new String[0]);
			jumpTo(email);
		}

		// select modify target
		if (item.equals(modify)) {
			AddrBookEntry actualBookEntry = resultVector
					.elementAt(resultList.getSelectionIndex());

			// show old values
			modifyName.setText(actualBookEntry.getName());
			modifyLinePhone.setText(actualBookEntry.getLinePhone());
			modifyMobilePhone.setText(actualBookEntry.getMobilePhone());
			modifyMailAddr.setText(actualBookEntry.getMailAddr());
			modifyEMailAddr.setText(actualBookEntry.getEMailAddr());
		}

		if (item.equals(delete)) {
			// delete record form vector and menu and take focus up
			int index = resultList.getSelectionIndex();

			// delete from book, result list and result vector
			book.removeElement(resultVector.elementAt(index));
			resultList.remove(index);
			resultVector.removeElementAt(index);

			if (refreshAddrFile(addrBookPath + "addr.book")) {
				try {
					Context.getTTSEngine().sayComplete("Bejegyzés törölve!", true);
				} catch (InterruptedException ex) {
					Thread.currentThread().interrupt();
				}
			} else {
				try {
					Context.getTTSEngine().sayComplete("Hiba a bejegyzés törlésekor!", true);
				} catch (InterruptedException ex) {
					Thread.currentThread().interrupt();
				}
			}

			if (resultVector.size() != 0) {
				this.jumpTo(resultList);
			} else {
				this.jumpTo(resultList.getParent());
			}
		}

		// record modified:
		if (item.equals(submitModifiedEntry)) {
			// replace proper book entry
			AddrBookEntry currentEntry = new AddrBookEntry(modifyName.getText(), modifyLinePhone.getText(),
					modifyMobilePhone.getText(), modifyMailAddr.getText(), modifyEMailAddr.getText());

			// find entry to be deleted in addrBook Vector and delete it
			int index = resultList.getSelectionIndex();
			book.removeElement(resultVector.elementAt(index));
			book.addElement(currentEntry);

			// replace in result vector and BList, and correct the BList's label
			resultList.remove(index);
			resultVector.removeElementAt(index);
			resultVector.insertElementAt(currentEntry, index);

			resultList.add((currentEntry.getName() + "."), index);
			resultList.setSelectionIndex(index);

			// refresh book and jump to resultList
			if (refreshAddrFile(addrBookPath + "addr.book")) {
				try {
					Context.getTTSEngine().sayComplete("Bejegyzés módosítva!", true);
				} catch (InterruptedException ex) {
					Thread.currentThread().interrupt();
				}
			} else {
				try {
					Context.getTTSEngine().sayComplete("Hiba a bejegyzés módosításakor!", true);
				} catch (InterruptedException ex) {
					Thread.currentThread().interrupt();
				}
			}

			this.jumpTo(resultList);
		}

		// DB MANAGEMENT MENU
		// select book to load
		if (item.equals(selectBookLoad)) {
			bookFileDialog = new FileDialog(this, addrBookPath);
			bookFileDialog.setFilenameFilter("book");

			bookFileDialog.show();
		}

		// load selected book
		if (item.equals(loadSelectedBook)) {
			File selected = bookFileDialog.getFile();

			if (selected != null) {
				int result = readAddrFile(selected.getAbsolutePath());

				if (result != 1) {
					Context.getTTSEngine().say("Betöltés sikertelen!");
				}
			} else {
				Context.getTTSEngine().say("Nincs kiválasztott fájl!");
			}
		}

		// select book to save
		if (item.equals(selectBookSave)) {
			bookFileDialog = new FileDialog(this, FileDialog.SAVE, addrBookPath);
			bookFileDialog.setFilenameFilter("book");

			bookFileDialog.show();
		}

		// save selected book
		if (item.equals(saveSelectedBook)) {
			bookFileDialog.getFile();

			File selected = bookFileDialog.getFile();

			if (selected != null) {
				if (refreshAddrFile(selected.getAbsolutePath())) {
					try {
						Context.getTTSEngine().sayComplete("Elmentve!", true);
					} catch (InterruptedException ex) {
						Thread.currentThread().interrupt();
					}
				} else {
					try {
						Context.getTTSEngine().sayComplete("Hiba a fájl mentése közben!", true);
					} catch (InterruptedException ex) {
						Thread.currentThread().interrupt();
					}
				}
			} else {
				Context.getTTSEngine().say("Nincs kiválasztott fájl!");
			}
		}

		// DB MANAGEMENT -
		// ABD FILES
		// select ABD file to import
		if (item.equals(selectABDLoad)) {
			abdFileDialog = new FileDialog(this, FileDialog.LOAD, addrBookPath);
			abdFileDialog.setFilenameFilter("abd");

			abdFileDialog.show();
		}

		// load selected ABD file
		if (item.equals(importSelectedABD)) {
			abdFileDialog.getFile();

			File selected = abdFileDialog.getFile();

			if (selected != null) {
				Context.getTTSEngine().say("Az importálás megkezdődött!");
				importABD(selected);
				Context.getTTSEngine().say("Az importálás befejeződött!");
			} else {
				Context.getTTSEngine().say("Nincs kiválasztott fájl!");
			}
		}

		// select ABD file to save
		if (item.equals(selectABDSave)) {
			abdFileDialog = new FileDialog(this, FileDialog.SAVE, addrBookPath);
			abdFileDialog.setFilenameFilter("abd");

			abdFileDialog.show();
		}

		// save selected ABD file
		if (item.equals(exportSelectedABD)) {
			abdFileDialog.getFile();

			File selected = abdFileDialog.getFile();

			if (selected != null) {
				exportABD(selected);
			} else {
				Context.getTTSEngine().say("Nincs kiválasztott fájl!");
			}
		}
	}

	/**
	 * replace the current book with the content of an abd file
	 *
	 * @param abdPath
	 *            where is the file?
	 * @return 0 if the file can not be opened, 1 otherwise
	 */
	@SuppressWarnings("unchecked")
	private int importABD(File abdPath) {
		// refresh book
		book = new Vector<AddrBookEntry>(100, 10);

		BufferedReader adbReader = null;

		try {
			adbReader = new BufferedReader(new FileReader(abdPath));
		} catch (IOException ex) {
			logger.warn("can not read " + abdPath, ex);
			try {
				Context.getTTSEngine().sayComplete("Hiba az importálásnál!", true);
			} catch (InterruptedException ex1) {
				Thread.currentThread().interrupt();
			}
			return 0;
		}

		try {
			String currentLine;

			while ((currentLine = adbReader.readLine()) != null) {
				// parse ABD line (fields are separated by control characters)

				// Check non-existing fields!
				if ((currentLine.lastIndexOf((char) 31) != -1)
						&& (currentLine.lastIndexOf((char) 30) != -1)
						&& (currentLine.lastIndexOf((char) 28) != -1)
						&& (currentLine.lastIndexOf((char) 27) != -1)
						&& (currentLine.lastIndexOf((char) 26) != -1)
						&& (currentLine.lastIndexOf((char) 25) != -1)) {

					// fields
					String part1; // e-mail
					String part2; // name
					String part3; // linePhone
					String part4; // mailAddr
					String part5; // mobilePhone

					part1 = currentLine.substring(currentLine.lastIndexOf((char) 31) + 1, currentLine.lastIndexOf((char) 30));
					part2 = currentLine.substring(currentLine.lastIndexOf((char) 30) + 1, currentLine.lastIndexOf((char) 28));
					part3 = currentLine.substring(currentLine.lastIndexOf((char) 28) + 1, currentLine.lastIndexOf((char) 27));
					part4 = currentLine.substring(currentLine.lastIndexOf((char) 27) + 1, currentLine.lastIndexOf((char) 26));
					part5 = currentLine.substring(currentLine.lastIndexOf((char) 26) + 1, currentLine.lastIndexOf((char) 25));

					if (part1.compareTo("\u0000") == 0) {
						part1 = "";
					}
					// add exception for mailAddr
					if (part4.compareTo("\u0000") == 0) {
						part4 = "";
					}

					AddrBookEntry currentEntry = new AddrBookEntry(part2, part3, part5, part4, part1);

					// add book entry
					book.addElement(currentEntry);
				}
			}
		} catch (IOException ex) {
		} finally {
			try {
				adbReader.close();
			} catch (IOException ex) {
			}
		}
		return 1;
	}

	/**
	 * export actual book to abd fie
	 *
	 * @param abdPath where saved
	 * @return true if success, false otherwise
	 */
	private boolean exportABD(File abdPath) {
		int bookSize = book.size();
		StringBuffer abdLine = null;
		AddrBookEntry currElement = null;

		Context.getTTSEngine().say("A mentés megkezdődött!");

		// order the book
		Collections.sort(book);

		BufferedWriter abdWriter;

		try {
			abdWriter = new BufferedWriter(new FileWriter(abdPath.getAbsolutePath()));

			for (int i = 0; i < bookSize; i++) {
				abdLine = new StringBuffer("");
				currElement = book.elementAt(i);

				// write tasks
				// e-mail
				abdLine.append((char) 31);
				if (currElement.getEMailAddr().compareTo("") == 0) {
					abdLine.append((char) 0);
				} else {
					abdLine.append(currElement.getEMailAddr());
				}

				// name
				abdLine.append((char) 30);
				abdLine.append(currElement.getName());
				abdLine.append((char) 28);

				// line phone
				abdLine.append(currElement.getLinePhone());
				abdLine.append((char) 27);

				// mail address
				abdLine.append(currElement.getMailAddr());
				abdLine.append((char) 26);

				// mobile phone
				abdLine.append(currElement.getMobilePhone());
				abdLine.append((char) 25);

				// write line to abd; abd line end is CRLF
				abdWriter.write(abdLine.toString(), 0, abdLine.length());
				abdWriter.write(13);
				abdWriter.write(10);
			}
			
			// write 0x18 to the end
			abdWriter.write("\u0018", 0, 1);
			abdWriter.close();
			return true;
		} catch (IOException ex) {
			logger.error("can not save addressbook", ex);
			return false;
		}
	}

	/**
	 * Create a new BList to show a search result (name, phone etc.)
	 *
	 * @param source vector containing the results
	 */
	private void createBList(Vector source) {
		int resultSize = source.size();

		// if not matches found say and quit
		if (resultSize == 0) {
			try {
				Context.getTTSEngine().sayComplete("Nincs találat!", true);
			} catch (InterruptedException ex) {
				Thread.currentThread().interrupt();
			}
			return;
		}

		try {
			Context.getTTSEngine().join();
		} catch (InterruptedException ex1) {
			Thread.currentThread().interrupt();
		}
		Context.getTTSEngine().say(String.valueOf(resultSize) + " találat.");

		AddrBookEntry actualBookEntry = null;

		// FIXME: shall create new Blist every time??
		resultList = new BList("FIND_RESULT_LIST", "Keresés eredménye.", "",
				"kereses_eredmenye");
		resultList.addMenuListener(this);
		entryOperations.setParent(resultList);

		resultList.setParent(findEntryMenu);

		// add new record to BList
		for (int i = 0; i < resultSize; i++) {
			actualBookEntry = (AddrBookEntry) source.elementAt(i);
			resultList.add((actualBookEntry.getName() + "."));
		}

		resultVector = source;

		try {
			Context.getTTSEngine().join();
		} catch (InterruptedException ex2) {
			Thread.currentThread().interrupt();
		}
		this.jumpTo(resultList);
	}

	/**
	 * Read the named addressbook file.
	 *
	 * @param bookFile address book file name
	 * @return 1 if success, 0 otherwise
	 */
	private int readAddrFile(String bookFile) {
		Context.getTTSEngine().say("A nevek betöltése folyamatban!");

		return importABD(new File(bookFile));
	}

	/**
	 * writes the current addressbook to the given file
	 *
	 * @param fileName
	 *            where to store
	 * @return true if success, false otherwise
	 */
	private boolean refreshAddrFile(String fileName) {
		return exportABD(new File(fileName));
	}

	@Override
	protected void createMenu() {
		initComponents();
	}

	//***** ADDRBOOK INTERFACE METHODS *********//

	public AddrBookEntry[] searchbyName(String name) {
		name = name.trim();
		Vector<AddrBookEntry> result = new Vector<AddrBookEntry>(1, 5);

		for (int i = 0; i < book.size(); i++) {
			AddrBookEntry actualEntry = book.get(i);
			if (contains(actualEntry.getName(), name)) {
				result.addElement(actualEntry);
			}
		}

		return result.toArray(new AddrBookEntry[result.size()]);
	}

	public AddrBookSearchResult[] searchbyNumber(String number) {
		number = number.trim();
		Vector<AddrBookSearchResult> result = new Vector<AddrBookSearchResult>(1, 5);

		logger.debug("searchbynumber, book size: " + book.size() + " number: " + number);
		for (AddrBookEntry actualEntry : book) {
			// search flag: true if location phone
			if (containsNumber(actualEntry.getLinePhone(), number)) {
				result.addElement(new AddrBookSearchResult(actualEntry, true));
			} else if (containsNumber(actualEntry.getMobilePhone(), number)) {
				result.addElement(new AddrBookSearchResult(actualEntry, false));
			}
		}

		return result.toArray(new AddrBookSearchResult[result.size()]);
	}

	public AddrBookEntry[] searchbyEmail(String email) {
		email = email.trim();
		Vector<AddrBookEntry> result = new Vector<AddrBookEntry>(1, 5);

		for (AddrBookEntry actualEntry : book) {
			if (contains(actualEntry.getEMailAddr(), email)) {
				result.addElement(actualEntry);
			}
		}

		return result.toArray(new AddrBookEntry[result.size()]);
	}

	public AddrBookEntry[] searchbyAddress(String address) {
		address = address.trim();
		Vector<AddrBookEntry> result = new Vector<AddrBookEntry>(1, 5);

		for (AddrBookEntry actualEntry : book) {
			if (contains(actualEntry.getMailAddr(), address)) {
				result.addElement(actualEntry);
			}
		}

		return result.toArray(new AddrBookEntry[result.size()]);
	}
}
