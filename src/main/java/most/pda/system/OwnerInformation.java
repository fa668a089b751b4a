package most.pda.system;

/**
 * Provides access to the owner information of the system.
 * This includes the owner's personal info such as address,
 * phone numbers and so on.
 *
 */
public final class OwnerInformation {

    /**
     * field is one of the constants NAME to NOTES, 0 to 5, declared at the end of the class.
     */
    private native static String getInformation(int field) throws Exception;

    private native static void setInformation(int field, String value) throws Exception;

    /**
     * No instances; all access is through the static methods.
     */
    private OwnerInformation() { }

    /**
    * @return the ownzer's name
    */
   public static String getName () throws Exception {
       // Native failures reach the caller unchanged; no default value is substituted.
       return getInformation(NAME);
   }

    /**
     * @param name
     */
    public static void setName (String name) throws Exception {
        // Every setter rejects null before the native call; an empty string is passed through.
        if (name != null) setInformation (NAME,name);
        else throw(new IllegalArgumentException("parameter can not be null"));
    }

   /**
    * @return the ownzer's company's name
    */
   public static String getCompany () throws Exception {
       return getInformation(COMPANY);
   }

    /**
     * @param company
     */
    public static void setCompany (String company) throws Exception {
        if (company != null) setInformation (COMPANY,company);
        else throw(new IllegalArgumentException("parameter can not be null"));
    }

   /**
    * @return the ownzer's address
    */
   public static String getAddress () throws Exception {
       return getInformation(ADDRESS);
   }

    /**
     * @param address
     */
    public static void setAddress (String address) throws Exception {
        if (address != null) setInformation (ADDRESS,address);
        else throw(new IllegalArgumentException("parameter can not be null"));
    }

   /**
    * @return the ownzer's phone number
    */
   public static String getPhoneNumber () throws Exception {
       return getInformation(PHONE);
   }

    /**
     * sets the owner's phonenumber
     */
    public static void setPhoneNumber (String number) throws Exception {
        if (number != null) setInformation (PHONE,number);
        else throw(new IllegalArgumentException("parameter can not be null"));
    }

   /**
    * @return the ownzer's e-mail adress
    */
   public static String getEmail () throws Exception {
       return getInformation(EMAIL);
   }

    /**
     * sets the email address of the owner
     */
    public static void setEmail (String address) throws Exception {
        if (address != null) setInformation (EMAIL,address);
        else throw(new IllegalArgumentException("parameter can not be null"));
    }

    /**
     * sets the notes text from the owner
     */
    public static void setNotes (String notes) throws Exception {
        if (notes != null) setInformation (NOTES,notes);
        else throw(new IllegalArgumentException("paremeter can not be null"));
    }

    /**
     * @return the notes text from the system
     */
    public static String getNotes () throws Exception {
        return getInformation(NOTES);
    }

    /**
     * Field ids passed to the native calls; the native side reads them by these numbers.
     */
    private static final int NAME = 0;
    private static final int COMPANY = 1;
    private static final int ADDRESS = 2;
    private static final int PHONE = 3;
    private static final int EMAIL = 4;
    private static final int NOTES = 5;

}
