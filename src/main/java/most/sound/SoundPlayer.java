package most.sound;

/**
 * Plays sounds by resource name; several play calls may overlap rather than replace each other.
 */
public interface SoundPlayer {
    
    /**
     * Loads the sound file and plays it asynchronously, providing the ability to playing simultaneously more (similar) sounds.
     * @return true if the file complies with the requirements like (supported encoding, playable device...),
     * false otherwise.
     */
    public boolean play(String resourceName);
    
    /**
     * Stops playing the not yet stopped sounds.
     */
    public void stop();
    
    public void beep();

}
