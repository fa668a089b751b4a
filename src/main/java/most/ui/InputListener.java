/*
 * Receives keys and words, and reports whether short writing applies.
 */
package most.ui;

import java.awt.event.KeyListener;

public interface InputListener extends KeyListener,WordEventListener {
	public boolean isShortWritingAccepted();
}
