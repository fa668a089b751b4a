/*
 * Plays a busy sound up to three times, one second apart, then speaks the busy notice.
 */
package most.applications.telephone;

import most.system.Context;

class BusyToneThread extends Thread {
	private final TelePhone phone;

	BusyToneThread(TelePhone phone) {
		this.phone = phone;
	}

	@Override
	public void run() {
		int i = 0;
		while (i++ < 3) {
			Context.getPlayer().play("/most2/sounds/busy.wav");
			try {
				Thread.sleep(1000);
			} catch (InterruptedException ex) {
				// Interruption ends the tone loop early; the spoken notice still plays.
				break;
			}
		}
		try {
			Context.getTTSEngine().sayComplete("A vonal jelenleg foglalt.");
		} catch (InterruptedException ignore) {
			Thread.currentThread().interrupt();
		}
	}
}
