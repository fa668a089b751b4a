/*
 * Holds process-wide services in static fields that setContext fills once, plus volatile settings
 * flags read and written from any thread. Getters hand out those services, so they return null
 * until setContext has run, except the phone, which comes from Phone.instance when the class
 * loads. Threads registered with addShutdownHook run only when shutdown is called, which then
 * waits briefly for them, lets speech finish and exits the JVM. ensureConnect checks GPRS
 * preconditions in order, speaks a warning for each failure, and otherwise blocks until the phone
 * reports that the connection succeeded or failed.
 */
package most.system;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import most.braille.BrailleKeyboard;
import most.braille.BrailleProcessor;
import most.pda.telephony.Connection;
import most.pda.telephony.GPRSException;
import most.pda.telephony.Phone;
import most.pda.telephony.PhoneEvent;
import most.pda.telephony.PhoneEventListener;
import most.sound.MP3Player;
import most.sound.SoundPlayer;
import most.swp.ShortWritingProcessor;
import most.tts.TextToSpeech;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public final class Context {

    private static final Logger logger = Logger.getLogger(Context.class);

    private static TextToSpeech TTSEngine;

    private static BrailleKeyboard keyBoard;

    private static SoundPlayer player;

    private static BrailleProcessor bprocessor;

    public static final Logger testLogger = Logger.getLogger("testLogger");
    static {
        // Level OFF suppresses every message sent to this logger until its level is changed
        // elsewhere.
        testLogger.setLevel(Level.OFF);
    }
    
    public static volatile boolean flipped;

    public static volatile boolean wordEcho = true;

    public static volatile int offTime = 15;

    public static volatile boolean ttsEcho = false;

    public static volatile boolean shortWriting = false;

    public static volatile int actualUnit = 0;

    public static volatile boolean ipaqLayout;

    public static volatile boolean asus535;

    public static volatile boolean gprsConfigSaved;

    /**
     * Prefix that isStorageCard matches against; while it is null or empty, no path counts as a
     * storage card path.
     */
    public static volatile String storageCardPath;

    /** Whether to play debug sounds. */
    public static volatile boolean playDebugSounds;

    /**
     * Wrapped hook threads collected by addShutdownHook; none of them is started until shutdown
     * runs.
     */
    private static Vector<Thread> shutdown = new Vector<Thread>();

    /**
     * Group for the wrapped hook threads, so that an exception escaping any hook is logged with
     * the thread name instead of the default handling.
     */
    private static ThreadGroup tg = new ThreadGroup("ShutdownHook Threads") {

        public void uncaughtException(Thread t, Throwable ex) {
            logger.error(
                "uncaught exception while shutdown, thread " + t.getName(), ex);
        }
    };

    private static ShortWritingProcessor swp;

    private static ShortWritingProcessor convSwp;

    private static boolean initialized;

    private static String documentPath;

    private static File tempDir;

    static {
        // A daemon group is destroyed automatically once its last thread ends.
        tg.setDaemon(true);
    }

    /**
     * The phone interface.
     */
    private static final Phone phone = Phone.instance;

    private static MP3Player mp3Player;

    /**
     * Must be called exactly once before the getters are used; a second call throws
     * IllegalStateException and leaves the earlier values in place.
     */
    public static void setContext(TextToSpeech tts, BrailleKeyboard bk,
        SoundPlayer player, BrailleProcessor brailleProcessor,
        ShortWritingProcessor swpr, ShortWritingProcessor convSwpr,
        MP3Player mp3Player, String documentPath, String tempDir) {
        if (initialized) {
            throw new IllegalStateException("Context already initialized!");
        }
        initialized = true;
        TTSEngine = tts;
        keyBoard = bk;
        Context.player = player;
        bprocessor = brailleProcessor;
        swp = swpr;
        convSwp = convSwpr;
        Context.mp3Player = mp3Player;
        Context.documentPath = documentPath;
        Context.tempDir = new File(tempDir);
        // Creating and removing a throwaway file proves that the directory accepts new files; if
        // it cannot be deleted now, it is removed when the JVM exits.
        if (Context.tempDir.isDirectory()) {
            try {
                File f = File.createTempFile("abc", "a", Context.tempDir);
                if (!f.delete()) {
                    f.deleteOnExit();
                }
            } catch (IOException ex) {
                // If files cannot be created there, the root directory is used instead.
                Context.tempDir = new File("/");
            }
        } else {
            // A path that is missing or is not a directory also falls back to the root directory.
            Context.tempDir = new File("/");
        }
    }

    /**
     * Checks if the given file is on a storage card.
     * 
     * @param file
     *                the file to check.
     * @return <code>true</code> if the file is on one of the storage cards.
     */
    public static boolean isStorageCard(File file) {
        String sPath = Context.storageCardPath;
        if (file == null) {
            return false;
        }
        String path = file.getPath();
        // Null or empty values on either side give false. Otherwise the first character is dropped
        // from both strings before a case-insensitive prefix test, so storageCardPath "\Storage
        // Card" matches "\storage card\music\a.mp3".
        if (sPath == null || "".equals(sPath) || 
            path == null || "".equals(path)) {
            return false;
        }
        // Case-insensitive prefix match, ignoring the first character
        if (!path.substring(1).toLowerCase().
            startsWith(sPath.substring(1).toLowerCase())) {
            return false;
        }
        return true;
    }

    /**
     * Checks if the given path is on a storage card.
     * 
     * @param path
     *                the path to check.
     * @return <code>true</code> if the path is on one of the storage cards.
     */
    public static boolean isStorageCard(String path) {
        // Same test as the File overload, applied to the string directly.
        String sPath = Context.storageCardPath;
        if (sPath == null || "".equals(sPath) ||
            path == null || "".equals(path)) {
            return false;
        }
        // Case-insensitive prefix match, ignoring the first character
        if (!path.substring(1).toLowerCase().
            startsWith(sPath.substring(1).toLowerCase())) {
            return false;
        }
        return true;
    }

    public static TextToSpeech getTTSEngine() {
        return TTSEngine;
    }

    public static BrailleKeyboard getBrailleKeyboard() {
        return keyBoard;
    }

    public static SoundPlayer getPlayer() {
        return player;
    }

    public static BrailleProcessor getBrailleProcessor() {
        return bprocessor;
    }

    public static Logger getTestLogger() {
        return testLogger;
    }

    public static ShortWritingProcessor getSwp() {
        return swp;
    }

    public static ShortWritingProcessor getConvSwp() {
        return convSwp;
    }

    public static Phone getPhone() {
        return phone;
    }

    public static void addShutdownHook(Thread shutdownHook) {
        // The caller's thread is used only as a Runnable and supplies the name; the new thread in
        // group tg is the one that will be started, so the original is never started itself.
        shutdownHook = new Thread(tg, shutdownHook, shutdownHook.getName());
        shutdown.add(shutdownHook);
    }

    // TODO disconnect phone logic from from Context? Add PhoneDisconnecter to
    // Shutdown hooks?
    public static void shutdown() {
        // say is not awaited here; the join on the engine further down waits for the farewell to
        // finish. A TTS engine must have been set through setContext, or this line throws
        // NullPointerException.
        Context.getTTSEngine().say("Most kilép. Viszlát!");
        logger.debug("context.shutdown, hooks: " +
            shutdown.size());
        // Every hook is started before any is awaited, so all of them run concurrently. Marking
        // them as daemon threads means they cannot keep the JVM alive.
        for (Iterator<Thread> iter = shutdown.iterator(); iter.hasNext();) {
            Thread t = iter.next();
            t.setDaemon(true);
            t.start();
        }
        // Each join waits at most one second, so with three slow hooks the wait adds up to about
        // three seconds before exiting.
        for (Iterator<Thread> iter = shutdown.iterator(); iter.hasNext();) {
            Thread t = iter.next();
            try {
                t.join(1000);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        logger.debug("system.exit");
        // Log output is flushed and closed before the process ends.
        LogManager.shutdown();
        try {
            getTTSEngine().join();
        } catch (InterruptedException e) {
        }
        // Exits even if some hooks are still running.
        System.exit(0);
    }

    public static String getDocumentPath() {
        return documentPath;
    }

    public static File getTempDir() {
        return tempDir;
    }

    public static MP3Player getMP3Player() {
        return mp3Player;
    }

    /**
     * Tells whether the GPRS connection to the phones is available or not, It can be used when some network request is to
     * be sent.
     * 
     * @return <code>true</code> if the connection is established now, <code>false</code> otherwise (warning the user
     *                why).
     */
    public static boolean ensureConnect() {
        TextToSpeech tts;
        
        // Checks run from cheapest to costliest, and each failure is spoken with sayComplete, so
        // the caller is blocked until the warning has been heard.
        if (!Context.gprsConfigSaved) {
            try {
                tts = Context.getTTSEngine();
                tts.sayComplete("Nem lehet kapcsolódni a hálózathoz! "
                        + "A gépéeres konfiguráció nincs elmentve.");
            } catch (InterruptedException intexc) {
                Thread.currentThread().interrupt();
            }
            return false;
        }

        if (!Context.getPhone().isPowered()) {
            try {
                tts = Context.getTTSEngine();
                tts.sayComplete("A telefon nincs bekapcsolva! "
                        + "A gépéeres kapcsolatot nem lehet létrehozni.");
            } catch (InterruptedException intexc) {
                Thread.currentThread().interrupt();
            }
            return false;
        }
        // An active connection returns at once, without taking the lock.
        if (Context.getPhone().isGprsActivated()) {
            return true;
        }
        // Only one thread at a time can set up a connection.
        synchronized (GPRS_LOCK) {
            Context.getTTSEngine().say("GPRS kapcsolat létrehozása " +
                "folyamatban.");
            // A signal strength below 1 is treated as no coverage.
            if (Context.getPhone().getSignalStrength() < 1) {
                try {
                    tts = Context.getTTSEngine();
                    tts.sayComplete("Nincs térerő! A gépéeres kapcsolatot "
                            +"nem lehet létrehozni.");
                } catch (InterruptedException intexc) {
                    Thread.currentThread().interrupt();
                }
                return false;
            }
            final Object lock = new Object();
            // Listener that records the outcome as status: -1 while pending, 0 after
            // GPRS_CONNECTED, 1 after GPRS_CONNECTION_FAILED. Each change is made under lock and
            // followed by notify. Other events are ignored.
            class PListener implements PhoneEventListener {
                int status = -1;
                public void phoneEvent(PhoneEvent pe) {
                    if (pe.getEvent() == Connection.GPRS_CONNECTED) {
                        synchronized (lock) {
                            status = 0;
                            lock.notify();
                        }
                        // The listener removes itself once a final result has arrived.
                        Context.getPhone().removePhoneEventListener(this);
                    } else if (pe.getEvent() == Connection.GPRS_CONNECTION_FAILED) {
                        synchronized (lock) {
                            status = 1;
                            lock.notify();
                        }
                        Context.getPhone().removePhoneEventListener(this);
                    }
                }
            }
            PListener p = new PListener();
            // Registering before connectGPRS ensures that a result event fired during the call is
            // not lost.
            Context.getPhone().addPhoneEventListener(p);
            try {
                Context.getPhone().connectGPRS();
                synchronized (lock) {
                    try {
                        // The loop guards against spurious wakeups. Because status is set under
                        // the same lock, a notify sent before wait begins is still seen here.
                        while (p.status < 0) {
                            lock.wait();
                        }
                    } catch (InterruptedException ex3) {
                        Thread.currentThread().interrupt();
                    }
                }
                // Status 1 means the phone reported a failed connection.
                if (p.status == 1) {
                    return false;
                } else {
                    return true;
                }
            } catch (GPRSException ex) {
                // connectGPRS threw, so no result event will arrive; the listener is removed by
                // hand in both branches, and the thread's interrupt flag is restored if the spoken
                // message is interrupted.
                logger.warn("can not connect to gprs", ex);
                try {
                    Context.getTTSEngine().sayComplete(
                        "A gprs kapcsolatot nem sikerült létrehozni!");
                    Context.getPhone().removePhoneEventListener(p);
                    return false;
                } catch (InterruptedException ex2) {
                    Thread.currentThread().interrupt();
                    Context.getPhone().removePhoneEventListener(p);
                    return false;
                }
            }
        }
    }

    /**
     * Package-visible monitor that serializes connection attempts in ensureConnect.
     */
    final static Object GPRS_LOCK = new Object();

}
