package most.swp;

import java.util.Locale;

public interface ShortWritingProcessorFactory {

    public ShortWritingProcessor createProcessor(String dictionary,
        Boolean shortWriting, Locale locale);

}
