/*
 * Checks input text, given either as a String or a TextProvider.
 */
package most.ui;

import most.util.TextProvider;

public interface InputVerifier {
	public boolean verify(String text);
	public boolean verify(TextProvider text);
}
