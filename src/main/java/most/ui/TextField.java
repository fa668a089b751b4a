package most.ui;

/**
 * Text field made for pda with touchscreen just selectable words. 
 * The selectable unit is something like word and can be given with ActualUnit.
 *
 */
public interface TextField {
	/** Appends text to the end of the text in the text field.
	 * 
	 * @param text the text to append
	 * @return this TextField
	 * @throws UnsupportedOperationException if no ActualUnit is set and TextField is not editable
	 */
	TextField append(String text) throws UnsupportedOperationException;

	/**
	 * Like append and setText, this may throw UnsupportedOperationException when the field does
	 * not accept changes.
	 */
	void clearText() throws UnsupportedOperationException;

	/** Enables or disables focusing on text positions.
	 * @param b the new state of focusable.
	 */
	void enablePosition(boolean b);

	/** Returns the actual unit boundary
	 * @return boundary constant.
	 * @see {@link BreakIterator#getCharacterInstance()}, {@link BreakIterator#getWordInstance()}, 
	 * {@link BreakIterator#getLineInstance()} and {@link BreakIterator#getSentenceInstance()}.
	 *  */
	int getActualUnit();

	int getCaretPosition();

	/** Getter for the InputVerifier.
	 * @return the InputVerifier, or null if no one set.
	 */
	InputVerifier getInputVerifier();

	int getLength();

	String getText();

	boolean isEditable();

	/** Sets the Unit property. Determines the selectable part of text. It can 
	 * be a character, a word a line or a paragraph.
	 *  
	 * @param boundary new boundary constant.
	 * @return this TextField
	 * @throws IllegalArgumentException if boundary is not a good constant.
	 * @see {@link BreakIterator#getCharacterInstance()}, {@link BreakIterator#getWordInstance()}, 
	 * {@link BreakIterator#getLineInstance()} and {@link BreakIterator#getSentenceInstance()}.
	 */
	TextField setActualUnit(int boundary) throws IllegalArgumentException;

	/**
	 * Setters return this field, so calls chain, as in setCaretPosition(0).setEditable(false).
	 */
	TextField setCaretPosition(int position);

	/**
	 * Editability decides whether setText, append and clearText are accepted, as their
	 * UnsupportedOperationException contracts state.
	 */
	TextField setEditable(boolean b);

	/** Setter for the InputVerifier.
	 * @param iv the new InputVerifier.
	 */
	TextField setInputVerifier(InputVerifier iv);
	
	/** Sets the text of this TextField to the given text.
	 * 
	 * @param text the text to set
	 * @return this TextField
	 * @throws UnsupportedOperationException if actualUnit is not set or if TextField is not editable
	 */
	TextField setText(String text) throws UnsupportedOperationException;
}
