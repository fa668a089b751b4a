package most.tts;

public interface TextToSpeech {
    
    public void say(String string);
    
    /**
     * Callers in Context restore the thread's interrupt flag when this throws.
     */
    public void sayComplete(String string, boolean stop) throws InterruptedException;
    
    public void sayComplete(String string) throws InterruptedException;
    
    public void stop();
    
    public void setSpeed(int speed);
    
    public int getSpeed();
    
    /**
     * Context.shutdown waits on this after shutting down logging and before System.exit.
     */
    public void join() throws InterruptedException;

    /**
     * Sets the pitch of the voice within the range of 0 to 100, 100 Being the highest and 1 the deepest.
     * 
     */
    public void setPitch(int pitch);

    /**
     * Gets the pitch of the voice; i.e., returns an integer in the range 0 to 100, describing the relative pitch of the
     * voice. 100 Means maximum pitch and 1 refers minimum pitch.
     */
    public int getPitch();

    /**
     * Sets the volume of the voice within the range of 0 (silence) to 100 (loud).
     * 
     */
    public void setVolume(int volume);

    /**
     * Gets the volume of the voice; i.e., returns an integer in the range 0 to 100, describing the relative volume,
     * where 100 is the loudest.
     */
    public int getVolume();
	
    public void activateStringSubstitution(String resourceName);
    
    public void deactivateStringSubstitution();
    
}
