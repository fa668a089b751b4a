/*
 * Runs the phone application of a menu-driven frame with speech output: dialing, sending and
 * reading SMS, call history, power and GPRS settings, and a DTMF keypad shown during calls.
 * Messages and calls are kept newest first in two in-memory lists. After each change they are
 * written as escaped colon-separated lines to msg.txt and cls.txt under storePath, a shutdown hook
 * writes them once more, and the constructor reads them back. Phone callbacks (SMSListener,
 * PhoneListener and the per-call listener built in dialNumber) add to those lists from the phone's
 * threads. MenuSelected handles menu selections by node label and keeps index-aligned copies of
 * the lists it shows. dialNumber blocks in DTMF.doModal until a call listener reports that the
 * call ended.
 */
package most.applications.telephone;

import java.awt.event.KeyEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import most.Framework;
import most.applications.addrbook.AddrBook;
import most.applications.addrbook.AddrBookEntry;
import most.applications.addrbook.AddrBookSearchResult;
import most.braille.BrailleEvent;
import most.pda.telephony.Connection;
import most.pda.telephony.GPRSConfigurationException;
import most.pda.telephony.GPRSEntry;
import most.pda.telephony.PhoneEvent;
import most.pda.telephony.PhoneEventListener;
import most.pda.telephony.PhoneException;
import most.pda.telephony.PhonePoweredOff;
import most.pda.telephony.SMSEventListener;
import most.pda.telephony.SMSMessage;
import most.system.Context;
import most.ui.BCheckBox;
import most.ui.BFrame;
import most.ui.BList;
import most.ui.BTextField;
import most.ui.FileSaver;
import most.ui.MenuItem;
import most.ui.MenuListener;
import most.ui.MenuNode;
import most.ui.navigation.NavigationEvent;

import org.apache.log4j.Logger;

public class TelePhone extends BFrame {
    

	final static Logger logger = Logger.getLogger(TelePhone.class);

	/**
	 * The single instance, created when the class loads with no parent frame; open(parent)
	 * supplies the parent later.
	 */
	public final static TelePhone instance = new TelePhone(null);

	/**
	 * Power checkbox; its state true means off. It stays null until createMenu runs, so
	 * setPhoneState checks it before use.
	 */
	private BCheckBox turnOff;
	
	// Received messages are added on the phone's thread while the menu goes through the list, so
	// its iterators work on a copy.
	List<StoredSMSMessage> messages = new CopyOnWriteArrayList<StoredSMSMessage>();

	/**
	 * Call history, newest first, since every add puts the record at index 0. Shared by the dial
	 * path, PhoneListener and the menu, and saved by storeCalls.
	 */
	private Vector<StoredPhoneCall> phoneCalls = new Vector<StoredPhoneCall>();

	/**
	 * The menu listener built by createMenu; null before then, which the SMS send path checks.
	 */
	MenuSelected map;

	private BList unrSMS;

	private BList outCalls;

	private BList inCalls;

	private MenuNode entryOperations;

	private MenuNode entrySendSMS;

	private MenuNode entryForwardSMS;

	private MenuNode callEntryOperations;

	private MenuNode callEntrySendSMS;	

	private MenuNode pcalls;

	private MenuItem entryDelSMS;

	private MenuItem entryDialNumber;

	private BList entryRead;

	private BList sentSMS;

	private BList incSMS;
	
	/**
	 * Used for every spoken date in the call lists, the message entry view and saved message
	 * headers.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy MMMM d, HH 'óra' mm 'perckor.'");

	/**
	 * Folder that holds msg.txt and cls.txt; read once from the storeMessages setting in the
	 * constructor.
	 */
	private String storePath;

	/**
	 * true sends SMS with GSM encoding, false with Unicode; it also decides the length limit
	 * quoted when a message is too long.
	 */
	boolean gsmEncoding;

    /**
     * Inverse of the wanted power state; kept in step with the phoneOff setting and the turnOff
     * checkbox.
     */
    private boolean phoneOff;

    /**
     * Working copy of the GPRS settings, edited field by field in the menu and passed to the phone
     * only when the settings are saved.
     */
    private GPRSEntry gprsConfig;

	/**
	 * Its state is the inverse of GPRS activity: true means not active.
	 */
	private BCheckBox gprsState;

	/**
	 * Folder offered first when a message is saved to a file; updated to the folder of the last
	 * saved file.
	 */
	private String initDir;

	/**
	 * Static lock that serialises setPhoneState calls, so the power call and the settings write of
	 * two callers don't interleave.
	 */
	private static Object stateChangeLock = new Object();

    /**
     * Turns the phone on (pstate true) or off. pstate != phoneOff means the phone is already in
     * that state, e.g. pstate true with phoneOff false; this is only announced and true is
     * returned. Otherwise the power is set first, and only when that does not throw are phoneOff,
     * the checkbox and the stored setting updated. A PhoneException is announced and logged,
     * returns false and changes nothing.
     */
    public boolean setPhoneState(boolean pstate){
        synchronized(stateChangeLock){
        	boolean succeeded = true;
            if(pstate != phoneOff){
                //if the phone state is in sync with the desired phone state
                try{
					Context.getTTSEngine().sayComplete("A telefon már " + ((pstate) ? "be ":"ki ") + "van kapcsolva.");
                } catch(InterruptedException intexc){
                    // sayComplete was interrupted; the interrupt flag is set again so code further
                    // up can still see it.
                    Thread.currentThread().interrupt();
                }
            } else {
                try{
        			Context.getPhone().setPowerState(pstate);
                    // phoneOff changes only after setPowerState returned normally.
                    phoneOff = !pstate;
                } catch(PhoneException ex1){
                    try{
						Context.getTTSEngine().sayComplete("A telefont nem sikerült " + ((!pstate) ? "ki" : "be") + "kapcsolni!", true);
						succeeded = false;
                    } catch(InterruptedException ex8){
                        Thread.currentThread().interrupt();
                    }
                    logger.error("can not set phone power state", ex1);
                    return false;
                }
                if(turnOff != null) turnOff.setState(phoneOff);
                // Stored as the text true or false and written to disk by saveSettings below.
                settings.setProperty("phoneOff", (phoneOff)?(Boolean.TRUE.toString()): (Boolean.FALSE.toString()));
                String s = "Telefon " + ((phoneOff)?("kikapcsolva."):("bekapcsolva."));
                try{
                    Context.getTTSEngine().sayComplete(s);
                } catch(InterruptedException intexc){
                    Thread.currentThread().interrupt();
                }
                
                // A failed save is only logged: the power has already changed, so the method still
                // returns true.
                try{
                    saveSettings();
                } catch(IOException ex){
                    logger.warn("Can not save settings! (TelePhone phoneOff)");
                }
                
                if(Boolean.valueOf(settings.getProperty("gprsActivated", "false")).booleanValue()){
                    if(!phoneOff){
                    }
                }
            }
            
            return succeeded;
        }
    }
    
	/**
	 * Private because only the static instance exists. Settings are read first, then both stored
	 * lists are loaded before the SMS and phone listeners are registered, so callbacks only ever
	 * add to lists that already hold the stored history.
	 */
	private TelePhone(BFrame parent) {
		super(parent, "Telefon.");

		//gprs settings
		String user = settings.getProperty("GPRS.username", "");
		String pass = settings.getProperty("GPRS.password", "");
		String proxy = settings.getProperty("GPRS.proxyServer", "");
		String accpoint = settings.getProperty("GPRS.accessPoint", "");

		boolean proxyneeded = Boolean.valueOf(
				settings.getProperty("GPRS.proxyneeded", "false"))
				.booleanValue();
		boolean passneeded = Boolean.valueOf(
				settings.getProperty("GPRS.passwordneeded", "false"))
				.booleanValue();
		// The GPRS configuration counts as saved when any of the six values differs from its
		// default. For example, an access point alone makes gprsConfigSaved true, while all-empty
		// strings with both flags false make it false.
		if ("".equals(user) && "".equals(pass) && "".equals(proxy)
				&& "".equals(accpoint) && proxyneeded == false
				&& passneeded == false) {
			Context.gprsConfigSaved = false;
		} else {
			Context.gprsConfigSaved = true;
		}
		
		// Falls back to the platform document folder until a message has been saved to a file.
		initDir = settings.getProperty("lastSavePath", Context.getDocumentPath());

		this.storePath = settings.getProperty("storeMessages",
				"/storage/most2/sms");
		loadMessages();
        loadCalls();
		// Runs at shutdown: both lists are written one last time; then, if the phone is powered,
		// an active GPRS connection is dropped before any call is hung up. A failed hang-up is
		// only logged.
		Context.addShutdownHook(new Thread("TelePhone shutdownHook") {
            public void run(){
                storeMessages();
                storeCalls();
                
                //terminating active connections
                if(Context.getPhone().isPowered()){
                    if(Context.getPhone().isGprsActivated()){
                        Context.getPhone().disconnectGPRS();
                        logger.debug("Dissconnected gprs connection.");
                    }
                    try{
                        Context.getPhone().disconnect();
                    } catch(PhoneException ex){
                        logger.warn("can not disconnect", ex);
                    }
                }
            }
		});
		
		Context.getPhone().addSMSEventListener(new SMSListener());
		Context.getPhone().addPhoneEventListener(new PhoneListener(this));
		// GSM encoding is the default when no setting exists.
		this.gsmEncoding = Boolean.valueOf(settings.getProperty("gsmEncoding", "true")).booleanValue();
        
        this.phoneOff = Boolean.valueOf(settings.getProperty("phoneOff", "false")).booleanValue();
        
        //apply the stored phone power state
        try{
            // Applies the stored power state at start-up; a PhoneException is announced and logged
            // and construction continues.
            Context.getPhone().setPowerState(!phoneOff);
            if(Boolean.valueOf(settings.getProperty("gprsActivated", "false")).booleanValue()){
                if(!phoneOff){
                }
            }
        } catch(PhoneException ex){
            try{
				Context.getTTSEngine().sayComplete("A telefont nem sikerült " + ((phoneOff) ? "ki" : "be") + "kapcsolni!", true);
            } catch(InterruptedException ex1){
                Thread.currentThread().interrupt();
            }
            logger.error("can not set phone power state", ex);
        }
		// Checked once at start-up; the warning is queued without waiting for the speech to
		// finish.
		if(!Context.getPhone().canReceiveSMS()){
			Context.getTTSEngine().say("Figyelem! A beérkező esemeseket jelenleg egy másik program fogadja, így ezeket a MObil SegítőTárs nem tudja kezelni. Ha ismét kíván esemest fogadni a programmal, indítsa újra a rendszert!");
		}
	}
    
	/**
	 * Replaces characters one for one, so the output has the same length as the input. The listed
	 * accented variants become the acute or double-acute letter of the same case: 'à' and 'å'
	 * become 'á', 'õ' becomes 'ő', and 'ä' becomes plain 'e'. All other characters are copied
	 * unchanged. Used on text being sent and on text saved to a file; the stored copy of a sent
	 * message keeps the unconverted text.
	 */
	private String convertSMSchars(String toconvert){
	    StringBuffer sb = new StringBuffer(toconvert.length());
	    for(int i = 0; i < toconvert.length(); i++){
	        char wc = toconvert.charAt(i);
	        switch(wc){
	        case 'ã':
	        case 'â':
	        case 'à':
	        case 'å':
	            sb.append('á');
	            break;
	        case 'ë':
	        case 'é':
	        case 'è':
	        case 'ê':
	            sb.append('é');
	            break;
	        case 'í':
	        case 'ì':
	        case 'ï':
	        case 'î':
	            sb.append('í');
	            break;
	        case 'ò':
	            sb.append('ó');
	            break;
	        case 'ù':
	            sb.append('ú');
	            break;
	        case 'ô':
	            sb.append('ő');
	            break;
	        case 'õ':
	            sb.append('ő');
	            break;
	        case 'û':
	            sb.append('ű');
	            break;
	        case 'ä':
	            sb.append('e');
	            break;
	        case 'Ã':
	        case 'Â':
	        case 'À':
	        case 'Å':
	            sb.append('Á');
	            break;
	        case 'Ë':
	        case 'É':
	        case 'È':
	        case 'Ê':
	            sb.append('É');
	            break;
	        case 'Í':
	        case 'Ì':
	        case 'Ï':
	        case 'Î':
	            sb.append('Í');
	            break;
	        case 'Ò':
	            sb.append('Ó');
	            break;
	        case 'Ù':
	            sb.append('Ú');
	            break;
	        case 'Ô':
	            sb.append('Ő');
	            break;
	        case 'Õ':
	            sb.append('Ő');
	            break;
	        case 'Û':
	            sb.append('Ű');
	            break;
	        case 'Ä':
	            sb.append('E');
	            break;
	        default:
	            sb.append(wc);
	        }
	    }
	    return sb.toString();
	}

	/**
	 * Rewrites msg.txt in UTF-8 with one escaped line per message, in list order. Iterating the
	 * copy-on-write list works on a snapshot, so a message that arrives during the write is saved
	 * by the next call. IO errors are only logged, so callers never see a failure.
	 */
	final void storeMessages() {
		try {
			BufferedWriter bw = new BufferedWriter(
					new OutputStreamWriter(
							new FileOutputStream(storePath + "/msg.txt"),
							"UTF-8"));

			for (StoredSMSMessage msg : messages) {
				bw.write(msg.toEscapedString());
				bw.newLine();
			}
			bw.flush();
			bw.close();
		} catch (IOException ex) {
			logger.error("can not save sms messages", ex);
		}
	}
    
	/**
	 * Does for phoneCalls and cls.txt what storeMessages does for messages, with the same logging
	 * of IO errors.
	 */
	final void storeCalls() {
		try {
			BufferedWriter bw = new BufferedWriter(
					new OutputStreamWriter(
							new FileOutputStream(storePath + "/cls.txt"),
							"UTF-8"));

			for (StoredPhoneCall call : phoneCalls) {
				bw.write(call.toEscapedString());
				bw.newLine();
			}
			bw.flush();
			bw.close();
		} catch (IOException ex) {
			logger.error("can not save phone calls", ex);
		}
	}

	/**
	 * Appends each parsed line of msg.txt to messages in file order, which keeps the newest-first
	 * order written by storeMessages. Empty lines are skipped. A line that fails to parse is
	 * logged with its line number and skipped, so one damaged record doesn't lose the rest. A
	 * missing or unreadable file is logged as a warning and the list stays as it was.
	 */
	private void loadMessages(){
		LineNumberReader br = null;
		try {
			br = new LineNumberReader(
					new InputStreamReader(
							new FileInputStream(storePath + "/msg.txt"),
							"UTF-8"));
			// The loop stops once the reader has nothing ready; readLine can still return null,
			// which the check below covers.
			while (br.ready()) {
				String line = br.readLine();
				if (line != null && line.length() != 0) {
					try {
						messages.add(StoredSMSMessage
								.parseStoredSMSMessage(line));
					} catch (IllegalArgumentException ex) {
						logger.error("loadMessages: Can not parse file, line#"
								+ br.getLineNumber() + " line: '" + line + "'", ex);
					}
				}
			}
		} catch (FileNotFoundException ex) {
			logger.warn("loadMessages failed", ex);
		} catch (IOException ex) {
			logger.warn("loadMessages failed", ex);
		} finally{
			try {
				// Closing is done in finally so the file is released even after a read error;
				// close errors are ignored.
				if(br != null) br.close();
			} catch (IOException ex) {
			}
		}
	}
    
	/**
	 * Same reading rules as loadMessages, parsing each line of cls.txt into phoneCalls.
	 */
	private void loadCalls(){
		LineNumberReader br = null;
		try {
			br = new LineNumberReader(
					new InputStreamReader(
							new FileInputStream(storePath + "/cls.txt"),
							"UTF-8"));
			while (br.ready()) {
				String line = br.readLine();
				if (line != null && line.length() != 0) {
					try {
						phoneCalls.add(StoredPhoneCall
								.parseStoredPhoneCall(line));
					} catch (IllegalArgumentException ex) {
						logger.error("loadCalls: Can not parse file, line#"
								+ br.getLineNumber() + " line: '" + line + "'", ex);
					}
				}
			}
		} catch (FileNotFoundException ex) {
			logger.warn("loadCalls failed", ex);
		} catch (IOException ex) {
			logger.warn("loadCalls failed", ex);
		} finally{
			try {
				if(br != null) br.close();
			} catch (IOException ex) {
			}
		}
	}
	
	/**
	 * Builds the frame's menu tree and, once only, the per-message and per-call operation menus;
	 * the list views made here are filled later by MenuSelected. Every node that needs handling is
	 * registered with the single MenuSelected, which tells nodes apart by label. The labels here
	 * must therefore match the strings tested in itemSelected exactly.
	 */
	protected void createMenu() {
		map = new MenuSelected();

		MenuItem sendSMS = new MenuItem("SMS_SEND", "esemes üzenet küldése.");
		// An empty defaults array gives the top-level send menu a number field, a name search and
		// a message field.
		createSMSMenu(null, null, sendSMS, this, new String[] {});

		MenuItem dial = new MenuItem("DIAL", "Hívás.");
		createPhoneMenu(null, dial, this, new String[] {});

		MenuNode settingsMenu = new MenuNode("SETTINGS", "Beállítások.");

		pcalls = new MenuNode("PHONE_CALLS", "Hívás információk.");

		outCalls = new BList("OUT_CALLS", "Kimenő hívások.", true);

		inCalls = new BList("IN_CALLS", "Bejövő hívások.", true);

		MenuItem handleSMS = new MenuItem("SMS_MENU", "esemes üzenetek.");

		unrSMS = new BList("SMS_UNREAD", "Olvasatlan üzenetek.", true);
		sentSMS = new BList("SMS_SENT", "Elküldött üzenetek.", true);
		incSMS = new BList("SMS_INCOMING", "Fogadott üzenetek.", true);
				
		// State true selects the second label and means GSM encoding, as SET_ENCODING reads it
		// back.
		BCheckBox encoding = new BCheckBox("SET_ENCODING", "Üzenet kódolása.", new String[] { "unikód.", "géesem."}, this.gsmEncoding);
		this.turnOff = new BCheckBox("SET_PHONE_OFF", "Telefon állapota.", new String[] { "bekapcsolva.", "kikapcsolva."}, this.phoneOff);
		MenuItem signalStrength = new MenuItem("SIGNAL_STRENGTH", "Térerő lekérdezése.");

		//gprs settings
		String user = settings.getProperty("GPRS.username", "");
		String pass = settings.getProperty("GPRS.password", "");
		String proxy = settings.getProperty("GPRS.proxyServer", "");
		String accpoint = settings.getProperty("GPRS.accessPoint", "");
        
		boolean proxyneeded = Boolean.valueOf(
				settings.getProperty("GPRS.proxyneeded", "false"))
				.booleanValue();
		boolean passneeded = Boolean.valueOf(
				settings.getProperty("GPRS.passwordneeded", "false"))
				.booleanValue();
		if ("".equals(user) && "".equals(pass) && "".equals(proxy)
				&& "".equals(accpoint) && proxyneeded == false
				&& passneeded == false) {
			Context.gprsConfigSaved = false;
		} else {
			Context.gprsConfigSaved = true;
		}

		MenuItem gprsSettings = new MenuItem("GPRS_SETTINGS", "GPRS Beállítások.");

		BTextField username = new BTextField("GPRS_USERNAME", "Felhasználó név.", user, context);
		username.setSayContent(true);

		BTextField password = new BTextField("GPRS_PASSWORD", "Jelszó.", pass, context);
		password.setSayContent(true);

		BTextField proxyserver = new BTextField("GPRS_PROXY", "Proxy szerver.", proxy, context);
		proxyserver.setSayContent(true);

		BTextField accesspoint = new BTextField("GPRS_ACCPOINT", "Accesspoint.", accpoint, context);
		accesspoint.setSayContent(true);

		BCheckBox useproxy = new BCheckBox("GPRS_USEPROXY", "Proxy szerver szükséges.", new String[] { "nem", "igen"}, proxyneeded);

		BCheckBox usepass = new BCheckBox("GPRS_USEPASS", "Jelszó szükséges.", new String[] { "nem", "igen"}, passneeded);

		MenuItem gprsSaveSettings = new MenuItem("GPRS_SAVE_SETTINGS", "Beállítások mentése.");

		// Initial state is the inverse of current GPRS activity, matching how GPRS_STATE
		// interprets the checkbox.
		gprsState = new BCheckBox("GPRS_STATE", "GPRS kapcsolat állapota.", new String[] { "Aktív.", "Nem aktív."}, !Context.getPhone().isGprsActivated());

		// Holds the values the fields start with; each field edit updates both this object and the
		// settings.
		gprsConfig = new GPRSEntry(user, pass, proxy, accpoint, proxyneeded, passneeded);

		gprsSettings.addNode(gprsState);
		gprsSettings.addNode(username);
		gprsSettings.addNode(password);
		gprsSettings.addNode(proxyserver);
		gprsSettings.addNode(accesspoint);
		gprsSettings.addNode(useproxy);
		gprsSettings.addNode(usepass);
		gprsSettings.addNode(gprsSaveSettings);

		pcalls.addNode(outCalls);
		pcalls.addNode(inCalls);

		handleSMS.addNode(unrSMS);
		handleSMS.addNode(sentSMS);
		handleSMS.addNode(incSMS);
		handleSMS.addNode(sendSMS);
		
		settingsMenu.addNode(turnOff);
		settingsMenu.addNode(encoding);
		settingsMenu.addNode(gprsSettings);
		settingsMenu.addNode(signalStrength);

		handleSMS.addMenuListener(map);
		unrSMS.addMenuListener(map);
		sentSMS.addMenuListener(map);
		incSMS.addMenuListener(map);
		sendSMS.addMenuListener(map);
		dial.addMenuListener(map);
		encoding.addMenuListener(map);
		outCalls.addMenuListener(map);
		inCalls.addMenuListener(map);
		this.turnOff.addMenuListener(map);
		signalStrength.addMenuListener(map);
		username.addMenuListener(map);
		password.addMenuListener(map);
		proxyserver.addMenuListener(map);
		accesspoint.addMenuListener(map);
		useproxy.addMenuListener(map);
		usepass.addMenuListener(map);
		gprsSaveSettings.addMenuListener(map);
		gprsState.addMenuListener(map);
		gprsSettings.addMenuListener(map);

		// Top-level order spoken to the user: dial, SMS, settings, call information.
		menu.addNode(dial);
		menu.addNode(handleSMS);
		menu.addNode(settingsMenu);
		menu.addNode(pcalls);

		// Message entry menu, shared by all three SMS lists. openEntryOperations attaches it under
		// whichever list opened it and rebuilds its reply and forward submenus each time.
		entryOperations = new MenuNode("ENTRY_MENU", "");

		entryRead = new BList("ENTRY_READ", "Felolvasás.");
		// This list has its own listener, which only speaks a usage hint; reading is done by
		// navigating the list items.
		entryRead.addMenuListener(new MenuListener(){
			public void itemSelected(Object item){
				Context.getTTSEngine().say("Le-felnyíl felolvas, balnyíl kilép.");
			}
		});
		
		entrySendSMS = new MenuNode("ENTRY_SMS_SEND", "Válasz küldése.");
		entryForwardSMS = new MenuNode("ENTRY_SMS_FWD", "Üzenet továbbítása.");
		entryDialNumber = new MenuItem("ENTRY_SMS_DIAL", "Tárcsázás.");
		MenuItem entrySaveSMS = new MenuItem("ENTRY_SAVE_SMS", "Üzenet mentése.");
		// The label must stay as written, since itemSelected compares it character for character.
		entryDelSMS = new MenuItem("ENTY_SMS_DELETE", "Törlés.");
		BCheckBox entryAddtoAddressBook = new BCheckBox("ENTRY_ADDTO_ADDRBOOK", "Felvétel a névjegyzékbe.", new String[]{"Mobil telefonszámként.", "Vezetékes telefonszámként."});

		entryOperations.addNode(entryRead);
		entryOperations.addNode(entrySendSMS);
		entryOperations.addNode(entryForwardSMS);
		entryOperations.addNode(entryDialNumber);
		entryOperations.addNode(entryAddtoAddressBook);
		entryOperations.addNode(entrySaveSMS);
		entryOperations.addNode(entryDelSMS);

		entryDelSMS.addMenuListener(map);
		entryDialNumber.addMenuListener(map);
		entryAddtoAddressBook.addMenuListener(map);
		entrySaveSMS.addMenuListener(map);

		// Call entry menu, used the same way for both call lists; its send-SMS submenu is rebuilt
		// by openCallEntryOperations.
		callEntryOperations = new MenuNode("ENTRY_MENU", "");
		callEntrySendSMS = new MenuNode("ENTRY_CALL_SEND", "Esemes üzenet küldése.");
		
		MenuItem callEntryDialNumber = new MenuItem("ENTRY_CALL_DIAL", "Tárcsázás.");
		// The label must stay as written, since itemSelected compares it character for character.
		MenuItem callEntryDelNum = new MenuItem("ETNRY_CALL_DEL", "Törlés.");
		BCheckBox callEntryAddtoAddressBook = new BCheckBox("ENTRY_CALL_ADDTO_ADDRBOOK", "Felvétel a névjegyzékbe.", new String[]{"Mobil telefonszámként.", "Vezetékes telefonszámként."});

		callEntryOperations.addNode(callEntrySendSMS);
		callEntryOperations.addNode(callEntryDialNumber);
		callEntryOperations.addNode(callEntryAddtoAddressBook);
		callEntryOperations.addNode(callEntryDelNum);
		
		callEntryDialNumber.addMenuListener(map);
		callEntryDelNum.addMenuListener(map);
		callEntryAddtoAddressBook.addMenuListener(map);
	}
	/**
	 * Returns a text field that searches the address book by name and writes the chosen number
	 * into num. One listener serves three nodes, told apart by label: the search field, the RESULT
	 * list it creates and the MOBIL_LINE choice. Between selections it keeps the filtered entries
	 * in res and the chosen index in sel, so later selections always refer to the latest search.
	 */
	private BTextField createSearchMenu(final BFrame host, final MenuNode parent, final BTextField num){

		final BTextField name = new BTextField("SMS_SEARCH_NUMBER", "Keresés névre.", host.getInputContext());
		name.setSayContent(true);

		name.addMenuListener(new MenuListener(){
			private List<AddrBookEntry> res;
			private int sel;
			public void itemSelected(Object item) {
				MenuNode selected = (MenuNode) item;
				if (selected.getLabel().equals("SMS_SEARCH_NUMBER")) {

					// Copied into an ArrayList because entries without a number are removed below.
					res = new ArrayList<AddrBookEntry>(Arrays.asList(AddrBook.instance.searchbyName(name.getText())));

					if (res.size() == 0){
						try {
							Context.getTTSEngine().sayComplete("nincs találat.", true);
						} catch (InterruptedException ex) {
							Thread.currentThread().interrupt();
						}
						return;
					} else{
						ArrayList<String> items = new ArrayList<String>();
						// Entries with neither a mobile nor a line number are removed in the same
						// pass that collects names. Index i in the result list therefore always
						// matches res.get(i). If nothing remains, the same "no match" message as
						// for an empty search is spoken.
						for (Iterator<AddrBookEntry> iter = res.iterator(); iter.hasNext();) {
							AddrBookEntry entry = iter.next();
							if(entry.getMobilePhone().trim().equals("") && entry.getLinePhone().trim().equals("")){
								iter.remove();
							} else{
								items.add(entry.getName());
							}
						}
						if(items.size() == 0){
							try {
								Context.getTTSEngine().sayComplete("nincs találat.", true);
							} catch (InterruptedException ex) {
								Thread.currentThread().interrupt();
							}
							return;
						} else{

							Context.getTTSEngine().say(items.size() + " találat.");
							BList results = new BList("RESULT", "Találatok.", items.toArray(new String[items.size()]));
							// Giving the result list the caller's menu as parent makes going back
							// return there.
							results.setParent(parent);
							results.addMenuListener(this);
							try {
								// Waits for the result count to be spoken before the list takes
								// over the speech output.
								Context.getTTSEngine().join();
							} catch (InterruptedException ex1) {
								Thread.currentThread().interrupt();
							}
							host.jumpTo(results);
						}
					}
				} else if(selected.getLabel().equals("RESULT")){
					sel = ((BList) selected).getSelectionIndex();
					// A blank mobile number selects the line number without asking, and a blank
					// line number selects the mobile one; both can't be blank after the filtering
					// above. When both are present a checkbox asks, and its true state picks the
					// line number.
					if(res.get(sel).getMobilePhone().trim().equals("")){
						num.setText(res.get(sel).getLinePhone());
						host.jumpTo(parent);
					} else if(res.get(sel).getLinePhone().trim().equals("")){
						num.setText(res.get(sel).getMobilePhone());
						host.jumpTo(parent);
					} else{
						BCheckBox b = new BCheckBox("MOBIL_LINE", "Telefonszám", new String[]{"Mobil telefonszáma.", "Vezetékes telefonszáma."});
						b.setParent(selected);
						b.addMenuListener(this);
						host.jumpTo(b);
					}
				} else if(selected.getLabel().equals("MOBIL_LINE")){
					num.setText(((BCheckBox)selected).getState()?(res.get(sel).getLinePhone()):(res.get(sel).getMobilePhone()));
					host.jumpTo(parent);
				}
			}
		});
		return name;
	}
	/**
	 * Adds send-SMS nodes under parent. A null number or message means the user types it: a number
	 * field plus name search, or a message field whose selection speaks the current length. A
	 * non-null value is fixed and no field is added, as for a reply to a known number.
	 * defaultValues[0] fills the number and defaultValues[1] the message, each only if the array
	 * is long enough; forwarding passes an empty number and the message text.
	 */
	private void createSMSMenu(String number, String message, final MenuNode parent,
			final BFrame host, String[] defaultValues) {

		MenuItem send = new MenuItem("SMS_SEND", "Üzenet küldése.");

		BTextField num;
		if (number == null) {
			num = new BTextField("SMS_NUM", "Telefonszám.", host.getInputContext());
			num.setSayContent(true);
			num.showOptionsInwards(true);
			parent.addNode(num);
			if(defaultValues != null && defaultValues.length >= 1) num.setText(defaultValues[0]);
			parent.addNode(createSearchMenu(host, parent, num));
		} else{
			num = null;
		}

		BTextField msg;
		if (message == null) {
			msg = new BTextField("SMS_MSG", "Üzenet.", host.getInputContext());
			parent.addNode(msg);
			msg.addMenuListener(new MenuListener(){
				public void itemSelected(Object item) {
					Context.getTTSEngine().say(((BTextField)item).getText().length() + " karakter az üzenet hossza.");
				}
			});
			if(defaultValues != null && defaultValues.length >= 2) msg.setText(defaultValues[1]);
		}else{
			msg = null;
		}

		parent.addNode(send);
		send.addMenuListener(new MenuListener() {
			// Either the fixed value or the field is captured, and the field's text is read only
			// when send is selected, so later edits are used.
			String n1 = number;

			String m1 = message;

			BTextField num1 = num;

			BTextField msg1 = msg;

			public void itemSelected(Object item) {
				String n = (n1 == null) ? num1.getText() : n1;
				String m = (m1 == null) ? msg1.getText() : m1;
				String failReason = null;
				boolean success = false;
				try {
					// failReason is set after a normal return, so a false result without an
					// exception still has a reason to speak; the exception branches replace it.
					success = Context.getPhone().sendTextMessage(n, convertSMSchars(m), gsmEncoding);
					failReason = "rendszer hiba!";
				} catch (IllegalArgumentException ex1) {
					success = false;
					failReason = ex1.getMessage();
				} catch (PhoneException ex1) {
					success = false;
					if(ex1.getFailureFlags() == PhoneException.PHONE_POWERED_OFF){
						failReason = "a telefon ki van kapcsolva!";
					} else if(ex1.getFailureFlags() == PhoneException.TOO_LONG_SMS){
						failReason = "legfeljebb " + SMSMessage.maxSMSLength(n1, gsmEncoding) + " karakter hosszúságú esemest lehet küldeni!";
					} else{
						logger.error("can not send text message", ex1);
					}
				}

				if (!success) {
					Context.getTTSEngine().say("Esemes elküldése nem sikerült, "
							+ failReason);
				} else {
					// A successful send is stored at index 0 as sent and read (incoming false,
					// read true), which is the combination createSentList lists.
					messages.add(0, new StoredSMSMessage(n, m, Calendar.getInstance(TimeZone.getTimeZone("GMT")), false, true));
					// map exists once the phone's menu is built; other frames send through here too.
					if (map != null) map.createSentList();
					storeMessages();
					Context.getTTSEngine().say("Esemes továbbítva.");
				}
				// Returns to parent whether or not sending succeeded.
				host.jumpTo(parent);
			}
		});
	}

	/**
	 * Same pattern as createSMSMenu for dialing: a null number adds a number field and a name
	 * search, otherwise the fixed number is dialed. defaultValue[0] fills the field when present.
	 */
	private void createPhoneMenu(String number, final MenuNode parent, final BFrame host,
			String[] defaultValue) {
		MenuItem dial = new MenuItem("DIAL", "Tárcsázás.");
		final BTextField num;
		if (number == null) {
			num = new BTextField("PHONE_NUM", "Telefonszám.", context);
			if(defaultValue != null && defaultValue.length >= 1) num.setText(defaultValue[0]);
			num.setSayContent(true);
			num.showOptionsInwards(true);
			parent.addNode(num);
			parent.addNode(createSearchMenu(host, parent, num));
		} else{
			num = null;
		}

		parent.addNode(dial);
		dial.addMenuListener(new MenuListener() {
			public void itemSelected(Object item) {
				MenuItem selected = (MenuItem) item;
				if (selected.getLabel().equals("DIAL")) {
					// Reads the field at selection time; dialNumber then blocks until the call
					// ends.
					dialNumber((number == null) ? num.getText() : number);
				}
			}
		});
	}
    
    /**
     * 
     * @param number - the number to dial
     * @throws java.lang.IllegalArgumentException - if the number parameter is null
     */
    public void dialNumber(final String number) throws IllegalArgumentException {
        // Checks run in order: null throws; a GPRS connection being set up, or an empty number, is
        // only announced and returns without dialing.
        if(number == null) throw new IllegalArgumentException("the provided phone number is null!");
        if(Context.getPhone().isGPRSConnecting()){
            Context.getTTSEngine().say("Gprs kapcsolat létrehozása folyamatban!");
            return;
        }
        if(number.equals("")){
            Context.getTTSEngine().say("Hiba a tárcsázásnál! Nincs megadva telefonszám!");
            logger.debug("Telephone.dialNumber: no number specified");
            return;
        }
        
        //object to synchronize on
        final Object lock = new Object();
        //thread playing the busy tone
        final Thread busy = new BusyToneThread(this);
        
        final DTMF dtmf = new DTMF(this, lock);
        
        //connection status listener
        PhoneEventListener pe = new PhoneEventListener(){
            // started stays false until the call has shown progress, so an IDLE or DISCONNECTED
            // reported before that does not end this call's keypad. start is -1 until the call
            // connects, then the connect time in milliseconds.
            long start = -1;
            boolean started = false;
            public void phoneEvent(PhoneEvent phoneEvent){
                if(phoneEvent.getEvent() == Connection.INPROGRESS){
                    started = true;
                    
                } else if(phoneEvent.getEvent() == Connection.BUSY){
                    busy.start();
                    started = true;
                    logger.debug("the line is busy");
                    
                } else if(phoneEvent.getEvent() == Connection.CONNECTED){
                    started = true;
                    start = System.currentTimeMillis();
                    
                } else if(phoneEvent.getEvent() == Connection.IDLE || phoneEvent.getEvent() == Connection.DISCONNECTED){
                    if(!started) return;
                    logger.debug("phone event: " + phoneEvent.getEvent() + " removing event listener");
                    if(start != -1){
                        // start is reused for the duration in whole seconds. For example, 125 s
                        // gives perc 2 and mp 5, spoken as minutes and seconds; 60 s gives 1
                        // minute with no seconds part; 45 s gives seconds only.
                        start = (System.currentTimeMillis() - start) / 1000;
                        int perc = (int)(start / 60);
                        int mp = (int)(start % 60);
                        
                        String s = "";
                        if(perc == 0) s += mp + " másodpercig";
                        else s += perc + " perc" + ((mp == 0) ? "ig" : (", " + mp + " másodpercig")); 
                            
                        s += " tartott a beszélgetés.";
                        Context.getPlayer().play("/most2/sounds/hangup.wav");
						try {
							// One second for the hang-up sound before the duration is spoken.
							Thread.sleep(1000);
						} catch (InterruptedException ex) {
							Thread.currentThread().interrupt();
						}
                        try{
							Context.getTTSEngine().sayComplete(s, false);
						} catch (InterruptedException ex) {
							Thread.currentThread().interrupt();
						}
                    }
                    
                    try{
                        // join returns at once when no busy tone was started, since a thread that
                        // never started is not alive.
                        busy.join();
                    } catch(InterruptedException ex1){
                        Thread.currentThread().interrupt();
                    }
                    
                    // The keypad is released only after the announcements and the busy tone have
                    // finished, so doModal closes it after the call's audio.
                    synchronized(lock){
                        dtmf.ended = true;
                        lock.notifyAll();
                    }
                    
                    // The listener removes itself so that events from later calls can't reach this
                    // call's keypad.
                    Context.getPhone().removePhoneEventListener(this);
                    
                } else if(phoneEvent.getEvent() == Connection.FAILED){
                    logger.debug("connection failed");
                    Context.getTTSEngine().say("hiba a tárcsázásnál!");
                    
                    try{
                        busy.join();
                    } catch(InterruptedException ex1){
                        Thread.currentThread().interrupt();
                    }
                    
                    synchronized(lock){
                        dtmf.ended = true;
                        lock.notifyAll();
                    }
                    
                    Context.getPhone().removePhoneEventListener(this);
                }
            }
        };
        Context.getPlayer().play("/most2/sounds/dialing.wav");
        // Registered before dial is called, so no event of this call is missed.
        Context.getPhone().addPhoneEventListener(pe);
        
        // While GPRS is active, a second listener reports GPRS events during the call and stores
        // the outcome in the gprsActivated setting. It removes itself only after a connected or
        // failed event.
        if(Context.getPhone().isGprsActivated()){
            //adding gprs handler
            Context.getPhone().addPhoneEventListener(new PhoneEventListener(){
                public void phoneEvent(PhoneEvent phoneEvent){
                    try{
                        // Waits for any busy tone to finish before speaking.
                        busy.join();
                    } catch(InterruptedException ex1){
                        Thread.currentThread().interrupt();
                    }   
                    
                    String s = "";
                    if(phoneEvent.getEvent() == Connection.GPRS_CONNECTED){
                        s = "GPRS kapcsolat létrehozva.";
						try {
							Context.getTTSEngine().sayComplete(s);
						} catch (InterruptedException ex) {
							Thread.currentThread().interrupt();
						}
                        settings.setProperty("gprsActivated", "true");
                        try{
                            saveSettings();
                        } catch(IOException ex18){
                            logger.warn(ex18);
                        }
                        Context.getPhone().removePhoneEventListener(this);
                        
                    } else if(phoneEvent.getEvent() == Connection.GPRS_CONNECTING){
                        s = "GPRS kapcsolat létrehozása.";
                        Context.getTTSEngine().say(s);
                        
                    } else if(phoneEvent.getEvent() == Connection.GPRS_CONNECTION_FAILED){
                        s = "Hiba a kapcsolat létrehozásakor!";
						try {
							Context.getTTSEngine().sayComplete(s);
						} catch (InterruptedException ex) {
							Thread.currentThread().interrupt();
						}
                        settings.setProperty("gprsActivated", "false");
                        try{
                            saveSettings();
                        } catch(IOException ex18){
                            logger.warn(ex18);
                        }
                        Context.getPhone().removePhoneEventListener(this);
                        
                    }
                }
            });
        }
        
        Connection result;
        try{
            result = Context.getPhone().dial(number);
            // The outgoing call is recorded and saved as soon as dial returns, before its result
            // is checked, so a dial that returns FAILED is still listed.
            phoneCalls.add(0, new StoredPhoneCall(number, Calendar.getInstance(), false, false));
            storeCalls();
        } catch(PhonePoweredOff off){
            // On either exception the call listener is removed so it does not stay registered for
            // a call that never started.
            Context.getPhone().removePhoneEventListener(pe);
            logger.warn("Could not dial because phone is not powered.", off);
            Context.getTTSEngine().say("A telefon nincs bekapcsolva!");
            return;
        } catch(PhoneException ex){
            Context.getPhone().removePhoneEventListener(pe);
            logger.warn("can not dial", ex);
            try{
                Context.getTTSEngine().sayComplete("Hiba a tárcsázásnál!", true);
            } catch(InterruptedException ex1){
                Thread.currentThread().interrupt();
            }           
            return;
        } 
        
        // A FAILED result is announced and returns before the keypad opens, after removing the
        // call listener.
        if(result == Connection.FAILED){
            Context.getPhone().removePhoneEventListener(pe);
            logger.debug("dialnumber connection failed, dialed number: " + number);
            try{
                Context.getTTSEngine().sayComplete("Hiba a tárcsázásnál!", true);
            } catch(InterruptedException ex2){
                Thread.currentThread().interrupt();
            }
            return;
        }
        //going modal
        dtmf.doModal();
    }

	/**
	 * Lets other frames embed the dial menu. The nodes are added under a new DUMMY item whose
	 * parent is the caller's node, and that item is returned for the caller to show.
	 */
	public MenuItem getPhoneMenu(String number, final MenuNode parent, BFrame host,
			String[] defaultValue) {
		MenuItem dummy = new MenuItem("DUMMY", "");
		dummy.setParent(parent);
		createPhoneMenu(number, dummy, host, defaultValue);
		return dummy;
	}

	/**
	 * Same wrapping as getPhoneMenu for the SMS menu.
	 */
	public MenuItem getSMSMenu(String number, String message,final MenuNode parent,
			final BFrame host, String[] defaultValues) {
		MenuItem dummy = new MenuItem("DUMMY", "");
		createSMSMenu(number, message, dummy, host, defaultValues);
		dummy.setParent(parent);
		return dummy;
	}

	/**
	 * Sets the parent first because the single instance is created without one.
	 */
	public void open(BFrame parent) {
		this.parent = parent;
		super.open();
	}

	/**
	 * Sent messages are created already read, so this counts received messages that were never
	 * opened.
	 */
	public int getUnreadSMSNumber() {
		int result = 0;
		for (StoredSMSMessage msg : messages) {
			if (!msg.read)
				result++;
		}
		return result;
	}

	/**
	 * Counts calls marked missed, which PhoneListener records for incoming calls that were never
	 * answered.
	 */
	public int getUnacceptedCallNumber() {
		int result = 0;
		for (StoredPhoneCall cls : phoneCalls) {
			if (cls.missed)
				result++;
		}
		return result;
	}

	/**
	 * Counts incoming messages whether read or not.
	 */
	public int getReceivedSMSNumber() {
		int result = 0;
		for (StoredSMSMessage msg : messages) {
			if (msg.incoming)
				result++;
		}
		return result;
	}

	public int getSentSMSNumber() {
		int result = 0;
		for (StoredSMSMessage msg : messages) {
			if (!msg.incoming)
				result++;
		}
		return result;
	}

	public int getSMSNumber() {
		return messages.size();
	}

	/**
	 * The single listener for the phone menu. Between selections it remembers which SMS entry
	 * (tmp, delIndex and the two flags) or call entry (tmpNum, delCallIndex, delCallFromIncoming)
	 * is open, so a later delete, dial or address-book action acts on it. The five result lists
	 * mirror their list views item for item, so a view's selection index is also the index into
	 * its result list.
	 */
	class MenuSelected implements MenuListener {

		private StoredSMSMessage tmp;

		private int delIndex;

		private boolean delFromIncoming;

		private boolean delFromUnread;
		
		private StoredPhoneCall tmpNum;

		private int delCallIndex;

		private boolean delCallFromIncoming;

		private Vector<StoredPhoneCall> incomingCallList = new Vector<StoredPhoneCall>();

		private Vector<StoredPhoneCall> outgoingCallList = new Vector<StoredPhoneCall>();
		
		private Vector<StoredSMSMessage> unreadResultList = new Vector<StoredSMSMessage>();
		
		private Vector<StoredSMSMessage> incResultList = new Vector<StoredSMSMessage>();
		
		private Vector<StoredSMSMessage> sentResultList = new Vector<StoredSMSMessage>();

		private MenuSelected() {
		}
		
		/**
		 * Rebuilds the unread view from messages. Each unread message becomes one item: the first
		 * matching address-book name with a line or mobile suffix, or the bare number when nothing
		 * matches.
		 */
		private void createUnreadList() {

			unreadResultList.clear();
			unrSMS.removeAll();

			for (StoredSMSMessage msg : messages) {
				if (!msg.read) {
					unreadResultList.add(msg);
					AddrBookSearchResult[] entry = AddrBook.instance.searchbyNumber(msg.getNumber());
					if(entry.length != 0){
						unrSMS.add(entry[0].getName() + ((entry[0].linePhoneMatched) ? " vezetékes." : " mobil."));
					}else{
						unrSMS.add(msg.getNumber());
					}
				}
			}
		}

		/**
		 * Sent means read and not incoming. Package-private because the send listener calls it
		 * after a successful send.
		 */
		final void createSentList() {

			sentResultList.clear();
			sentSMS.removeAll();

			for (StoredSMSMessage msg : messages) {
				if(msg.read && !msg.incoming){
					sentResultList.add(msg);
					AddrBookSearchResult[] entry =
					AddrBook.instance.searchbyNumber(msg.getNumber());	
					if(entry.length != 0){
						sentSMS.add(entry[0].getName() + ((entry[0].linePhoneMatched) ? " vezetékes." : " mobil."));
					}else{
						sentSMS.add(msg.getNumber());
					}
				}
			}
		}

		/**
		 * Lists incoming messages that have been read; unread incoming ones appear only in the
		 * unread view.
		 */
		private void createIncList() {

			incResultList.clear();
			incSMS.removeAll();

			for (StoredSMSMessage msg : messages) {
				if(msg.read && msg.incoming){
					incResultList.add(msg);
					AddrBookSearchResult[] entry =
					AddrBook.instance.searchbyNumber(msg.getNumber());
					if(entry.length != 0){
						incSMS.add(entry[0].getName() + ((entry[0].linePhoneMatched) ? " vezetékes." : " mobil."));
					}else{
						incSMS.add(msg.getNumber());
					}
				}
			}
		}

		/**
		 * Fills the read list with the date and text. It rebuilds the reply submenu (fixed number,
		 * typed text) and the forward submenu (typed number, text prefilled), then attaches the
		 * entry menu under the list that opened it, so going back returns to that list.
		 */
		private void openEntryOperations(StoredSMSMessage tmp, MenuNode selected, 
				boolean sent){
			String date = dateFormat.format(tmp.getDate().getTime());
			entryRead.removeAll();
			entryRead.addAll(new String[] {((sent) ? "Elküldve: " : "Érkezett: ")
					+ date,
					"Üzenet: " + tmp.getMessage() });
			entrySendSMS.removeAllNode();
			createSMSMenu(tmp.getNumber(), null, entrySendSMS, TelePhone.this, new String[]{});

			entryForwardSMS.removeAllNode();
			createSMSMenu(null, null, entryForwardSMS, TelePhone.this, new String[]{"", tmp.getMessage()});

			entryOperations.setParent(selected);
			jumpTo(entryOperations);
			
		}

		/**
		 * Rebuilds the send-SMS submenu for the remembered call's number and attaches the call
		 * menu under the list that opened it.
		 */
		private void openCallEntryOperations(MenuNode selected){
			callEntrySendSMS.removeAllNode();
			createSMSMenu(tmpNum.number, null, callEntrySendSMS, TelePhone.this, new String[]{});

			callEntryOperations.setParent(selected);
			jumpTo(callEntryOperations);
		}
		
		/**
		 * Dispatches on the selected node's label through independent if blocks. A node has one
		 * label, so only its branch acts, and several branches return early once they are done.
		 */
		public void itemSelected(Object item) {
			MenuNode selected = (MenuNode) item;
			if(selected.getLabel().equals("SIGNAL_STRENGTH")){
				if(!Context.getPhone().isPowered()){
					try{
						Context.getTTSEngine().sayComplete("A telefon nincs bekapcsolva!", true);
					} catch(InterruptedException intexc){
						Thread.currentThread().interrupt();
					}
					return;
				}
				// -1 is the value this code treats as "strength unavailable".
				int strength = Context.getPhone().getSignalStrength();
				if(strength == -1){
					try{
						Context.getTTSEngine().sayComplete("A térerőszintet nem lehet lekérdezni!", true);
					} catch(InterruptedException intexc){
						Thread.currentThread().interrupt();
					}
					return;
				}else{
					// Scales the raw 0 to 65535 reading to a rounded percent: 65535 gives 100,
					// 32768 gives 50.0008 + 0.5, cut to 50.
					int percent = (int)(strength * 100.0 / 65535.0 + 0.5);
					Context.getTTSEngine().say(percent + " százalék a térerő szintje.");
				}
				
			}
			/* gprs settings */
			if (selected.getLabel().equals("GPRS_SETTINGS")) {
				// Refreshes the checkbox on entering GPRS settings, since the connection may have
				// changed since the menu was built.
				gprsState.setState(!Context.getPhone().isGprsActivated());
			}
			
			if (selected.getLabel().equals("GPRS_STATE")) {
                // Checkbox true means "not active", so selecting true asks to disconnect.
                boolean deactivate = ((BCheckBox)selected).getState();
				if (deactivate) {
					Context.getPhone().disconnectGPRS();
					try{
						Context.getTTSEngine().sayComplete("Kapcsolat megszakítva.");
					} catch(InterruptedException ex20){
						Thread.currentThread().interrupt();
					}
					settings.setProperty("gprsActivated", "false");
					try {
						saveSettings();
					} catch (IOException ex18) {
						logger.warn(ex18);
					}
				} else {
					if (Context.getPhone().isGprsActivated()) {
						Context.getTTSEngine().say("Már aktív a gépéeres kapcsolat!");
						return;
					}
					if (Context.getPhone().isGPRSConnecting()) {
						Context.getTTSEngine().say("Már folyamatban van a gépéeres kapcsolat létrehozása!");
						return;
					}
					// If connecting fails, the checkbox is flipped back so it again shows the
					// connection as inactive, and the setting is left unchanged.
					boolean succeeded = Context.ensureConnect();
					if (!succeeded) {
						((BCheckBox) selected).toggleState();
						return;
					} else{
						try {
							Context.getTTSEngine().sayComplete("A kapcsolat létrejött.", true);
						} catch (InterruptedException intexc) {
							Thread.currentThread().interrupt();
						}
					}

					settings.setProperty("gprsActivated", "true");
					try {
						saveSettings();
					} catch (IOException ioexc) {
						Context.getTTSEngine().say(
						"A beállításokat nem sikerült elmenteni!");
					}
				}
			}
			// Passes the edited configuration to the phone, marks it saved, then writes the
			// settings file. A failure of either step is announced and returns without leaving the
			// settings menu.
			if (selected.getLabel().equals("GPRS_SAVE_SETTINGS")) {
				try {
					Context.getPhone().configureGPRS(gprsConfig);
					Context.gprsConfigSaved = true;
					saveSettings();
				} catch (GPRSConfigurationException ex10) {
					logger.error("Phone can not set gprs config!", ex10);
                    try{
						Context.getTTSEngine().sayComplete("A beállításokat nem sikerült elmenteni!");
                    } catch(InterruptedException ex11){
                        Thread.currentThread().interrupt();
                    }
                    return;
				} catch (IOException ex10) {
					logger.error("Can not save settings!", ex10);
                    try{
						Context.getTTSEngine().sayComplete("A beállításokat nem sikerült elmenteni!");
                    } catch(InterruptedException ex12){
                        Thread.currentThread().interrupt();
                    }
                    return;
                }
                try{
				    Context.getTTSEngine().sayComplete("Beállítások elmentve.");
                } catch(InterruptedException ex13){
                    Thread.currentThread().interrupt();
                }
				jumpTo(selected.getParent());
			}
			// Each field edit is compared with gprsConfig, and an unchanged value returns at once.
			// A change updates the setting and gprsConfig and marks the configuration unsaved; the
			// phone gets nothing until GPRS_SAVE_SETTINGS.
			if (selected.getLabel().equals("GPRS_USERNAME")) {
				String user = ((BTextField) selected).getText();
				if (user.equals(gprsConfig.getUsername())) {
					return;
				} else {
					settings.setProperty("GPRS.username", user);
					gprsConfig.setUsername(user);
					Context.gprsConfigSaved = false;
				}
			}
			if (selected.getLabel().equals("GPRS_PASSWORD")) {
				String pass = ((BTextField) selected).getText();
				if (pass.equals(gprsConfig.getPassword())) {
					return;
				} else {
					settings.setProperty("GPRS.password", pass);
					gprsConfig.setPassword(pass);
					Context.gprsConfigSaved = false;
				}
			}
			if (selected.getLabel().equals("GPRS_PROXY")) {
				String proxy = ((BTextField) selected).getText();
				if (proxy.equals(gprsConfig.getProxyserver())) {
					return;
				} else {
					settings.setProperty("GPRS.proxyServer", proxy);
					gprsConfig.setProxyserver(proxy);
					Context.gprsConfigSaved = false;
				}
			}
			if (selected.getLabel().equals("GPRS_ACCPOINT")) {
				String acc = ((BTextField) selected).getText();
				if (acc.equals(gprsConfig.getAccespoint())) {
					return;
				} else {
					settings.setProperty("GPRS.accessPoint", acc);
					gprsConfig.setAccespoint(acc);
					Context.gprsConfigSaved = false;
				}
			}
			// Checkbox edits follow the same rule as the text fields, and a change also returns to
			// the settings menu.
			if (selected.getLabel().equals("GPRS_USEPROXY")) {
				Boolean usep = new Boolean(((BCheckBox) selected).getState());
				if (usep.booleanValue() == gprsConfig.isUseproxyServer()) {
					return;
				} else {
					settings.setProperty("GPRS.proxyneeded", usep.toString());
					gprsConfig.setProxyServerRequired(usep);
					Context.gprsConfigSaved = false;
					jumpTo(selected.getParent());
				}
			}
			if (selected.getLabel().equals("GPRS_USEPASS")) {
				Boolean usep = new Boolean(((BCheckBox) selected).getState());
				if (usep.booleanValue() == gprsConfig.isPasswordRequired()) {
					return;
				} else {
					settings.setProperty("GPRS.passwordneeded", usep.toString());
					gprsConfig.setPasswordRequired(usep);
					Context.gprsConfigSaved = false;
					jumpTo(selected.getParent());
				}
			}
			// With no item selected (index -1), the view and incomingCallList are rebuilt together
			// from phoneCalls so their indexes match. The totals of incoming and missed calls are
			// spoken, and the list opens only when it is not empty. With an item selected, that
			// call is remembered and the call menu opens.
			if (selected.getLabel().equals("IN_CALLS")) {
				BList slist = (BList) selected;
				int total = 0;
				int missed = 0;
				if(slist.getSelectionIndex() == -1){
					slist.removeAll();
					incomingCallList.clear();
					for (StoredPhoneCall cls : phoneCalls) {
						if (cls.incoming){
							total++;
							if(cls.missed) missed++;
							incomingCallList.add(cls);						
							String num = cls.number;
							AddrBookSearchResult[] res = AddrBook.instance.searchbyNumber(num);
							if(res.length != 0){
								num = res[0].getName();
								// Item text combines name or number, whether the call was missed,
								// line or mobile when the number is in the address book, and the
								// date.
								slist.add(num + ((cls.missed)?" nem":"") 
										+ " fogadott" + ((res[0].linePhoneMatched)? " vezetékes":" mobil") + " hívás, " + dateFormat.format(cls.date.getTime()));
							} else{
								slist.add(num + ((cls.missed)?" nem":"") + " fogadott hívás, " + dateFormat.format(cls.date.getTime()));
							}
						}
					}
					if(total == 0){							
						Context.getTTSEngine().say("Nincs bejövő hívás.");
						try {
							Context.getTTSEngine().join();
						} catch (InterruptedException ex2) {
							Thread.currentThread().interrupt();
						}
					} else{
						// For example, 3 incoming calls with 1 missed speaks both counts; with
						// none missed only the total is spoken.
						String say = total + " bejövő hívás";
						if(missed != 0) say += ", " + missed + " nem fogadott hívás.";
						else say += ".";
						try{
						    Context.getTTSEngine().sayComplete(say, true);
						} catch(InterruptedException ex3){
						    Thread.currentThread().interrupt();
						}
						jumpTo(slist);
					}
				}else{
					delCallIndex = slist.getSelectionIndex();
					tmpNum = incomingCallList.get(delCallIndex);
					delCallFromIncoming = true;
					openCallEntryOperations(slist);
				}
			}
			// Same rebuild-or-open logic as IN_CALLS for outgoing calls, without a missed count.
			if (selected.getLabel().equals("OUT_CALLS")) {
				BList slist = (BList) selected;
				int total = 0;
				if(slist.getSelectionIndex() == -1){
					slist.removeAll();
					outgoingCallList.clear();
					for (StoredPhoneCall cls : phoneCalls) {
						if (!cls.incoming){
							total++;
							String num = cls.number;
							outgoingCallList.add(cls);
							AddrBookSearchResult[] res = AddrBook.instance.searchbyNumber(num);
							if(res.length != 0){
								num = res[0].getName();
								if(res[0].linePhoneMatched) num += " vezetékes,";
								else num += " mobil,";
							}
							slist.add(num + " " + dateFormat.format(cls.date.getTime()));
						}
					}

					if(total == 0){							
						try{
							Context.getTTSEngine().sayComplete("Nincs kimenő hívás.", true);
						} catch(InterruptedException ex4){
							Thread.currentThread().interrupt();
						}
						
					} else{
						try{						
							Context.getTTSEngine().sayComplete(total + " kimenő hívás.", true);
						} catch(InterruptedException ex5){
							Thread.currentThread().interrupt();
						}
						jumpTo(slist);
					}
				} else{
					delCallIndex = slist.getSelectionIndex();					
					tmpNum = outgoingCallList.get(delCallIndex);
					delCallFromIncoming = false;
					openCallEntryOperations(slist);
				}
				
			}
            
			if (selected.getLabel().equals("SET_ENCODING")) {
				// Checkbox true means GSM encoding; the choice applies to the next message sent.
				gsmEncoding = ((BCheckBox) selected).getState();
				settings.setProperty("gsmEncoding",(gsmEncoding)?(Boolean.TRUE.toString()):(Boolean.FALSE.toString()));
                String s = "Beállítva: " + ((gsmEncoding)?"géesem.":"unikód.");
            	Context.getTTSEngine().say(s);
				try {
					saveSettings();
				} catch (IOException ex) {
					logger.warn("Can not save settings! (TelePhone gsmEncoding)");
				}
                
			}
            
            if(selected.getLabel().equals("SET_PHONE_OFF")){
                // State true means off. The field and the setting are updated before the power
                // change is attempted, and set back if it fails.
                phoneOff = ((BCheckBox)selected).getState();
                settings.setProperty("phoneOff", (phoneOff)?(Boolean.TRUE.toString()): (Boolean.FALSE.toString()));
                String s = "Telefon " + ((phoneOff)?("kikapcsolva."):("bekapcsolva."));
				try{
                    // Before switching off, an active or still-connecting GPRS connection is
                    // dropped and announced.
                    if(phoneOff && Context.getPhone().isPowered()){
                        if(Context.getPhone().isGprsActivated() || Context.getPhone().isGPRSConnecting()){
                            Context.getPhone().disconnectGPRS();
							try{
								Context.getTTSEngine().sayComplete("Gépéeres kapcsolat megszakítva.", true);
							} catch(InterruptedException intexc){
								Thread.currentThread().interrupt();
							}
                        }
                    }
        			Context.getPhone().setPowerState(!phoneOff);
                } catch(PhoneException ex1){
                    try{
						Context.getTTSEngine().sayComplete("A telefont nem sikerült " + ((phoneOff) ? "ki" : "be") + "kapcsolni!", true);
                    } catch(InterruptedException ex8){
                        Thread.currentThread().interrupt();
                    }
                    // The power did not change: the field, the checkbox and the setting go back.
                    phoneOff = !phoneOff;
                    ((BCheckBox)selected).setState(phoneOff);
                    settings.setProperty("phoneOff", (phoneOff)?(Boolean.TRUE.toString()): (Boolean.FALSE.toString()));
                    logger.error("can not set phone power state", ex1);
                    return;
                }
				
                Context.getTTSEngine().say(s);
                
                try{
                    saveSettings();
                } catch(IOException ex){
                    logger.warn("Can not save settings! (TelePhone phoneOff)");
                }
                
                if(Boolean.valueOf(settings.getProperty("gprsActivated", "false")).booleanValue()){
                    if(!phoneOff){
                    }
                }
			}
			// Selecting the top-level dial entry clears its text fields, so each visit starts with
			// empty inputs.
			if (selected.getLabel().equals("DIAL")) {
				// clear all fields
				for(int i = 0; i < selected.getChildCount(); i++){
					if(selected.getChild(i) instanceof BTextField){
						((BTextField)selected.getChild(i)).clearText();
					}
				}
			}
			// Same clearing for the top-level send-SMS entry.
			if (selected.getLabel().equals("SMS_SEND")) {
				// clear all fields
				for(int i = 0; i < selected.getChildCount(); i++){
					if(selected.getChild(i) instanceof BTextField){
						((BTextField)selected.getChild(i)).clearText();
					}
				}
			}

			// Entering the SMS menu rebuilds all three views, which picks up messages received
			// since the last visit.
			if (selected.getLabel().equals("SMS_MENU")) {
				createUnreadList();
				createSentList();
				createIncList();
			}			
			// An empty list is announced and nothing opens. Index -1 speaks only the count.
			// Otherwise the chosen message is remembered with its index and list for a later
			// delete, and the entry menu opens.
			if (selected.getLabel().equals("SMS_SENT")) {
				if(sentResultList.size() == 0){
					Context.getTTSEngine().say("A lista üres!");
					return;
				}
				if(sentSMS.getSelectionIndex() == -1){
					try{
						Context.getTTSEngine().sayComplete(sentSMS.getChildCount() + " elküldött üzenet.", true);
					} catch(InterruptedException ex6){
						Thread.currentThread().interrupt();
					}
					return;
				}
				StoredSMSMessage msg = sentResultList.get(sentSMS.getSelectionIndex());
				delIndex = sentSMS.getSelectionIndex();
				tmp = msg;
				delFromIncoming = false;
				delFromUnread = false;
				openEntryOperations(tmp, selected, true);
			}
			if (selected.getLabel().equals("SMS_INCOMING")) {
				if(incResultList.size() == 0){
					Context.getTTSEngine().say("A lista üres!");
					return;
				}
				if(incSMS.getSelectionIndex() == -1){
					try{
						Context.getTTSEngine().sayComplete(incSMS.getChildCount() + " bejövő üzenet.", true);
					} catch(InterruptedException ex7){
						Thread.currentThread().interrupt();
					}
					return;
				}
				StoredSMSMessage msg = incResultList.get(incSMS.getSelectionIndex());
				delIndex = incSMS.getSelectionIndex();
				tmp = msg;
				delFromIncoming = true;
				delFromUnread = false;
				openEntryOperations(tmp,  selected, false);
			}
			if (selected.getLabel().equals("SMS_UNREAD")) {
				if(unreadResultList.size() == 0){
					Context.getTTSEngine().say("A lista üres!");
					return;
				}
				if(unrSMS.getSelectionIndex() == -1){
					try{
						Context.getTTSEngine().sayComplete(unrSMS.getChildCount() + " olvasatlan üzenet.", true);
					} catch(InterruptedException ex9){
						Thread.currentThread().interrupt();
					}
					return;
				}
				// Opening an unread message marks it read at once. The unread and incoming views
				// are rebuilt so it moves from the first to the second, and the read flag is
				// saved.
				StoredSMSMessage msg = unreadResultList.get(unrSMS.getSelectionIndex());
				msg.read = true;
				tmp = msg;
				delIndex = unrSMS.getSelectionIndex();
				delFromUnread = true;
								
				openEntryOperations(tmp, selected, false);
				createUnreadList();
				createIncList();
				storeMessages();
			}
			// Removes the remembered message by identity and saves. For a sent or incoming entry,
			// the item at delIndex is removed from both the view and its result list, keeping them
			// aligned. An opened unread message already sits in the incoming list, so that list is
			// rebuilt instead. If the source list is now empty, navigation goes three levels up
			// from the delete item, past the entry menu and the list, to the SMS menu; otherwise
			// two levels, back to the list.
			if (selected.getLabel().equals("ENTY_SMS_DELETE")) {
				messages.remove(tmp);
				storeMessages();
				if (!delFromUnread) {
					if(delFromIncoming){
						incSMS.remove(delIndex);
						incResultList.remove(delIndex);
						if(incResultList.size() == 0){
							createIncList();
							jumpTo(selected.getParent().getParent().getParent());
							return;
						}
					}else{
						sentSMS.remove(delIndex);
						sentResultList.remove(delIndex);
						if(sentResultList.size() == 0){
							createSentList();
							jumpTo(selected.getParent().getParent().getParent());
							return;
						}
					}
				}else{
					createIncList();
					if(unreadResultList.size() == 0){						
						jumpTo(selected.getParent().getParent().getParent());
						return;
					}
				}
				jumpTo(selected.getParent().getParent());
			}
			if(selected.getLabel().equals("ENTRY_ADDTO_ADDRBOOK")){
				AddrBookEntry addrTemp = new AddrBookEntry();
				// State true files the number as a line phone, false as a mobile; the prefilled
				// entry is passed to the address book's new-entry menu under the entry menu.
				if(((BCheckBox)selected).getState()) addrTemp.setLinePhone(tmp.getNumber());
					else addrTemp.setMobilePhone(tmp.getNumber());
					jumpTo(AddrBook.instance.getNewEntryMenu(new AddrBookEntry(), selected.getParent(), TelePhone.this,
						"", "", new AddrBookEntry[]{addrTemp}));
			}
			if(selected.getLabel().equals("ENTRY_CALL_ADDTO_ADDRBOOK")){
				AddrBookEntry addrTemp = new AddrBookEntry();
				if(((BCheckBox)selected).getState()) addrTemp.setLinePhone(tmpNum.number);
					else addrTemp.setMobilePhone(tmpNum.number);
					jumpTo(AddrBook.instance.getNewEntryMenu(new AddrBookEntry(), selected.getParent(), TelePhone.this,
						"", "", new AddrBookEntry[]{addrTemp}));
			}
			if(selected.getLabel().equals("ENTRY_SMS_DIAL")){
				// Blocks until the call ends, because dialNumber waits in the keypad.
				dialNumber(tmp.getNumber());
			}
			// Saves a header naming the contact (or the number) and the date, followed by the
			// converted message text, through FileSaver, starting in initDir. When a file is
			// written, its folder becomes the new initDir and is stored as lastSavePath; a failure
			// to store that setting is ignored.
			if(selected.getLabel().equals("ENTRY_SAVE_SMS")){
				AddrBookSearchResult[] res = AddrBook.instance.searchbyNumber(tmp.getNumber());
				final String p = ((res.length > 0) ? res[0].getName() : tmp.getNumber());
				final String header = "" + ((tmp.incoming) ? "Küldő: " : "Címzett: ")
						+ p + "\n" + (tmp.incoming ? "Érkezett: " : "Elküldve: ")
						+ dateFormat.format(tmp.getDate().getTime()) + "\n";
				File f = FileSaver.saveFile(TelePhone.this, Context.getDocumentPath(), initDir, header + convertSMSchars(tmp.getMessage()));
				if (f != null) {
					initDir = f.getParent();
					settings.setProperty("lastSavePath", initDir);
					try {
						saveSettings();
					} catch (IOException ignore) {
					}
				}
			}
			if(selected.getLabel().equals("ENTRY_CALL_DIAL")){
				dialNumber(tmpNum.number);
			}
			// Removes the remembered call by identity and saves. It then removes the same index
			// from the matching result list and view, going to the call-information menu when that
			// list empties and back to the list otherwise.
			if(selected.getLabel().equals("ETNRY_CALL_DEL")){
				phoneCalls.remove(tmpNum);
				storeCalls();
				if(delCallFromIncoming){
					incomingCallList.remove(delCallIndex);
					inCalls.remove(delCallIndex);
					
					if(incomingCallList.size() == 0){
						jumpTo(pcalls);
						return;
					}
				} else{
					outgoingCallList.remove(delCallIndex);
					outCalls.remove(delCallIndex);
					
					if(outgoingCallList.size() == 0){
						jumpTo(pcalls);
						return;
					}
				}
				jumpTo(selected.getParent().getParent());
			}
		}
	}

	/**
	 * One immutable call-history record, stored as number:millis:incoming:missed. Only the number
	 * is escaped, since the other fields are digits or true/false. For example, number 12:3 at
	 * millis 5000, outgoing and not missed, is written as 12\:3:5000:false:false.
	 */
	private static class StoredPhoneCall {
		private static final char FIELD_SEPARATOR = ':';

		private static final char ESCAPE_CHAR = '\\';

		private final String number;

		private final Calendar date;

		private final boolean incoming;

		private final boolean missed;

		public StoredPhoneCall(String number, Calendar date, boolean incoming, boolean missed){
			this.number = number;
			this.date = date;
			this.incoming = incoming;
			this.missed = missed;
		}

		/**
		 * Puts a backslash before each colon and each backslash, so parseStoredPhoneCall can tell
		 * literal characters from field breaks.
		 */
		private String escape(String source){
			StringBuffer result = new StringBuffer();
			for(int i = 0; i < source.length(); i++){
				if(source.charAt(i) == FIELD_SEPARATOR || source.charAt(i) == ESCAPE_CHAR)
					result.append(ESCAPE_CHAR);
				result.append(source.charAt(i));
			}
			return result.toString();
		}

		/**
		 * Splits source into fields left to right: an unescaped colon moves to the next field, and
		 * a backslash followed by a colon or backslash appends that character. A backslash
		 * followed by anything else also moves to the next field. Any failure — more than four
		 * fields, a trailing backslash, a time that isn't a number — is rethrown as
		 * IllegalArgumentException with the index reached. Missing boolean fields read as false.
		 */
		private static StoredPhoneCall parseStoredPhoneCall(String source)
		throws IllegalArgumentException {
			StringBuffer[] parts = new StringBuffer[4];

			for (int i = 0; i < parts.length; i++)
				parts[i] = new StringBuffer();

			int index = 0;
			int part = 0;
			try{
				while (index < source.length()) {
					switch (source.charAt(index)) {
					case FIELD_SEPARATOR:
						part++;
						index++;
						break;
					case ESCAPE_CHAR:
						if (source.charAt(index + 1) == FIELD_SEPARATOR) {
							parts[part].append(FIELD_SEPARATOR);
							index += 2;
						} else if (source.charAt(index + 1) == ESCAPE_CHAR) {
							parts[part].append(ESCAPE_CHAR);
							index += 2;
						} else {
							part++;
							index++;
						}
						break;
					default:
						parts[part].append(source.charAt(index));
						index++;
					}
				}
				// The stored instant is restored exactly; only the calendar's time zone is the
				// default one.
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(Long.parseLong(parts[1].toString()));
				return new StoredPhoneCall(parts[0].toString(), c, Boolean
						.valueOf(parts[2].toString()).booleanValue(), Boolean
						.valueOf(parts[3].toString()).booleanValue());
			} catch(Exception e){
				throw new IllegalArgumentException("Can not parse source string '"
						+ source + "' near " + " " + index);
			}
		}

		public String toEscapedString() {
			StringBuffer result = new StringBuffer();
			result.append(escape(number)).append(FIELD_SEPARATOR);
			result.append(date.getTimeInMillis()).append(FIELD_SEPARATOR);
			result.append(incoming).append(FIELD_SEPARATOR).append(missed);
			return result.toString();
		}
	}

	/**
	 * A message with incoming and read flags, stored as number:message:millis:incoming:read. Both
	 * text fields are escaped, and line breaks are written as backslash-n so each record stays on
	 * one line of msg.txt.
	 */
	static class StoredSMSMessage extends  SMSMessage{

		private static final char ESCAPE_CHAR = '\\';

		private static final char FIELD_SEPARATOR = ':';

		private boolean read;

		private final boolean incoming;

		/**
		 * Used for received messages: incoming true and read left false, so they start in the
		 * unread list.
		 */
		public StoredSMSMessage(String number, String message, Calendar date){

			super(number, message, date);
			this.incoming = true;
		}

		public StoredSMSMessage(String number, String message, Calendar date, boolean incoming){
			super(number, message, date);
			this.incoming = incoming;
		}

		public StoredSMSMessage(String number, String message,
				Calendar date, boolean incoming, boolean read){
			super(number, message, date);
			this.incoming = incoming;
			this.read = read;
		}

		private StoredSMSMessage setRead(boolean read) {
			this.read = read;
			return this;
		}

		/**
		 * Escapes colons and backslashes like StoredPhoneCall. CR and LF both become backslash-n,
		 * so a CR LF pair is written as two escapes and reads back as two line feeds.
		 */
		private static String escape(String source) {
			StringBuffer result = new StringBuffer();
			for (int i = 0; i < source.length(); i++) {
				if (source.charAt(i) == FIELD_SEPARATOR
						|| source.charAt(i) == ESCAPE_CHAR) {
					result.append(ESCAPE_CHAR);
					result.append(source.charAt(i));
				} else if (source.charAt(i) == '\n' || source.charAt(i) == '\r') {
					result.append("\\n");
				} else
					result.append(source.charAt(i));
			}
			return result.toString();
		}

		/**
		 * Same splitting rules as parseStoredPhoneCall over five fields, plus backslash-n, which
		 * becomes a line feed. For example, a\:b:hi\nthere:5000:true:false gives number a:b, a
		 * two-line text, millis 5000, incoming and unread.
		 */
		private static StoredSMSMessage parseStoredSMSMessage(
				String source) throws IllegalArgumentException {
			StringBuffer[] parts = new StringBuffer[5];

			for (int i = 0; i < parts.length; i++)
				parts[i] = new StringBuffer();

			int index = 0;
			int part = 0;

			try{
				while (index < source.length()) {
					char c = source.charAt(index);
					switch (c) {
					case FIELD_SEPARATOR:
						part++;
						index++;
						break;
					case ESCAPE_CHAR:
						if (source.charAt(index + 1) == FIELD_SEPARATOR) {
							parts[part].append(FIELD_SEPARATOR);
							index += 2;
						} else if (source.charAt(index + 1) == ESCAPE_CHAR) {
							parts[part].append(ESCAPE_CHAR);
							index += 2;
						} else if (source.charAt(index + 1) == 'n') {
							parts[part].append('\n');
							index += 2;
						} else {
							part++;
							index++;
						}
						break;
					default:
						parts[part].append(source.charAt(index));
						index++;
					}
				}
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(Long.parseLong(parts[2].toString()));

				return new StoredSMSMessage(parts[0].toString(),
						parts[1].toString(), c, Boolean.valueOf(parts[3].toString()).booleanValue(),
						Boolean.valueOf(parts[4].toString()).booleanValue());
			} catch(Exception e){
				throw new IllegalArgumentException(
						"Can not parse source string '" + source + "' near "
						+ " " + index);
			}
		}

		public String toEscapedString() {
			StringBuffer result = new StringBuffer();
			result.append(escape(getNumber())).append(FIELD_SEPARATOR);
			result.append(escape(getMessage())).append(FIELD_SEPARATOR).append(
					getDate().getTimeInMillis());
			result.append(FIELD_SEPARATOR).append(incoming).append(
					FIELD_SEPARATOR).append(read);
			return result.toString();
		}

	}

	/**
	 * Runs on the phone's thread. The received message is stored at index 0 as incoming and unread
	 * and saved at once. The list views are not rebuilt here; they show it the next time the SMS
	 * menu is entered.
	 */
	private class SMSListener implements SMSEventListener {
		public void smsReceived(SMSMessage msg) {
			logger.debug("Telephone received an sms.");
			Context.getPlayer().play("\\most2\\sounds\\smsreceived.wav");
			messages.add(0, new StoredSMSMessage(msg.getNumber(), msg.getMessage(), msg.getDate()));
			storeMessages();
		}

	}

	/**
	 * Follows incoming calls through phone events. ALERTING starts the ring sound and the caller
	 * announcement, the first answer event stops it and opens the keypad, and IDLE records the
	 * call in telePhone's history, as missed if it was never answered. The incoming flag keeps
	 * outgoing calls out of the history here.
	 */
	static class PhoneListener implements PhoneEventListener {

		private ReportCallerID reportID;

		private String num;

		private boolean accepted;

		private boolean incoming;

		private SignalThread signal;

		Object lock;

		final TelePhone telePhone;

		/**
		 * Speaks the caller's name or number repeatedly until interrupted by an answer or IDLE
		 * event.
		 */
		private static class ReportCallerID extends Thread {
			private String name;

			private final PhoneListener listener;

			public ReportCallerID(PhoneListener listener, String num){
				this.listener = listener;
				logger.debug("reportCallerID created, num: " + num);
				name = num;
			}

			public void run() {
				logger.debug("reportCallerID started");
				// null and "not available" count as restricted and are spoken as an unknown
				// number. Other numbers are replaced by the first address-book match with a line
				// or mobile suffix, or spoken as they are.
				if(name == null){
					name = "restricted";
				} else if(name.equalsIgnoreCase("not available")) name = "restricted";
				if(name.equalsIgnoreCase("restricted")) name = "Ismeretlen szám.";
				else{
					AddrBookSearchResult[] result = AddrBook.instance.searchbyNumber(name);
					if(result.length != 0){
						name = result[0].getName() + ((result[0].linePhoneMatched) ? " vezetékes." : " mobil.");
					}
				}
				logger.debug("reportCallerID name: " + name);
				// Repeats with one-second pauses; an interrupt during speech or sleep ends the
				// loop.
				while (!this.isInterrupted()) {
					try {
						Context.getTTSEngine().sayComplete(name, true);
						sleep(1000);
					} catch (InterruptedException ex) {
						break;
					}
				}
				logger.debug("reportCallerID finished");
			}
		}

		private PhoneListener(TelePhone phone) {
			this.telePhone = phone;
			reportID = null;
			lock = new Object();
		}

		/**
		 * Waits interval seconds, then beeps once a minute until interrupted; an interrupt during
		 * the first wait ends it without any beep.
		 */
		private static class SignalThread extends Thread {
			private int interval;

			private final PhoneListener listener;
			private SignalThread(PhoneListener listener, int interval) {
				this.listener = listener;
				this.interval = interval;
			}

			public void run() {
				try {
					sleep(interval * 1000);
				} catch (InterruptedException ex) {
					return;
				}
				while (!interrupted()) {
					Context.getPlayer().beep();
					try {
						sleep(60000);
					} catch (InterruptedException ex1) {
						break;
					}
				}
			}
		}

		public void phoneEvent(PhoneEvent phoneEvent) {
			Connection conn = phoneEvent.getEvent();
			if (conn == Connection.ALERTING) {
				// The ring sound plays on its own thread so the phone's event thread is not held
				// while it plays.
				new Thread() {
					public void run() {
						Context.getPlayer().play("/most2/sounds/incoming.wav");
					}
				}.start();
					
				reportID = new ReportCallerID(this, phoneEvent.getNumber());
				reportID.start();
				incoming = true;
				num = phoneEvent.getNumber();
				accepted = false;
			} else if (conn == Connection.ACCEPTED
					|| conn == Connection.CONNECTED) {
				if (reportID != null) {
					reportID.interrupt();
				}
				// The keypad opens once, on the first answer event of an incoming call.
				if (incoming && !accepted) {
					new IncomingCallKeypadThread(this).start();
				}
				accepted = true;
			} else if (conn == Connection.IDLE) {
				if (reportID != null)
					reportID.interrupt();
				if (signal != null) {
					signal.interrupt();
					signal = null;
				}
				if (!incoming)
					return;
				// Wakes any thread waiting on lock for this call to end.
				synchronized (lock){
					lock.notifyAll();
				}

				// A restricted number is stored as null and recorded under a fixed unknown-number
				// text.
				if(num != null && num.equalsIgnoreCase("restricted")) num = null;

				// !accepted gives the missed flag: ALERTING followed by IDLE with no answer
				// records a missed incoming call.
				telePhone.phoneCalls.add(0,
						new StoredPhoneCall((num == null) ? "Ismeretlen szám" : num, Calendar
								.getInstance(), true, !accepted));
				telePhone.storeCalls();
				// Cleared so a later IDLE without a new ALERTING doesn't record the call twice.
				incoming = false;
			} else if(incoming && conn == Connection.DISCONNECTED){
				synchronized(lock){
					lock.notifyAll();
				}
			}
		}
	}
	
	/**
	 * Keypad frame shown during a call. It sends DTMF tones until the call listener (dialNumber's,
	 * or PhoneListener's for an incoming call) notifies lock.
	 */
	static class DTMF extends BFrame{

		/**
		 * Each keypad item's label is its tone character, so the label is sent as is.
		 */
		class MListener implements MenuListener{
			public void itemSelected(Object item){
				MenuNode selected = (MenuNode) item;
				dialDTMF(selected.getLabel());
			}
		}
		private MListener listen;
		private Object lock;
		/**
		 * Set under lock by dialNumber's listener when the call has ended, so a call that ends
		 * before doModal waits does not leave the keypad open.
		 */
		boolean ended;
		private final TelePhone telePhone;

		/**
		 * The parent is whatever frame is active when the call starts.
		 */
		DTMF(TelePhone phone, Object lock){
			super(Framework.getFrameContainer().getActiveFrame(), "DTMF menü.");
			this.telePhone = phone;
			this.lock = lock;
		}

		/**
		 * A tone that was sent gets a beep as feedback; a PhoneException is only logged, with no
		 * beep.
		 */
		private void dialDTMF(String sequence) throws IllegalArgumentException{
			try {
				Context.getPhone().dialDTMF(sequence);
				Context.getPlayer().beep();
			} catch (PhoneException ex) {
				logger.warn("dialtmf exception: ", ex);				
			}
		}

		/**
		 * Twelve items, 0 to 9, * and #, each labelled with the character it sends.
		 */
		protected void createMenu(){
			listen = new MListener();
			MenuItem zero = new MenuItem("0", "Nulla.");
			zero.addMenuListener(listen);
			MenuItem one = new MenuItem("1", "Egy.");
			one.addMenuListener(listen);
			MenuItem two = new MenuItem("2", "Kettő.");
			two.addMenuListener(listen);
			MenuItem three = new MenuItem("3", "Három.");
			three.addMenuListener(listen);
			MenuItem four = new MenuItem("4", "Négy.");
			four.addMenuListener(listen);
			MenuItem five = new MenuItem("5", "Öt.");
			five.addMenuListener(listen);
			MenuItem six = new MenuItem("6", "Hat.");
			six.addMenuListener(listen);
			MenuItem seven = new MenuItem("7", "Hét.");
			seven.addMenuListener(listen);
			MenuItem eight = new MenuItem("8", "Nyolc.");
			eight.addMenuListener(listen);
			MenuItem nine = new MenuItem("9", "Kilenc.");
			nine.addMenuListener(listen);
			MenuItem star = new MenuItem("*", "Csillag.");
			star.addMenuListener(listen);
			MenuItem hash = new MenuItem("#", "Kettőskereszt.");
			hash.addMenuListener(listen);
			menu.addNode(zero);
			menu.addNode(one);
			menu.addNode(two);
			menu.addNode(three);
			menu.addNode(four);
			menu.addNode(five);
			menu.addNode(six);
			menu.addNode(seven);
			menu.addNode(eight);
			menu.addNode(nine);
			menu.addNode(star);
			menu.addNode(hash);
		}

		/**
		 * Command 12 is dropped while the keypad is open; every other navigation command goes to
		 * the frame as usual.
		 */
		public void navigationEventOccured(NavigationEvent ne) {
			if (ne.getCommand() != 12) {
				super.navigationEventOccured(ne);
			}
		}

		/**
		 * One function key hangs up, F3 or F2 depending on a Context flag; a failed hang-up is
		 * logged and spoken. All other keys go to the frame.
		 */
		public void keyPressed(KeyEvent event){
			if(Context.asus535){
				if(event.getKeyCode() == KeyEvent.VK_F3){
					try {
						Context.getPhone().disconnect();
					} catch (PhoneException pe) {
						logger.error("The phone line cannot be disconnected! " + pe.toString());
						Context.getTTSEngine().say("Nem lehet megszakítani a vonalat!");
					}
				} else{
					super.keyPressed(event);
				}
			} else{
				if(event.getKeyCode() == KeyEvent.VK_F2){
					try {
						Context.getPhone().disconnect();
					} catch (PhoneException pe) {
						logger.error("The phone line cannot be disconnected! " + pe.toString());
						Context.getTTSEngine().say("Nem lehet megszakítani a vonalat!");
					}
				} else{
					super.keyPressed(event);
				}
			}
		}

		/**
		 * Blocks the dialing thread: it saves the global state, switches to phone-number mode,
		 * opens the keypad and waits on lock for the call listener. Checking ended under the same
		 * lock as the listener's update means an end reported earlier is not missed. Then the
		 * keypad closes and the saved state is restored.
		 */
		public void doModal(){
			int backupState = most.State.state;
			most.State.state = most.State.IN_PHONE_NUMBER_MODE;
			open();
			synchronized(lock){
				try {
					if (!ended) lock.wait();
				} catch (InterruptedException ex) {
					// An interrupt is only printed; the keypad still closes and the state is
					// restored.
					ex.printStackTrace();
				}
			}

			close();			
			most.State.state = backupState;
		}

		/**
		 * Braille buttons 1 to 4 send the left keypad column top to bottom (1, 4, 7, *), 5 to 8
		 * the middle column (2, 5, 8, 0) and 9 to 12 the right column (3, 6, 9, #). Other button
		 * codes are not consumed.
		 */
		public void brailleKeyPressed(BrailleEvent evt){

			switch(evt.getButtonCode()){
			 case 1:
				 dialDTMF("1");
		         evt.consume();
				 break;
			 case 2:
				 dialDTMF("4");
		         evt.consume();
				 break;
			 case 3:
				 dialDTMF("7");
		         evt.consume();
				 break;
			 case 4:
				 dialDTMF("*");
		         evt.consume();
				 break;
			 case 5:
				 dialDTMF("2");
		         evt.consume();
				 break;
			 case 6:
				 dialDTMF("5");
		         evt.consume();
				 break;
			 case 7:
				 dialDTMF("8");
		         evt.consume();
				 break;
			 case 8:
				 dialDTMF("0");
		         evt.consume();
				 break;
			 case 9:
				 dialDTMF("3");
		         evt.consume();
				 break;
			 case 10:
				 dialDTMF("6");
		         evt.consume();
				 break;
			 case 11:
				 dialDTMF("9");
		         evt.consume();
					break;
			 case 12:
				 dialDTMF("#");
		         evt.consume();
					break;
			}
		}
	}
}
