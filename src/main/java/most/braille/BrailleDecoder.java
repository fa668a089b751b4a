package most.braille;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import most.util.StringUtil;

/**
 * This class is intended to convert Braille dot-group of a Braille character to a appropiate characters in a Roman
 * alphabet
 * 
 */
public class BrailleDecoder implements BrailleProcessor {
	private BrailleTableEntry[] bin2Met;

	private BrailleTableEntry[] met2Am;

	/**
	 * Created when the class initialises. All three tables are loaded then, from the path given in
	 * the resource bundle.
	 */
	public static BrailleDecoder instance = new BrailleDecoder();

	// convertMap maps pressed keys to BrailleCharacter objects
	private Map<Character, BrailleChar> convertmap = new HashMap<Character, BrailleChar>(10);

	/**
	 * The bundle is looked up with the default locale. codefilePath is joined directly to the file
	 * names, so it must end with a separator.
	 */
	private ResourceBundle resources = ResourceBundle.getBundle("resources.BrailleProcessor", Locale.getDefault());

	private String codefilePath = resources.getString("codefilePath");

	/**
	 * Constructor for BrailleProcessor.
	 * 
	 * This is the constructor for the BrailleProcessor activity. See the description for the loadTables() method, to
	 * know more about which tables are loaded and how.
	 * 
	 * @see                    loadTables
	 * 
	 */
	private BrailleDecoder() {
		// 64 slots, one for each 6-dot pattern (2^6). In met2Am only slots 0 to 399 are filled
		// with empty entries; slots 400 to 511 stay null.
		bin2Met = new BrailleTableEntry[64];
		met2Am = new BrailleTableEntry[512];

		for (int i = 0; i < 64; i++) {
			bin2Met[i] = new BrailleTableEntry();
		}

		for (int i = 0; i < 400; i++) {
			met2Am[i] = new BrailleTableEntry();
		}

		// With mirror mode off, each bin2Met slot matches the dot code written in its own line.
		loadTables(false);
	}

	/**
	 * This method loads files which care about the braille code, and to store they in memory.
	 * 
	 * The loadTables method loads information from the text files bin2met, met2am, and echo. The method is
	 * synchronized so that only one thread may load the tables at a time.
	 * 
	 * met2am: For each metaASCII code, its corresponding Ascii Maradah-Kezdi figure is contained into the right line.
	 * bin2met: For each possible Braille binary code, its corresponding metaASCII, code binary code, final character
	 * codes, echo index and filename - when available - are contained into the right line.
	 * 
	 * @param mirrorMode    A flag which tells if the Braille codes of the bin2met table are to be flipped.
	 * 
	 */
	private synchronized void loadTables(boolean mirrorMode) {
		int tableIndex = 0;
		String tableCharacter = "";
		String tableCode = "";
		String tableConvChar = "";
		String tableEcho = "";
		String tableFilename = "";

		// This block loads the bin2met file
		try {
			// Line format: index=meta<TAB>dots<TAB>convChar<TAB>echo<TAB>filename. Each line needs
			// at least two characters and four tabs, or charAt throws.
			BufferedReader codeFileReader = new BufferedReader(new FileReader(codefilePath + "bin2met"));
			String currentLine;
			int currentLineNumber = 0;
			int index;
			int beginIndex;
			char currentChar;

			while ((currentLine = codeFileReader.readLine()) != null) {
				currentLineNumber += 1;
				// The line is skipped if either of its first two characters is '.'.
				if (currentLine.charAt(0) != '.' && currentLine.charAt(1) != '.') {
					index = 0;

					while ((currentChar = currentLine.charAt(index)) != '=') {
						index += 1;
					}
					tableIndex = Integer.parseInt(currentLine.substring(0, index));
					beginIndex = index + 1;

					while ((currentChar = currentLine.charAt(index)) != '\t') {
						index += 1;
					}
					tableCharacter = currentLine.substring(beginIndex, index);
					index += 1;
					beginIndex = index;

					while ((currentChar = currentLine.charAt(index)) != '\t') {
						index += 1;
					}
					tableCode = currentLine.substring(beginIndex, index);
					index += 1;
					beginIndex = index;

					while ((currentChar = currentLine.charAt(index)) != '\t') {
						index += 1;
					}
					tableConvChar = currentLine.substring(beginIndex, index);
					index += 1;
					beginIndex = index;

					while ((currentChar = currentLine.charAt(index)) != '\t') {
						index += 1;
					}
					tableEcho = currentLine.substring(beginIndex, index);
					index += 1;
					tableFilename = currentLine.substring(index);

					// The index must equal the value of its own dots. For example "124" gives bits
					// 0, 1 and 3, which is 1+2+8 = 11, so the line must begin "11=". Lines that do
					// not match are reported and ignored.
					if (bitSetToDecimal(bitStringToBitSet(tableCode)) == tableIndex) {
						if (mirrorMode) {
							// In mirror mode only the slot changes: "124" flips to "451", which is
							// 8+16+1 = 25. The stored code string is not flipped.
							tableIndex = bitSetToDecimal(bitStringToBitSet(flipBrailleCode(tableCode)));
						}

						bin2Met[tableIndex].setCharacter(tableCharacter);
						bin2Met[tableIndex].setCode(tableCode);
						bin2Met[tableIndex].setConvChar(tableConvChar);
						bin2Met[tableIndex].setEcho(tableEcho);
						bin2Met[tableIndex].setFilename(tableFilename);
					} else {
						System.out.println("***ERROR*** Inconsistent bin2met table!");
						System.out.println(Integer.toString(bitSetToDecimal(bitStringToBitSet(tableCode))) + " != "
								+ Integer.toString(tableIndex));
					}
				}
			} //end of while
			codeFileReader.close();
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("Codefile problem");
		}

		// This block loads the met2am file
		try {
			BufferedReader codeFileReader = new BufferedReader(new FileReader(codefilePath + "met2am"));
			String sCurrentLine;

			while ((sCurrentLine = codeFileReader.readLine()) != null) {
				// Lines starting ".." are skipped. The code of the first character is the slot
				// index, and it must be below 400 to land on a filled slot. Every line needs a
				// tab.
				if (sCurrentLine.substring(0, 2).compareTo("..") != 0) {
					int index = 0;
					int beginIndex;
					char currentChar;

					tableIndex = sCurrentLine.charAt(0);
					tableCharacter = sCurrentLine.charAt(2) + "";

					while ((currentChar = sCurrentLine.charAt(index)) != '\t') {
						index += 1;
					}
					index += 1;
					beginIndex = index;
					tableCode = sCurrentLine.substring(beginIndex);

					met2Am[tableIndex].setCharacter(tableCharacter);
					met2Am[tableIndex].setCode(tableCode);
				} // end of if
			} //end of while
			codeFileReader.close();

		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("Codefile problem");
		}
		//load echo
		try {
			// This file is loaded after met2am because convertMetToAm reads that table. The first
			// line is a header. Each row needs four fields: the decimal key code, final and meta
			// char, echo, and filename. An empty echo or filename falls back to the key character.
			// An exception stops reading the rest of the file but does not stop construction.
			BufferedReader br = new BufferedReader(new FileReader(codefilePath + "echo"));
			String sl = "";
			//skip header
			br.readLine();
			//read translation definitions
			while ((sl = br.readLine()) != null) {
				String[] p = StringUtil.unescape(sl);
				BrailleChar bc = new BrailleChar();
				char code = (char) Integer.parseInt(p[0]);
				bc.setEcho(p[2].equals("") ? code + "" : p[2]);
				bc.setFinalChar(p[1]);
				bc.setUsChar(convertMetToAm(code));
				bc.setFilename(p[3].equals("") ? code + "" : p[3]);
				bc.setMetaChar(p[1]);
				convertmap.put(new Character(code), bc);
			}
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * This method converts the Braille code to corresponding metaASCII code.
	 * 
	 * The convertBinToMet method converts the Braille code to corresponding metaASCII code. The conversion is performed
	 * using the table bin2met.
	 * 
	 * @param finalCode    The Braille code provided by the Braille keyboard. The binary code is represented by dot
	 *            (bits) positions in a 6 bit BitSet.
	 * 
	 * @return metaASCII code corresponding to the Braille code set by finalCode.
	 * 
	 */
	private BrailleTableEntry convertBinToMet(BitSet finalCode) {
		// Only bits 0 to 5 are counted, so the index always falls within the 64 slots.
		return bin2Met[bitSetToDecimal(finalCode)];
	}

	/**
	 * This method converts the metaASCII code to corresponding Ascii Maradah-Kezdi code.
	 * 
	 * The convertMetToAm method converts the metaASCII code to corresponding Ascii Maradah-Kezdi code. The conversion
	 * is performed using the table met2am.
	 * 
	 * @param metaChar    The character associated to a metaASCII code.
	 * 
	 * @return string corresponding to Ascii Maradah-Kezdi code and extracted from met2am table.
	 * 
	 */
	private String convertMetToAm(char metaChar) {
		// The character's code is the slot index. It must be below 400, the only filled slots.
		return met2Am[(int) metaChar].getCharacter();
	}

	/**
	 * This method converts a string who contains the Braille code to corresponding BitSet.
	 * 
	 * @param code    Code string. A defined pattern of ordered digits between 1 and 6. For instance: "12456".
	 * 
	 * @return BitSet corresponding to the Braille code.
	 * 
	 */
	private BitSet bitStringToBitSet(String code) {
		BitSet bit = new BitSet(8);

		for (int i = 0; i < code.length(); i++) {
			// Digit d sets bit d-1, so "136" sets bits 0, 2 and 5. A non-digit throws
			// NumberFormatException, and '0' throws IndexOutOfBoundsException.
			bit.set(Integer.parseInt(code.charAt(i) + "") - 1);
		}

		return bit;
	}

	/**
	 * This method converts a BitSet containing a code to a pseudo-decimal code.
	 * 
	 * @param bit    The Braille code as BitSet.
	 * 
	 * @return An integer - as we don't know the right term (to be tested) - corresponding to the Braille code.
	 * 
	 */
	private int bitSetToDecimal(BitSet bit) {
		int decValue = 0;

		// Bits above 5 are ignored, so the result is 0 to 63; for example "123456" gives 63.
		for (int i = 0; i < 6; i++) {
			if (bit.get(i)) {
				decValue += (int) Math.pow(2, i);
			}
		}

		return decValue;
	}

	/**
	 * This function converts a normal Braille lookup code of one character to flipped or mirrored.
	 * 
	 * @param codeString    string representing the code of the character to be converted
	 * 
	 * @return string representing the flipped/mirrored code of the given character
	 * 
	 */

	private String flipBrailleCode(String codeString) {
		StringBuffer flippedCodeString = new StringBuffer(codeString.length());

		for (int i = 0; i < codeString.length(); i++) {
			// Swaps the left column (dots 1-3) with the right column (4-6) and keeps each row. Any
			// other character is reported and left out, so the result can be shorter than the
			// input.
			switch (codeString.charAt(i)) {
			case '1':
				flippedCodeString.append('4');
				break;
			case '2':
				flippedCodeString.append('5');
				break;
			case '3':
				flippedCodeString.append('6');
				break;
			case '4':
				flippedCodeString.append('1');
				break;
			case '5':
				flippedCodeString.append('2');
				break;
			case '6':
				flippedCodeString.append('3');
				break;
			default:
				System.out.println("***ERROR*** BrailleProcessor: flipBrailleCode: Bad char in codeString at index "
						+ Integer.toString(i));
			}
		}

		return flippedCodeString.toString();
	}

	/**
	 * This method handles Braille codes and returns corresponding BrailleCharacter.
	 * 
	 * The processBrailleCode method handles Braille codes and returns corresponding BrailleCharacter. It returns a
	 * BrailleCharacter object. Using this method allows communicating with the Braille output device to process it.
	 * 
	 * @param finalCode    The dot Braille code. Actually it is represents integer value and not binar code.
	 * 
	 * @return BrailleCharacter object containing an interpreted, converted character.
	 * 
	 */
	public BrailleCharacter processBrailleCode(int finalCode) {
		// A new object on every call, so callers may change it. finalCode must be 0 to 63, and the
		// slot must have a non-empty meta character because only its first character is converted.
		BrailleChar tempChar = new BrailleChar();
		BrailleTableEntry tempMet;
		tempMet = bin2Met[finalCode];

		tempChar.setMetaChar(tempMet.getCharacter());
		tempChar.setCode(tempMet.getCode());
		tempChar.setFinalChar(tempMet.getConvChar());
		tempChar.setEcho(tempMet.getEcho());
		tempChar.setFilename(tempMet.getFilename());
		tempChar.setUsChar(convertMetToAm(tempMet.getCharacter().charAt(0)));

		return tempChar;
	}

	public BrailleCharacter processKeyChar(char keyChar) {
		// Returns null for a key that has no row in the echo table.
		return convertmap.get(new Character(keyChar));
	}
}
