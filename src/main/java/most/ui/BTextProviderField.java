/*
 * Lets a user read a TextProvider's text by keys, with speech and Braille-character echo in place
 * of a visible caret. select() registers a phone listener and hands an InputHandler to the
 * InputContext. From then on keyPressed moves through the text by the unit held in the global
 * Context.actualUnit: down and up fetch whole units, right and left spell the fetched unit one
 * character at a time, F1 cycles the unit, and F2 confirms through inputOK(), which undoes
 * select's registrations. The handler, the wrapper from getTextProvider, setCaretPosition and a
 * ReaderThread for continuous reading all share currentUnit and currUnitPos. Each arrow and
 * function-key branch, and an incoming call alert, first stops any running reader and speech.
 */
package most.ui;

import java.awt.event.KeyEvent;

import most.braille.BrailleCharacter;
import most.pda.telephony.Connection;
import most.pda.telephony.PhoneEvent;
import most.pda.telephony.PhoneEventListener;
import most.system.Context;
import most.util.StringUtil;
import most.util.TextIterator;
import most.util.TextProvider;

import org.apache.log4j.Logger;

/**
 * Implements TextField for navigation only: append, setText and setEditable throw
 * UnsupportedOperationException, and the text is reached solely through the TextProvider.
 */
public class BTextProviderField extends MenuItem implements TextField
{
    /**
     * Receives the InputHandler in select() and has input switched off again in inputOK().
     */
    private InputContext context;
    /**
     * The text being read. It must be non-null when constructed, since the constructors use it at
     * once; clearText() sets it to null, after which the down and up keys speak only their notices
     * and getUnit returns null.
     */
    private TextProvider text;
    /**
     * The single handler passed to the context each time select() runs.
     */
    private InputListener inputListener = new InputHandler();
    private static final Logger logger = Logger.getLogger(BTextProviderField.class);
    /**
     * The continuous reader, or null when none runs. The key branches and the phone listener
     * interrupt it and set this to null, and a reader that runs out of sentences nulls it itself.
     */
    private ReaderThread readerThread;
    /**
     * The unit last fetched from the provider, which the right and left keys spell character by
     * character; null until a key, the wrapper, setCaretPosition or the reader fetches one.
     */
    private String currentUnit;
    /**
     * Index in currentUnit of the character last spelled. Each unit fetch sets it to 0, except
     * that the right key sets -1 so that its increment lands on index 0 of the new unit.
     */
    private int currUnitPos;
    private boolean enablePos = true;
    /**
     * Consulted by inputOK(); with no verifier every confirmation is accepted.
     */
    private InputVerifier verifier;

    /**
     * Registered in select() and removed in inputOK(). On an ALERTING connection event it stops a
     * running continuous reader and any speech; every other event is ignored.
     */
    private PhoneEventListener phoneEListener = new PhoneEventListener() {
        public void phoneEvent(PhoneEvent phoneEvent) {
            if (phoneEvent.getEvent() == Connection.ALERTING) {
                if (readerThread != null) {
                    readerThread.interrupt();
                    readerThread = null;
                    Context.getTTSEngine().stop();
                }
            }
        }
    };
    
    public BTextProviderField(String label, String description, String help, String audio_file,
                    TextProvider text, InputContext context) {
        super(label, description, help, audio_file);
        this.context = context;
        this.text = text;
        // One word forward and back again, the same next-then-previous pair the up key uses to
        // reload the first unit once a backward step finds none; it moves the provider before any
        // key is handled.
        text.getNextWord();
        text.getPrevWord();
    }
    
    public BTextProviderField(String label, String description, TextProvider text, InputContext context) {
        super(label, description);
        this.context = context;
        this.text = text;
        // As in the other constructor, a word step forward and back before use.
        text.getNextWord();
        text.getPrevWord();
    }

    public TextField append(String textToAppend) throws UnsupportedOperationException {
        throw new UnsupportedOperationException("append not supported");
    }

    public void clearText() throws UnsupportedOperationException {
        // A running continuous reader is stopped first, since it reads sentences from the provider
        // dropped here; the readerThread field itself stays set.
        if (readerThread != null) {
            readerThread.interrupt();
        }
        text = null;
    }

    /**
     * If disabled, the caret is moved to the start of the text when select() is called.
     * If enabled, the last caret position is kept.
     * @param enabled
     */
    public void enablePosition(boolean enabled) {
        enablePos = enabled;
    }

    // 0: word, 1: sentence, 2: paragraph, 3: chapter, 4: continuous reading
    public int getActualUnit() {
        // Context.actualUnit is static, so the unit chosen in one field applies to every field and
        // to anything else reading Context.
        return Context.actualUnit;
    }

    public int getCaretPosition() {
        // Word and continuous units share the sentence position with the sentence unit; an
        // unrecognised unit value gives -1.
        switch (getActualUnit()) {
        case StringUtil.UNIT_WORD:
        case StringUtil.UNIT_SENTENCE:
        case StringUtil.UNIT_CONTINOUS:
            return text.getCurrentPos(TextProvider.SENTENCE);
        case StringUtil.UNIT_PARAGRAPH:
            return text.getCurrentPos(TextProvider.PARAGRAPH);
        case StringUtil.UNIT_CHAPTER:
            return text.getCurrentPos(TextProvider.CHAPTER);
        default:
            return -1;
        }
    }

    public InputVerifier getInputVerifier() {
        return verifier;
    }

    public int getLength() {
        return 0;
    }

    public String getText() {
        return null;       
    }

    public TextProvider getTextProvider() {
        // A wrapper is returned instead of the provider so that moves made through it also update
        // this field's currentUnit and reset currUnitPos to 0, and the right and left keys then
        // spell the unit the caller last moved to.
        return new TextProvider() {
            // Captured when the wrapper is created, so a later clearText() does not affect an
            // existing wrapper.
            TextProvider prov = BTextProviderField.this.text;
            public void clearText()
            {
                prov.clearText();
            }
            // Iterators, positions, editability and setCurrentPos pass straight through and leave
            // currentUnit unchanged; only the next and previous methods update it.
            public TextIterator getChapterIterator()
            {
                return prov.getChapterIterator();
            }
            public int getCurrentPos(int unit) throws UnsupportedOperationException
            {
                return prov.getCurrentPos(unit);
            }
            public String getNextChapter()
            {
                // Example: if the provider returns "One.", currentUnit becomes "One." with
                // position 0, so a following right key press spells "n" at index 1.
                currentUnit = prov.getNextChapter();
                currUnitPos = 0;
                return currentUnit;
            }
            public String getNextParagraph()
            {
                currentUnit = prov.getNextParagraph();
                currUnitPos = 0;
                return currentUnit;
            }
            public String getNextSentence()
            {
                currentUnit = prov.getNextSentence();
                currUnitPos = 0;
                return currentUnit;
            }
            public String getNextWord()
            {
                currentUnit = prov.getNextWord();
                currUnitPos = 0;
                return currentUnit;
            }
            public TextIterator getParagraphIterator()
            {
                return prov.getParagraphIterator();
            }
            public String getPrevChapter()
            {
                currentUnit = prov.getPrevChapter();
                currUnitPos = 0;
                return currentUnit;
            }
            public String getPrevParagraph()
            {
                currentUnit = prov.getPrevParagraph();
                currUnitPos = 0;
                return currentUnit;
            }
            public String getPrevSentence()
            {
                currentUnit = prov.getPrevSentence();
                currUnitPos = 0;
                return currentUnit;
            }
            public String getPrevWord()
            {
                currentUnit = prov.getPrevWord();
                currUnitPos = 0;
                return currentUnit;
            }
            public TextIterator getSentenceIterator()
            {
                return prov.getSentenceIterator();
            }
            public TextIterator getWordIterator()
            {
                return prov.getWordIterator();
            }
            public boolean isEditable()
            {
                return prov.isEditable();
            }
            public String setCurrentPos(int unit, int position)
                    throws UnsupportedOperationException
            {
                // Passes through without touching currentUnit, unlike setCaretPosition on the
                // field.
                return prov.setCurrentPos(unit, position);
            }
            
        };
    }

    public boolean isEditable() {
        return text.isEditable();
    }

    public TextField setActualUnit(int actualUnit) throws IllegalArgumentException {
        // Accepts only the five unit constants and writes them to the global Context.actualUnit;
        // any other value throws before the setting changes, and this is returned for chaining.
        switch (actualUnit) {
        case StringUtil.UNIT_WORD:
        case StringUtil.UNIT_SENTENCE:
        case StringUtil.UNIT_PARAGRAPH:
        case StringUtil.UNIT_CHAPTER:
        case StringUtil.UNIT_CONTINOUS:
            Context.actualUnit = actualUnit;
            break;
        default:
            throw new IllegalArgumentException("The parameter (" + actualUnit + ")" +
                            " is not an acceptable StringUtil UNIT constant");
        }
        return this;
    }

    public TextField setCaretPosition(int position) {
        // The unit text returned by setCurrentPos becomes the unit the right and left keys spell,
        // from index 0. Word and continuous units move by sentence, and an unrecognised unit value
        // leaves everything unchanged.
        switch (getActualUnit()) {
        case StringUtil.UNIT_WORD:
        case StringUtil.UNIT_SENTENCE:
        case StringUtil.UNIT_CONTINOUS:
            currentUnit = text.setCurrentPos(TextProvider.SENTENCE, position);
            currUnitPos = 0;
            break;
        case StringUtil.UNIT_PARAGRAPH:
            currentUnit = text.setCurrentPos(TextProvider.PARAGRAPH, position);
            currUnitPos = 0;
            break;
        case StringUtil.UNIT_CHAPTER:
            currentUnit = text.setCurrentPos(TextProvider.CHAPTER, position);
            currUnitPos = 0;
            break;
        }
        return this;
    }

    public TextField setEditable(boolean editable) {
        throw new UnsupportedOperationException("the editable property can not be changed");
    }

    public TextField setInputVerifier(InputVerifier verifier) {
        this.verifier = verifier;
        return this;
    }

    public TextField setText(String text) throws UnsupportedOperationException {
        throw new UnsupportedOperationException("settext not supported");
    }
    
    public void select() {
        // The listener is added on each call; inputOK() removes it again once input is accepted.
        Context.getPhone().addPhoneEventListener(phoneEListener);
        // With positioning disabled the provider goes back to sentence position 0; currentUnit and
        // currUnitPos are not reset here.
        if (!enablePos)
        {
            text.setCurrentPos(TextProvider.SENTENCE, 0);
        }
        context.setInputMethodEnabled(true, inputListener);
        // A provider that cannot be edited puts the global State into read-only mode.
        if (!text.isEditable()) {
            most.State.state = most.State.IN_READ_ONLY_MODE;
        }
        Context.getPlayer().beep();
    }
    
    private void inputOK() {
        // Confirmation proceeds only when there is no verifier or it accepts the provider; on
        // rejection nothing changes and the field keeps receiving keys. On acceptance the
        // registrations from select() are undone, the Braille keyboard is cleared, and control
        // passes to the inherited select().
        if (verifier == null || verifier.verify(text)) {
            Context.getPhone().removePhoneEventListener(phoneEListener);
            context.setInputMethodEnabled(false, null);
            Context.getPlayer().beep();
            Context.getBrailleKeyboard().clearButtons();
            super.select();
            logger.info("inputok");
        }        
    }
    
    // cycles word, sentence, paragraph, chapter, continuous
    private int changeUnit() {
        // Relies on the unit constants being consecutive with continuous last, so the increment
        // walks them in order: sentence moves to paragraph, and continuous wraps back to word. The
        // new unit is then spoken.
        if (Context.actualUnit != StringUtil.UNIT_CONTINOUS)
            Context.actualUnit++;
        else
            Context.actualUnit = StringUtil.UNIT_WORD;
        echoUnit();
        return Context.actualUnit;
    }
    
    private void echoUnit()
    {
        // Speaks one fixed word per unit so the user hears the change; an unrecognised value says
        // nothing.
        switch (Context.actualUnit) {
        case StringUtil.UNIT_WORD:
            Context.getTTSEngine().say("szó.");
            break;
        case StringUtil.UNIT_SENTENCE:
            Context.getTTSEngine().say("mondat.");
            break;
        case StringUtil.UNIT_PARAGRAPH:
            Context.getTTSEngine().say("bekezdés.");
            break;
        case StringUtil.UNIT_CHAPTER:
            Context.getTTSEngine().say("fejezet.");
            break;
        case StringUtil.UNIT_CONTINOUS:
            Context.getTTSEngine().say("folyamatos.");
            break;
        }
    }
    

    /**
     * Gets every key once select() has passed it to the InputContext; only keyPressed acts, and
     * short writing is refused.
     */
    private class InputHandler implements InputListener 
    {
        
        public boolean isShortWritingAccepted() {
            return false;
        }
        
        public void wordTyped(WordEvent e) {
        }
        
        public void keyTyped(KeyEvent e) {
        } 
        
        public void keyPressed(KeyEvent e) {
            String s = null;
            // Every arrow and function-key branch first interrupts a running continuous reader and
            // stops speech, so those keys cut reading off.
            switch (e.getKeyCode()) {
            case KeyEvent.VK_DOWN:
                {
                    // Down fetches the next whole unit and speaks it; the end-of-text notice
                    // preset in s is spoken only when the provider has no next unit or there is no
                    // provider.
                    if (readerThread != null) {
                        readerThread.interrupt();
                        readerThread = null;
                    }
                    Context.getBrailleKeyboard().clearButtons();
                    Context.getTTSEngine().stop();
                    s = "Szöveg vége. ";
                    // Position 0 counts the unit's first character as reached: a following right
                    // press spells index 1, and a left press goes to the previous unit.
                    currUnitPos = 0;
                    if (text != null) {
                        switch (Context.actualUnit) {
                        case StringUtil.UNIT_WORD:
                            currentUnit = text.getNextWord();
                            if (currentUnit != null) {
                                s = currentUnit;
                            }
                            break;
                        case StringUtil.UNIT_SENTENCE:
                            currentUnit = text.getNextSentence();
                            if (currentUnit != null) {
                                s = currentUnit;
                            }
                            break;
                        case StringUtil.UNIT_PARAGRAPH:
                            currentUnit = text.getNextParagraph();
                            if (currentUnit != null) {
                                s = currentUnit;
                            }
                            break;
                        case StringUtil.UNIT_CHAPTER:
                            currentUnit = text.getNextChapter();
                            if (currentUnit != null) {
                                s = currentUnit;
                            }
                            break;
                        case StringUtil.UNIT_CONTINOUS:
                            // Continuous reading starts a reader with no lead-in that reads on
                            // with getNextSentence; s is emptied so nothing else is spoken here.
                            readerThread = new ReaderThread(BTextProviderField.this);
                            readerThread.start();
                            s = "";
                            break;
                        }
                    }                            
                    if (s != null && !"".equals(s)) {
                        Context.getTTSEngine().say(s);
                    }
                }
                break;
            case KeyEvent.VK_RIGHT:
                {
                    if (readerThread != null) {
                        readerThread.interrupt();
                        readerThread = null;
                    }
                    s = "";
                    Context.getBrailleKeyboard().clearButtons();
                    Context.getTTSEngine().stop();
                    // At the last character, or with no unit yet, the next unit of the current
                    // kind is fetched and the position set to -1 so the increment below lands on
                    // index 0. If there is none, the end notice is spoken and break leaves the
                    // switch with currentUnit and currUnitPos unchanged, so another press repeats
                    // the notice.
                    if (currentUnit == null || currUnitPos == currentUnit.length() - 1) {
                        String temp = getUnit(false);
                        if (temp == null) {
                            Context.getTTSEngine().say("szöveg vége. ");
                            break;
                        } else {
                            currUnitPos = -1;
                            currentUnit = temp;
                        }
                    }
                    // Example: in "Ab" at position 0 a press moves to 1 and spells "b"; since 1 is
                    // the last index, the next press fetches the next unit.
                    currUnitPos++;
                    // The bounds check turns an out-of-range index into an empty substring instead
                    // of an exception: for an empty unit "" the position goes from -1 to 0,
                    // substring(0, 0) is empty, and the end notice is spoken.
                    s = currentUnit.substring(currUnitPos, 
                                    currUnitPos + 1 > currentUnit.length() ? 
                                    currUnitPos : currUnitPos + 1);
                    if (s.equals("")) {
                        s = "Szöveg vége. ";
                    } else {
                        // The Braille processor's echo for the character becomes the spoken text,
                        // with a marker appended for an upper-case letter.
                        BrailleCharacter bc = Context.getBrailleProcessor().processKeyChar(s.charAt(0));
                        s = bc.getEcho();
                        if (Character.isUpperCase(currentUnit.charAt(currUnitPos))) {
                            s += " nagy";
                        }
                        Context.getBrailleProcessor().processKeyChar(
                                        currentUnit.substring(currUnitPos, 
                                                        currUnitPos + 1 > currentUnit.length() ? 
                                                                        currUnitPos : currUnitPos + 1
                                        ).toLowerCase().charAt(0)).getFilename();
                        
                        // Without TTS echo the sound file named by the same BrailleCharacter is
                        // played; if play reports success, speech shrinks to the upper-case marker
                        // or nothing, otherwise the echo is still spoken.
                        if (!Context.ttsEcho) {
                            if (Context.getPlayer().play("\\most2\\sounds\\" + bc.getFilename() + ".wav")) {
                                if (Character.isUpperCase(currentUnit.charAt(currUnitPos))) {
                                    s = " nagy";
                                } else {
                                    s = null;
                                }
                            }
                        }
                    }
                    if (s != null && s.length() != 0) {
                        Context.getTTSEngine().say(s);
                    }
                }
                break;
            case KeyEvent.VK_LEFT:
                {
                    if (readerThread != null) {
                        readerThread.interrupt();
                        readerThread = null;
                    }
                    s = "";
                    Context.getTTSEngine().stop();
                    Context.getBrailleKeyboard().clearButtons();
                    // At position 0 or with no unit, the previous unit is fetched and its last
                    // character spelled; otherwise the position steps back within the current
                    // unit.
                    if (currUnitPos == 0 || currentUnit == null) {
                        currentUnit = getUnit(true);

                        if (currentUnit == null) {
                            // At the start of the text the start notice stays in s, and one step
                            // forward and back reloads the first unit, whose character 0 is
                            // spelled.
                            s = "Szöveg eleje. ";
                            getUnit(false);
                            currentUnit = getUnit(true);
                            currUnitPos = 0;
                            // An empty text has no first unit either: only the notice is said.
                            if (currentUnit == null) {
                                Context.getTTSEngine().say(s);
                                break;
                            }
                        } else {
                            currUnitPos = currentUnit.length() - 1;
                        }
                        
                        BrailleCharacter bc = Context.getBrailleProcessor().processKeyChar(currentUnit.charAt(currUnitPos));
                        if (!Context.ttsEcho) {
                            try {
                                // Without TTS echo the pending text, the start notice or an empty
                                // string, goes to sayComplete before the sound file plays; an
                                // InterruptedException there is not propagated, but the thread's
                                // interrupt flag is set again.
                                Context.getTTSEngine().sayComplete(s, true);
                            } catch (InterruptedException ex) {
                                Thread.currentThread().interrupt();
                            }
                            if (Context.getPlayer().play("\\most2\\sounds\\" + bc.getFilename() + ".wav")) {
                                if (Character.isUpperCase(currentUnit.charAt(currUnitPos))) {
                                    s = " nagy";
                                } else {
                                    s = null;
                                }
                            } else {
                                // If playback fails, the echo replaces s, since the notice was
                                // already given to sayComplete above.
                                s = bc.getEcho() + (Character.isUpperCase(currentUnit.charAt(currUnitPos)) ? " nagy" : "");
                            }
                        } else {
                            // With TTS echo the notice and the echo form one utterance, such as
                            // the start notice followed by the echo of the first character.
                            s += bc.getEcho() + (Character.isUpperCase(currentUnit.charAt(currUnitPos)) ? " nagy" : "");
                        }
                    } else {
                        // Example: in "Ab" at position 1 a press moves to 0 and spells "A" with
                        // the upper-case marker; a further press, now at position 0, fetches the
                        // previous unit.
                        currUnitPos--; 
                        s = currentUnit.substring(currUnitPos, 
                                        currUnitPos + 1 > currentUnit.length() ? 
                                        currUnitPos : currUnitPos + 1);

                        BrailleCharacter bc = Context.getBrailleProcessor().processKeyChar(s.charAt(0));
                        s = bc.getEcho() + (Character.isUpperCase(s.charAt(0)) ? " nagy" : "");
                        Context.getBrailleProcessor().processKeyChar(
                                currentUnit.substring(currUnitPos, 
                                                currUnitPos + 1 > currentUnit.length() ? 
                                                currUnitPos : currUnitPos + 1
                                ).toLowerCase().charAt(0)).getFilename();
                        // The sound-file rule matches the right key: a successful play leaves only
                        // the upper-case marker or nothing to speak.
                        if (!Context.ttsEcho) {
                            if (Context.getPlayer().play("\\most2\\sounds\\" + bc.getFilename() + ".wav")) {
                                if (Character.isUpperCase(currentUnit.charAt(currUnitPos))) {
                                    s = " nagy";
                                } else {
                                    s = null;
                                }
                            }
                        }
                    }
                    if (s != null && s.length() != 0) {
                        Context.getTTSEngine().say(s);
                    }
                }
                break;
            case KeyEvent.VK_UP: 
                {
                    if (readerThread != null) {
                        readerThread.interrupt();
                        readerThread = null;
                    }
                    Context.getBrailleKeyboard().clearButtons();
                    Context.getTTSEngine().stop();
                    // Up fetches the previous whole unit. When there is none, the provider is
                    // stepped forward and back to reload the first unit, and the start notice is
                    // spoken with that unit appended; with no provider only the notice is said.
                    s = "Szöveg eleje. ";
                    currUnitPos = 0;
                    if (text != null) {
                        switch (Context.actualUnit) {
                        case StringUtil.UNIT_WORD:
                            currentUnit = text.getPrevWord();
                            if (currentUnit == null) {
                                text.getNextWord();
                                currentUnit = text.getPrevWord();
                                s += currentUnit;
                            } else {
                                s = currentUnit;
                            }
                            break;
                        case StringUtil.UNIT_SENTENCE:
                            currentUnit = text.getPrevSentence();
                            if (currentUnit == null) {
                                text.getNextSentence();
                                currentUnit = text.getPrevSentence();
                                s += currentUnit;
                            } else {
                                s = currentUnit;
                            }
                            break;
                        case StringUtil.UNIT_PARAGRAPH:
                            currentUnit = text.getPrevParagraph();
                            if (currentUnit == null) {
                                text.getNextParagraph();
                                currentUnit = text.getPrevParagraph();
                                s += currentUnit;
                            } else {
                                s = currentUnit;
                            }
                            break;
                        case StringUtil.UNIT_CHAPTER:
                            currentUnit = text.getPrevChapter();
                            if (currentUnit == null) {
                                text.getNextChapter();
                                currentUnit = text.getPrevChapter();
                                s += currentUnit;
                            } else {
                                s = currentUnit;
                            }
                            break;
                        case StringUtil.UNIT_CONTINOUS: {
                            // One sentence forward, then two back. The sentence from the second
                            // step back becomes the reader's lead-in; if that step finds nothing,
                            // the lead-in is the start notice plus the sentence from the first
                            // step back, or the notice alone. The reader then carries on with
                            // getNextSentence from wherever these steps left the provider.
                            text.getNextSentence();
                            String tmp = text.getPrevSentence();
                            String tmp2 = text.getPrevSentence();
                            if (tmp2 != null) {
                                tmp = tmp2;
                            } else {
                                tmp = "Szöveg eleje. " + (tmp == null ? "" : tmp);
                            }
                            readerThread = new ReaderThread(BTextProviderField.this, tmp);
                            readerThread.start();
                            s = "";
                            break;
                        }
                        }
                    }                            
                    if (s != null && !"".equals(s)) {
                        Context.getTTSEngine().say(s);
                    }
                }
                break;
            case KeyEvent.VK_F1:
                if (readerThread != null) {
                    readerThread.interrupt();
                    readerThread = null;
                }
                Context.getBrailleKeyboard().clearButtons();
                Context.getTTSEngine().stop();
                // Switching unit leaves currentUnit and currUnitPos as they are, so spelling
                // continues in the old unit until the next fetch.
                changeUnit();
                break;
            case KeyEvent.VK_F3:
                // F3 confirms like F2 only when Context.asus535 is set, by falling through;
                // otherwise it is ignored.
                if (!Context.asus535)
                {
                    break;
                }
            case KeyEvent.VK_F2:
                if (readerThread != null) {
                    readerThread.interrupt();
                    readerThread = null;
                }
                Context.getBrailleKeyboard().clearButtons();
                Context.getTTSEngine().stop();
                inputOK();
                break;
            }
        }

        public void keyReleased(KeyEvent e) {
        }
        
        /**
         * Fetches the next or previous unit for the right and left keys. Words are used for the
         * word unit and any unrecognised value, and continuous reading spells by sentence.
         */
        private String getUnit(boolean back) {
            // After clearText() there is no provider, and so no unit.
            if (text == null)
                return null;
            switch (Context.actualUnit) {
            default:
                return back ? text.getPrevWord() : text.getNextWord();
            case StringUtil.UNIT_SENTENCE:
            case StringUtil.UNIT_CONTINOUS:
                return back ? text.getPrevSentence() : text.getNextSentence();
            case StringUtil.UNIT_PARAGRAPH:
                return back ? text.getPrevParagraph() : text.getNextParagraph();
            case StringUtil.UNIT_CHAPTER:
                return back ? text.getPrevChapter() : text.getNextChapter();
            }
        }
    }
    
    /**
     * Reads sentences aloud one after another on its own thread, writing each into the owner's
     * currentUnit so that after it stops the arrow keys spell the sentence it reached. As a static
     * nested class it reaches the owner's private fields through the owner reference.
     */
    private static class ReaderThread extends Thread {

        /**
         * Set by interrupt() and checked between sentences; volatile because the key or phone
         * thread writes it while the reader thread reads it.
         */
        private volatile boolean interrupted;
        /**
         * Optional lead-in spoken before the first sentence; null when built with the one-argument
         * constructor.
         */
        private String first;
        
        private final BTextProviderField owner; 
        
        public ReaderThread(BTextProviderField owner, String prev) {
            this.owner = owner;
            first = prev;
        }

        public ReaderThread(BTextProviderField owner) {
            this.owner = owner;
        }
        
        public void run() {
            // BTextField.readingStatus is shared static state; it is set to reading here and back
            // to not reading either by interrupt() or at a natural end.
            BTextField.readingStatus = BTextField.READER_READING;
            owner.currUnitPos = 0;
            if (first != null) {
                try {
                    // An interrupted lead-in ends the thread before any sentence is read.
                    Context.getTTSEngine().sayComplete(first);
                } catch (InterruptedException e1) {
                    return;
                }
            }
            owner.currentUnit = owner.text.getNextSentence();
            // The loop ends when the provider has no further sentence, when the flag is set, or
            // when sayComplete is interrupted; checking the flag after each sentence stops the
            // thread even if sayComplete returns normally once speech is stopped.
            while (!interrupted && owner.currentUnit != null)
            {
                try {
                    Context.getTTSEngine().sayComplete(owner.currentUnit, false);
                }
                catch (InterruptedException e)
                {
                    break;
                }
                if (!interrupted) {
                    owner.currentUnit = owner.text.getNextSentence();
                } else {
                    break;
                }
            }
            // An interrupted reader leaves both alone: interrupt() cleared the status, and the
            // field may already hold the reader that replaced it.
            if (!interrupted) {
                BTextField.readingStatus = BTextField.READER_NOT_READING;
                owner.readerThread = null;
            }
        }
        
        public void interrupt() {
            // The flag is set before speech is stopped and the thread interrupted, so however the
            // running sayComplete ends, the loop sees the flag and exits.
            interrupted = true;
            Context.getTTSEngine().stop();
            BTextField.readingStatus = BTextField.READER_NOT_READING;
            super.interrupt();
        }
    };

}
