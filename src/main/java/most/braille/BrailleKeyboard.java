package most.braille;

import java.awt.Polygon;
import java.awt.event.MouseListener;

/**
 * Component that serves as an input device for Braille characters
 * 
 * GUIBrailleKeyboardImpl implements this interface
 */
public interface BrailleKeyboard extends MouseListener {

	// Masks for displaying
	public static final int MASK_NORMAL = 1;
	/**
	 * Each mask is its own bit. Layouts are built with OR and tested with AND.
	 */
	public static final int MASK_MIRROR = 2;
	public static final int MASK_SPLIT = 4;

	// Masks for layouts
	public static final int LAYOUT_NORMAL = MASK_NORMAL;
	public static final int LAYOUT_NORMAL_MIRROR = MASK_NORMAL | MASK_MIRROR;
	public static final int LAYOUT_NORMAL_SPLIT = MASK_NORMAL | MASK_SPLIT;
	public static final int LAYOUT_NORMAL_SPLIT_MIRROR = MASK_NORMAL | MASK_SPLIT | MASK_MIRROR;
	/**
	 * Flipped just means the MASK_NORMAL bit is clear, so the eight layouts are exactly 0 to 7.
	 * For example, NORMAL_SPLIT_MIRROR is 1|4|2 = 7 and FLIPPED_SPLIT is 4.
	 */
	public static final int LAYOUT_FLIPPED = 0;
	public static final int LAYOUT_FLIPPED_MIRROR = MASK_MIRROR;
	public static final int LAYOUT_FLIPPED_SPLIT = MASK_SPLIT;
	public static final int LAYOUT_FLIPPED_SPLIT_MIRROR = MASK_SPLIT | MASK_MIRROR;

	/**
	 * get the buttons of this keyboard
	 * 
	 * @return an array of button polygons
	 */
	public Polygon[] getButtons();

	/**
	 * Add a Braille keyboard listener
	 * 
	 * @param listener
	 *            The listener to be added
	 */
	public void addBrailleKeyListener(BrailleKeyListener listener);

	/**
	 * Set the layout normally, mirrored, splitted etc.
	 * 
	 * @param layout
	 *            The requested layout
	 */
	public void setLayout(int layout);

	/**
	 * get the layout for this keyboard
	 * 
	 * @return the layout as an integer
	 */
	public int getLayout();

	/**
	 * remove a previously added braille listener
	 * 
	 * @param listener
	 *            the listener to be removed
	 */
	public void removeBrailleKeyListener(BrailleKeyListener listener);

	/**
	 * Sets the buttons as not pressed
	 */
	public void clearButtons();

}
