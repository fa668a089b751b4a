/*
 * Creates a BrailleKeyboard; implementations decide which concrete keyboard is built.
 */
package most.braille;

public interface BrailleKeyboardFactory {

	public BrailleKeyboard createKeyboard();

}
