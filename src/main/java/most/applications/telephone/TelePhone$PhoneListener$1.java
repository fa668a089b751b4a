package most.applications.telephone;

class TelePhone$PhoneListener$1 extends Thread {
    private final TelePhone.PhoneListener listener;

    TelePhone$PhoneListener$1(TelePhone.PhoneListener listener) {
        this.listener = listener;
    }

    public void run() {
        // doModal runs on this thread rather than on the thread that starts it.
        new TelePhone.DTMF(listener.telePhone, listener.lock).doModal();
    }
}
