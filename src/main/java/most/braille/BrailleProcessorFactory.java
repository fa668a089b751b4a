package most.braille;

import java.util.Locale;

/**
 * The locale selects the processor. BrailleDecoder itself reads its tables using the default
 * locale.
 */
public interface BrailleProcessorFactory {

	/**
	 * Creates a BrailleProcessor according to the specified locale
	 * @param locale The locale
	 * @return BrailleProcessor
	 */
	public BrailleProcessor createProcessor(Locale locale);
}
