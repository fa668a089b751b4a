/*
 * Wraps the top-level AWT frame, attaches the Braille keyboard and tracks the active and main
 * BFrame.
 */
package most;

import java.awt.Frame;

import most.braille.BrailleKeyboard;
import most.ui.BFrame;

public interface FrameContainer {
	public Frame getFrame();
	public void addBrailleKeyboard(BrailleKeyboard bkb);
	public void setActiveFrame(BFrame bf);
	public BFrame getActiveFrame();
	void setMainApplication(BFrame app);
}
