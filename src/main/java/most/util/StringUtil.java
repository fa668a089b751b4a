package most.util;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/*
 * String helper methods to find words, sentences, paragraphs inside a String
 */
public class StringUtil {
	/**
	 * Values 0 to 3 match the WORD to CHAPTER modes of TextProvider.
	 */
	public final static int UNIT_CONTINOUS = 4;
	public final static int UNIT_CHAPTER = 3;
	public final static int UNIT_PARAGRAPH = 2;
	public final static int UNIT_WORD = 0;
	public final static int UNIT_SENTENCE = 1;

	/**
	 * Each char is a separate delimiter. '-' and '.' split "nagyon.nagyon-okos" into three words,
	 * while ',' is not listed, so "a,b" stays one word.
	 */
	private final static String WORD_DELIMITER = "-.;:?!" + " \t\n\r";
	private final static String PARAGRAPH_DELIMITER = "\n\r";
	private final static String SENTENCE_DELIMITER = ".?!";
	/**
	 * These are shared by escape and unescape, so changing either makes earlier escaped strings
	 * read differently.
	 */
	private final static char FIELD_SEPARATOR = ':';
	private final static char ESCAPE_CHAR = '\\';

	/**
	 * Returns the unit ending before position, with its trailing delimiter. For "ab cd", position
	 * 5 gives "cd" at 3 and position 2 gives "ab " at 0. Position must be 1 to length, and
	 * position 1 leaves index at -1, which returns null.
	 */
	private static Unit getPrevUnit(String source, int position,
			String delim) {
		if (position > source.length() || position <= 0) {
			return null;
		}
		int index = position - 1;
		int i = -1;
		// skip the delimiters before the position
		do {
			i = index;
			index--;
		} while (delim.indexOf(source.charAt(i)) != -1 && index > 0);

		if (index == -1) {
			return null;
		}
		position = index;
		// if the char is delimitater the next index is end of the previous word
		int nidx = Integer.MAX_VALUE;
		int pidx = -1;
		int nextindex, previndex;
		// search all
		for (char c : delim.toCharArray()) {
			nextindex = 0;
			previndex = 0;
			// search all delimiter char starting from end
			for (index = position; previndex == nextindex && previndex != -1; index--) {
				previndex = source.lastIndexOf(c, index);
				nextindex = source.indexOf(c, index + 1);
				// search for previous if the queried has skipped an inner
				// delimiter like end of abbreviation like end.of
			}
			// find the closest next delimiter
			nidx = nidx > nextindex && nextindex != -1 ? nextindex : nidx;
			// find the closest previous
			pidx = pidx < previndex && previndex != -1 ? previndex : pidx;
		}
				
		// check if the next delimiter is in the begining of the source
		if (pidx == -1) {
			if (nidx == 0) {
				return null;
			}
			pidx = 0;
		}
		// the next delimiter is in the end of the source
		nidx = nidx == Integer.MAX_VALUE ? source.length() : nidx;
		// if the posion is at the end of the string, the last char will not
		// counted in the unit by substring()
		nidx = nidx == source.length() ? nidx - 1 : nidx;
		// if the first char is delimiter, it is excluded
		if (delim.indexOf(source.charAt(pidx)) != -1) {
			// A delimiter at pidx closes the unit before this one, so the unit starts one past it.
			return new Unit(source.substring(pidx + 1, nidx + 1),
					pidx + 1);
		}
		return new Unit(source.substring(pidx, nidx + 1),
				pidx);
	}

	/**
	 * Gets the next unit using the delimiters in the delim String
	 *
	 * @param source
	 *            the searched String
	 * @param position
	 *            starting position
	 * @param delim
	 *            the String containing the delimiters
	 */
	private static Unit getNextUnit(String source, int position,
			String delim) {
		// A unit starts only after a delimiter found at or after position, so text after the last
		// delimiter is never returned. For "ab cd ef" at position 0 the first delimiter is at 2,
		// pidx ends at 3 and nidx at 5, giving "cd " at 3.
		if (position >= source.length() || position < 0) {
			return null;
		}
		int index = Integer.MAX_VALUE;
		int nidx;
		// find the first next delim. in any of the delimiters
		for (char c : delim.toCharArray()) {
			// search for the next char between the position and the text length
			nidx = source.indexOf(c, position);
			// check if there no delimiter anymore before the nidx
			if (index > nidx && nidx != -1) {
				index = nidx;
			}
		}
		// no delimiter
		if (index == Integer.MAX_VALUE) {
			return null;
		}
		// else delimiter is found
		position = index;
		int nextindex;
		int previndex;
		nidx = Integer.MAX_VALUE;
		int pidx = -1;
		for (char c : delim.toCharArray()) {
			nextindex = 0;
			previndex = 0;
			// search all delimiters
			for (index = position; previndex == nextindex
					&& nextindex != -1; index++) {
				previndex = source.lastIndexOf(c, index);
				nextindex = source.indexOf(c, index);
				// search for previous if the queried has skipped an inner
				// delimiter like end of abbreviation like word.other
			}
			// the closest next delim.
			nidx = nidx > nextindex && nextindex != -1 ? nextindex : nidx;
			// the closest previous delim.
			pidx = pidx < previndex && previndex != -1 ? previndex : pidx;
		}
		// there is no more delimiter so the current is the last
		if (nidx == Integer.MAX_VALUE) {
			// if the delimiter is not at the begining
			if (pidx == -1) {
				return null;
			}
			nidx = source.length();
		}
		// if the delimiter is at the begining no delimiter found backwards
		// nearer of the position
		pidx = pidx >= 0 ? pidx : 0;

		if (delim.indexOf(source.charAt(pidx)) != -1) {
			pidx++;
		}

		// if the next word is only a delimiter, it should be searched
		// next time(prev of the next it will be found)
		if (pidx + 1 >= nidx) {
			if (delim.indexOf(source.substring(pidx, nidx)) != -1) {
				// there was a delim. inside the string add 1 to the and
				// position to skip the delimiter, then search for the next
				return getNextUnit(source, position + 1, delim);
			}
		}
		// nidx is included, so a unit keeps its trailing delimiter. At the string end nidx already
		// equals the length, and adding 1 would overrun substring.
		return new Unit(source.substring(pidx,
				nidx == source.length() ? nidx : nidx + 1), pidx);
	}

	public static Unit getPrevWord(String source, int position) {
		return getPrevUnit(source, position, WORD_DELIMITER);
	}

	public static Unit getNextWord(String source, int position) {
		return getNextUnit(source, position, WORD_DELIMITER);
	}

	public static Unit getNextParagraph(String source, int position) {
		return getNextUnit(source, position, PARAGRAPH_DELIMITER);
	}

	public static Unit getPrevParagraph(String source,
			int position) {
		return getPrevUnit(source, position, PARAGRAPH_DELIMITER);
	}

	public static Unit getNextSentence(String source,
			int position) {
		return getNextUnit(source, position, SENTENCE_DELIMITER);
	}

	public static Unit getPrevSentence(String source,
			int position) {
		return getPrevUnit(source, position, SENTENCE_DELIMITER);
	}

	/**
	 * Returns the chapter after the next "\n\n", not the one holding position. For "a\n\nb\n\nc"
	 * at position 0 the separator is found at 1 and the scan stops at 4, giving "b" at 3.
	 */
	public static Unit getNextChapter(String source, int position) {
		if (position >= source.length() || position < 0) {
			return null;
		}
		int idx = position;
		int pidx = -1;
		// skip the newlines at the position
		if (idx != 0) {
			while (idx < source.length() && source.charAt(idx) == '\n') {
				idx++;
			}
		}
		if (idx == source.length() - 2) {
			return null;
		}
		// search for pos that idx==\n and idx+1==\n
		while (idx < source.length() - 1) {
			if (source.charAt(idx) == '\n' && source.charAt(idx + 1) == '\n') {
				pidx = idx;
				break;
			}
			idx++;
		}
		// no chapter delimiter was found
		if (pidx == -1) {
			return null;
		}
		// we are in chapter that can be the last chapter
		idx++;
		while (idx < source.length() && source.charAt(idx) == '\n') {
			idx++;
		}
		// search for *\n\n*
		while (idx < source.length() - 1
				&& (source.charAt(idx) != '\n' || source.charAt(idx + 1) != '\n')) {
			idx++;
		}
		// if the last char, the last substring() will not return it
		if (idx == source.length() - 1) {
			idx++;
		}
		// This backs up to the last separator before the scan end. The +2 skips its two newlines,
		// so the chapter starts after them.
		pidx = source.lastIndexOf("\n\n", idx - 1) + 2;
		return new Unit(source.substring(pidx, idx), pidx);
	}

	/**
	 * Position must be 1 to length. If the source has no "\n\n", the whole source comes back at 0.
	 * If "\n\n" sits just before position, the cursor steps back over the whole newline run into
	 * the chapter before it.
	 */
	public static Unit getPrevChapter(String source, int position) {
		if (position > source.length() || position <= 0) {
			return null;
		}
		// the position char is at the end of the chapter before \n\n, go back
		// (because there could be 3,4 \n in a row and all we need is the
		// beginning)
		if (position > 1 && source.charAt(position - 1) == '\n'
				&& source.charAt(position - 2) == '\n') {
			position -= 2;
			while (position > 0 && source.charAt(position) == '\n') {
				position--;
			}
		}
		// lastIndexOf returns the \n\n sign before or at the current position
		int previndex;
		// indexOf find the next maybe the next chapter
		int nextindex;

		previndex = source.lastIndexOf("\n\n", position);
		nextindex = source.indexOf("\n\n", position + 1);
		// the idx returned is the position
		if (previndex == position) {
			previndex = source.lastIndexOf("\n\n", position - 2);
			nextindex = source.indexOf("\n\n", position - 1);
		}
		// no \n\n found before the position->this is the first chapter so
		// previous is the beginning idx
		if (previndex == -1) {
			if (nextindex == -1) {
				return new Unit(source, 0);
			}
			previndex = 0;
		} else if (nextindex == -1) {
			nextindex = source.length() - 1;
		}
		// idxs mean the chars before and after the \n\n length is 2
		// the cursor is at the end of the chapter, if the cursor is just between
		// 2-3 ,-4 \n we don not want to go back endless just go jump over them
		// -so we put the previndex,nextindex to the beginning of \n\n
		while (previndex > 0 && source.charAt(previndex) == '\n') {
			previndex--;
		}
		// similar to previous but go back
		while (nextindex > previndex && source.charAt(nextindex) == '\n') {
			nextindex--;
		}
		// in this case we are at the begining-end, end
		if (previndex == nextindex) {
			previndex = source.lastIndexOf("\n\n", previndex);
		}
		// there is no \n\n from the beginning meaning this is the first chapter
		if (previndex == -1) {
			previndex = 0;
		}
		nextindex++;
		String result = source.substring(previndex, nextindex);
		// this only happens , when we are at the beginning-end
		int pidx;
		// If the cut text still holds a separator, only the text after its last one is returned,
		// and its position moves by pidx + 2.
		if ((pidx = result.lastIndexOf("\n\n")) != -1) {
			return new Unit(result.substring(pidx + 2), previndex + pidx + 2);
		} else {
			return new Unit(source.substring(previndex, nextindex), previndex);
		}
	}

	/**
	 * Holds a unit's text and the index in the source where it starts.
	 */
	public static class Unit {
		public String element;
		public int position;

		public Unit(String element, int position) {
			this.element = element;
			this.position = position;
		}
	}

	public static void main(String[] args) {
		String sample = "y     zöld\n barackok.\n\r\r\n" +
				"Frigyes nagyon.nagyon-okos.\n";
		Unit unit = getNextWord(sample, 0);
		System.out.println("word: '" + unit.element + "' pos: "
				+ unit.position);
		String fff = "alma,,körte";
		String[] ff = split(fff, ',', false);
for (String f : ff) {
	System.out.println(f);
}
		String escaped = escape(new String[]{"alma\\körte:barack"});
		System.out.println(escaped);
		for(String element: unescape(escaped)){
		    System.out.print(element+",");
		}

		try {
			long time = System.currentTimeMillis();
			BufferedReader br = new BufferedReader(new FileReader(
					"D:\\home\\user\\most2_frame_inputmethod\\testprov.txt"));
			String line = "";
			StringBuffer sb = new StringBuffer(1000000);
			while ((line = br.readLine()) != null) {
				sb.append(line + '\n');
			}
			br.close();
			System.out.println("read file: " + (System.currentTimeMillis() - time));
			line = sb.toString();
			Unit su = getNextWord(line, 0);
			while (su != null) {
				System.out.println("'" + su.element + "'");
				su = getNextChapter(line, su.position);
			}
		} catch (FileNotFoundException ex) {

		} catch (IOException ex) {
		}
	}
	/**
	 * Realization of String.split() method, which does not depend on
	 * java.util.regex
	 * @param text chars will be splitted
	 * @param delimiter the delimiter char
	 * @param includeEmpty whether collect empty elements
	 * @return splitted elements belonging to the delimiter characters
	 */
	public static String[] split(String text, char delimiter,
			boolean includeEmpty) {
		// Trailing empty parts are kept when includeEmpty is true, unlike String.split: "a," gives
		// "a" and "". "alma,,körte" gives three parts with includeEmpty and two without. Empty
		// text gives one empty part, or none.
		ArrayList result = new ArrayList();
		int idx = 0;
		int prev = 0;
		do {
			idx = text.indexOf(delimiter, prev);
			if (idx == -1) {
			//if the string does not contains delimiter until the end
				idx = text.length();
			}
			if (includeEmpty || prev != idx) {
				result.add(text.substring(prev, idx));
			}
			prev = idx + 1;
		} while (idx != text.length());
		return (String[]) result.toArray(new String[result.size()]);

	}
	public static String[] split(String text, char delimiter) {
		return split(text, delimiter, true);
	}

	 /*
	 * fields are joined with ':' as the separator, ':' and '\' inside
	 * a field are escaped with '\', e.g. field1\:part:field2\\
	 *
	 */
	public static String escape(String[] fields){
	    // This requires at least one field. With none the buffer stays empty and substring(0, -1)
	    // throws StringIndexOutOfBoundsException.
	    StringBuffer result=new StringBuffer();
	    for(String field:fields){
			for(int i=0;i<field.length();i++){
				if(field.charAt(i)==FIELD_SEPARATOR||field.charAt(i)==ESCAPE_CHAR){
					result.append(ESCAPE_CHAR);
				}
				result.append(field.charAt(i));
			}
			//add separator char
			result.append(FIELD_SEPARATOR);
		}
		//get rid of the last separator
		return result.substring(0, result.length()-1);
	}

	/**
	 * Reverses escape: "\:" gives ':', "\\" gives '\', and a bare ':' ends a field. An empty
	 * source gives one empty field, so the result always has at least one element.
	 */
	public static String[] unescape(String source){
		ArrayList<StringBuffer> parts= new ArrayList<StringBuffer>();
		parts.add(new StringBuffer());
		int index=0;
		int part=0;
		while (index<source.length()) {
			switch (source.charAt(index)) {
				case FIELD_SEPARATOR:
					parts.add(new StringBuffer());
					part++;
					index++;
					break;
				case ESCAPE_CHAR:
					if(source.charAt(index+1)==FIELD_SEPARATOR){
						parts.get(part).append(FIELD_SEPARATOR);
						index+=2;
					}else if(source.charAt(index+1)==ESCAPE_CHAR){
						parts.get(part).append(ESCAPE_CHAR);
						index+=2;
					}else{
						// a lone escape char starts a new field
						parts.add(new StringBuffer());
						part++;
						index++;
					}
					break;
				default:
					parts.get(part).append(source.charAt(index));
					index++;
					break;
			}
		}
		String[] result=new String[parts.size()];
		for(int i=0;i< result.length;i++){
			result[i]=parts.get(i).toString();
		}
		return result;
	}
}
