package most.pda.sound;

import most.sound.MicrophoneControl;
import most.sound.SoundManager;

import org.apache.log4j.Logger;

/**
 * This class implements a PDA specific SoundManager.
 *
 */
public class PDASoundManager implements SoundManager {
	private static final Logger logger = Logger.getLogger(PDASoundManager.class);
	private static final PDASoundManager instance;
	private static volatile byte volume;


	static {
		logger.debug("Pdasoundmanager attemts to load system.dll");
		// Created after logger is set, because the constructor may log.
		instance = new PDASoundManager();
	}

	private native void setNVolume(long volume) throws Exception;

	private native long getNVolume() throws Exception;

	private PDASoundManager() {
		try	{
			long v = getNVolume();
			// The native value holds two 16-bit levels; the shift keeps the upper one.
			v >>>= 16;
			// Scales 0..65535 down to the 0..5 scale, e.g. 52428 gives 4.
			volume = (byte)(v * 5 / 65535.0);
		}
		catch (Exception ex) {
			logger.warn("getvolume: ",ex);
			// Falls back to 1, the lowest level setVolume accepts.
			volume = 1;
		}
	}

	/*
	 * @see most.sound.SoundManager#getMicrophoneControl()
	 */
	public MicrophoneControl getMicrophoneControl() {
		return null;
	}

	/*
	 * @see most.sound.SoundManager#mute(boolean)
	 */
	public void mute(boolean m) {
		try {
			if (m) {
				// Writes 0 straight to the native call so the stored level survives for unmuting.
				setNVolume(0);
			}
			else setVolume(volume);
		}
		catch (Exception ex) {
			logger.warn("mute: ",ex);
		}
	}

	/*
	 * @see most.sound.SoundManager#setVolume(int)
	 */
	public void setVolume(int volume) {
		if (volume < 1 || volume > 5) {
			throw new IllegalArgumentException("Parameter volume must be in the range 1-5");
		}
		// Scales 1..5 to 0..65535, e.g. 3 gives 39321, then copies it into both 16-bit halves. The
		// shift is done in long, as 39321 << 16 does not fit in an int.
		int nvolume = (int)(volume * 65535 / 5.0);
		long v = ((long)nvolume << 16) + nvolume;
		try {
			setNVolume(v);
			// Updated only after the native call succeeds, so a failure leaves getVolume
			// unchanged.
			PDASoundManager.volume = (byte)volume;
		}
		catch (Exception ex) {
			logger.warn("setVolume: ",ex);
		}

	}

	/*
	 * @see most.sound.SoundManager#getVolume()
	 */
	public int getVolume() {
		return volume;
	}

	/**
	 * Fetches the singleton instance of this SoundManager.
	 * @return the instance
	 */
	public static PDASoundManager getInstance() {
		return instance;
	}
}
