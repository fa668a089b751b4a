/*
 * Runs the telephone's DTMF keypad dialog modally on its own thread, using the listener's phone
 * and lock.
 */
package most.applications.telephone;

class IncomingCallKeypadThread extends Thread {
    private final TelePhone.PhoneListener listener;

    IncomingCallKeypadThread(TelePhone.PhoneListener listener) {
        this.listener = listener;
    }

    public void run() {
        new TelePhone.DTMF(listener.telePhone, listener.lock).doModal();
    }
}
