/*
 * Declares a factory whose implementations supply new MP3Player instances on request.
 */
package most.sound;

public interface MP3PlayerFactory {

    public abstract MP3Player createMP3Player();
    
}
