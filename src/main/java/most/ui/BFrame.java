/*
 * Abstract base for menu-driven frames that speak each menu node by playing its audio file, or by
 * text-to-speech when playback returns false. Each frame builds its tree once, through createMenu
 * on first activation. It tracks currentNode, the level being browsed, and selectedNode, the child
 * last announced. In control mode the arrow keys become navigation commands 10–13 that walk the
 * tree; in the text modes, input goes to an InputMethod. Each opened frame runs a daemon EventLoop
 * thread that drains a small queue and dispatches events. Closing a child queues a child-closing
 * event and an activation event on the parent's loop, which makes the parent active again.
 */
package most.ui;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.EventObject;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

import most.Framework;
import most.braille.BrailleEvent;
import most.braille.BrailleKeyListener;
import most.system.Context;
import most.ui.navigation.NavigationEvent;

import org.apache.log4j.Logger;

/**
 * Base class of the frames. Subclasses build their menu tree in
 * {@link #createMenu()}.
 */
public abstract class BFrame implements KeyListener, BrailleKeyListener {

	/**
	 * ha nincs paraméteresen beállítva a property path, akkor alapbol a projekt gyokerbe ment
	 */
	private static final String propertyPath;

	/**
	 * This menunode is the "tree" of the frame
	 */
	protected MenuNode menu;

	/**
	 * parent frame
	 */
	protected BFrame parent;

	/**
	 * A selected node in the menu tree.
	 */
	protected MenuNode selectedNode;

	/**
	 * The current node of the menu tree
	 */
	protected MenuNode currentNode;

	/**
	 * {@link org.apache.log4j.Logger Logger} instance
	 */
	private static final Logger logger = Logger.getLogger(BFrame.class);

	/**
	 * Key events reach im in every mode except control mode, while braille keys reach im only in
	 * navigation, text-selection and phone-number modes.
	 */
	private static final int IN_BRAILLE_MODE = 0;

	private static final int IN_NAVIGATION_MODE = 1;

	private static final int IN_FUNCTION_MODE = 2;

	private static final int IN_CONTROL_MODE = 3;

	private static final int IN_TEXT_SELECTION_MODE = 5;

	private static final int IN_PHONE_NUMBER_MODE = 6;

	/**
	 * When set, the next activation skips its announcement once and clears the flag; volatile so a
	 * write from another thread is seen by the event-loop thread.
	 */
	volatile public boolean muteNextMenuDescription = false;

	/**
	 * Starts in control mode, so the arrow keys navigate until an input target enables the input
	 * method.
	 */
	private int state = IN_CONTROL_MODE;

	protected InputContext context = new BFrameContext(this);

	private InputMethod im = new InputMethod();

	/**
	 * Settings container
	 */
	protected Properties settings;

	/**
	 * If the bundle or the key is missing, path stays null and settings files live in "./"; the
	 * path is joined with the class name without adding a separator, so a configured path needs
	 * its trailing slash.
	 */
	private static ResourceBundle resources;
	static {
		String path = null;
		try {
			resources = ResourceBundle.getBundle("resources.Framework", Locale
					.getDefault());
			path = resources.getString("most.applicationSettingsPath");
		} catch (MissingResourceException mre) {
			logger.error("resources/Framework.properties not found", mre);
		}
		propertyPath = path == null ? "./" : path;

	}

	/**
	 * BFrame name.
	 */
	protected String name;

	/**
	 * Eventloop thread.
	 */
	private EventLoop eventLoop = null;

	/**
	 * Kept so that replacement loops join the same group, whose uncaughtException handler restarts
	 * the loop.
	 */
	private ThreadGroup eventLoopGroup;

	/**
	 * Guards createMenu so the tree is built on the first activation, not in the constructor, and
	 * only once.
	 */
	private boolean menuCreated = false;

	/**
	 * Creates a frame with the given parent frame and name.
	 */
	public BFrame(BFrame parent, String name) {
		this.parent = parent;
		this.name = name;
		// The settings start empty; loadSettings replaces them only when a file for the runtime
		// subclass loads completely.
		settings = new Properties();
		loadSettings();

		// Root placeholder that createMenu fills; currentNode stays null until the first
		// activation sets it to this root.
		menu = new MenuItem("", "");

	}

	/**
	 * Should be overridden in inherited classes. Initializes the menunode of
	 * the frame
	 */
	protected abstract void createMenu();

	public final InputContext getInputContext() {
		return context;
	}

	/**
	 * Writes to propertyPath plus the fully qualified class name plus ".properties"; I/O errors
	 * propagate, but the stream is still closed.
	 */
	protected final void saveSettings() throws IOException {
		if (settings == null)
			return;

		String name = getClass().getName();

		FileOutputStream out = new FileOutputStream(propertyPath + name
				+ ".properties");
		try {
			settings.store(out, "Settings for: " + name);
		} finally {
			out.close();
		}
	}

	/**
	 * Every failure is swallowed, whether the file is missing or its content is unreadable;
	 * settings change only after load succeeds.
	 */
	protected final void loadSettings() {
		String name = getClass().getName();

		FileInputStream in = null;
		try {
			in = new FileInputStream(propertyPath + name + ".properties");
		} catch (Exception ex) { //Exception occured during loading settings
			return;
		}

		Properties s = new Properties();
		try {
			s.load(in);
		} catch (Exception ex) {
			try {
				in.close();
			} catch (Exception ex1) {
			}
			return;
		}

		settings = s;

		try {
			in.close();
		} catch (Exception ex) {

		}
	}

	public void keyTyped(KeyEvent e) {
		if (state != IN_CONTROL_MODE) {
			im.keyTyped(e);
		}
	}

	public void keyPressed(KeyEvent evt) {
		int keyCode = evt.getKeyCode();

		if (state != IN_CONTROL_MODE) {
			im.keyPressed(evt);
		} else {
			// navigation commands: 10 up, 11 down, 12 left, 13 right
			switch (keyCode) {

			case KeyEvent.VK_UP:

				navigationEventOccured(new NavigationEvent(this, 10));
				break;
			case KeyEvent.VK_DOWN:
				navigationEventOccured(new NavigationEvent(this, 11));
				break;
			case KeyEvent.VK_LEFT:
				navigationEventOccured(new NavigationEvent(this, 12));
				break;
			case KeyEvent.VK_RIGHT:
				navigationEventOccured(new NavigationEvent(this, 13));
				break;
			// Outside text entry, the F keys only speak a hint; F3 does so only when
			// Context.ipaqLayout is set and otherwise logs the frame class.
			case KeyEvent.VK_F1:
				Context.getTTSEngine().say(
						"Beszéd egység váltó gomb. Nem szövegbevivő "
								+ "állapot.");

				break;

			case KeyEvent.VK_F2:
				Context.getTTSEngine().say(
						"Szerkesztőből kilépő gomb. Nem szövegbevivő "
								+ "állapot.");
				break;
			case KeyEvent.VK_F3:
				if (Context.ipaqLayout) {
					Context.getTTSEngine().say(
							"Szerkesztőből kilépő gomb. Nem szövegbevivő "
									+ "állapot.");
				} else {
					logger.debug(this.getClass().getName());
				}
				break;
			default:
			}

		}
	}

	public void keyReleased(KeyEvent evt) {
		if (state != IN_CONTROL_MODE) {
			im.keyReleased(evt);
		}
	}

	/**
	 * beállítja a megadott menunode-ra a meghallgatni kívánt menüpontot
	 * 
	 * @param node
	 *            menunode
	 * @throws IllegalArgumentException
	 *             ha a <code>node</code> paraméter <code>null</code>, vagy
	 *             nem a jelenlegi menünek eleme
	 */
	public void jumpTo(MenuNode node) throws IllegalArgumentException {

		if (node == null)
			throw new IllegalArgumentException("node can not be null");

		// Accepts the root itself or any descendant, so a jump never leaves this frame's tree.
		if (!(node == menu || menu.isParentOf(node)))
			throw new IllegalArgumentException(
					"menu is not parent of the given node");

		currentNode = node;
		// A node with children moves the selection to its current child; for a leaf, the
		// previously selected node is the one announced.
		if (currentNode.getChildCount() > 0)
			selectedNode = currentNode.getCurrentChild();

		if (!Context.getPlayer().play(selectedNode.getAudio_File()))
			Context.getTTSEngine().say(selectedNode.getDescription());
	}

	public String getParentMenuDescription() {

		if (selectedNode == null)
			return "";
		return selectedNode.getParent() != null ? selectedNode.getParent()
				.getDescription() : "";
	}

	public String getCurrentMenuDescription() {

		return selectedNode == null ? "" : selectedNode.getDescription();
	}

	/**
	 * Is the given frame descendant of the current Frame?
	 * 
	 * @param frm
	 *            BFrame instance
	 * 
	 * @return true: the parameter's parent(grandparent..) is the current Frame.
	 * Otherwise false.
	 */
	public boolean isParentFrameOf(BFrame frm) {
		// Walks up the parent links until it meets this frame, which gives true, or runs off the
		// top, which gives false. The argument itself is never compared, so isParentFrameOf(this)
		// is false in an acyclic chain.
		while ((frm != null) && ((frm = frm.parent) != this))
			;

		return frm != null;
	}

	public MenuNode getCurrentNode() {
		return currentNode;
	}

	public void brailleKeyPressed(BrailleEvent evt) {

		if (state == IN_NAVIGATION_MODE || state == IN_TEXT_SELECTION_MODE
				|| state == IN_PHONE_NUMBER_MODE) {
			im.brailleKeyPressed(evt);

		}
	}

	public void buttonPressed(BrailleEvent evt) {

		// In non-text modes the event is consumed, and the speech names the button for codes -3,
		// -4 and -2; other codes get only the trailing hint.
		if (state == IN_NAVIGATION_MODE || state == IN_TEXT_SELECTION_MODE
				|| state == IN_PHONE_NUMBER_MODE)
			im.buttonPressed(evt);
		else {
			String s = "";
			switch (evt.getButtonCode()) {
			case -3:
				s += "Szóköz gomb.";
				break;
			case -4:
				s += "Újbekezdés gomb.";
				break;
			case -2:
				s += "Karakter visszatörlő gomb.";
			}
			evt.consume();
			Context.getTTSEngine().say(
					s + " Nem szövegbevivő állapot.");
		}
	}

	/**
	 * Command 12 climbs a level, 13 enters or activates the selection, and 11 and 10 move the
	 * selection within currentNode; any other command does nothing.
	 */
	protected void navigationEventOccured(NavigationEvent evt) {

		//selectedNode a current különbözõ sorszámú childja lehet, ezért szinkronizálás
		selectedNode = currentNode.getCurrentChild();

		MenuNode temp = null;

		switch (evt.getCommand()) {

		case 12: // left
			// moveLeft yields the parent level, and the level just left becomes selectedNode. If
			// that parent has no current child, the method recurses with the same command to climb
			// further.
			temp = currentNode.moveLeft();
			if (temp != null) {
				selectedNode = currentNode;
				currentNode = temp;
				if (currentNode.getCurrentChild() != null) {
					if (!Context.getPlayer().play(selectedNode.getAudio_File()))
						Context.getTTSEngine().say(
								currentNode.getCurrentChild().getDescription());
				} else
					this.navigationEventOccured(evt);

			} else {
				// At the top, a child frame closes itself with autoClose true, while a root frame
				// only beeps.
				if (parent != null) {
					close(true);
				} else {
					Context.getPlayer().beep();
				}
			}

			break;
		case 13: // right

			// A node with children becomes the current level, and its moveRight picks a child to
			// announce; a leaf receives moveRight itself, which for BCheckBoxItem performs its
			// selection.
			if (selectedNode != null) {
				if (selectedNode.hasChildren()) {
					currentNode = selectedNode;
					currentNode.moveRight();
					if (currentNode.hasChildren()) {
						selectedNode = currentNode.getCurrentChild();
						if (!Context.getPlayer().play(
								selectedNode.getAudio_File()))
							Context.getTTSEngine().say(
									selectedNode.getDescription());

					}

				} else {
					selectedNode.moveRight();
				}
			}
			break;

		case 11: // down
			// A null result leaves the selection unchanged, and nothing is announced.
			temp = currentNode.moveDown();
			if (temp != null) {
				selectedNode = temp;
				if (!Context.getPlayer().play(selectedNode.getAudio_File()))
					Context.getTTSEngine().say(selectedNode.getDescription());
			}
			break;
		case 10: // up
			temp = currentNode.moveUp();
			if (temp != null) {
				selectedNode = temp;
				if (!Context.getPlayer().play(selectedNode.getAudio_File()))
					Context.getTTSEngine().say(selectedNode.getDescription());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Runs on the event loop for WINDOW_ACTIVATED, and on the caller's thread from open. The menu
	 * is built before currentNode points at it, and a loop that close has marked interrupted is
	 * replaced before anything is announced, so a reopened frame takes events again.
	 */
	private void setActiveFrame() {
		if (!menuCreated) {
			createMenu();
			menuCreated = true;
			currentNode = menu;
		}

		Framework.getFrameContainer().setActiveFrame(this);

		if (eventLoop.interrupted)
			eventLoop = new EventLoop(this, eventLoopGroup);

		// With no selection yet, the first child of the current level is chosen; an empty level
		// leaves it null, and nothing is spoken.
		if (selectedNode == null) {
			selectedNode = currentNode.getChild(0);
		}

		if (selectedNode != null) {
			if (muteNextMenuDescription)
				muteNextMenuDescription = false;
			else if (!Context.getPlayer().play(selectedNode.getAudio_File()))
				Context.getTTSEngine().say(selectedNode.getDescription());
		}

		windowOpened();
	}

	/**
	 * The thread group and the first loop are created only once; later opens rely on
	 * setActiveFrame to replace an interrupted loop.
	 */
	public void open() {
		if (eventLoop == null) {
			eventLoopGroup = new BFrameThreadGroup(this);
			eventLoop = new EventLoop(this, eventLoopGroup);
		}
		setActiveFrame();
	}

	/**
	 * Only a child frame reacts. Its loop is stopped, and the parent's queue receives a
	 * CHILD_WINDOW_CLOSING event carrying autoClose, followed by an activation event.
	 */
	protected void close(boolean autoClose) {
		logger.debug(name + " close auto: " + autoClose);
		if (parent != null) {
			windowClosing();

			eventLoop.interrupt();

			parent.addEvent(new BFrameEvent(this, autoClose));
			parent.addEvent(new BFrameEvent(parent, WINDOW_ACTIVATED));
		}
	}

	/**
	 * Same sequence with autoClose false. The activation event's source is this frame, yet the
	 * parent's loop activates the parent, because dispatch uses the loop's own frame.
	 */
	public void close() {
		if (parent != null) {
			windowClosing();

			if (eventLoop != null) eventLoop.interrupt(); // eventloop over (none if never opened)

			parent.addEvent(new BFrameEvent(this, false));
			parent.addEvent(new BFrameEvent(this, WINDOW_ACTIVATED));
		}
	}

	/**
	 * When the queue refuses an event, the old loop and its pending events are discarded and a
	 * fresh loop is started; the refused event is not queued again.
	 */
	public final void addEvent(EventObject event) {
		if (!eventLoop.addEvent(event)) {
			logger.error("eventloop \"full\" creating new one!");
			eventLoop.interrupt();
			eventLoop = new EventLoop(this, eventLoopGroup);
		}
	}

	/**
	 * Called when the frame is being closed. Subclasses may override it.
	 * 
	 * @return <code>true</code> by default
	 */
	protected boolean windowClosing() {
		return true;
	}

	protected void childClosing(BFrame child, boolean autoClose) {
	}

	protected void windowOpened() {

	}

	public String getName() {
		return name;
	}

	private final static int WINDOW_ACTIVATED = 0;

	private final static int WINDOW_CLOSING = 1;

	private final static int CHILD_WINDOW_CLOSING = 2;

	/**
	 * The boolean constructor builds a CHILD_WINDOW_CLOSING event whose source is the closing
	 * child.
	 */
	private static class BFrameEvent extends EventObject {

		private int type;

		private boolean autoClose;

		public BFrameEvent(BFrame frame, int type) {
			super(frame);
			this.type = type;
		}

		public BFrameEvent(BFrame child, boolean autoclose) {
			this(child, CHILD_WINDOW_CLOSING);
			this.autoClose = autoclose;
		}

		public BFrame getSource() {
			return (BFrame) super.getSource();
		}

	}

	/**
	 * The loop holds the frame only weakly, so it does not keep the frame reachable; finalization
	 * stops the loop.
	 */
	@Override
	protected void finalize() throws Throwable {
		logger.debug(name + " bframe finalized.");
		if (eventLoop != null) {
			eventLoop.interrupt();
		}
		super.finalize();
	}

	/**
	 * One thread per instance, started by the constructor, which exits once its frame has been
	 * collected. Its name is the frame name plus a counter shared by all loops; for example, a
	 * frame named Main gets Main0, and its replacement gets Main1.
	 */
	private static class EventLoop extends Thread {

		private List<EventObject> events = new Vector<EventObject>();

		private boolean interrupted;

		private WeakReference<BFrame> bfReference;

		private static int num = 0;

		public EventLoop(BFrame bf, ThreadGroup eventLoopGroup) {
			super(eventLoopGroup, bf.name + (num++));
			bfReference = new WeakReference<BFrame>(bf);
			setDaemon(true);
			start();
		}

		@Override
		public void interrupt() {
			interrupted = true;
			events.clear();
			super.interrupt();
		}

		@Override
		public void run() {
			over: while (!interrupted) {
				EventObject event;
				synchronized (events) {
					// Waiting inside a while loop tolerates spurious wakeups, and events are taken
					// first-in, first-out from index 0.
					while (events.isEmpty()) {
						try {
							logger.debug(getName()
									+ " eventloop waiting for an event.");
							events.wait();
						} catch (InterruptedException ex) {
							break over;
						}
					}
					event = events.remove(0);
				}

				// Dispatch runs outside the lock, so other threads can queue events while a
				// handler runs.
				BFrame frame = bfReference.get();

				if (frame == null) {
					logger.info(getName()
							+ " eventloop interrupted: frame finalized");
					interrupt();
					break;
				}

				if (event instanceof KeyEvent) {
					logger.debug(getName()
							+ " eventloop dispatching a KeyEvent");
					KeyEvent kevent = (KeyEvent) event;
					switch (kevent.getID()) {
					case KeyEvent.KEY_TYPED:
						frame.keyTyped(kevent);
						break;
					case KeyEvent.KEY_PRESSED:
						frame.keyPressed(kevent);
						break;
					case KeyEvent.KEY_RELEASED:
						frame.keyReleased(kevent);
						break;
					default:
						logger.warn("unknown keyevent id: " + kevent.getID());
					}
				} else if (event instanceof BrailleEvent) {
					logger.debug(getName()
							+ " eventloop dispatching a brailleEvent");
					// Every braille event is dispatched to buttonPressed.
					frame.buttonPressed((BrailleEvent) event);

				} else if (event instanceof BFrameEvent) {
					logger
							.debug(getName()
									+ " eventloop dispatching a BFrameEvent");
					BFrameEvent fevent = (BFrameEvent) event;
					switch (fevent.type) {
					case WINDOW_ACTIVATED:
						frame.setActiveFrame();
						break;
					case CHILD_WINDOW_CLOSING:
						frame.childClosing(fevent.getSource(), fevent.autoClose);
						break;
					default:
						logger.warn("unknown BFrameevent id: " + fevent.type);
					}
				} else {
					logger.warn(getName() + " unknown event! can not dispatch!");
				}
			}

			logger.info(getName() + " eventloop finished");
		}

		/**
		 * Queues the event. Events arriving after the eventloop was
		 * interrupted are dropped.
		 * 
		 * @param event
		 * 
		 * @return <code>false</code> if the event queue is full, otherwise
		 *         <code>true</code>
		 */
		public boolean addEvent(EventObject event) {
			logger.debug(getName() + " eventloop got new event " + isAlive());

			// Returning true for a stopped loop keeps the caller from treating the dropped event
			// as overflow and starting a new loop.
			if (interrupted) {
				logger.debug(getName() + " got new event after interrupted");
				return true;
			}

			// The event is refused once 16 or more are pending; for example, 15 pending means it
			// is accepted as the 16th, and 16 pending means it is refused.
			if (events.size() > 15) {
				logger.warn(getName()
						+ " eventloop has more than 15 events!");
				return false;
			}
			synchronized (events) {
				events.add(event);
				events.notify();
			}
			return true;
		}
	}

	/**
	 * As an inner class, it changes the enclosing frame's state, im and selection directly; host
	 * is only stored and returned.
	 */
	class BFrameContext implements InputContext {

		private BFrame host;

		private InputListener target;

		public BFrameContext() {
		}

		public BFrameContext(BFrame host) {
			this.host = host;
		}

		public void setInputMethodEnabled(boolean enable, InputListener target) {
			// Enabling picks text-selection mode when Context.shortWriting is set, and navigation
			// mode otherwise. Disabling returns to control mode and announces selectedNode, so a
			// selection must already exist.
			state = enable ? (Context.shortWriting ? IN_TEXT_SELECTION_MODE
					: IN_NAVIGATION_MODE) : IN_CONTROL_MODE;
			most.State.state = state;
			im.setTarget(target);
			this.target = target;
			if (!enable) {
				// kilepek szovegbeviviobol, akkor a navigacios keppen bemondom,
				// hogy hol vagyok
				if (!Context.getPlayer().play(selectedNode.getAudio_File()))
					Context.getTTSEngine().say(selectedNode.getDescription());
			}
		}

		public InputListener getTarget() {
			return target;
		}

		public void setHost(BFrame host) {
			this.host = host;
		}

		public BFrame getHost() {
			return host;
		}

	}

	/**
	 * When a loop thread throws, the frame gets a new loop in this group, so the frame is not left
	 * without one. An OutOfMemoryError also logs the memory figures and speaks a warning through
	 * sayComplete.
	 */
	private static class BFrameThreadGroup extends ThreadGroup {

		private WeakReference<BFrame> bframe;

		public BFrameThreadGroup(BFrame bframe) {
			super("ThreadGroup for EventLoops");
			// A non-daemon child group keeps this group from being destroyed automatically when
			// its last loop thread ends.
			new ThreadGroup(this, "fake(do not destroy parent)")
					.setDaemon(false);
			this.bframe = new WeakReference<BFrame>(bframe);
		}

		@Override
		public void uncaughtException(Thread thread, Throwable throwable) {
			logger.error("Thread " + thread.getName()
					+ " thrown an uncaught " + "exception: ", throwable);
			BFrame frame = bframe.get();
			if (frame != null)
				frame.eventLoop = new EventLoop(frame, this);

			if (throwable instanceof OutOfMemoryError) {
				logger.error("free/total/max memory: "
						+ Runtime.getRuntime().freeMemory() + "/"
						+ Runtime.getRuntime().totalMemory() + "/"
						+ Runtime.getRuntime().maxMemory());
				try {
					Context.getTTSEngine().sayComplete("Nincs elég szabad memória a művelet végrehajtásához!");
				} catch (InterruptedException ex) {
					// Restores the interrupt flag that the caught exception cleared.
					Thread.currentThread().interrupt();
				}
			}
		}
	}

}
