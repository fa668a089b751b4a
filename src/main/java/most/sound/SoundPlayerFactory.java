/*
 * Declares a factory whose implementations supply new SoundPlayer instances on request.
 */
package most.sound;

public interface SoundPlayerFactory {

    public abstract SoundPlayer createSoundPlayer();
    
}
