/*
 * Holds one audio file's version, layer, channel count, sampling rate, bit rate and duration, and
 * formats them as a labelled two-column text block.
 */
package most.applications.mplayer;

public class FileInformation {
	int version;
	int layer;
	int channels; 
	int samplingRate;
	int bitRate;
	int duration;
	
	public String toString() {
		return new StringBuffer()
			.append( "File Information:\n" )
			.append( "Version: " ).append( version )
			.append( "\tLayer: " ).append( layer )
			.append( "\nChannels: " ).append( channels )
			.append( "\tSampleRate: " ).append( samplingRate )
			.append( "\nBitrate: " ).append( bitRate )
			.append( "\tDuration: " ).append( duration ).toString();
	}
}
