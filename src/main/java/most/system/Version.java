/*
 * Holds fixed version numbers and joins them as MAJOR.MINOR.REVISION_BUILD, which gives 0.9.4_403
 * for the current values.
 */
package most.system;

public final class Version {

	// TODO Automatize maintenance 
    public static final int MAJOR = 0;

    public static final int MINOR = 9;

    public static final int REVISION = 4;

    public static final int BUILD = 403;
    
    
    public static String getVersionString() {
    	return MAJOR + "." + MINOR + "." + REVISION + "_" + BUILD;
    }

}
