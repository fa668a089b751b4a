/*
 * Offers an answer method whose empty body has no effect.
 */
package most.pda.jtapi;

/*** TerminalConnection */
public class TerminalConnection {
	public void answer() {}
}
