/*
 * Links an Address to its Call; disconnect does nothing.
 */
package most.pda.jtapi;

/*** Connection */
public class Connection {
	private final Address address;
	private final Call call;
	protected Connection(Address addr, Call call) {
		this.address = addr;
		this.call = call;
	}
	public void disconnect() {}
}
