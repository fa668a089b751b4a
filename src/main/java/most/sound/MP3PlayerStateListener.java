/*
 * Callback interface notified with an MP3PlayerStateEvent when player status changes.
 */
package most.sound;

import java.util.EventListener;

public interface MP3PlayerStateListener extends EventListener {
    
    public void stateChanged(MP3PlayerStateEvent e);

}
