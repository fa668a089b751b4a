package most.braille;

import java.util.EventListener;

/**
 * Listener for Braille input from BrailleKeyboard.
 */
public interface BrailleKeyListener extends EventListener {
	/**
	 * This methods is called when the braille keyboard wants to inform its listeners that there has been pressed a key on the braille
	 * keyboard.
	 * 
	 * @param e The Braille keyboard event that must be processed.
	 */
	public void buttonPressed(BrailleEvent e);

	/**
	 * Declared alongside buttonPressed with the same event type, so every implementation must
	 * define both.
	 */
	public void brailleKeyPressed(BrailleEvent e);

}
