package most.pda.system;

/**
 * This class allows access to the expansionpack that, on certain PDA's,
 * can be attached. This class gives information about the Extension
 * and extra options can be set on the pack such as if a keyboard-click
 * sound should be played while typing on the keyboard attached.
 *
 */
public class ExpansionPack {

	/**
	 * Creates a new instance of ExpansionPack
	 */
	public ExpansionPack() {
	}


	/**
	 * Fetch an object that represents info about the PDA. This
	 * method is system specific and should be cast to a specific
	 * extension class in order to get the desired data back from
	 * the object.
	 */
	public Object getInfo() {
		// Callers must handle null; no info object is ever returned.
		return null;
	}

	/**
	 * Enable the insertion sound. An insertion sound is a sound produced
	 * by the keyboard of the PDA while the user is typing on it.
	 */
	public boolean enableInsertionSound() {
		// Nothing is enabled here; the result is always false.
		return false;
	}
}
