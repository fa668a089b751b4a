/*
 * Holds the connections of one call made through a Provider: connect builds a Connection for the
 * calling address and one for an address made from the dialed digits, replacing any earlier pair.
 */
package most.pda.jtapi;

/*** Call */
public class Call {
	private Provider provider;
	private Connection[] connections;
	protected Call(Provider provider) {
		this.provider = provider;
	}
	public Connection[] connect(Terminal origterm, Address origaddr, String dialedDigits) {
		connections = new Connection[] {
			new Connection(origaddr, this),
			new Connection(new Address(dialedDigits, provider), this)
		};
		return connections;
	}
	public Provider getProvider() {
		return provider;
	}
	public Connection[] getConnections() {
		return connections;
	}
}
