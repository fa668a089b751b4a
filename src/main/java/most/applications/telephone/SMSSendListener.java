/*
 * Sends an SMS when the SMS_SEND menu item is chosen, taking number and text from the constructor
 * values or, where those are null, from the text fields at that moment. A popup frame shows while
 * sending and is closed in every outcome. Success prepends the message to the phone's stored list
 * as sent, rebuilds the sent list and persists it; a phone failure writes the text to a file
 * instead.
 */
package most.applications.telephone;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.TimeZone;

import most.Framework;
import most.pda.telephony.PhoneException;
import most.pda.telephony.PhonePoweredOff;
import most.system.Context;
import most.ui.BFrame;
import most.ui.BTextField;
import most.ui.MenuItem;
import most.ui.MenuListener;
import most.ui.navigation.NavigationEvent;

class SMSSendListener implements MenuListener {
	private final TelePhone phone;

	/**
	 * Fixed text; when null, messageField is read at selection time.
	 */
	private final String message;

	private final BTextField messageField;

	private final BTextField numberField;

	/**
	 * Fixed number; when null, numberField is read instead.
	 */
	private final String number;

	SMSSendListener(TelePhone phone, String number, BTextField numberField, String message, BTextField messageField) {
		this.phone = phone;
		this.number = number;
		this.numberField = numberField;
		this.message = message;
		this.messageField = messageField;
	}

	/**
	 * Saves sms text to file, if sms sending failed
	 *
	 * @param text message to save
	 */
	private void saveUnsentSMS(String text) {
		String fname = Context.getDocumentPath() + "/elküldetlen.sms";
		try {
			// Opened with append off, so each failure overwrites the file and only the latest
			// unsent text is kept.
			FileWriter fw = new FileWriter(fname, false);
			try {
				fw.write(text);
				fw.flush();
			} finally {
				// Closing in finally releases the file even when write or flush throws; the
				// IOException still reaches the outer handler.
				fw.close();
			}
			// The spoken confirmation comes only after the file was written; an interrupt restores
			// the thread's flag rather than propagating.
			try {
				Context.getTTSEngine().sayComplete("A szöveg megtalálható az elküldetlen.sms fájlban.", false);
			} catch (InterruptedException ignore) {
				Thread.currentThread().interrupt();
			}
		} catch (IOException x) {
			TelePhone.logger.warn("Can not save unsent sms to file: " + fname, x);
			try {
				Context.getTTSEngine().sayComplete("Az elküldetlen esemest nem sikerült elmenteni! ");
			} catch (InterruptedException ignore) {
				Thread.currentThread().interrupt();
			}

			// If we got an IOE and the path is on the storage card the card
			// might not be inserted or the battery might be low...
			if (Context.isStorageCard(Context.getDocumentPath())) {
				Context.getTTSEngine()
						.say("Lehet, hogy a memóriakártya nincs behelyezve, vagy alacsony az akkumulátor " + "töltöttségi szintje.");
			}
		}
	}

	public void itemSelected(Object item) {
		MenuItem selected = (MenuItem) item;
		// Any other menu item is ignored.
		if (selected.getLabel().equals("SMS_SEND")) {
			Context.getTTSEngine().say("a küldés megkezdődött.");
			String numtosend = number;
			if (number == null)
				numtosend = numberField.getText();
			String text = message;
			if (message == null)
				text = messageField.getText();
			BFrame popup = null;
			try {
				BFrame popupParent = Framework.getFrameContainer().getActiveFrame();
				popup = new BFrame(popupParent, popupParent.getName()) {
					@Override
					protected void createMenu() {
						menu.setDescription("SMS üzenet küldése folyamatban.");
					}

					@Override
					protected void navigationEventOccured(NavigationEvent ne) {
						Context.getTTSEngine().say("sms üzenet küldése folyamatban!");
					}

					@Override
					public void open() {
						// The parent is taken at open time so close hands focus back to whatever
						// frame was active then.
						parent = Framework.getFrameContainer().getActiveFrame();
						super.open();
					}

					@Override
					public void close() {
						Framework.getFrameContainer().setActiveFrame(parent);
					}
				};
				popup.open();

				// On PhonePoweredOff or PhoneException the stored-list update, refresh,
				// persistence and beep below are all skipped.
				Context.getPhone().sendSMS(numtosend, text, phone.gsmEncoding);

				// add messages to the stored messages as a sent message
				phone.messages.add(0, new TelePhone.StoredSMSMessage(numtosend, text, Calendar
						.getInstance(TimeZone.getTimeZone("GMT")), false, true));

				// refresh the sent message list
				phone.map.createSentList();

				// store the messages
				phone.storeMessages();

				Context.getPlayer().beep();
			} catch (PhonePoweredOff x) {
				TelePhone.logger.warn("Could not send sms message because phone is not powered.", x);
				Context.getTTSEngine().say("A telefon nincs bekapcsolva!");
				saveUnsentSMS(text);
				// Returning here skips the sent announcement; the finally block still closes the
				// popup first.
				return;
			} catch (PhoneException x) {
				TelePhone.logger.warn("Could not send sms message to number: " + numtosend, x);
				Context.getTTSEngine().say("hiba az üzenet küldése közben!");
				saveUnsentSMS(text);
				return;
			} finally {
				popup.close();
			}

			TelePhone.logger.debug("sms message sent");
			Context.getTTSEngine().say("az üzenet elküldve.");
		}
	}
}
