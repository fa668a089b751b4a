/*
 * Holds one address-book contact as five nullable strings: a name, two phone numbers, a postal
 * address and an e-mail address. Setters return the same object so calls can be chained, and
 * entries sort by name alone.
 */
package most.applications.addrbook;

import java.io.Serializable;

public class AddrBookEntry implements Serializable, Comparable<AddrBookEntry>
{
    private String name = null;
    private String linePhone = null;
    private String mobilePhone = null;
    private String mailAddr = null;
    private String eMailAddr = null;

    /**
     * Copies each of the five field references from entry, which must not be null.
     */
    public AddrBookEntry(AddrBookEntry entry)
    {
        this.name = entry.name;
        this.linePhone = entry.linePhone;
        this.mobilePhone = entry.mobilePhone;
        this.mailAddr = entry.mailAddr;
        this.eMailAddr = entry.eMailAddr;
    }
    
    public AddrBookEntry(String name, String linePhone, String mobilePhone,
            String mailAddr, String eMailAddr)
    {
        this.name = name;
        this.linePhone = linePhone;
        this.mobilePhone = mobilePhone;
        this.mailAddr = mailAddr;
        this.eMailAddr = eMailAddr;
    }

    /**
     * Returns this so setters chain, e.g. new AddrBookEntry().setName(n).setLinePhone(p).
     */
    public AddrBookEntry setName(String name)
    {
        this.name = name;
        return this;
    }

    /**
     * Leaves every field null, so set a name before sorting, since compareTo reads it.
     */
    public AddrBookEntry()
    {
    }

    public AddrBookEntry setLinePhone(String linePhone)
    {
        this.linePhone = linePhone;
        return this;
    }

    public AddrBookEntry setMobilePhone(String mobilePhone)
    {
        this.mobilePhone = mobilePhone;
        return this;
    }

    public AddrBookEntry setMailAddr(String mailAddr)
    {
        this.mailAddr = mailAddr;
        return this;
    }

    public AddrBookEntry setEMailAddr(String eMailAddr)
    {
        this.eMailAddr = eMailAddr;
        return this;
    }

    public String getName()
    {
        return name;
    }

    public String getLinePhone()
    {
        return linePhone;
    }

    public String getMobilePhone()
    {
        return mobilePhone;
    }

    public String getMailAddr()
    {
        return mailAddr;
    }

    public String getEMailAddr()
    {
        return eMailAddr;
    }

    /**
     * Orders by String.compareTo on name only, so case matters and two entries with equal names
     * compare as 0; a null name on either side throws NullPointerException.
     */
    public int compareTo(AddrBookEntry object)
    {
        return name.compareTo(object.name);
    }

}
