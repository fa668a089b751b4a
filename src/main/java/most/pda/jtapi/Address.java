/*
 * Pairs a number with its Provider; getTerminals hands back whatever terminals that provider
 * reports.
 */
package most.pda.jtapi;

/*** Address */
public class Address {
	private final String number;
	private final Provider provider;
	protected Address(String number, Provider provider) {
		this.number = number;
		this.provider = provider;
	}
	public Terminal[] getTerminals() {
		return provider.getTerminals();
	}
}
