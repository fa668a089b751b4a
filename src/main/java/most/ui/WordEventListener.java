package most.ui;

import java.util.EventListener;

/** Listener interface to TextField events. WordEvents are generated at new word
 * selection.
 */
public interface WordEventListener extends EventListener {

	/**
	 * Called with the event for each newly selected word.
	 */
	public void wordTyped(WordEvent e);
	
}
