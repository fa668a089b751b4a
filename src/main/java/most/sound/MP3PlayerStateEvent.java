/*
 * Event carrying an MP3Player status code, such as the STATUS_ constants, and its source object.
 */
package most.sound;

import java.util.EventObject;

@SuppressWarnings("serial")
public class MP3PlayerStateEvent extends EventObject {
    
    public final int state;

    public MP3PlayerStateEvent(Object source, int state) {
        super(source);
        this.state = state;
    }

}
