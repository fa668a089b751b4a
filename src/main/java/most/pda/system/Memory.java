package most.pda.system;

/**
 * This class stores memory information that was acquired at the moment
 * the object was constructed. It can be used to find out what the
 * total physical memory of the device is or what the total available
 * memory is.
 * 
 */
public class Memory {
	
	/**
	 * Fills the fields below in one query at construction.
	 */
	private native void getMemoryInfo() throws Exception;
	
	/**
	 * -1 marks a value never set from native data.
	 */
	private int memoryLoad = -1;
	private int totalPhysical = -1;
	private int availablePhysical = -1;
	private int totalPageFile = -1;
	private int availablePageFile = -1;
	private int totalVirtual = -1;
	private int availableVirtual = -1;
	
	/**
	 * Creates a new memory contents object at the moment this constructor is used.
	 * The object can then be used to fetch the values returned at the moment it
	 * was constructed.
	 */
	public Memory () throws Exception {
		// A native failure propagates, so no object exists without a completed query.
		this.getMemoryInfo();
	}
	
	/**
	 * Returns the total virtual memory that can be used.
	 */
	public int getTotalVirtual() {
		// Getters return the snapshot from construction and never query again.
		return totalVirtual;
	}
	
	/**
	 * Returns the total physical memory that can be used.
	 */
	public int getTotalPhysical() {
		return totalPhysical;
	}
	
	/**
	 * @return the total memory that can be used internally by the system.
	 */
	public int getTotalPageFile() {
		return totalPageFile;
	}
	
	/**
	 * Returns the memory load for the system. A zero value indicates nothing
	 * is going on and 100% indicates a total overload.
	 */
	public int getMemoryLoad() {
		return memoryLoad;
	}
	
	/**
	 * Returns the current available virtual memory.
	 */
	public int getAvailableVirtual() {
		return availableVirtual;
	}
	
	/**
	 * Returns the current available physical memory.
	 */
	public int getAvailablePhysical() {
		return availablePhysical;
	}
	
	/**
	 * @return the available memory that can be used internally by the system.
	 */
	public int getAvailablePageFile() {
		return availablePageFile;
	}
}
