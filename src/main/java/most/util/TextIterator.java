package most.util;

/**
 * Iterator interface, which queries all words sequentally in a textprovider
 *
 */
public interface TextIterator {
    /**
     * Is there more word
     * @return  <code>true</code> if there is more word
     */
    boolean hasNext();
    /**
     * Is there a previous word
     * @return <code>true</code> if there is a previous word
     */
    boolean hasPrevious();
    /**
     * Return the next word in the queued textprovider
     *
     * @return the next word
     */
    String next();
    /**
     * Return the previous word in the queued textprovider
     *
     * @return the previous word
     */
    String previous();
}
