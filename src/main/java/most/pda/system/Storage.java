package most.pda.system;

/**
 * This class maintains the information on the storage capabilities of
 * a PDA. It can request the used, free or total storage capacity.
 * 
 */
public class Storage {
	
	private int totalStoreSize = -1;
	private int freeStoreSize = -1;
	
	/** Creates a new instance of Storage */
	public Storage() {
		try {
			// A failed read leaves both sizes at -1.
			this.getStoreInfo();
		}
		catch (Exception ex) {
		}
	}
	
	/**
	 * Returns the total capacity of the storage.
	 */
	public int getTotal() {
		try {
		// Each getter re-reads; on failure the values from the last good read are returned.
		this.getStoreInfo();
		}
		catch (Exception ex) {
		}
		return totalStoreSize;
	}
	
	/**
	 * Returns the free capacity of the storage.
	 */
	public int getFree() {
		try {
		this.getStoreInfo();
		}
		catch (Exception ex) {
		}
		return freeStoreSize;
	}
	
	/**
	 * Returns the used capacity of the storage
	 */
	public int getUsed() {
		try {
		this.getStoreInfo();
		}
		catch (Exception ex) {
		}
		// If no read ever succeeded, both are -1 and this returns 0.
		return totalStoreSize - freeStoreSize;
	}
	
	private native void getStoreInfo() throws Exception;
}
