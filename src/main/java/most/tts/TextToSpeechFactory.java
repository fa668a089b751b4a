/*
 * Factory that creates a TextToSpeech engine for a given locale.
 */
package most.tts;

import java.util.Locale;

public interface TextToSpeechFactory {

    public TextToSpeech createTTS(Locale locale);
    
}
