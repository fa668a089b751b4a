/*
 * Singleton over a native decoder whose calls return only success flags, so the Java side keeps
 * the player status itself and queues a state event to the listener loop after each transition. A
 * shutdown hook is registered only if native initialization succeeded. playComplete opens and
 * plays a file, then sleeps on lock until end or error moves status away from playing and wakes
 * it.
 */
package most.applications.mplayer;

import most.sound.MP3PlayerStateEvent;
import most.sound.MP3PlayerStateListener;
import most.system.Context;
import most.util.ListenerEventLoop;
import most.util.NotifyListener;

import org.apache.log4j.Logger;

public class MP3Player implements most.sound.MP3Player {
	private static final Logger logger = Logger.getLogger( MP3Player.class );
	private static MP3Player instance;
		
	/**
	 * getStatus returns this cached value rather than asking the native layer.
	 */
	private volatile int status;
	private boolean initialized;

	private final Object lock = new Object();
	
	private ListenerEventLoop<MP3PlayerStateListener, MP3PlayerStateEvent> 
		listeners = new ListenerEventLoop<MP3PlayerStateListener, MP3PlayerStateEvent>( "MP3PlayerListeners", 
				new NotifyListener<MP3PlayerStateListener, MP3PlayerStateEvent>() {
					public void fireEvent( MP3PlayerStateListener listener, MP3PlayerStateEvent event ) {
						listener.stateChanged( event );
					}	
				}
			);
	
	private volatile boolean error;
	
	private MP3Player() {
		// A failed initialization only logs a warning; the instance is still created, but with no
		// shutdown hook.
		if( !(initialized = n_initialize()) ) {
			logger.warn( "can not initialize mp3player" );
		} else {
			Context.addShutdownHook(
							new Thread() {
								// Order matters here: stop, then close, then uninitialize.
								public void run() {
									MP3Player.this.stop();
									MP3Player.this.close();
									MP3Player.this.uninitialize();
								}
							} );
		}
	}
	
	public boolean open( String fileName ) {
		boolean result = n_open( fileName );
		if( result ) {
			status = STATUS_STOP;
		}
		// The event is queued even on failure, and then it carries the unchanged status.
		listeners.addEvent( new MP3PlayerStateEvent( this, status ) );
		return result;
	}
	
	public boolean play() {
		boolean result = n_play();
		if( result ) {
			status = STATUS_PLAY;
		}
		listeners.addEvent( new MP3PlayerStateEvent( this, status ) );
		return result;
	}
	
	public boolean stop() {
		boolean result = n_stop();
		if( result ) {
			status = STATUS_STOP;
		}
		listeners.addEvent( new MP3PlayerStateEvent( this, status ) );
		return result;
	}
	
	public boolean pause() {
		boolean result = n_pause();
		if( result ) {
			// Pause toggles: PLAY becomes PAUSE, PAUSE becomes PLAY and STOP becomes PLAY, while
			// CLOSED or any other value stays as it is.
			switch( status ) {
				case STATUS_PLAY :
					status = STATUS_PAUSE;
					break;
				case STATUS_PAUSE : 
					status = STATUS_PLAY;
					break;
				case STATUS_STOP :
					status = STATUS_PLAY;
					break;
				default : 
					break;
			}
		}
		listeners.addEvent( new MP3PlayerStateEvent( this, status ) );
		return result;
	}
	
	public boolean ff( long skip ) {
		return n_ffrw( skip );
	}
	
	public boolean rew( long skip ) {
		return n_ffrw( -skip );
	}
	
	public void close() {
		boolean result = n_close();
		// Unlike the other transitions, close queues an event only when the native call succeeds.
		if( result ) {
			status = STATUS_CLOSED;
			listeners.addEvent( new MP3PlayerStateEvent( this, status ) );
		}
	}
	
	public long getCurrentPosition() {
		return n_getCurrentPos();
	}
	
	public boolean seek( long position ) {
		// Seek goes back by the current position and then forward by the target: from 5000, a seek
		// to 2000 runs n_ffrw(-5000) then n_ffrw(2000), and the second step is skipped if the
		// first fails.
		return n_ffrw( -getCurrentPosition() ) && n_ffrw( position );
	}
	
	public int getStatus() {
		return status;
	}
	
	public static synchronized MP3Player getInstance() {
		return ( instance == null ) ? (instance = new MP3Player()) : instance;
	}
	
	private void end( boolean decode ) {
		// Only decode == false is acted on: status becomes STOP, listeners hear it, and waiters in
		// playComplete are released with error cleared.
		if( !decode ) {
			status = STATUS_STOP;
			listeners.addEvent( new MP3PlayerStateEvent( this, status ) );
			synchronized( lock ) {
				lock.notifyAll();
				error = false;
			}
		}
	}
	
	private void error( boolean recoverable ) {
		// Recoverable errors are only logged; otherwise status drops to STOP and waiters wake with
		// error set.
		if( recoverable ) {
			logger.warn( "recoverable error occured in Mp3Player (native)" );
		} else {
			status = STATUS_STOP;
			logger.error( "unrecoverable error occured in Mp3Player (native)" );
			listeners.addEvent( new MP3PlayerStateEvent( this, status ) );
			synchronized( lock ) {
				lock.notifyAll();
				error = true;
			}
		}
	}
	
	public void uninitialize() {
		n_uninitLib();
	}
	
	public long getCurrentFilePosition() {
		return n_getCurrentFPos();
	}
	
	private native boolean n_initialize();
	private native boolean n_open( String fileName );
	private native boolean n_close();
	private native boolean n_play();
	private native boolean n_stop();
	private native boolean n_pause();
	private native boolean n_ffrw( long skip );
	private native long n_getCurrentPos();
	private native void n_uninitLib();
	private native boolean n_openHBA( String fileName );
	private native boolean n_playHBA( int start, int end );
	private native long n_getCurrentFPos();
	private native long n_getFileType();
	private native long n_getFileDuration();
	
	/**
	 * Equalizer and options have no effect on this player: the setters do nothing and getOptions
	 * returns a new Options.
	 */
	public void setEqualizer( Equalizer eq ) {}

	public Options getOptions() { return new Options(); }
	
	public void setOptions( Options options ) { }
	
	public int getFileType() {
		return (int)n_getFileType();
	}
	
	public long getDuration() { return n_getFileDuration(); }
	public void addStateListener( MP3PlayerStateListener listener ) {
		listeners.addListener( listener );
	}
	
	public void removeStateListener( MP3PlayerStateListener listener ) {
		listeners.removeListener( listener );
	}
	
	public boolean playComplete(String fname) {
		if (!open( fname )) {
 			logger.debug("playComplete can not open file: " + fname);
			return false;
		}
		if (!play()) {
			logger.debug("playcomplete can not play file: " + fname);
			return false;
		}
		synchronized(lock) {
			// The loop re-checks status after every wakeup; end and error set status before
			// notifying, so it exits once playback leaves PLAY.
			while(status == STATUS_PLAY) {
				try {
					logger.debug("playcomplete waiting for player...");
					lock.wait();
				} catch (InterruptedException ignore) {
					// An interrupt abandons the wait and returns false without stopping or closing
					// the player.
					logger.debug("playComplete interrupted");
					return false;
				}
			}
		}
		stop();
		close();
		logger.debug("playComplete returning, error: " + error);
		return error;
	}

}
