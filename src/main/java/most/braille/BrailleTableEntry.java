/*
 * Mutable row of a Braille lookup table holding five strings, which the decoder fills from its
 * table files and copies into BrailleChar objects.
 */
package most.braille;

public class BrailleTableEntry {
	private String character = null;

	private String code = null;

	private String echo = null;

	private String filename = null;

	private String convChar = null;

	/**
	 * Fields start as empty strings so unfilled table slots read as empty rather than null;
	 * setters store arguments as given, so null can still be set later.
	 */
	public BrailleTableEntry() {
		character = "";
		code = "";
		echo = "";
		filename = "";
		convChar = "";
	}

	public void setCharacter(String character) {
		this.character = character;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setEcho(String echo) {
		this.echo = echo;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public void setConvChar(String convChar) {
		this.convChar = convChar;
	}

	public String getCharacter() {
		return character;
	}

	public String getCode() {
		return code;
	}

	public String getEcho() {
		return echo;
	}

	public String getFilename() {
		return filename;
	}

	public String getConvChar() {
		return convChar;
	}

}
