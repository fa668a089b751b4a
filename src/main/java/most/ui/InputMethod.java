/*
 * Turns Braille key presses and keyboard events into text for one InputListener. Braille cells are
 * buffered as a pending word, and each change is sent to the target as an uncommitted word event.
 * Space, enter, arrows, some punctuation or a typed key commit the buffer: processBuffer converts
 * it through a short-writing processor and clears it. In phone-number mode, Braille buttons and
 * the up and down arrows are mapped to keypad characters instead.
 */
package most.ui;

import java.awt.Canvas;
import java.awt.Component;
import java.awt.font.TextHitInfo;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.DecimalFormatSymbols;
import java.util.Vector;

import most.State;
import most.braille.BrailleCharacter;
import most.braille.BrailleEvent;
import most.braille.BrailleKeyListener;
import most.braille.BrailleProcessor;
import most.swp.ShortWritingProcessor;
import most.system.Context;

public class InputMethod implements BrailleKeyListener,KeyListener {
	/**
	 * Pending cells of the current word. index is the insertion point in it: it rises on each cell
	 * added, falls on backspace, and returns to 0 on commit.
	 */
	private Vector<BrailleCharacter> btext=new Vector<BrailleCharacter>(10);
	private int index;
	private InputListener target;
	private BrailleProcessor decoder=Context.getBrailleProcessor();

	/**
	 * Typing one of these characters commits the word at once, instead of waiting for a space.
	 */
	private static final String EXPAND_CHARS=".;:!?";
	private char decimalSeparator=new DecimalFormatSymbols().getDecimalSeparator();
	private ShortWritingProcessor swp=Context.getSwp();
	private ShortWritingProcessor convSwp=Context.getConvSwp();
	
	//numbers
	private boolean numberSign;
	private int convertNumbers[]={26,1,3,9,25,17,11,27,19,10};
	
	/**
	 * A KeyEvent needs a non-null source, and Component is abstract, so this empty subclass gives
	 * synthesized events a source.
	 */
	private static class FakeComponent extends Component {
	}
	private static FakeComponent fComponent=new FakeComponent();
	/**
	 * setTarget must be called before any event arrives, because every path here uses target.
	 * Read-only mode drops typed keys.
	 */
	public void keyTyped(KeyEvent e) {
		if (State.state==State.IN_READ_ONLY_MODE) {
			return;
		}
		char typedChar=e.getKeyChar();
		switch (typedChar) {
		case '\n':
			// In phone-number mode, enter is passed on as the digit '0'.
			if (State.state==State.IN_PHONE_NUMBER_MODE) {
				target.keyTyped(new KeyEvent(fComponent,KeyEvent.KEY_TYPED,System.currentTimeMillis(),0,0,'0'));
				return;
			}
			processEnter();
			return;

		case ' ':
			processSpace();
			return;

		case '\b':
			processBackspace();
			return;

		default:
			// Any other typed character first commits the pending word, so the target receives it
			// before the key.
			if (btext.size()!=0) {
				StringBuffer b=processBuffer(true);
				fireWordEvent(new WordEvent(this,WordEvent.TEXT_CHANGED,b.toString(),b.length(),TextHitInfo.trailing(b.length())));
			}
			target.keyTyped(e);
			return;
		}
	}
	/**
	 * With no pending word, keys go straight to the target, except the phone-mode arrows. With a
	 * pending word, only the arrows, F2 and F3 are handled, and any other pressed key is dropped.
	 */
	public void keyPressed(KeyEvent event) {
		if (btext.size()==0) {
				if (State.state==State.IN_PHONE_NUMBER_MODE) {
				switch (event.getKeyCode()) {
				case KeyEvent.VK_UP:
					processBackspace();
					return;
				case KeyEvent.VK_DOWN:
					processSpace();
					return;
				}
			}
			target.keyPressed(event);
			return;
		}
		switch (event.getKeyCode()) {
		case KeyEvent.VK_LEFT:
		case KeyEvent.VK_RIGHT:
		case KeyEvent.VK_DOWN:
		case KeyEvent.VK_UP:
			String b=processBuffer(true).toString();
			fireWordEvent(new WordEvent(this,WordEvent.TEXT_CHANGED,b,b.length(),TextHitInfo.trailing(b.length())));
			// The buffer was just committed, so processBackspace and processSpace see it empty and
			// send a plain backspace or space.
			if (State.state==State.IN_PHONE_NUMBER_MODE) {
				switch (event.getKeyCode()) {
				case KeyEvent.VK_UP:
					processBackspace();
					return;
				case KeyEvent.VK_DOWN:
					processSpace();
					return;
				default:
					return;
				}
			}
			target.keyPressed(event);
			break;
		case KeyEvent.VK_F2:
			if (btext.size()!=0) {
				StringBuffer buff=processBuffer(true);
				fireWordEvent(new WordEvent(this,WordEvent.TEXT_CHANGED,buff.toString(),buff.length(),TextHitInfo.trailing(buff.length())));
			}
			target.keyPressed(event);
			break;
		// F3 is handled only with the ipaq layout. Otherwise it is dropped while a word is
		// pending.
		case KeyEvent.VK_F3:
			if (Context.ipaqLayout) {
				if (btext.size()!=0) {
					StringBuffer buff=processBuffer(true);
					fireWordEvent(new WordEvent(this,WordEvent.TEXT_CHANGED,buff.toString(),buff.length(),TextHitInfo.trailing(buff.length())));
				}
				target.keyPressed(event);
			}
			break;
		}
	}
	public void keyReleased(KeyEvent e) {
		target.keyReleased(e);
	}

	/**
	 * Braille input is ignored in read-only and phone-number modes. Phone digits come through
	 * brailleKeyPressed instead.
	 */
	public void buttonPressed(BrailleEvent evt) {
		if (State.state==State.IN_READ_ONLY_MODE||State.state==State.IN_PHONE_NUMBER_MODE) {
			return;
		}
		BrailleCharacter bchar=decoder.processBrailleCode(evt.getBrailleCode());
		processBrailleChar(evt.getButtonCode(),bchar);
	}
	/**
	 * Negative button codes are enter, backspace and space, and 0 carries a character. Any other
	 * code is ignored.
	 */
	private void processBrailleChar(int buttonCode, BrailleCharacter bchar) {
		switch (buttonCode) {
		case -4:
			processEnter();
			return;

		case -2:
			processBackspace();
			return;

		case -3:
			processSpace();
			return;
		case 0:
			//process the content of the buffer
			Context.testLogger.warn(System.currentTimeMillis()+" char#"+bchar.getFinalChar());
			btext.add(index++,bchar);
			//Pont esetén azonnal átadjuk a bufferelt karaktereket!
			if (EXPAND_CHARS.indexOf(bchar.getFinalChar().charAt(0))!=-1) {
				StringBuffer b=processBuffer(true);
				fireWordEvent(new WordEvent(this,WordEvent.TEXT_CHANGED,b.toString(),b.length(),TextHitInfo.trailing(b.length())));
			} else {
				// With ttsEcho set, play is skipped and the echo is spoken. Otherwise the echo is
				// spoken only when the sound file fails to play.
				if (Context.ttsEcho || !Context.getPlayer().play("\\most2\\sounds\\"+bchar.getFilename()+".wav"))
					Context.getTTSEngine().say(bchar.getEcho());
				StringBuffer b=processBuffer(false);
				// Uncommitted: the fourth argument is 0 and the caret sits at index. Commits pass
				// the full length with the caret at the end.
				fireWordEvent(new WordEvent(this,WordEvent.TEXT_CHANGED, b.toString(),0,TextHitInfo.trailing(index)));
			}
			return;
		}
	}
	private void fireWordEvent(WordEvent wordEvent) {
		target.wordTyped(wordEvent);
	}
	private void processEnter() {
		if (btext.size()==0) {
			target.keyTyped(new KeyEvent(new Canvas(),KeyEvent.KEY_TYPED,System.currentTimeMillis(),0,0,'\n'));
		} else {
			StringBuffer b=processBuffer(true);
			b.append('\n');
			fireWordEvent(new WordEvent(this,WordEvent.TEXT_CHANGED,b.toString(),b.length(),TextHitInfo.trailing(b.length())));
		}
	}
	private void processSpace() {
		if (btext.size()==0) {
			target.keyTyped(new KeyEvent(new Canvas(),KeyEvent.KEY_TYPED,System.currentTimeMillis(),0,0,' '));
		} else {
			StringBuffer b=processBuffer(true);
			b.append(" ");
			fireWordEvent(new WordEvent(this,WordEvent.TEXT_CHANGED,b.toString(),b.length(),TextHitInfo.trailing(b.length())));
		}
	}
	/**
	 * With one pending cell, the word is committed and then a backspace is sent, so the target
	 * deletes the committed result. With more cells, the cell before the caret is removed and the
	 * rest is spoken again.
	 */
	private void processBackspace() {
		if (btext.size()==0) {
			target.keyTyped(new KeyEvent(new Canvas(),KeyEvent.KEY_TYPED,System.currentTimeMillis(),0,0,'\b'));
		} else if (btext.size()==1) {
			StringBuffer b=processBuffer(true);
			fireWordEvent(new WordEvent(this,WordEvent.TEXT_CHANGED,b.toString(),b.length(),TextHitInfo.trailing(index)));
			target.keyTyped(new KeyEvent(new Canvas(),KeyEvent.KEY_TYPED,System.currentTimeMillis(),0,0,'\b'));
			btext.clear();
			index=0;
		} else {
			btext.removeElementAt(--index);
			StringBuffer b=processBuffer(false);
			StringBuffer echo=new StringBuffer();
			for (BrailleCharacter bc:btext)
				echo.append(bc.getCode().equals("3456")?bc.getEcho():(bc.getCode().equals("46")?bc.getEcho():bc.getFinalChar()));
			Context.getTTSEngine().say(echo.toString());
			fireWordEvent(new WordEvent(this,WordEvent.TEXT_CHANGED, b.toString(),0,TextHitInfo.trailing(index)));
		}
	}
	/**
	 * Without commit, the meta characters are returned and the buffer is kept. With commit, the US
	 * characters are converted and the buffer, index and numberSign are reset.
	 */
	private StringBuffer processBuffer(boolean commit) {
		StringBuffer b=new StringBuffer();
		StringBuffer tempString=new StringBuffer();
		for (BrailleCharacter bc:btext)
			tempString.append(commit?bc.getUsChar():bc.getMetaChar());
		if (!commit) {
			b.append(tempString.toString());
			return b;
		}
		btext.clear();
		index=0;
		numberSign=false;
		// The processor treats the space as the word's end. Its last character is then cut off the
		// result: a buffer "ab" is processed as "ab " and the final character is dropped.
		tempString.append(" ");
		// a szó vége miatt belerakunk egy üres szóközt

		String processed="";
		// The full short-writing processor is used only in short-writing Braille mode when the
		// target accepts it. All other input goes through convSwp.
		if (State.state==State.IN_SHORTWRITING_BRAILLE_MODE&&target.isShortWritingAccepted()) {
			processed=swp.process(tempString.toString());
			processed=processed.substring(0, processed.length()-1);
			b.append(processed);
		} else {
			processed=convSwp.process(tempString.toString());
			b.append(processed.substring(0,processed.length()-1));
		}
		return b;
	}
	/**
	 * Replaces the single receiver of all forwarded keys and word events.
	 */
	public void setTarget(InputListener target) {
		this.target=target;
	}
	/**
	 * Acts only in phone-number mode. Buttons 1 to 12 become keypad characters, as if typed. Each
	 * handled event is consumed, and other buttons pass untouched.
	 */
	public void brailleKeyPressed(BrailleEvent evt) {
		if (State.state==State.IN_READ_ONLY_MODE) {
			return;
		}
		if (State.state==State.IN_PHONE_NUMBER_MODE) {
			switch (evt.getButtonCode()) {
			case 1:
				evt.consume();
				keyTyped(new KeyEvent(fComponent,KeyEvent.KEY_TYPED,System.currentTimeMillis(),0,0,'1'));
				return;
			case 2:
				evt.consume();
				keyTyped(new KeyEvent(fComponent,KeyEvent.KEY_TYPED,System.currentTimeMillis(),0,0,'4'));
				return;
			case 3:
				evt.consume();
				keyTyped(new KeyEvent(fComponent,KeyEvent.KEY_TYPED,System.currentTimeMillis(),0,0,'7'));
				return;
			case 4:
				evt.consume();
				keyTyped(new KeyEvent(fComponent,KeyEvent.KEY_TYPED,System.currentTimeMillis(),0,0,'*'));
				return;
			case 5:
				evt.consume();
				keyTyped(new KeyEvent(fComponent,KeyEvent.KEY_TYPED,System.currentTimeMillis(),0,0,'2'));
				return;
			case 6:
				evt.consume();
				keyTyped(new KeyEvent(fComponent,KeyEvent.KEY_TYPED,System.currentTimeMillis(),0,0,'5'));
				return;
			case 7:
				evt.consume();
				keyTyped(new KeyEvent(fComponent,KeyEvent.KEY_TYPED,System.currentTimeMillis(),0,0,'8'));
				return;
			case 8:
				evt.consume();
				keyTyped(new KeyEvent(fComponent,KeyEvent.KEY_TYPED,System.currentTimeMillis(),0,0,'0'));
				return;
			case 9:
				evt.consume();
				keyTyped(new KeyEvent(fComponent,KeyEvent.KEY_TYPED,System.currentTimeMillis(),0,0,'3'));
				return;
			case 10:
				evt.consume();
				keyTyped(new KeyEvent(fComponent,KeyEvent.KEY_TYPED,System.currentTimeMillis(),0,0,'6'));
				return;
			case 11:
				evt.consume();
				keyTyped(new KeyEvent(fComponent,KeyEvent.KEY_TYPED,System.currentTimeMillis(),0,0,'9'));
				return;
			case 12:
				evt.consume();
				keyTyped(new KeyEvent(fComponent,KeyEvent.KEY_TYPED,System.currentTimeMillis(),0,0,'#'));
				return;
			}
		}
	}
}
