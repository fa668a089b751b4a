/*
 * Mutable holder for one decoded Braille character's strings, each starting empty. Every setter
 * copies its argument with new String, which throws NullPointerException on null, so no getter
 * ever returns null.
 */
package most.braille;

public class BrailleChar implements BrailleCharacter {
    private String code = "";
    private String metaChar = "";
    private String usChar = "";
    private String finalChar = "";
    private String echo = "";
    private String filename = "";

    public BrailleChar() {
    }

    public String getFilename() {
        return filename;
    }

    public String getMetaChar() {
        return metaChar;
    }

    public String getEcho() {
        return echo;
    }

    public String getUsChar() {
        return usChar;
    }

    public String getFinalChar() {
        return finalChar;
    }

    public void setCode(String code) {
        // The copy means a null argument fails here instead of being stored.
        this.code = new String(code);
    }

    public void setFilename(String filename) {
        this.filename = new String(filename);
    }

    public void setMetaChar(String metaChar) {
        this.metaChar = new String(metaChar);
    }

    public void setEcho(String echo) {
        this.echo = new String(echo);
    }

    public void setUsChar(String usChar) {
        this.usChar = new String(usChar);
    }

    public void setFinalChar(String finalChar) {
        this.finalChar = new String(finalChar);
    }

    public String getCode() {
        return code;
    }
}
