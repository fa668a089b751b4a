/*
 * Opening this frame places a test call through the telephony provider: it looks up a fixed
 * originating address, takes its first terminal, creates a call and connects it to a fixed
 * destination number.
 */
package most.applications.testphone;

import most.pda.jtapi.Address;
import most.pda.jtapi.Call;
import most.pda.jtapi.Provider;
import most.pda.jtapi.Terminal;
import most.ui.BFrame;

public class TestPhone extends BFrame {
	public TestPhone(BFrame parent) {
		super(parent, "telfon");
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see most.ui.BFrame#createMenu()
	 */
	protected void createMenu() {
	}

	public void open() {
		Provider myprovider = Provider.getInstance();
		Address origaddr = null;
		Terminal origterm = null;
		try {
			origaddr = myprovider.getAddress("4761111");
			Terminal[] terminals = origaddr.getTerminals();
			if (terminals == null) {
				System.out.println("No Terminals on Address.");
				// A null terminal array ends the whole process rather than just this frame.
				System.exit(0);
			} else {
				origterm = terminals[0]; // Take first Terminal.
			}
		} catch (Exception excp) {
		}
		Call mycall = null;
		try {
			mycall = myprovider.createCall();
		} catch (Exception excp) {
		}
		try {
			mycall.connect(origterm, origaddr, "5551212");
		} catch (Exception excp) {
		}

	}

}
