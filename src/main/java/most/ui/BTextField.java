/*
 * Provides a spoken, Braille-keyboard text field for a menu-driven interface: selecting it turns
 * on the input method, and keystrokes then edit a shared text buffer at a caret position, with
 * each change echoed as a sound file or by speech. Arrow keys move the caret by character or by
 * the current unit (word, sentence, paragraph, chapter or continuous reading), and continuous
 * reading runs in a background ReaderThread that moves the caret as it speaks. F2 (and F3 on the
 * ipaq layout) confirms the input, which runs the optional verifier, turns input off and either
 * shows a modal OptionsPane or carries on as a plain menu item. The caret, the buffer, the global
 * reading status and the options pane are shared between the input handler, the reader thread and
 * the pane.
 */
package most.ui;

import java.awt.event.KeyEvent;

import most.braille.BrailleCharacter;
import most.braille.BrailleProcessor;
import most.pda.telephony.Connection;
import most.pda.telephony.PhoneEvent;
import most.pda.telephony.PhoneEventListener;
import most.system.Context;
import most.util.StringUtil;
import most.util.StringUtil.Unit;

import org.apache.log4j.Logger;

/**
 * Menu item holding editable text; the caret always points at the character that is spoken as
 * current, so textbuff.charAt(position) is the character under the caret and position == length
 * means the end of the text.
 */
@SuppressWarnings("unchecked")
public class BTextField extends MenuItem implements TextField {

  public final static int READER_NOT_READING = 0;

  public final static int READER_READING = 1;

  /**
   * Static, so it is shared by every text field: any reader thread sets it while it speaks, and
   * both an interrupt and a normal finish clear it.
   */
  public static volatile int readingStatus = READER_NOT_READING;

  /**
   * When true, selecting the field switches the global state to phone number mode and plays the
   * dial sounds instead of a beep; OptionsPane sets it from the chosen entry option.
   */
  private boolean phoneNumberModeEnabled = false;

  /**
   * Decides which entry option OptionsPane.showModal preselects when it opens inwards: the numpad
   * entry if true, otherwise the Braille entry.
   */
  private boolean numpadModePreferred = false;

  private BFrame host;

  private OptionsPane optionsPane;

  /**
   * Governs whether moveRight shows the options pane before entry; showOptionsOutwards does the
   * same for inputOK after entry.
   */
  private boolean showOptionsInwards = false;

  private boolean showOptionsOutwards = false;

  /**
   * Caret offset in the range 0 to textbuff.length(); volatile because the reader thread advances
   * it while the input handler reads and changes it.
   */
  private volatile int position = 0;

  /**
   * When false, every select() puts the caret back at the start of the text.
   */
  private boolean enablePos = true;

  private boolean editable = true;

  private InputContext context;

  private StringBuffer textbuff = new StringBuffer();

  private InputListener inputListener = new InputHandler();

  private static Logger logger = Logger.getLogger(BTextField.class);

  private ReaderThread readerThread;

  /**
   * Most characters the reader thread speaks in one go when no sentence boundary is found.
   */
  private static final int TTS_BUFF = 450;

  /**
   * Taken from Context once, when the class is loaded, and used only by the arrow-key code; other
   * echoes ask Context for the processor each time.
   */
  private static BrailleProcessor decoder = Context.getBrailleProcessor();

  private InputVerifier verifier;

  private boolean sayContent;

  /**
   * Stops continuous reading and speech when an incoming call alerts; it is registered by select()
   * and removed only by inputOK().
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

  public void setNumpadModePreferred(boolean mode) {
    numpadModePreferred = mode;
  }

  public boolean isNumpadModePreferred() {
    return numpadModePreferred;
  }

  public void showOptionsInwards(boolean toshow) {
    showOptionsInwards = toshow;
  }

  public void showOptionsOutwards(boolean toshow) {
    showOptionsOutwards = toshow;
  }

  public boolean getShowInwardsOptionsStatus() {
    return showOptionsInwards;
  }

  public boolean getShowOutwardsOptionsStatus() {
    return showOptionsOutwards;
  }

  /**
   * Swaps the single common entry option for the Braille and numpad pair; like every show/hide
   * method here, it does nothing if the pane cannot be created.
   */
  public void showEntryModeOptions() {
    if (!createOptionsPane()) {
      return;
    }
    synchronized (optionsPane) {
      optionsPane.removeCommonEntryOption();
      optionsPane.addEntryModeOptions();
    }
  }

  public void showEntryModeOptions(String brailleDesc, String numpadDesc) {
    if (!createOptionsPane()) {
      return;
    }
    synchronized (optionsPane) {
      optionsPane.removeCommonEntryOption();
      optionsPane.addEntryModeOptions(brailleDesc, numpadDesc);
    }
  }

  public void showCommonEntryOption() {
    if (!createOptionsPane()) {
      return;
    }
    synchronized (optionsPane) {
      optionsPane.removeEntryModeOptions();
      optionsPane.addCommonEntryOption();
    }
  }

  public void showCommonEntryOption(String commonDesc) {
    if (!createOptionsPane()) {
      return;
    }
    synchronized (optionsPane) {
      optionsPane.removeEntryModeOptions();
      optionsPane.addCommonEntryOption(commonDesc);
    }
  }

  public void showActivateOption() {
    if (!createOptionsPane()) {
      return;
    }
    synchronized (optionsPane) {
      optionsPane.addActivateOption();
    }
  }

  public void showActivateOption(String description) {
    if (!createOptionsPane()) {
      return;
    }
    synchronized (optionsPane) {
      optionsPane.addActivateOption(description);
    }
  }

  public void showClearTextFieldOption() {
    if (!createOptionsPane()) {
      return;
    }
    synchronized (optionsPane) {
      optionsPane.addClearTextFieldOption();
    }
  }

  public void showClearTextFieldOption(String description) {
    if (!createOptionsPane()) {
      return;
    }
    synchronized (optionsPane) {
      optionsPane.addClearTextFieldOption(description);
    }
  }

  public void hideActivateOption() {
    if (!createOptionsPane()) {
      return;
    }
    synchronized (optionsPane) {
      optionsPane.removeActivateOption();
    }
  }

  public void hideClearTextFieldOption() {
    if (!createOptionsPane()) {
      return;
    }
    synchronized (optionsPane) {
      optionsPane.removeClearTextFieldOption();
    }
  }

  /**
   * A field with no listener and no children has nothing to continue to, so its activate option is
   * dropped first. The pane is shown only when inward options are enabled and it holds at least
   * two options; otherwise the field goes straight into entry mode. Escape returns to the parent
   * node, an entry option starts entry, and the activate option runs the plain MenuItem selection.
   */
  public void moveRight() {
    if (menuListener == null && !hasChildren() && showOptionsInwards && createOptionsPane() && optionsPane.isActivateOptionShown()) {
      optionsPane.removeActivateOption();
    }
    if (showOptionsInwards && createOptionsPane() && optionsPane.getOptionCount() > 1) {
      // Menu tow option: régi módba mehetünk, vagy kilépünk belőle
      String opt = optionsPane.showModal(true);
      if (opt.equals(OptionsPane.ESCAPE)) {
        host.jumpTo(this.getParent());
        return; // ESCAPE (ha nincs más opció az ablakban, ez egyben vissza is)
      } else if (opt.equals(OptionsPane.COMMON_ENTRY_OPTION) || opt.equals(OptionsPane.BRAILLE_ENTRY_OPTION) || opt.equals(OptionsPane.NUMPAD_ENTRY_OPTION)) {
        select();
        return; // régi módba vittük
      } else if (opt.equals(OptionsPane.ACTIVATE_OPTION)) {
        super.select();
        return; // változatlanul meghívjuk
      }
    } else {
      select();
      return; // régi módba vittük
    }
  }

  /**
   * Every constructor takes the host frame from the input context, so the context must not be
   * null.
   */
  public BTextField(String label, String description, String help, String audio_file, String text, InputContext context) {
    super(label, description, help, audio_file);
    setText(text);
    this.context = context;
    host = context.getHost();
  }

  public BTextField(String label, String description, InputContext context) {
    super(label, description);
    setText("");
    this.context = context;
    host = context.getHost();
  }

  public BTextField(String label, String description, String text, InputContext context) {
    super(label, description);
    setText(text);
    this.context = context;
    host = context.getHost();
  }

  public BTextField(String label, String description, String help, String audio_file, InputContext context) {
    super(label, description, help, audio_file);
    setText("");
    this.context = context;
    host = context.getHost();
  }

  /**
   * Steps the shared unit constant up by one and wraps from UNIT_CONTINOUS back to UNIT_WORD, then
   * speaks the new unit's name. Because Context.actualUnit is static, the change applies to every
   * text field.
   */
  private int changeUnit() {
    if (Context.actualUnit != StringUtil.UNIT_CONTINOUS) {
      Context.actualUnit++;
    } else {
      Context.actualUnit = StringUtil.UNIT_WORD;
    }

    echoUnit();
    return Context.actualUnit;
  }

  /**
   * Speaks a Hungarian name for the current unit; a value outside these five cases says nothing.
   */
  private void echoUnit() {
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
   * A null text clears the buffer instead of failing; in both cases the caret goes back to the
   * start.
   */
  public synchronized BTextField setText(String text) {
    if (text == null) {
      clearText();
    } else {
      textbuff = new StringBuffer(text);
    }
    position = 0;
    return this;
  }

  /**
   * Keeps the caller's buffer itself rather than a copy, so later edits in this field change the
   * caller's StringBuffer too.
   */
  public synchronized BTextField setText(StringBuffer buff) {
    textbuff = buff;
    position = 0;
    return this;
  }

  public String getText() {
    return textbuff.toString();
  }

  public BTextField setEditable(boolean editable) {
    this.editable = editable;
    return this;
  }

  /**
   * Accepts only the word, sentence, paragraph and continuous units; UNIT_CHAPTER and any other
   * value throw, although changeUnit can still cycle onto the chapter unit.
   */
  public BTextField setActualUnit(int actualUnit) {
    switch (actualUnit) {
      case StringUtil.UNIT_WORD:
      case StringUtil.UNIT_SENTENCE:
      case StringUtil.UNIT_PARAGRAPH:
      case StringUtil.UNIT_CONTINOUS:
        Context.actualUnit = actualUnit;
        return this;
      default:
        throw new IllegalArgumentException("The parameter (" +
          actualUnit + ") is not an acceptable StringUtil UNIT constant");
    }
  }

  public boolean isEditable() {
    return editable;
  }

  public int getActualUnit() {
    return Context.actualUnit;
  }

  public int getCaretPosition() {
    return position;
  }

  /**
   * Clamps the requested offset into the range 0 to length; for text "hello", 9 becomes 5 and -3
   * becomes 0.
   */
  public BTextField setCaretPosition(int position) {
    if (position > textbuff.length()) {
      this.position = textbuff.length();
    } else if (position <= 0) {
      this.position = 0;
    } else {
      this.position = position;
    }
    return this;
  }

  public void enablePosition(boolean enablePos) {
    this.enablePos = enablePos;
  }

  /**
   * Turns on entry mode: it registers for phone events, routes keyboard input to the InputHandler
   * and sets the global state. The read-only check comes after the phone-mode check, so a
   * non-editable field ends in read-only state even when phone mode is set.
   */
  public void select() {
    Context.getPhone().addPhoneEventListener(phoneEListener);
    if (!enablePos) {
      position = 0;
    }
    context.setInputMethodEnabled(true, inputListener);
    if (phoneNumberModeEnabled) {
      most.State.state = most.State.IN_PHONE_NUMBER_MODE;
      Context.getPlayer().play("/most2/sounds/dialmodeon.wav");
    } else {
      Context.getPlayer().beep();
    }
    if (!editable) {
      most.State.state = most.State.IN_READ_ONLY_MODE;
    }
    if (sayContent) {
      Context.getTTSEngine().say(getText());
    }
  }

  /** ipaqLayout esetén is itt hívódott */
  private void inputOK() {
    // If the verifier rejects the text, nothing happens and the field stays in entry mode, so the
    // user can keep editing.
    if (verifier == null || verifier.verify(textbuff.toString())) {
      Context.getPhone().removePhoneEventListener(phoneEListener);
      context.setInputMethodEnabled(false, null);
      if (phoneNumberModeEnabled) {
        Context.getPlayer().play("/most2/sounds/dialmodeoff.wav");
      } else {
        Context.getPlayer().beep();
      }
      Context.getBrailleKeyboard().clearButtons();
      // The activate option is offered only when the field has something to continue to (a menu
      // listener or children) and is removed when it has not, so the pane's option count below
      // reflects that.
      if (menuListener != null || hasChildren()) {
        if (showOptionsOutwards && createOptionsPane() && !optionsPane.isActivateOptionShown()) {
          showActivateOption();
        }
      }
      if (menuListener == null && !hasChildren()) {
        if (showOptionsOutwards && createOptionsPane() && optionsPane.isActivateOptionShown()) {
          hideActivateOption();
        }
      }
      if (showOptionsOutwards && createOptionsPane() && optionsPane.getOptionCount() > 1) {
        // The pane opens outwards, so no entry option is preselected. Escape goes to the parent,
        // an entry option re-enters the field, and activate continues as a menu item.
        String opt = optionsPane.showModal(false);
        if (opt.equals(OptionsPane.ESCAPE)) {
          host.jumpTo(getParent()); // ESCAPE (ha nincs más opció az ablakban, ez egyben vissza is)
          return;
        } else if (opt.equals(OptionsPane.COMMON_ENTRY_OPTION) || opt.equals(OptionsPane.BRAILLE_ENTRY_OPTION) || opt.equals(OptionsPane.NUMPAD_ENTRY_OPTION)) {
          select();
          return;
        } else if (opt.equals(OptionsPane.ACTIVATE_OPTION)) {
          super.select();
          return;
        }
      } else {
        // With fewer than two options there is nothing to choose, so the field continues as an
        // ordinary menu item.
        super.select();
      }
      // Reached only when the modal pane returns a label that none of the branches above handles.
      logger.info("inputok");
    }
  }

  public BTextField setSayContent(boolean sayContent) {
    this.sayContent = sayContent;
    return this;
  }

  public BTextField setInputVerifier(InputVerifier inputVerifier) {
    verifier = inputVerifier;
    return this;
  }

  public InputVerifier getInputVerifier() {
    return verifier;
  }

  public void clearText() {
    position = 0;
    textbuff = new StringBuffer();
  }

  public BTextField append(String text) {
    textbuff.append(text);
    return this;
  }

  public int getLength() {
    return textbuff.length();
  }

  /**
   * Ignored for read-only fields. The global state is switched only while this field is the host's
   * current node and already in a Braille or phone entry state; turning phone mode off returns to
   * short-writing Braille when Context.shortWriting is set, or to plain Braille otherwise.
   */
  public void setPhoneNumberMode(boolean enable) {
    // elvben nem enged telszámot írni
    if (!editable) {
      return;
    }
    phoneNumberModeEnabled = enable;
    MenuNode currnode = host != null ? host.getCurrentNode() : null;
    if (currnode != null && currnode.equals(this) && (most.State.state
                                                      == most.State.IN_BRAILLE_MODE
                                                      || most.State.state
                                                         == most.State.IN_SHORTWRITING_BRAILLE_MODE || most.State.state
                                                         == most.State.IN_PHONE_NUMBER_MODE)) {
      most.State.state = enable
                    ? most.State.IN_PHONE_NUMBER_MODE
                    : (Context.shortWriting
                       ? most.State.IN_SHORTWRITING_BRAILLE_MODE
                       : most.State.IN_BRAILLE_MODE);
    }
  }

  public boolean getPhoneNumberMode() {
    return phoneNumberModeEnabled;
  }

  /**
   * Builds the pane lazily on first use. An OutOfMemoryError is logged and reported as false, so
   * the callers skip their option changes instead of failing.
   */
  private boolean createOptionsPane() {
    if (optionsPane == null) {
      try {
        optionsPane = new OptionsPane(this);
      } catch (OutOfMemoryError oom) {
        logger.warn("optionsPane cannot be created. " + oom);
        return false;
      }
    }
    return true;
  }

  /**
   * Receives input while select() has the input method enabled; every edit and caret move goes
   * through textbuff and position.
   */
  private class InputHandler implements InputListener {

    /**
     * Inserts only the committed prefix of the typed word at the caret and moves past it. For
     * example, with text "hello" and 3 committed, "hel" is inserted, position grows by 3, and with
     * word echo on "hel" is spoken.
     */
    public void wordTyped(WordEvent event) {
      if (event.getComittedCharacterCount() > 0) {
        textbuff.insert(position, event.getText().substring(0,event.getComittedCharacterCount()));
        position += event.getComittedCharacterCount();
        if (Context.wordEcho) {
          Context.getTTSEngine().say(textbuff.substring(position -
            event.getComittedCharacterCount(), position));
        }
      }
    }

    public void keyTyped(KeyEvent e) {
      if (e.getKeyChar() == KeyEvent.VK_BACK_SPACE) {
        if (position > 0) {
          // Both checks look at the character just before the one being deleted, and they must be
          // taken before the delete shifts the buffer. In "ab c" with the caret at 4, the
          // character at offset 2 is a space, so deleting 'c' echoes the space.
          boolean spaceBeforeDeletedChar = position >= 2 && textbuff.charAt(position - 2) == ' ';
          boolean newlineBeforeDeletedChar = position >= 2 && textbuff.charAt(position - 2) == '\n';
          try {
            textbuff.delete(position - 1,position);
          } catch (StringIndexOutOfBoundsException ex) {
            logger.error("position=" + position + " backspace" +
              " textbuff=\"" + textbuff + "\"", ex);
          }
          position--;
          Unit u;
          // Picks what to speak after the deletion: the text from the start of the previous word
          // up to the caret, or, with the caret at 1, the single remaining character. A null
          // result makes the field announce the start of the text.
          Unit prevWord = StringUtil.getPrevWord(textbuff.toString(), position);
          if (prevWord != null) {
            u = new Unit(textbuff.toString().substring(prevWord.position,
              position), position);
          } else {
            u = (position == 1) ?
                new Unit(textbuff.toString().substring(0,position), position) :
                StringUtil.getPrevWord(textbuff.toString(),position);
          }
          if (u == null) {
            Context.getTTSEngine().say("szöveg eleje. ");
          } else {
            if (spaceBeforeDeletedChar) {
              BrailleCharacter bc = Context.getBrailleProcessor().
                processKeyChar(' ');
              // With TTS echo on, the short-circuit skips the sound file; otherwise the
              // character's wav is tried and speech is used only if playing fails.
              if (Context.ttsEcho || !Context.getPlayer().
                play("\\most2\\sounds\\" +
                bc.getFilename() + ".wav")) {
                Context.getTTSEngine().say(bc.getEcho());
              }
            } else if (newlineBeforeDeletedChar) {
              BrailleCharacter bc = Context.getBrailleProcessor().
                processKeyChar('\n');
              if (Context.ttsEcho || !Context.getPlayer().
                play("\\most2\\sounds\\" +
                bc.getFilename() + ".wav")) {
                Context.getTTSEngine().say(bc.getEcho());
              }
            } else {
              Context.getTTSEngine().say(u.element);
            }
          }
        } else {
          Context.getTTSEngine().say("szöveg eleje. ");
        }
      } else {
        // Any other key character is inserted at the caret, which then moves past it, and is
        // echoed with the same sound-or-speech rule.
        textbuff.insert(position++, e.getKeyChar());
        if (Context.ttsEcho || !Context.getPlayer().
          play("\\most2\\sounds\\" + Context.getBrailleProcessor().
          processKeyChar(e.getKeyChar()).getFilename() +
          ".wav")) {
          Context.getTTSEngine().say(Context.getBrailleProcessor().
            processKeyChar(e.getKeyChar()).getEcho());
        }
      }
    }

    public void keyReleased(KeyEvent e) {

    }

    public void keyPressed(KeyEvent e) {
      // Text collected for speech and spoken once after the switch; null or empty means nothing
      // more is said.
      String s = null;
      switch (e.getKeyCode()) {
        case KeyEvent.VK_LEFT:
          // Each navigation key first cancels continuous reading and current speech, so the reader
          // thread cannot move the caret during the move.
          if (readerThread != null) {
            readerThread.interrupt();
            readerThread = null;
          }
          Context.getTTSEngine().stop();
          Context.getBrailleKeyboard().clearButtons();
          if (position == 0) {
            s = "Szöveg eleje. ";
            if (textbuff.length() > 0) {
              BrailleCharacter bc = decoder.processKeyChar(textbuff.charAt(0));
              // Without TTS echo the start-of-text notice is spoken to completion before the first
              // character's sound plays, so the two do not overlap. Only the uppercase marker is
              // left for speech if the sound plays, or the spoken echo if it does not.
              if (!Context.ttsEcho) {
                try {
                  Context.getTTSEngine().sayComplete(s, true);
                } catch (InterruptedException ex) {
                  Thread.currentThread().interrupt();
                }
                if (Context.getPlayer().play("\\most2\\sounds\\" +
                  bc.
                  getFilename() +
                  ".wav")) {
                  s = Character.isUpperCase(textbuff.charAt(0)) ?
                    " nagy" : null;
                } else {
                  s = bc.getEcho() + (Character.isUpperCase(textbuff.charAt(0)) ?
                    " nagy" : "");
                }
              } else {
                s += bc.getEcho() + (Character.isUpperCase(textbuff.charAt(0)) ?
                  " nagy" : "");
              }
            }

          } else {
            // Moving left makes the character now under the caret the one spoken; for "abc" at 2,
            // the caret goes to 1 and 'b' is echoed.
            position--;
            s = textbuff.substring(position,
              (position + 1 > textbuff.length()) ?
              position : position + 1);
            BrailleCharacter bc = Context.getBrailleProcessor().
              processKeyChar(s.charAt(0));
            s = bc.getEcho() + (Character.isUpperCase(s.charAt(0)) ? " nagy" : "");
            decoder.processKeyChar(textbuff.substring(position,
              position + 1 >
              textbuff.length() ? position : position + 1).
              toLowerCase().
              charAt(0)).getFilename();
            if (!Context.ttsEcho && Context.getPlayer().play("\\most2\\sounds\\" +
                bc.getFilename() +
                ".wav")) {
              // Once the character's sound has played, only the uppercase marker (or nothing) is
              // left to speak.
              s = Character.isUpperCase(textbuff.charAt(position)) ?
                " nagy" : null;
            }

          }
          break;
        case KeyEvent.VK_RIGHT:
          if (readerThread != null) {
            readerThread.interrupt();
            readerThread = null;
          }
          Context.getBrailleKeyboard().clearButtons();
          Context.getTTSEngine().stop();
          // Moving right past the last character lands on the end of the text. For "ab" at 1, the
          // caret goes to 2, the substring is empty and the end notice is spoken.
          if (position == textbuff.length()) {
            s = "szöveg vége. ";
          } else {
            position++;
            BrailleCharacter bc = null;
            s = textbuff.substring(position,
              (position + 1 > textbuff.length()) ?
              position : position + 1);
            if (s.equals("")) {
              s = "szöveg vége. ";
            } else {
              bc = Context.getBrailleProcessor().
                processKeyChar(s.charAt(0));
              s = bc.getEcho();
              if (Character.isUpperCase(textbuff.charAt(position))) {
                s = bc.getEcho() + " nagy";
              }
              decoder.processKeyChar(textbuff.substring(
                position,
                (position + 1 > textbuff.length()) ?
                position : position + 1).toLowerCase().
                charAt(0)).getFilename();
              if (!Context.ttsEcho && Context.getPlayer().play("\\most2\\sounds\\" +
                bc.getFilename() +
                ".wav")) {
                s = Character.isUpperCase(textbuff.charAt(position)) ?
                  " nagy" : null;
              }
            }
          }

          break;
        case KeyEvent.VK_UP:
          if (readerThread != null) {
            readerThread.interrupt();
            readerThread = null;
          }
          Context.getBrailleKeyboard().clearButtons();
          Context.getTTSEngine().stop();
          if (position == 0) {
            s = "szöveg eleje. ";
          } else {
            s = "szöveg eleje. ";
          }
          Unit u;
          switch (Context.actualUnit) {
            case StringUtil.UNIT_WORD:
              // In each unit case the caret jumps to the start of the previous unit, which is then
              // spoken. When there is none, a text of at most two characters is spoken whole from
              // offset 0; otherwise the unit found from offset 2 is spoken after the start notice.
              u = StringUtil.getPrevWord(textbuff.toString(), position);
              if (u != null) { // sima eset: szöveg közepén van
                s = u.element;
                position = u.position;
              } else {
                // The text is a single word.
                if (textbuff.length() <= 2) { // szöveg egyetlen szó
                  position = 0;
                  s += textbuff.toString();
                  break;
                }
                // mondat kezdete
                // elkérjük az aktuális szó kezdepozícióját
                u = StringUtil.getPrevWord(textbuff.toString(), 2);
                if (u != null) {
                  s += u.element;
                  position = u.position;
                }
              }
              break;
            case StringUtil.UNIT_SENTENCE:
              u = StringUtil.getPrevSentence(textbuff.toString(), position);
              if (u != null) { // sima eset: szöveg közepén van
                s = u.element;
                position = u.position;
              } else {
                if (textbuff.length() <= 2) { // szöveg egyetlen mondat
                  position = 0;
                  s += textbuff.toString();
                  break;
                }
                // mondat kezdete
                // elkérjük az aktuális mondat kezdepozícióját
                u = StringUtil.getPrevSentence(textbuff.toString(), 2);
                if (u != null) {
                  s += u.element;
                  position = u.position;
                }
              }
              break;
            case StringUtil.UNIT_PARAGRAPH:
              u = StringUtil.getPrevParagraph(textbuff.toString(), position);
              if (u != null) {
                s = u.element;
                position = u.position;
              } else {
                if (textbuff.length() <= 2) { // uh, szöveg egyetlen bekezdés
                  position = 0;
                  s += textbuff.toString();
                  break;
                }
                u = StringUtil.getPrevParagraph(textbuff.toString(), 2);
                if (u != null) {
                  s += u.element;
                  position = u.position;
                }
              }
              break;
            case StringUtil.UNIT_CHAPTER:
              u = StringUtil.getPrevChapter(textbuff.toString(), position);
              if (u != null) {
                s = u.element;
                position = u.position;
              } else {
                if (textbuff.length() <= 2) { // uh, szöveg egyetlen bekezdés
                  position = 0;
                  s += textbuff.toString();
                  break;
                }
                // Looks back from offset 2 when the text opens with a blank line and from 1
                // otherwise; the caret then goes to the very start.
                String tmp = textbuff.toString();
                if (tmp.startsWith("\n\n")) {
                  u = StringUtil.getPrevChapter(tmp, 2);
                } else {
                  u = StringUtil.getPrevChapter(tmp, 1);
                }
                if (u != null) {
                  s += u.element;
                  position = 0;
                }
              }
              break;
            case StringUtil.UNIT_CONTINOUS:
              // At the start only the notice is spoken, and it is spoken synchronously before the
              // reader starts.
              if (position == 0) {
                try {
                  Context.getTTSEngine().sayComplete("Szöveg eleje. ", true);
                } catch (InterruptedException ex) {
                  Thread.currentThread().interrupt();
                }
              } else {
                if (textbuff.length() <= 2) { // szöveg egyetlen mondat
                  position = 0;
                  s += textbuff.toString();
                  // This break leaves the unit switch, so no reader starts and the whole short
                  // text is spoken after the notice.
                  break;
                }

                if (position == textbuff.length()) { // szöveg vége
                  u = StringUtil.getPrevSentence(textbuff.toString(),
                    position);
                  if (u != null) {
                    // At the end of the text the caret is placed halfway into the last sentence,
                    // so reading starts inside it rather than past it. For a sentence at offset 10
                    // that is 8 characters long, the caret goes to 14.
                    position = u.position + u.element.length() / 2;
                  }
                }
              }

              // Reads from the caret to the end of the text in the background; s is cleared so
              // that the reader is the only thing speaking.
              readerThread = new ReaderThread(BTextField.this, position,
                textbuff.length());
              readerThread.start();
              s = null;
          }
          break;
        case KeyEvent.VK_DOWN:
          Context.getBrailleKeyboard().clearButtons();
          // Speech is stopped here only when no reader is running; in continuous mode the running
          // reader is handled below.
          if (readerThread == null) {
            Context.getTTSEngine().stop();
          }

          if (position != textbuff.length()) {
            s = "szöveg vége. ";
            // In each unit case the caret moves to the start of the next unit, which is then
            // spoken; if there is none, the caret goes to the end and the end notice stays in s.
            // An empty chapter counts as none.
            switch (Context.actualUnit) {
              case StringUtil.UNIT_WORD:
                u = StringUtil.getNextWord(textbuff.toString(), position);
                if (u != null) {
                  s = u.element;
                  position = u.position;

                } else {
                  position = textbuff.length();
                }
                break;
              case StringUtil.UNIT_SENTENCE:
                u = StringUtil.getNextSentence(textbuff.toString(), position);
                if (u != null) {
                  s = u.element;
                  position = u.position;

                } else {
                  position = textbuff.length();
                }
                break;
              case StringUtil.UNIT_PARAGRAPH:
                u = StringUtil.getNextParagraph(textbuff.toString(), position);
                if (u != null) {
                  s = u.element;
                  position = u.position;

                } else {
                  position = textbuff.length();
                }
                break;
              case StringUtil.UNIT_CHAPTER:
                u = StringUtil.getNextChapter(textbuff.toString(), position);
                if (u != null && !"".equals(u.element)) {
                  s = u.element;
                  position = u.position;
                } else {
                  position = textbuff.length();
                }
                break;
              case StringUtil.UNIT_CONTINOUS:
                if (readerThread != null) {

                  s = null;
                  readerThread.interrupt();
                  // Picks up where the interrupted reader got to, so the next sentence is taken
                  // after the text already spoken.
                  position = readerThread.from;
                  readerThread = null;
                }

                u = StringUtil.getNextSentence(textbuff.toString(), position);
                if (u != null) { //még van mondat
                  s = u.element;
                  position = u.position;
                } else {
                  position = textbuff.length();
                }

                // Skipping a sentence keeps continuous reading going: a fresh reader starts from
                // the new sentence and nothing is spoken directly. At the end of the text the
                // reader is not restarted.
                if (position != textbuff.length()) {
                  s = null;
                  if (readerThread != null) {
                    readerThread.interrupt();
                    readerThread = null;
                  }
                  readerThread = new ReaderThread(BTextField.this, position,
                    textbuff.length());
                  readerThread.start();
                }
                break;
            }
          } else {
            s = "szöveg vége. ";
          }
          break;
        case KeyEvent.VK_F1:
          if (readerThread != null) {
            readerThread.interrupt();
            readerThread = null;
          }
          // The unit is changed only after any reader has stopped, since the reader works sentence
          // by sentence whatever the unit.
          changeUnit();
          break;
        case KeyEvent.VK_F2:
          if (readerThread != null) {
            readerThread.interrupt();
            readerThread = null;
          }
          Context.getTTSEngine().stop();
          inputOK();
          break;
        case KeyEvent.VK_F3:
          // F3 confirms the input only on the ipaq layout; on other layouts it is ignored.
          if (Context.ipaqLayout) {
            if (readerThread != null) {
              readerThread.interrupt();
              readerThread = null;
            }
            Context.getTTSEngine().stop();
            inputOK();
          }
          break;
      }

      if (s != null && s.length() != 0) {
        Context.getTTSEngine().say(s);
      }
      logger.debug("position=" + position);
    }

    /**
     * Short writing is allowed only at the start of a word: at the very start of the text or right
     * after a space.
     */
    public boolean isShortWritingAccepted() {
      return position == 0 || textbuff.charAt(position -
        1) == ' ';
    }
  }

  /**
   * Speaks the field's text from 'from' to 'to' one sentence at a time and moves the field's caret
   * as it goes. It writes the caret from its own thread, while the input handler still reads and
   * changes it.
   */
  private static class ReaderThread extends Thread {

    private int to;

    /**
     * Offset where the next piece of speech starts; the DOWN key reads it after an interrupt to
     * resume past what was spoken.
     */
    private int from;

    private volatile boolean interrupted;

    private final BTextField textField;

    public ReaderThread(BTextField field, int from, int to) {
      super("BtextField.ReaderThread");
      this.textField = field;
      this.from = from;
      this.to = to;
    }

    /**
     * Starts from the sentence before the caret, looking back from at least offset 2. Where there
     * is no sentence, plain chunks of up to TTS_BUFF characters are spoken, so a span of 1000
     * characters is read as 450, 450 and 100. join() blocks until each piece is spoken, and an
     * InterruptedException ends the loop.
     */
    public void run() {
      readingStatus = READER_READING;
      Unit u = StringUtil.getPrevSentence(textField.textbuff.toString(),
        (textField.position > 2) ? textField.position : 2);
      while (from < to && !interrupted) {
        //ha idaig nem volt mondat, szólunk egysorban
        if (u == null) {
          int unit = (to - from > TTS_BUFF) ? TTS_BUFF : to - from;
          String tosay = textField.textbuff.substring(from, from + unit);
          from += unit;
          // A chunk or sentence that is only a newline is not spoken, but it still advances the
          // offsets.
          if (!tosay.equals("\n")) {
            try {
              Context.getTTSEngine().say(tosay);
              Context.getTTSEngine().join();
            } catch (InterruptedException ex) {
              break;
            }
          }
          textField.position += unit;
        } else {
          from = u.position + u.element.length();
          if (!u.element.equals("\n")) {
            try {
              Context.getTTSEngine().say(u.element);
              Context.getTTSEngine().join();
            } catch (InterruptedException ex) {
              break;
            }
          }
          // The caret stays at the start of the sentence just spoken, and the next sentence is
          // looked up from there.
          textField.position = u.position;
        }

        u = StringUtil.getNextSentence(textField.textbuff.toString(),
          textField.position);
      }

      // Amikor simán lement (nem kérte le a usertől), akkor beállítjuk a positiont
      // vége bufferhatárnak.
      // Ez segít, ha a read-bufferhatáron túl olvastunk, amikor a user kérte le.
      if (!this.interrupted) {
        // Only an uninterrupted run moves the caret to the read limit and clears the status. An
        // interrupted run keeps the start of the last sentence; interrupt() cleared the status,
        // which a reader started since may have set again.
        textField.position = to;
        readingStatus = READER_NOT_READING;
      }
      logger.debug("readerthread quit position: " + textField.position);
    }

    /**
     * The flag is set before speech is stopped, so the loop sees it as soon as join() returns. The
     * thread interrupt then wakes a join() that is still waiting.
     */
    public void interrupt() {
      this.interrupted = true;
      Context.getTTSEngine().stop();
      logger.debug("readerthread interrupt called");
      readingStatus = READER_NOT_READING;
      super.interrupt();
    }
  }

  /**
   * Modal submenu of post-entry choices, shown in the host frame. showModal blocks the caller
   * until a choice or a window close wakes it, and the show flags record which optional items are
   * currently in the menu so that insert positions can be worked out.
   */
  private static class OptionsPane extends BFrame implements MenuListener {

    public final static String ESCAPE = "ESCAPE";

    public final static String ACTIVATE_OPTION = "ACTIVATE_OPTION";

    public final static String COMMON_ENTRY_OPTION = "COMMON_ENTRY_OPTION";

    public final static String BRAILLE_ENTRY_OPTION = "BRAILLE_ENTRY_OPTION";

    public final static String NUMPAD_ENTRY_OPTION = "NUMPAD_ENTRY_OPTION";

    public final static String CLEAR_TEXT_FIELD_OPTION =
      "CLEAR_TEXT_FIELD_OPTION";

    /**
     * Label of the chosen item; it is reset to ESCAPE on each opening, so closing the window
     * without a choice returns ESCAPE.
     */
    private String selectedLabel;

    private MenuItem commonEntryOption;

    private MenuItem brailleEntryOption;

    private MenuItem numpadEntryOption;

    private MenuItem activateOption;

    private MenuItem clearTextFieldOption;

    private volatile boolean showActivateOption;

    private volatile boolean showEntryModeOptions;

    private volatile boolean showClearTextFieldOption;

    private Object lock;

    private final BTextField textField;

    /**
     * Only the Braille and numpad entry items start out in the menu, at positions 0 and 1; the
     * other items are built here but added later on demand.
     */
    public OptionsPane(BTextField field) {
      super(field.host, field.host != null ? field.host.getName() : "null");
      this.textField = field;
      this.selectedLabel = ESCAPE;
      this.showActivateOption = false;
      this.showEntryModeOptions = true;
      this.showClearTextFieldOption = false;
      lock = new Object();
      activateOption = new MenuItem(ACTIVATE_OPTION, "Tovább.");
      activateOption.addMenuListener(this);
      commonEntryOption = new MenuItem(COMMON_ENTRY_OPTION, "Beírás.");
      commonEntryOption.addMenuListener(this);
      brailleEntryOption = new MenuItem(BRAILLE_ENTRY_OPTION,
        "Braille bevitel.");
      brailleEntryOption.addMenuListener(this);
      menu.addNode(brailleEntryOption, 0);
      numpadEntryOption = new MenuItem(NUMPAD_ENTRY_OPTION,
        "Telefonbillentyűzet.");
      numpadEntryOption.addMenuListener(this);
      menu.addNode(numpadEntryOption, 1);
      this.showEntryModeOptions = true;
      clearTextFieldOption = new MenuItem(CLEAR_TEXT_FIELD_OPTION,
        "Szövegmező törlése.");
      clearTextFieldOption.addMenuListener(this);
    }

    /**
     * Opening the window inside the lock means a notify from another thread has to wait until
     * wait() has released the lock, so the choice cannot be lost. An interrupt while waiting is
     * treated as Escape.
     */
    public String showModal(boolean inwards) {
      menu.setDescription(textField.description);
      selectedLabel = ESCAPE;
      // Inwards opening preselects the preferred entry mode, so confirming at once re-enters the
      // field in that mode.
      if (inwards && showEntryModeOptions) {
        menu.setCurrentChild(textField.numpadModePreferred ?
            numpadEntryOption : brailleEntryOption);
        selectedNode = textField.numpadModePreferred ?
            numpadEntryOption : brailleEntryOption;
      }
      synchronized (lock) {
        open();
        try {
          lock.wait();
        } catch (InterruptedException ex) {
          Thread.currentThread().interrupt();
          this.selectedLabel = ESCAPE;
        }
      }
      close();
      return selectedLabel;
    }

    protected boolean windowClosing() {
      synchronized (lock) {
        lock.notify();
      }
      return true;
    }

    /**
     * The entry choices set the field's phone mode and mute the next menu description before the
     * caller re-enters the field.
     */
    public void itemSelected(Object item) {
      this.selectedLabel = ((MenuNode) item).getLabel();
      if (item.equals(brailleEntryOption)) {
        textField.phoneNumberModeEnabled = false;
        textField.host.muteNextMenuDescription = true;
      } else if (item.equals(numpadEntryOption)) {
        textField.phoneNumberModeEnabled = true;
        textField.host.muteNextMenuDescription = true;
      } else if (item.equals(commonEntryOption)) {
        textField.host.muteNextMenuDescription = true;
      }
      // Clearing the field keeps the pane open: it returns without notifying, so showModal keeps
      // waiting for another choice.
      if (selectedLabel.equals(CLEAR_TEXT_FIELD_OPTION)) {
        textField.clearText();
        try {
          Context.getTTSEngine().say("Mező törölve.");
          Context.getTTSEngine().join();
        } catch (InterruptedException intexc) {
          Thread.currentThread().interrupt();
        }
        return;
      }
      synchronized (lock) {
        lock.notify();
      }
    }

    /**
     * Left empty; the items are added by the constructor and the add methods instead.
     */
    protected void createMenu() {
    }

    /**
     * Counts the items currently in the menu; callers show the pane only when this is more than
     * one.
     */
    public int getOptionCount() {
      return menu.getChildCount();
    }

    //FIXME: fix order insertion, it can be wrong
    public void addEntryModeOptions() {
      if (showEntryModeOptions) {
        return;
      } else {
        this.showEntryModeOptions = true;
        menu.addNode(brailleEntryOption, 0);
        menu.addNode(numpadEntryOption, 1);
      }
    }

    /**
     * Adds the item at the top without checking whether it is already there.
     */
    public void addCommonEntryOption() {
      menu.addNode(commonEntryOption, 0);
    }

    //FIXME: fix order insertion, it can be wrong
    public void addActivateOption() {
      if (showActivateOption) {
        return;
      } else {
        this.showActivateOption = true;
        // Goes after the entry pair at index 2, or after the common entry item at index 1.
        if (showEntryModeOptions) {
          menu.addNode(activateOption, 2);
        } else {
          menu.addNode(activateOption, 1);
        }
      }
    }

    //FIXME: fix order insertion, it can be wrong
    public void addClearTextFieldOption() {
      if (showClearTextFieldOption) {
        return;
      } else {
        this.showClearTextFieldOption = true;
        if (showEntryModeOptions) {
          // Goes last among the known items: index 3 after the entry pair and activate, 2 without
          // activate, and one less when the common entry item replaces the pair.
          menu.addNode(clearTextFieldOption, showActivateOption ? 3 : 2);
        } else {
          menu.addNode(clearTextFieldOption, showActivateOption ? 2 : 1);
        }
      }
    }

    public void addCommonEntryOption(String commonDesc) {
      addCommonEntryOption();
      commonEntryOption.setDescription(commonDesc);
    }

    public void addEntryModeOptions(String brailleDesc, String numpadDesc) {
      addEntryModeOptions();
      brailleEntryOption.setDescription(brailleDesc);
      numpadEntryOption.setDescription(numpadDesc);
    }

    public void addActivateOption(String description) {
      addActivateOption();
      activateOption.setDescription(description);
    }

    public void addClearTextFieldOption(String description) {
      addClearTextFieldOption();
      clearTextFieldOption.setDescription(description);
    }

    /**
     * Removes the item by its label and does not touch any flag, since the common entry item has
     * none.
     */
    public void removeCommonEntryOption() {
      menu.removeNode(COMMON_ENTRY_OPTION);
    }

    public void removeEntryModeOptions() {
      if (!showEntryModeOptions) {
        return;
      } else {
        this.showEntryModeOptions = false;
        menu.removeNode(BRAILLE_ENTRY_OPTION);
        menu.removeNode(NUMPAD_ENTRY_OPTION);
      }
    }

    public void removeActivateOption() {
      if (!showActivateOption) {
        return;
      } else {
        this.showActivateOption = false;
        menu.removeNode(ACTIVATE_OPTION);
      }
    }

    public void removeClearTextFieldOption() {
      if (!showClearTextFieldOption) {
        return;
      } else {
        this.showClearTextFieldOption = false;
        menu.removeNode(CLEAR_TEXT_FIELD_OPTION);
      }
    }

    public boolean areEntryModeOptionsShown() {
      return showEntryModeOptions;
    }

    public boolean isActivateOptionShown() {
      return showActivateOption;
    }

    public boolean isClearTextFieldOptionShown() {
      return showClearTextFieldOption;
    }
  }
}
