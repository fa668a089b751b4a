/*
 * Factory building a ShortWritingProcessor from a data directory, a flag and a locale.
 */
package most.swp;

import java.util.Locale;

public interface ShortWritingProcessorFactory {

    public ShortWritingProcessor createProcessor(String dataDir,
        Boolean shortWriting, Locale locale);

}
