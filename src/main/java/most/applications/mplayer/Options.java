/*
 * Holds decoder and output settings as package-private fields and prints them one per line, buffer
 * length in milliseconds and prebuffer as a percentage.
 */
package most.applications.mplayer;

class Options {
	int threadPriority;
	int outputBufferLen;
	int outputPrebuffer;
	boolean scanMpegCompletely;
	boolean fadeIn;
	boolean suppressZeroSamples;
	boolean alwaysOpenDevice;

	public String toString()
	{
		return "Thread priority: "+threadPriority+"\n"+
		"Output buffer [ms]: " + outputBufferLen+"\n"+
		"Prebuffer: "+outputPrebuffer+"%\n"+
		"Scan mpeg Completeley: "+ scanMpegCompletely+"\n"+
		"Fade in: "+fadeIn+"\n"+
		"Suppress zero samples: "+suppressZeroSamples+"\n"+
		"Always open device: "+alwaysOpenDevice;
	}
}
