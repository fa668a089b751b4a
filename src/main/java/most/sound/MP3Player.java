package most.sound;

/**
 * Values returned by getStatus.
 */
public interface MP3Player {

    public static final int STATUS_STOP = 0;

    public static final int STATUS_PLAY = 1;

    public static final int STATUS_PAUSE = 2;

    public static final int STATUS_CLOSED = 3;

    public void close();

    /**
     * Time arguments of ff, rew and seek are in milliseconds, like getCurrentFilePosition.
     */
    public boolean ff(long millisecond);

    public long getCurrentPosition();

    public long getDuration();

    public int getStatus();

    public boolean open(String file);

    public boolean pause();

    public boolean play();

    public boolean rew(long millisecond);

    public boolean seek(long millisecond);

    public boolean stop();

    /**
     * Registered listeners receive MP3PlayerStateEvent objects through stateChanged.
     */
    public void addStateListener(MP3PlayerStateListener stateListener);

    public void removeStateListener(MP3PlayerStateListener stateListener);

    /**
     * Blocks the calling thread, until the actually playing mp3 file's play is
     * interrupted.
     * 
     * @param file
     *                the file to assert that this object has been opened for at
     *                the time of the interruption.
     * @return true, if the playback has been completed successfully, false
     *         otherwise.
     */
    public boolean playComplete(String file);

    /**
     * Returns the current position in milliseconds in the actual playback file.
     */
    public long getCurrentFilePosition();

}
