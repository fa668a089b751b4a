/*
 * Single shared provider reached through getInstance: it builds Address objects for numbers,
 * reports a fixed one-element terminal array, and hands out one lazily created Call that every
 * later createCall returns again.
 */
package most.pda.jtapi;

/*** Provider (Singleton) */
public class Provider {
	private static final Provider instance = new Provider();
	private static final Terminal terminal = new Terminal();
	private static final Terminal[] terminals = new Terminal[] { terminal };
	private Call call;
	private Provider() {}
	public Call createCall() {
		return null != call ? call : (call = new Call(this));
	}
	public static Provider getInstance() {
		return instance;
	}
	public Address getAddress(String number) {
		return new Address(number, this);
	}
	public Terminal[] getTerminals() {
		return terminals;
	}
}
