/*
 * Holds ten equalizer band values and a preamp, enabled at construction.
 */
package most.applications.mplayer;

public class Equalizer {
	boolean enabled;
	byte preamp;
	final byte[] values;
	
	public Equalizer() {
		values = new byte[10];
		
		for( int i=0; i<10; i++ ) {
			values[i] = 31;
		}
		enabled = true;
	}
}
