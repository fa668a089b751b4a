/*
 * Starts the program: it configures Log4J, loads the resources.Framework bundle, can send stdout
 * and stderr to a file, loads native libraries, and then builds each part in a fixed order. Each
 * part comes from a factory whose class name is read from the bundle and instantiated
 * reflectively. The sound player and text-to-speech are built first, so later failures can be
 * reported by beep or speech. Missing text-to-speech, frame container, Braille keyboard or main
 * application ends the process with exit codes -1 to -4. The other parts may stay null and are
 * handed to Context as they are.
 */
package most;

import java.awt.Toolkit;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import most.applications.telephone.TelePhone;
import most.braille.BrailleKeyboard;
import most.braille.BrailleKeyboardFactory;
import most.braille.BrailleProcessor;
import most.braille.BrailleProcessorFactory;
import most.sound.MP3Player;
import most.sound.MP3PlayerFactory;
import most.sound.SoundPlayer;
import most.sound.SoundPlayerFactory;
import most.swp.ShortWritingProcessor;
import most.swp.ShortWritingProcessorFactory;
import most.system.Context;
import most.system.Version;
import most.tts.TextToSpeech;
import most.tts.TextToSpeechFactory;
import most.ui.BFrame;
import most.ui.BFrameFactory;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

import sun.audio.AudioPlayer;

/**
 * A keretrendszer belépési pontja.
 * <ul>
 * <li>A resources/Framework.properties tartalmazza az előbeállításokat.</li>
 * </ul>
 * 
 */
public final class Framework {
	/**
	 * Static so getFrameContainer can return it without an instance; it is null until start
	 * assigns it.
	 */
	private static FrameContainer mainFrame;
	private BFrame mainApp;
	private BrailleKeyboard brailleKeyboard;
	private SoundPlayer player;
	/**
	 * Loaded by main before start runs; start and createTTS read every setting from it.
	 */
	private static ResourceBundle resources;
	private static Logger logger;
	/**
	 * Required: start exits with -1 when it cannot be built.
	 */
	private TextToSpeech tts;
	/** Spoken when a required part cannot be built from Framework.properties. */
	private static final String CONFIG_ERROR = "Konfigurációs hiba történt, a program befejeződik."
			+ "Kérjük értesítse  a fejlesztőket!";

	/** default zenejátszó */

	private class DefaultPlayer implements SoundPlayer {
		/**
		 * Shared static sun.audio player that both starts and stops the streams.
		 */
		private AudioPlayer player = AudioPlayer.player;

		/** aktuális stream */

		private InputStream is;

		/**
		 * Returns false for a null or empty name or a file that cannot be opened, which lets start
		 * fall back to a beep. Each call replaces is, so stop acts only on the stream from the
		 * latest successful call.
		 */
		public boolean play(String file) {
			if (file == null || file.equals("")) {
				return false;
			}
			try {
				is = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				return false;
			}
			if (is != null) {
				player.start(is);
			}
			return true;
		}

		/**
		 * Does nothing until play has opened a stream.
		 */
		public void stop() {
			if (is != null) {
				player.stop(is);
			}
		}

		public void beep() {
			Toolkit.getDefaultToolkit().beep();
		}

	}

	/**
	 * A Log4J konfigurálása és a keretrendszer indítása.
	 */

	public static void main(String[] args) {
		// The Log4J configuration path comes from the log4j.configuration system property, and it
		// is set before the logger is fetched.
		PropertyConfigurator.configure(System
				.getProperty("log4j.configuration"));
		logger = Logger.getLogger("most.Framework");
		try {
			// Without the bundle no later step has settings, so the process exits with 1.
			resources = ResourceBundle.getBundle("resources.Framework", Locale.getDefault());
		} catch (MissingResourceException mre) {
			logger.fatal("resources/Framework.properties not found", mre);
			System.exit(1);
		}
		String jvmout = "";
		try {
			// Used when the jvmout key is absent, and redirect defaults to true. So with no keys
			// at all, output is redirected to this path.
			jvmout = "/storage/most2/log/jvmout.txt";
			boolean redirect = true;
			// A missing redirect key skips the jvmout lookup as well. With redirect=false the path
			// is never used.
			try {
				redirect = Boolean.valueOf(resources.getString("redirect")).booleanValue();
				jvmout = resources.getString("jvmout");
			} catch (Exception e) {
			}
			if (redirect) {
				// Autoflush is on, and one stream serves both out and err. If the file cannot be
				// opened, the outer catch logs a warning and the console streams stay.
				PrintStream out = new PrintStream(new FileOutputStream(jvmout), true);
				System.setErr(out);
				System.setOut(out);
			}
		} catch (Throwable e) {
			logger.warn("Can not set system.err and/or system.out to " + jvmout, e);
		}
		// Printed after the redirection, so it goes to the jvmout file when that is enabled.
		System.out.println(Version.getVersionString());
		try {
			// Any failure while loading a library ends the process before the Framework instance
			// exists.
			loaddlls();
		} catch (Throwable t) {
			logger.fatal("can not load dll-s, aborting", t);
			t.printStackTrace();
			System.exit(-11222);
		}
		Framework framework = new Framework();
		framework.start();
	}

	/**
	 * Treats java.library.path as one directory. It loads, in the order listFiles returns them,
	 * all files whose names end in "dll" in any case, for example "Speech.DLL". listFiles returns
	 * null when the path is not a readable directory, and that case is only logged.
	 */
	private static void loaddlls() throws Throwable {
		File dir = new File(System.getProperty("java.library.path"));
		File[] files = dir.listFiles(new FilenameFilter() {

			public boolean accept(File dir, String name) {
				return name.toLowerCase().endsWith("dll");
			}
		});
		if (files == null) {
			logger.debug("no loadable dll-s found in " + dir.getAbsolutePath());
			return;
		}
		for (File f : files) {
			System.load(f.getAbsolutePath());
			logger.debug("dll loaded: " + f.getAbsolutePath());
		}
	}

	/**
	 * A szoftver inicializálása.
	 */

	private void start() {
		// getString throws MissingResourceException for a missing key, and start does not catch it
		// here. The locale becomes the JVM default before it is passed to the factories.
		String language = resources.getString("most.language");
		String country = resources.getString("most.country");
		Locale locale = new Locale(language, country);
		Locale.setDefault(locale);
		logger.info(locale);
		logger.info("Creating SoundPlayer...");
		try {
			// Only the three reflective exceptions are caught in these blocks. A
			// ClassCastException or a missing key leaves start.
			player = createSoundPlayer(resources.getString("most.soundPlayerFactory"));
		} catch (InstantiationException ex) {
			logger.error("Can not create SoundPlayer", ex);
		} catch (IllegalAccessException ex) {
			logger.error("Can not create SoundPlayer", ex);
		} catch (ClassNotFoundException ex) {
			logger.error("Can not create SoundPlayer", ex);
		}
		logger.info("Creating TTSEngine...");
		try {
			// Unlike the other helpers, createTTS receives the property name and looks up the
			// class name itself.
			tts = createTTS("most.ttsFactory", locale);
		} catch (ClassNotFoundException ex) {
			logger.error("tts", ex);
		} catch (IllegalAccessException ex) {
			logger.error("tts", ex);
		} catch (InstantiationException ex) {
			logger.error("tts", ex);
		}
		// Without speech the only signal left is a beep, and only if a sound player exists.
		if (tts == null) {
			if (player != null) {
				player.beep();
			}
			System.exit(-1);
		}
		// The missing player is announced by speech and replaced by DefaultPlayer, so player is
		// non-null from here on.
		if (player == null) {
			tts.say("A rendszer elindítása során hiba történt, a program bizonyos hangokat, hangjelzéseket nem tud lejátszani! Kérjük értesítse a fejlesztőket!");
			player = new DefaultPlayer();
		}
		// The logo path is fixed, not configured; if the file cannot be opened, a beep is played
		// instead.
		if (!player.play("/most2/sounds/mostlogo.wav")) {
			player.beep();
		}
		logger.info("Creating mainFrame...");
		try {
			mainFrame = createFrame(resources.getString("most.mainframeFactory"));
		} catch (ClassNotFoundException ex) {
			logger.error("", ex);
		} catch (IllegalAccessException ex) {
			logger.error("", ex);
		} catch (InstantiationException ex) {
			logger.error("", ex);
		}
		if (mainFrame == null) {
			tts.say(CONFIG_ERROR);
			System.exit(-2);
		}
		// A beep follows each completed stage, so progress can be heard during startup.
		player.beep();
		logger.info("Creating brailleKeyboard...");
		try {
			brailleKeyboard = createBrailleKeyboard(resources.getString("most.brailleKeyboardFactory"));
		} catch (ClassNotFoundException ex) {
			logger.error("Can not create Braille Keyboard", ex);
		} catch (IllegalAccessException ex) {
			logger.error("Can not create Braille Keyboard", ex);
		} catch (InstantiationException ex) {
			logger.error("Can not create Braille Keyboard", ex);
		}
		// The keyboard is required like the frame; exits with -3 after a spoken message.
		if (brailleKeyboard == null) {
			tts.say(CONFIG_ERROR);
			System.exit(-3);
		}
		// The layout is set before the keyboard is attached to the frame.
		brailleKeyboard.setLayout(BrailleKeyboard.LAYOUT_NORMAL);
		mainFrame.addBrailleKeyboard(brailleKeyboard);
		player.beep();
		logger.info("Creating brailleProcessor...");
		// Optional: on failure it stays null and is passed to Context as null.
		BrailleProcessor brailleProcessor = null;
		try {
			brailleProcessor = createBrailleProcessor(resources.getString("most.brailleProcessorFactory"), locale);
		} catch (ClassNotFoundException ex) {
			logger.error("Can not create Braille Processor", ex);
		} catch (IllegalAccessException ex) {
			logger.error("Can not create Braille Processor", ex);
		} catch (InstantiationException ex) {
			logger.error("Can not create Braille Processor", ex);
		}
		logger.info("Creating Shortwriting processor...");
		player.beep();
		ShortWritingProcessor swp = null;
		ShortWritingProcessor convSwp = null;
		// These defaults apply only while the keys are missing. Both processors use the same
		// factory class and directory and differ only in the flag: true for swp, false for
		// convSwp. If the first creation throws, convSwp is never attempted.
		String sdir = "braille/res/";
		String swpFactoryClass = "hu.vein.irt.swp.ShortWritingProcessorFactory";
		try {
			sdir = resources.getString("most.shortWritingProcessorDir");
			swpFactoryClass = resources.getString("most.shortWritingProcessFactory");
			swp = createShortWritingProcessor(swpFactoryClass, sdir, new Boolean(true), locale);
			convSwp = createShortWritingProcessor(swpFactoryClass, sdir, new Boolean(false), locale);
		} catch (NullPointerException ex) {
			logger.error("Can not create Shortwriting Processor", ex);
		} catch (MissingResourceException ex) {
			logger.error("Can not create Shortwriting Processor", ex);
		} catch (ClassCastException ex) {
			logger.error("Can not create Shortwriting Processor", ex);
		} catch (InstantiationException ex) {
			logger.error("Can not create Shortwriting Processor", ex);
		} catch (IllegalAccessException ex) {
			logger.error("Can not create Shortwriting Processor", ex);
		} catch (ClassNotFoundException ex) {
			logger.error("Can not create Shortwriting Processor", ex);
		}
		// If the key is missing, the path stays "."; a configured path that is not an existing
		// directory becomes "/most2/doc".
		String dPath = ".";
		try {
			dPath = resources.getString("most.documentPath");
			File f = new File(dPath);
			if (!(f.exists() && f.isDirectory())) {
				dPath = "/most2/doc";
			}
		} catch (Exception ex) {
			logger.warn("Provide a valid value for most.documentPath in Framework.properties!", ex);
		}
		// Defaults to "/" when most.tempDir is missing.
		String tPath = "/";
		try {
			tPath = resources.getString("most.tempDir");
		} catch (Exception ex) {
			logger.warn("Provide a valid value for most.tempDir in Framework.properties!", ex);
		}
		// On a missing key, Context.shortWriting keeps whatever value it already had.
		try {
			Context.shortWriting = Boolean.valueOf(resources.getString("most.shortWriting")).booleanValue();
		} catch (Exception ex) {
			logger.warn("Provide a valid value for most.shortWriting in Framework.properties!", ex);
		}
		player.beep();
		logger.info("creating mp3player...");
		MP3Player mplayer = null;
		try {
			// Any Exception is caught, so the MP3 player is optional and may reach Context as
			// null.
			mplayer = createMP3Player(resources.getString("most.mp3PlayerFactory"));
		} catch (Exception ex) {
			logger.error("Can not create mp3player", ex);
		}
		// Context is filled before TelePhone.instance is read and the main application is built.
		// Reading TelePhone.instance loads that class if it is not loaded yet.
		Context.setContext(tts, brailleKeyboard, player, brailleProcessor, swp, convSwp, mplayer, dPath, tPath);
		TelePhone t = TelePhone.instance;
		player.beep();
		logger.info("Creating mainApplication...");
		try {
			mainApp = createMainApplication(resources.getString("most.mainApplicationFactory"), locale);
		} catch (ClassNotFoundException ex) {
			logger.error("Can not create mainapplication", ex);
		} catch (IllegalAccessException ex) {
			logger.error("Can not create mainapplication", ex);
		} catch (InstantiationException ex) {
			logger.error("Can not create mainapplication", ex);
		}
		// The main application is required too; exits with -4 after a spoken message.
		if (mainApp == null) {
			tts.say(CONFIG_ERROR);
			System.exit(-4);
		}
		// The main application is registered with the frame, then opened, and only then is the
		// frame shown.
		mainFrame.setMainApplication(mainApp);
		logger.info("Opening mainApplication...");
		mainApp.open();
		logger.info("Display mainFrame...");
		mainFrame.getFrame().show();
		logger.info("Framework initialized.");
	}

	/**
	 * Shared pattern of the create helpers: Class.forName and newInstance need a public
	 * no-argument constructor. A class that does not implement the expected factory interface
	 * fails the cast with ClassCastException.
	 */
	private ShortWritingProcessor createShortWritingProcessor(String factoryClassName, String dataDir, Boolean shortWriting,
			Locale locale) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
		ShortWritingProcessorFactory swpf = (ShortWritingProcessorFactory) Class.forName(factoryClassName)
				.newInstance();
		return swpf.createProcessor(dataDir, shortWriting, locale);
	}

	private BFrame createMainApplication(String factoryClassName, Locale locale) throws ClassNotFoundException,
			IllegalAccessException, InstantiationException {
		BFrameFactory mainAppFactory = null;
		mainAppFactory = (BFrameFactory) Class.forName(factoryClassName).newInstance();
		return mainAppFactory.createBFrame(locale);
	}

	private BrailleProcessor createBrailleProcessor(String factoryClassName, Locale locale)
			throws ClassNotFoundException, IllegalAccessException, InstantiationException {
		BrailleProcessorFactory processorFactory = null;
		processorFactory = (BrailleProcessorFactory) Class.forName(factoryClassName).newInstance();
		return processorFactory.createProcessor(locale);
	}

	private SoundPlayer createSoundPlayer(String factoryClassName) throws ClassNotFoundException, IllegalAccessException,
			InstantiationException {
		SoundPlayerFactory soundPlayerFactory = null;
		soundPlayerFactory = (SoundPlayerFactory) Class.forName(factoryClassName).newInstance();
		return soundPlayerFactory.createSoundPlayer();
	}

	private BrailleKeyboard createBrailleKeyboard(String factoryClassName) throws ClassNotFoundException,
			IllegalAccessException, InstantiationException {
		BrailleKeyboardFactory keyboardFactory = null;
		keyboardFactory = (BrailleKeyboardFactory) Class.forName(factoryClassName).newInstance();
		return keyboardFactory.createKeyboard();
	}

	private FrameContainer createFrame(String factoryClassName) throws ClassNotFoundException, IllegalAccessException,
			InstantiationException {
		FrameFactory frameFactory = null;
		frameFactory = (FrameFactory) Class.forName(factoryClassName).newInstance();
		return frameFactory.createFrameContainer();
	}

	private MP3Player createMP3Player(String factoryClassName) throws ClassNotFoundException, IllegalAccessException,
			InstantiationException {
		MP3PlayerFactory mpf = (MP3PlayerFactory) Class.forName(factoryClassName).newInstance();
		return mpf.createMP3Player();
	}

	/**
	 * Returns null before start has built the frame container.
	 */
	public static FrameContainer getFrameContainer() {
		return mainFrame;
	}

	private TextToSpeech createTTS(String propertyName, Locale locale) throws ClassNotFoundException,
			IllegalAccessException, InstantiationException {
		// A missing key throws MissingResourceException, which start's catch blocks for
		// text-to-speech do not handle.
		String textToSpeechFactoryClassName = resources.getString(propertyName);
		TextToSpeechFactory ttsFactory = null;
		ttsFactory = (TextToSpeechFactory) Class.forName(textToSpeechFactoryClassName).newInstance();
		return ttsFactory.createTTS(locale);
	}
}
