package most.applications.telephone;

/**
 * Runs storeMessages and then storeCalls, in that order, on this named thread instead of the
 * caller's.
 */
class TelePhone$1 extends Thread {
	private final TelePhone phone;

	TelePhone$1(TelePhone phone, String x0) {
		super(x0);
		this.phone = phone;
	}

	@Override
	public void run() {
		phone.storeMessages();
		phone.storeCalls();
	}
}
