/*
 * Interface for overall volume, muting, and access to microphone control.
 */
package most.sound;

public interface SoundManager {
    
    public void setVolume(int volume);
    
    public int getVolume();
    
    public void mute(boolean mute);
    
    public MicrophoneControl getMicrophoneControl();

}
