package hu.vein.irt.swp;

import java.io.IOException;
import java.util.Locale;

import org.apache.log4j.Logger;

/**
 * Builds the text processors of Braille input; named by most.shortWritingProcessFactory. With
 * true the short-writing one, which reads the abbreviations (roviditesek.txt in the given folder),
 * with false the plain conversion one.
 */
public class ShortWritingProcessorFactory implements most.swp.ShortWritingProcessorFactory {

	private static final Logger logger = Logger.getLogger(ShortWritingProcessorFactory.class);

	public most.swp.ShortWritingProcessor createProcessor(String dataDir, Boolean shortWriting, Locale locale) {
		try {
			return new ShortWritingProcessor(shortWriting.booleanValue() ? dataDir + "roviditesek.txt" : null);
		} catch (IOException ex) {
			logger.error("can not read the abbreviations in " + dataDir, ex);
			return null;
		}
	}
}
