/*
 * Abstracts creating a BFrame for a requested Locale, leaving the concrete frame to implementers.
 */
package most.ui;

import java.util.Locale;

public interface BFrameFactory {
	
	BFrame createBFrame(Locale language);
	
}
