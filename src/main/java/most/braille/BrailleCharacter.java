/*
 * Read-write view of a decoded Braille character, with a getter and setter per string property;
 * BrailleChar implements it and BrailleProcessor methods return it.
 */
package most.braille;

public interface BrailleCharacter {
    public String getFilename();

    public String getMetaChar();

    public String getEcho();

    public String getUsChar();

    public String getFinalChar();

    public void setCode(String code);

    public void setFilename(String filename);

    public void setMetaChar(String metaChar);

    public void setEcho(String echo);

    public void setUsChar(String usChar);

    public void setFinalChar(String finalChar);

    public String getCode();
}
