package most.swp;

// TODO Rename class to something more appropriate
public interface ShortWritingProcessor {

    /**
     * Given a full form text, the method returns the shortened text.
     */
    public String process(String fullText);
    
}
