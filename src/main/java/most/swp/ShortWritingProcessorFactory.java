package most.swp;

import java.util.Locale;

public interface ShortWritingProcessorFactory {

    /**
     * The result type is hu.vein.irt.swp.ShortWritingProcessor, a different type from
     * most.swp.ShortWritingProcessor.
     */
    public hu.vein.irt.swp.ShortWritingProcessor createProcessor(String dictionary,
        Boolean ignoreCase, Locale locale);

}
