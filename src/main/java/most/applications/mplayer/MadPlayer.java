/*
 * Singleton wrapper over a second native decoder that, beyond playback, exposes the equalizer,
 * numbered effects, bass boost, file and ID3 tag data, options and buffer info. Nearly every
 * public method forwards straight to a native call, and status is read from the native side
 * instead of being kept in Java. Listener registration, playComplete and getCurrentFilePosition
 * are stubs here.
 */
package most.applications.mplayer;

import most.sound.MP3PlayerStateListener;
import most.system.Context;

import org.apache.log4j.Logger;

public class MadPlayer implements most.sound.MP3Player {
	/**
	 * Effect numbers passed as the effect argument of setEffect and getEffect.
	 */
	public static final int EFFECT_REVERB 		= 0;
	public static final int EFFECT_ECHO 		= 1;
	public static final int EFFECT_SURROUND 	= 2;
	public static final int EFFECT_3DCHORUS 	= 3;
	
	private static Logger logger = Logger.getLogger( MadPlayer.class );	
	
	private static MadPlayer instance;
	
	/**
	 * Static, so it describes the library rather than one object; the constructor sets it and
	 * uninitialize clears it.
	 */
	private static boolean initialized;
	
	public long getCurrentFilePosition() { return 0; }
	
	public static synchronized MadPlayer getInstance() {
		// Keyed on initialized rather than on instance, so while the native library is not
		// initialized, every call builds a new MadPlayer and retries n_initialize.
		if( !initialized ) {
			instance = new MadPlayer();
		}
		return instance;
	}
	
	private MadPlayer() {
		// On failure the instance is still returned, initialized stays false and no shutdown hook
		// is added.
		if( !(initialized = n_initialize()) ) {
			logger.warn( "can not initialize madplayer" );
		} else {
			Context.addShutdownHook(
					new Thread() {
						public void run() {
							// At shutdown: stop, close, then uninitialize, which also resets
							// initialized.
							MadPlayer.this.stop();
							MadPlayer.this.close();
							MadPlayer.this.uninitialize();
						}
					} );
		}
	}
	
	/**
	 * Blocking playback is not provided here; this returns false without touching the file.
	 */
	public boolean playComplete(String filename) {return false;}

	public boolean open(String fileName) {return n_open( fileName );}
	public boolean play() {return n_play();}
	/**
	 * stop and pause report true whatever happened, since their native calls return nothing.
	 */
	public boolean stop() {n_stop(); return true;}
	public boolean pause() {n_pause(); return true;}
	/**
	 * Clearing initialized makes the next getInstance build a fresh player.
	 */
	public void uninitialize() {n_uninitialize(); initialized = false;}
	public boolean ff( long skip ) {return n_ff( skip );}
	public boolean rew( long skip ) {return n_rew( skip );}
	public void close() {n_close();}
	public boolean seek( long position ) {return n_seek( position );}
	public long getDuration() {return n_getDuration();}
	public boolean isValidStream( String fileName ) {return n_isValidStream( fileName );}
	public long getCurrentPosition() {return n_getCurrentPos();}
	public void setEqualizer( Equalizer eq ) {n_setEqualizer( eq );}
	public Equalizer getEqualizer() { return n_getEqualizer(); }
	public void setEffect( int effect, Effect value ) {n_setEffect( effect, value );}
	public Effect getEffect( int effect ) { return n_getEffect( effect ); }
	public void setBassBoostLevel( int level ) {n_setBassBoostLevel( level );}	
	public int getBassBoostLevel() {return n_getBassBoostLevel();}
	public FileInformation getFileInfo() {return n_getFileInfo();}
	public ID3Tag getID3Tag() {return n_getId3Tag();}
	public boolean setID3Tag( ID3Tag tag ) {return n_setId3Tag( tag );}
	public ID3Tag getID3TagFile( String fileName ) {return n_getId3TagFile( fileName );}
	public boolean setID3TagFile( String fileName, ID3Tag tag ) {return n_setId3TagFile( fileName, tag );}
	public String getGenreString( int genre ) {return n_getGenreString( genre );}
	/**
	 * Status comes from the native layer on every call, not from a cached field as in MP3Player.
	 */
	public int getStatus() {return n_getStatus();}
	public boolean setOptions( Options options ) {return n_setOptions( options );}
	public Options getOptions() {return n_getOptions();}
	public boolean getScanPeek() {return n_getScanPeek();}
	public void setScanPeek( boolean scan ) {n_setScanPeek( scan );}
	public BufferInfo getBufferInfo() {return n_getBufferInfo();}
	
	private native boolean n_initialize();
	private native void n_uninitialize();
	private native boolean n_open( String fileName );
	private native void n_close();
	private native boolean n_play();
	private native void n_stop();
	private native void n_pause();
	private native boolean n_ff( long skip );
	private native boolean n_rew( long skip );
	private native boolean n_seek( long position );
	private native long n_getDuration();
	private native boolean n_isValidStream( String fileName );
	private native long n_getCurrentPos();
	private native void n_setEqualizer( Equalizer eq );
	private native Equalizer n_getEqualizer();
	private native void n_setEffect( int effect, Effect value );
	private native Effect n_getEffect( int effect );
	private native void n_setBassBoostLevel( int level );
	private native int n_getBassBoostLevel();
	private native FileInformation n_getFileInfo();
	private native ID3Tag n_getId3Tag();
	private native boolean n_setId3Tag( ID3Tag tag );
	private native ID3Tag n_getId3TagFile( String fileName );
	private native boolean n_setId3TagFile( String fileName, ID3Tag tag );
	private native String n_getGenreString( int genre );
	private native int n_getStatus();
	private native boolean n_setOptions( Options options );
	private native Options n_getOptions();
	private native boolean n_getScanPeek();
	private native void n_setScanPeek( boolean scan );
	private native void n_audioDeviceClose();
	private native BufferInfo n_getBufferInfo();
	
	private native boolean n_openURL( String url );
	private native StreamInfo n_getStreamInfo();
	private native String n_getStreamTitle();
	private native boolean n_setStreamingOptions( StreamingOptions options );
	private native StreamingOptions n_getStreamingOptions();
	private native int n_getStreamingStatus();
	private native int n_getStreamingBufferingCount();
	/**
	 * Listeners are accepted and ignored, so this player delivers no state events.
	 */
	public void addStateListener( MP3PlayerStateListener listener ) {
	}
	
	public void removeStateListener( MP3PlayerStateListener listener ) {
	}
	
	/**
	 * Plain data holders for stream metadata, buffer fill levels and streaming settings, used as
	 * native return and argument types.
	 */
	class StreamInfo {
		String name;
		String genre;
		String URL;
	}
	
	/**
	 * Totals and buffered amounts, both for audio and for the raw stream.
	 */
	class BufferInfo {
		long totalAudio;
		long bufferedAudio;
		long totalStream;
		long bufferedStream;
	}
	
	/**
	 * Buffer and pre-buffer counts, a proxy switch, and proxy and user-agent strings.
	 */
	class StreamingOptions {
		int nBuf;
		int nPreBuf;	
		boolean fUseProxy;
		String[] szProxy;
		String[] szUserAgent;
	}
}
