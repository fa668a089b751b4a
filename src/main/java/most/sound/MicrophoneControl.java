/*
 * Interface for switching a microphone on or off, with volume and gain methods.
 */
package most.sound;

public interface MicrophoneControl {
    
    public void setVolume();
    
    public void getVolume();
    
    public void setGain();
    
    public void getGain();
    
    public void switchOn();
    
    public void switchOff();

}
