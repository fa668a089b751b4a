/*
 * Maps a numeric dot code or a key character to a BrailleCharacter.
 */
package most.braille;

public interface BrailleProcessor {
	public BrailleCharacter processBrailleCode(int finalCode);

	public BrailleCharacter processKeyChar(char c);
}
