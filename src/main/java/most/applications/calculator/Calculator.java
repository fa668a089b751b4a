/*
 * Runs a spoken calculator window: menu choices and, optionally, braille touch-pad keys become
 * single command characters for a CalculatorMini, and each returned string is spoken through the
 * text-to-speech engine. open resets the engine and saves the global State.state, switching it to
 * numpad mode when the touch-pad checkbox is on; windowClosing restores the saved value.
 * itemSelected dispatches on the selected node's label and on the item index, whose meaning is
 * fixed by the add order in createMenu. The resultCalculated flag, set after equals from the menu,
 * blocks new entry until an operator or clear is chosen.
 */
package most.applications.calculator;

import java.io.IOException;

import most.State;
import most.braille.BrailleEvent;
import most.system.Context;
import most.ui.BCheckBox;
import most.ui.BFrame;
import most.ui.BList;
import most.ui.MenuListener;
import most.ui.MenuNode;

public class Calculator extends BFrame implements MenuListener
{   
    /**
     * Built at class load with no parent; open supplies the real parent each time the window is
     * shown.
     */
    public static final Calculator instance = new Calculator(null);
    /**
     * True after the equals menu item until another arithmetic operator or clear is chosen; while
     * set, menu digits, decimal point, sign change, delete-last-entry, memory recall and keypad
     * keys 1 to 12 are refused.
     */
    private boolean resultCalculated = false;
    /**
     * Holds the global State.state from before open so windowClosing can put it back.
     */
    private int backupState = State.IN_NAVIGATION_MODE;
    
    private BList numberMenu, operatorMenu, memoryMenu;
    private BCheckBox generalTouchPadMode;
    /**
     * Keeps its own entry state across selections; every action here goes through its start
     * method.
     */
    private CalculatorMini calc = new CalculatorMini();
    
    private boolean generalTouchPadModeProp;
    
    public Calculator(BFrame parent)
    {
    	super(parent, "számológép.");
    }
    
    public void open(BFrame parent) {
    	this.parent = parent;
    	// Clears any earlier calculation so each opening starts from 0 with no pending operator,
    	// and resultCalculated is cleared to match.
    	calc.start('c');
        resultCalculated = false;
    	// Must be read before the numpad switch below, which overwrites State.state.
    	backupState = State.state;
    	super.open();
    	// generalTouchPadMode is assigned only in createMenu, so that method must have run before
    	// this point.
    	if(generalTouchPadMode.getState()) {
    		State.state = State.IN_CALCULATOR_NUMPAD_MODE;
    	}
    }
    
    protected boolean windowClosing() {
    	// Puts back the mode saved in open, undoing numpad mode set there or by the touch-pad
    	// checkbox.
    	State.state = backupState;
    	return true;
    }
    
    public void itemSelected(Object item)
    {
    	MenuNode selected = (MenuNode)item;
    	
    	// Indices follow the add order in createMenu: 0 to 9 are digits, 10 the decimal point (its
    	// reply gets a trailing comma), 11 sign change; index 7, for example, becomes '7' via
    	// String.valueOf(7).charAt(0).
    	if(selected.getLabel().equals("NUMBER"))
        {
    	    if (resultCalculated) {
    	        Context.getTTSEngine().say("Az eredmény már ki van számolva. Válasszon műveletet a folytatáshoz!");
    	        return;
    	    }
        	int num = ((BList)selected).getSelectionIndex();
        	if(num<10) {
        		Context.getTTSEngine().say(calc.start(String.valueOf(num).charAt(0)));
        	}
            else if(num == 10) {
            	Context.getTTSEngine().say(calc.start('.')+",");
            }
            else if(num == 11) {
            	Context.getTTSEngine().say(calc.start('p'));
            }
        }
        if(selected.getLabel().equals("OPERATOR"))
        {
            // Index order: 0 add, 1 subtract, 2 multiply, 3 divide, 4 equals, 5 delete last entry,
            // 6 clear, 7 read out the current number; only equals sets resultCalculated, and
            // delete and read-out leave it unchanged.
            switch(((BList)selected).getSelectionIndex()){
                case 0: 
                    Context.getTTSEngine().say(calc.start('+'));
                    resultCalculated = false;
                    break;
                case 1: 
                    Context.getTTSEngine().say(calc.start('-'));
                    resultCalculated = false;
                    break;
                case 2: 
                    Context.getTTSEngine().say(calc.start('*'));
                    resultCalculated = false;
                    break;
                case 3: 
                    Context.getTTSEngine().say(calc.start('/'));
                    resultCalculated = false;
                    break;
                case 4: 
                    Context.getTTSEngine().say(calc.start('='));
                    resultCalculated = true;
                    break;
                case 5:
                    if (resultCalculated) {
                        Context.getTTSEngine().say("Kiszámolt eredmény esetén nem használható! Válasszon más műveletet a folytatáshoz!");
                        return;
                    }
                    Context.getTTSEngine().say(calc.start('r'));
                    break;
                case 6: 
                    Context.getTTSEngine().say(calc.start('c'));
                    resultCalculated = false;
                    break;
                case 7: 
                    // A space matches no command in the engine, so it just returns the current
                    // number as typed for reading out.
                    Context.getTTSEngine().say(calc.start(' '));	//számmondás
                    break;
            }
        }
        if(selected.getLabel().equals("MEMORY"))
        {
            // Index order: 0 add the current number to memory, 1 subtract it, 2 clear memory, 3
            // recall into the current number; only recall is refused after a result.
            switch(((BList)selected).getSelectionIndex()){
                case 0:
                    Context.getTTSEngine().say(calc.start('m'));
                    break;
                case 1: 
                    Context.getTTSEngine().say(calc.start('n'));
                    break;
                case 2: 
                    Context.getTTSEngine().say(calc.start('y'));
                    break;
                case 3:
                    if (resultCalculated) {
                        Context.getTTSEngine().say("Az eredmény már ki van számolva. Válasszon műveletet a folytatáshoz!");
                        return;
                    }
                    Context.getTTSEngine().say(calc.start('x'));
                    break;
            }
        }
        if(selected.getLabel().equals("GENERAL_TOUCH_PAD_MODE")) {
        	// Takes effect at once: numpad mode while touch-pad mode is on, navigation otherwise.
        	State.state = generalTouchPadMode.getState()?State.IN_CALCULATOR_NUMPAD_MODE:State.IN_NAVIGATION_MODE;
        	try {
        		Context.getTTSEngine().say("Érintőbillentyűzet "+(generalTouchPadMode.getState()?"bekapcsolva.":"kikapcsolva."));
        		// join waits for the announcement to finish before settings are written; an
        		// interrupt ends the wait and re-sets the thread's interrupt flag.
        		Context.getTTSEngine().join();
        	}
        	catch(InterruptedException intexc) {
        		Thread.currentThread().interrupt();
        	}
        	// Stored under generalTouchPadMode so createMenu restores it next time; a failed save
        	// is only announced, and the new state stays in effect.
        	settings.setProperty("generalTouchPadMode", String.valueOf(generalTouchPadMode.getState()));
        	try {
        		saveSettings();
        	}catch(IOException ioex) {
        		try {
        			Context.getTTSEngine().sayComplete("A beállításokat nem sikerült elmenteni!");
        		}catch(InterruptedException intexc) {
        			Thread.currentThread().interrupt();
        		}
        	}
            jumpTo(selected.getParent());
        }
    }
    
    protected void createMenu()
    {
    	// The add order sets the selection indices that itemSelected switches on, so reordering or
    	// inserting items here needs matching changes there.
    	numberMenu = new BList("NUMBER", "Számjegyek.", "", "szamjegyek");
        numberMenu.add("nulla.");
        numberMenu.add("egy.");
        numberMenu.add("kettő.");
        numberMenu.add("három.");
        numberMenu.add("négy.");
        numberMenu.add("öt.");
        numberMenu.add("hat.");
        numberMenu.add("hét.");
        numberMenu.add("nyolc.");
        numberMenu.add("kilenc.");
        numberMenu.add("tizedesvessző.");
        numberMenu.add("előjelváltás.");
        
        operatorMenu = new BList("OPERATOR", "Műveletek.", "", "muveletek");
        operatorMenu.add("összeadás.");
        operatorMenu.add("kivonás.");
        operatorMenu.add("szorzás.");
        operatorMenu.add("osztás.");
        operatorMenu.add("eredmény.");
        operatorMenu.add("utolsó szám törlése.");
        operatorMenu.add("törlés.");
        operatorMenu.add("számbemondás.");
        
        memoryMenu = new BList("MEMORY", "Memória műveletek.", "", "memória muveletek");
        memoryMenu.add("hozzáadás a memóriához.");
        memoryMenu.add("kivonás a memóriából.");
        memoryMenu.add("memória törlése.");
        memoryMenu.add("memória kiolvasása.");
        
        generalTouchPadMode = new BCheckBox(
            "GENERAL_TOUCH_PAD_MODE", "Érintőbillentyűzet.", new String[]{
        	    "Kikapcsolva.","Bekapcsolva."}, true
        );
        // A missing setting defaults to "true", so touch-pad mode starts on; any stored text other
        // than true, ignoring case, turns it off.
        generalTouchPadMode.setState(Boolean.valueOf(settings.getProperty("generalTouchPadMode", "true")).booleanValue());
        
        menu.addNode(numberMenu);        
        menu.addNode(operatorMenu);      
        menu.addNode(memoryMenu);
        menu.addNode(generalTouchPadMode);
        
        // All four nodes report to itemSelected, which tells them apart by label.
        operatorMenu.addMenuListener(this);
        numberMenu.addMenuListener(this);
        memoryMenu.addMenuListener(this);
        generalTouchPadMode.addMenuListener(this);
    }
    
    public void brailleKeyPressed(BrailleEvent evt) {
    	// With touch-pad mode off, every key goes to the frame's normal handling.
    	if(!generalTouchPadMode.getState()) {
    		super.brailleKeyPressed(evt);
    		return;
    	}
        // A keypad key (codes 1-12) is consumed even when refused. This also blocks sign change
        // (code 12) until an operator is chosen from the menu.
        if (resultCalculated && evt.getButtonCode() >= 1 && evt.getButtonCode() <= 12) {
            evt.consume();
            Context.getTTSEngine().say("Az eredmény már ki van számolva. Válasszon műveletet a folytatáshoz!");
            return;
        }
        // Codes map to a keypad laid out in columns: 1 to 4 give 1, 4, 7 and the decimal point; 5
        // to 8 give 2, 5, 8, 0; 9 to 12 give 3, 6, 9 and sign change. Handled keys are consumed,
        // other codes are neither consumed nor passed on, and keypad keys never change
        // resultCalculated.
        switch(evt.getButtonCode()) {
        case 1:
            Context.getTTSEngine().say(calc.start('1') + ".");
            evt.consume();
            break;
        case 2:
            Context.getTTSEngine().say(calc.start('4') + ".");
            evt.consume();
            break;
        case 3:
            Context.getTTSEngine().say(calc.start('7') + ".");
            evt.consume();
            break;
        case 4:
            Context.getTTSEngine().say(calc.start('.'));
            evt.consume();
            break;
        case 5:
            Context.getTTSEngine().say(calc.start('2') + ".");
            evt.consume();
            break;
        case 6:
            Context.getTTSEngine().say(calc.start('5') + ".");
            evt.consume();
            break;
        case 7:
            Context.getTTSEngine().say(calc.start('8') + ".");
            evt.consume();
            break;
        case 8:
            Context.getTTSEngine().say(calc.start('0') + ".");
            evt.consume();
            break;
        case 9:
            Context.getTTSEngine().say(calc.start('3') + ".");
            evt.consume();
            break;
        case 10:
            Context.getTTSEngine().say(calc.start('6') + ".");
            evt.consume();
            break;
        case 11:
            Context.getTTSEngine().say(calc.start('9') + ".");
            evt.consume();
            break;
        case 12:
            Context.getTTSEngine().say(calc.start('p') + ".");
            evt.consume();
            break;
        }
    }
}
