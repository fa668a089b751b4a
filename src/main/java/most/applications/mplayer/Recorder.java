/*
 * Wraps a native recording library; each operation returns the native error code, 0 meaning
 * success. A shared static status tracks CLOSED, STOPPED, RECORDING and PAUSED and changes only
 * when a native call returns 0, so getStatus() needs no instance.
 */
package most.applications.mplayer;

import most.system.Context;

import org.apache.log4j.Logger;

public class Recorder {
	private static boolean initialized;
	private static Logger logger = Logger.getLogger(Recorder.class);

	public static final int STOPPED=0;
	public static final int RECORDING=1;
	public static final int PAUSED=2;
	public static final int CLOSED=3;
	/**
	 * volatile so polls from other threads see updates made by the recorder methods.
	 */
	private static volatile int status=CLOSED;

	public static Recorder instance;

	public static int getStatus()
	{
		return status;
	}

	/**
	 * The library is loaded on every construction, but Recorder_Init runs only until one call
	 * succeeds, and that instance becomes the public instance.
	 */
	public Recorder() {
		System.loadLibrary("recorder");
		if (!initialized) {
			initialized = Recorder_Init() == 0;
			if (initialized)
				instance = this;
			status = CLOSED;
		}
	}

	public int open(String fName, int channels, int sampleRate, int bitsPerSample) {
		logger.debug("recorder open file: "+fName+" setting: "+sampleRate+":"+bitsPerSample+":"+channels);
		int err = Recorder_Open(fName, channels, sampleRate, bitsPerSample);
		if (err==0)
			status = STOPPED;
		return err;
	}

	public int close() {
		int err = Recorder_Close();
		if (err==0)
			status=CLOSED;
		return err;
	}

	public int record() {
		int err = Recorder_Record();
		if (err == 0)
			status = RECORDING;
		return err;
	}

	public int pause()
	{
		int err=Recorder_RecordPauseResume(); //TODO ez mindig RecordPauseResume -ot csinál
		// The single native call toggles, so status flips between RECORDING and PAUSED; from
		// STOPPED or CLOSED it stays as it was.
		if (err==0) {
			if (status == RECORDING)
				status = PAUSED;
			else if (status == PAUSED)
				status = RECORDING;
		}
		return err;
	}

	public int stop() {
		int err = Recorder_Stop();
		if (err==0)
			status=STOPPED;
		return err;
	}

	private native int Recorder_Init();
	private native int Recorder_Open(String fileName, int channels, int sampleRate, int bitsPerSample);
	private native int Recorder_Close();
	private native int Recorder_Record();
	private native int Recorder_Pause();
	private native int Recorder_Resume();
	private native int Recorder_RecordPauseResume();
	private native int Recorder_Stop();

	/**
	 * Sets STOPPED, announces the error and waits for speech to finish, then stops the native
	 * recorder.
	 */
	private void error(boolean state) {
		status = STOPPED;
		try {
			Context.getTTSEngine().sayComplete("Felvételi hiba!");
		}
		catch (InterruptedException intexc) {
			Thread.currentThread().interrupt();
		}
		stop();
	}

	private void end(boolean state) {
		status = STOPPED;
		try {
			Context.getTTSEngine().sayComplete("Felvétel leállt.");
		}
		catch (InterruptedException intexc) {
			Thread.currentThread().interrupt();
		}
	}
}
