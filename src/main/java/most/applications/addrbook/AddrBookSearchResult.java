package most.applications.addrbook;

/**
 * A copy of an entry plus a flag telling whether the search matched on its line phone number.
 */
public class AddrBookSearchResult extends AddrBookEntry
{
    /** This field is true if phone number of the entry matched against search
     * query. */
    public boolean linePhoneMatched;
    
    /**
     * Copies the fields of entry, so later setter calls on entry do not change this result.
     */
    public AddrBookSearchResult(AddrBookEntry entry, boolean linePhoneMatched)
    {
        super(entry);
        this.linePhoneMatched = linePhoneMatched;
    }

    public AddrBookSearchResult(String name, String linePhone,
            String mobilePhone, String mailAddr, String eMailAddr,
            boolean linePhoneMatched)
    {
        super(name, linePhone, mobilePhone, mailAddr, eMailAddr);
        this.linePhoneMatched = linePhoneMatched;
    }
}
