package most.util;

/** Interface which provides texts
 */
public interface TextProvider {

	/**
	 * queries the next paragraph
	 * @return next paragraph
	 */
	String getNextParagraph();

	String getNextSentence();

	String getNextWord();

	TextIterator getParagraphIterator();

	String getPrevParagraph();

	String getPrevSentence();

	String getPrevWord();
	/**
	 * queries the previous chapter of the current text
	 * @return previous chapter
	 */
	String getPrevChapter();
	/**
	 * queries the next chapter of the current text
	 * @return next chapter
	 */
	String getNextChapter();
	/**
	 * iterator over the chapters of the current text
	 * @return chapter iterator
	 */
	TextIterator getChapterIterator();

	TextIterator getSentenceIterator();

	TextIterator getWordIterator();

	/**
	 * is the text editable in this instance
	 * @return true if is editable
	 */
	boolean isEditable();
	/**
	 * clears the text
	 */
	void clearText();

	/**
	 * Mode values for getCurrentPos and setCurrentPos. Interface fields are implicitly static, and
	 * the values 0 to 3 match StringUtil.UNIT_WORD to UNIT_CHAPTER.
	 */
	public final int WORD = 0;
	public final int SENTENCE = 1;
	public final int PARAGRAPH = 2;
	public final int CHAPTER = 3;

	/**
	 * UnsupportedOperationException is unchecked, so callers are not forced to catch it.
	 */
	public int getCurrentPos(int mode)throws UnsupportedOperationException;
	public String setCurrentPos(int mode, int newPos)throws UnsupportedOperationException;
}
