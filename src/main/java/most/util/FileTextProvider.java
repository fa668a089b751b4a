package most.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.NoSuchElementException;

import org.apache.log4j.Logger;

/**
 * A file version of TextProvider: this is a read only version, containing
 * a text iteration model.
 */
public class FileTextProvider implements TextProvider {
   private Logger logger=Logger.getLogger(FileTextProvider.class);

   /**
    * Word ends. A word keeps the one delimiter that ends it, and the hyphen counts as a delimiter.
    */
   private final static String WORD_DELIMITER="-.;:?! \t\n\r";
   private final static String PARAGRAPH_DELIMITER="\n\r";
   private final static String SENTENCE_DELIMITER=".?!";
   /**
    * A trailing piece made only of these characters is not added as a unit at end of file.
    */
   private final static String IGNORE_EOF="-.;:?! \t\n\r";

   private Reader file;

   /*
    * to enable faster search, this is a linear list (containing the intervals of
    * the parts of the text)
    */
   private ArrayList<Interval> wordList=new ArrayList<Interval>();
   private ArrayList<Interval> sentenceList=new ArrayList<Interval>();
   private ArrayList<Interval> paragraphList=new ArrayList<Interval>();
   private ArrayList<Interval> chapterList=new ArrayList<Interval>();


   //the list stringIterators
   private StringIterator sentenceIter;
   private StringIterator paragIter;
   private StringIterator chapterIter;

	private WordIterator wordIter;
   private String fName;
   
   /**
    * the bytes per character in this document.
    * As we would like to get only parts of the document in the memory,
    * we skip to the intended start character.
    * 
    * if the actual encoding enables byte per character determination,
    * we can use FileInputStream.skip() for moving in the file, 
    * and convert the input stream to a Reader.
    * for ISO-8859 and CP1250 this is 1, in utf 16 this is 2, in others this is -1.
    * with this, getString method will use fileReader for -1 byte per character,
    * on the other hand fileInputStream for >0
    * 
    */
   private final int bytesperchar;
   private StringIterator validIter;
   private String currSentence;
   private int wordPos;
   private boolean wordIterValid;
   
   /**
    * get the exact string of the document specified with the intervals. 
    * @param interval the interval in the document placement (where to begin,where to end)
    * @return the string in exact placement, without carriage returns
    * @throws IOException if input/output error occures
    */
   private String getString(Interval interval) throws IOException {
      // A reader of its own: the file field stays the one generateToc reads and the constructor
      // closes.
      Reader file;
      // The end is exclusive, so Interval(3,7) reads 4 characters.
      char[] buff=new char[interval.getEnd()-interval.getBegin()];
      // With -1 the skip counts characters through a reader. Otherwise it counts bytes, so in
      // UTF-16 a begin of 10 skips 20 bytes.
      if(bytesperchar==-1) {
      	  // Every call reopens the file by name.
      	  file=new FileReader(fName);
          file.skip(interval.getBegin());
      } else {
      	  FileInputStream filei=new FileInputStream(fName);
          filei.skip(interval.getBegin() * bytesperchar);
          file=new java.io.InputStreamReader(filei);
      }
      file.read(buff);
      file.close();
      int c=0;
      char[] nbuff=new char[buff.length];
      // Carriage returns (13) are dropped, so the text can be shorter than the interval: "ab\r\n"
      // becomes "ab\n".
      for(int j=0;j<buff.length;j++) {
         if(buff[j] != 13) nbuff[c++]=buff[j];
      } 
      return new String(nbuff,0,c);
   }
   
   /**
    * Reads the whole file once to build the unit interval lists. Afterwards only getString touches
    * the file.
    */
   public FileTextProvider(String fName) throws FileNotFoundException,IOException {
   	this.fName=fName;
      file=new FileReader(fName);
      // The reader's default charset decides bytesperchar. Its name is upper-cased so the prefix
      // tests match names like "Cp1250".
      String enc=((FileReader)file).getEncoding().toUpperCase();
      file=new BufferedReader(file);
      if(enc.startsWith("ISO-88") || enc.startsWith("CP1250")) /* single byte charsets */
      	  bytesperchar=1;
      else if(enc.startsWith("UTF-16"))
      	  bytesperchar=2;
      else {
         logger.debug("unknown char encoding: "+enc);
         bytesperchar=-1;
      }
      // Must run before close, because it reads through the buffered reader.
      generateToc();
      file.close();
      System.gc();
      // Trimming copies each array and can run out of memory. In that case the lists stay
      // untrimmed but usable.
      try {
      	 chapterList.trimToSize();
         System.gc();
      	 paragraphList.trimToSize();
         System.gc();
      	 sentenceList.trimToSize();
         System.gc();
      	 wordList.trimToSize();
         System.gc();
      } catch(OutOfMemoryError e) {
      	 logger.debug("Can not trim arraylists",e);
      }
      // These iterators share the lists. Navigation starts with sentenceIter as the last used one.
      sentenceIter=new StringIterator(sentenceList);
      paragIter=new StringIterator(paragraphList);
      chapterIter=new StringIterator(chapterList);
      validIter=sentenceIter;
      // The word iterator starts with only its two sentinels. The first getNextWord lands on the
      // end sentinel, which loads the first sentence.
      wordIterValid=true;
      wordIter=new WordIterator();
   }
   
   public FileTextProvider(File file) throws FileNotFoundException,IOException {
   	this(file.getAbsolutePath());
   }

   /**
    * reads the whole file and builds the sentence, paragraph and chapter lists.
    */
   private void generateToc() throws IOException {
      // Positions count decoded characters, including carriage returns. A unit runs from just
      // after the previous delimiter up to and including its own. "Hi. Yo!" gives (0,3) "Hi." and
      // (3,7) " Yo!".
      int prev=0;
      int wordbegin=-1;
      int worddelim=-1;
      int sentencebegin=-1;
      int sentencedelim=-1;
      int pos=-1;
      int pardelim=-1;
      int parbegin=-1;
      int newLineCount=0;
      int chapbegin=0;
      int c;
      while((c=file.read())!=-1) {
         pos++;
         if(SENTENCE_DELIMITER.indexOf(c) !=-1 ) {
             sentencedelim=pos;
             // Two delimiters in a row, as in "...", add no empty unit.
             if(sentencedelim==sentencebegin+1) sentencebegin=pos; //sentence ends immediately
             else {
                sentenceList.add(new Interval(sentencebegin+1,sentencedelim+1));
                sentencebegin=pos;
             }
         }
         if(PARAGRAPH_DELIMITER.indexOf(c) !=-1 ) {
             pardelim=pos;
             // A carriage return directly followed by a line feed yields one paragraph, not an
             // empty one.
             if(pardelim==parbegin+1) parbegin=pos;
             else {
                paragraphList.add(new Interval(parbegin+1,pardelim+1));
                parbegin=pos;
             }
         }
	      if(c==10) {
         	newLineCount++;
         } else {
	      	// prev ignores carriage returns, so CRLF line ends count like LF. Only consecutive
	      	// line feeds add up. A line holding only spaces resets the count and starts no
	      	// chapter.
	      	if(prev==10 && c != 13) {
         		// at least one empty line starts a new chapter
         		if(newLineCount>=2)  {
                // Chapters are contiguous. "a\n\nb" gives (0,3) and a new chapter from 3.
                chapterList.add(new Interval(chapbegin,pos));
                chapbegin=pos;
            }
         		newLineCount=0;
         		prev=0;
         	}
         }
	      if(c!=13) prev=c;
      }
      // On an empty file pos stays -1, the intervals are (0,0), nothing is added, and all lists
      // stay empty.
      handleEof(new Interval(sentencebegin+1,pos+1),sentenceList);
      handleEof(new Interval(parbegin+1,pos+1),paragraphList);
      handleEof(new Interval(chapbegin,pos+1),chapterList);
      
      logger.debug("wordlist size: "+wordList.size());
      logger.debug("sentenceList.size() = "+sentenceList.size());
      logger.debug("paragraphList size: "+paragraphList.size());
      logger.debug("chapterlist size: "+chapterList.size());
   }

   private void generateToc(int beginpos,boolean up) throws IOException {
      int prev=0;
      int wordbegin=-1;
      int worddelim=-1;
      int sentencebegin=-1;
      int sentencedelim=-1;
      int pos=-1;
      int pardelim=-1;
      int parbegin=-1;
      int newLineCount=0;
      int chapbegin=0;
      int c;
      while((c=file.read())!=-1) {
         pos++;
         if(SENTENCE_DELIMITER.indexOf(c) !=-1 ) {
             sentencedelim=pos;
             if(sentencedelim==sentencebegin+1) sentencebegin=pos; //sentence ends immediately
             else {
                sentenceList.add(new Interval(sentencebegin+1,sentencedelim+1));
                sentencebegin=pos;
             }
         }
         if(PARAGRAPH_DELIMITER.indexOf(c) !=-1 ) {
             pardelim=pos;
             if(pardelim==parbegin+1) parbegin=pos;
             else {
                paragraphList.add(new Interval(parbegin+1,pardelim+1));
                parbegin=pos;
             }
         }
	      if(c==10) {
         	newLineCount++;
         } else {
	      	if(prev==10 && c != 13) {
         		if(newLineCount>=2)  {
                chapterList.add(new Interval(chapbegin,pos));
                chapbegin=pos;
            }
         		newLineCount=0;
         		prev=0;
         	}
         }
	      if(c!=13) prev=c;
      }
      handleEof(new Interval(sentencebegin+1,pos+1),sentenceList);
      handleEof(new Interval(parbegin+1,pos+1),paragraphList);
      handleEof(new Interval(chapbegin,pos+1),chapterList);

      logger.debug("wordlist size: "+wordList.size());
      logger.debug("sentenceList.size() = "+sentenceList.size());
      logger.debug("paragraphList size: "+paragraphList.size());
      logger.debug("chapterlist size: "+chapterList.size());
   }
   /**
    * Adds the trailing interval only if it holds at least one character outside IGNORE_EOF.
    */
   private void handleEof(Interval end, ArrayList list) throws IOException {
      String text=getString(end);
      for(int i=0;i<text.length();i++) {
          if(IGNORE_EOF.indexOf(text.charAt(i))==-1) {
             list.add(end);
             break;
          }
      }
   }
   public boolean isEditable() {
      return false;
   }
	public StringIterator getWordIterator() {
      return new StringIterator(wordList);
	}
	/**
	 * Each call returns a fresh iterator, before its first element and independent of the
	 * navigation position.
	 */
	public StringIterator getSentenceIterator() {
      return new StringIterator(sentenceList);
	}
	public StringIterator getParagraphIterator() {
      return new StringIterator(paragraphList);
   }
	/**
	 * After any sentence, paragraph or chapter move, the words are rebuilt from the sentence that
	 * holds the last used position, starting before its first word.
	 */
	public String getNextWord() {
      if (!wordIterValid) {
      	validatePos(sentenceIter);
         try {
            wordIter.generateWordList(getString(
                  sentenceIter.getCurrent()),false);
         } catch(IOException ex) {
         	logger.fatal("getPrevWord",ex);
         }
      	wordIterValid=true;
      }
      return wordIter.hasNext() ? wordIter.next(): null;
	}
	public String getPrevWord() {
      if (!wordIterValid) {
      	validatePos(sentenceIter);
         try {
            wordIter.generateWordList(getString(
                  sentenceIter.getCurrent()),true);
         } catch(IOException ex) {
         	logger.fatal("getPrevWord",ex);
         }
      	wordIterValid=true;
      }
      return wordIter.hasPrevious() ? wordIter.previous() : null;
	}
	/**
	 * Every unit move invalidates the word list. The iterator first syncs to the last used
	 * position, so next or previous returns the unit after or before the one holding it.
	 */
	public String getPrevSentence() {
      wordIterValid=false;
      validatePos(sentenceIter);
      return sentenceIter.hasPrevious() ? sentenceIter.previous() : null;
	}
	public String getNextSentence() {
      wordIterValid=false;
      validatePos(sentenceIter);
      return sentenceIter.hasNext() ? sentenceIter.next() : null;
	}
	public String getPrevParagraph() {
      wordIterValid=false;
      validatePos(paragIter);
      return paragIter.hasPrevious() ? paragIter.previous() : null;
	}
	public String getNextParagraph() {
      wordIterValid=false;
      validatePos(paragIter);
      return paragIter.hasNext() ? paragIter.next() : null;
	}
	public String getPrevChapter() {
      wordIterValid=false;
      validatePos(chapterIter);
      return chapterIter.hasPrevious() ? chapterIter.previous() : null;
	}
	public String getNextChapter() {
      wordIterValid=false;
      validatePos(chapterIter);
      return chapterIter.hasNext() ? chapterIter.next() : null;
	}
	public TextIterator getChapterIterator() {
      return new StringIterator(chapterList);
	}
   // moves the given iterator to the position of the last used one
   private void validatePos(StringIterator curr) {
      if(validIter!=curr) {
         if((curr.idx=searchPos(curr.list,validIter.getCurrent()))!=-2) validIter=curr;
      }
   }
   /**
    * Binary search over intervals sorted by begin. Ends are exclusive, so a begin on a shared
    * boundary matches the unit that starts there. Returns -2 when nothing contains it.
    */
   private int searchPos(ArrayList<Interval> list,Interval curr) {
      int low=0;
      int high=list.size()-1;
      while(low <= high) {
          int mid=(low+high)/2;
          Interval si=list.get(mid);
          if(curr.getBegin() >= si.getBegin() && curr.getBegin() < si.getEnd()) return mid;
          else {
              int c=curr.getBegin()-list.get(mid).getBegin();
              if(c<0) high=mid-1;
              else if(c>0) low=mid+1;
              else return mid;
          }
      }
      return -2;
   }
   /**
    * The list is [start sentinel, words..., end sentinel]. Stepping onto a sentinel loads the
    * neighbouring sentence.
    */
   private class WordIterator implements TextIterator {
      private int idx=0;
	   private class Word {
      	private String word;
         private Word(String w) { word=w; }
         String getWord() { return word; }
      }
      // sentinel before the first word: steps back to the previous sentence, null at the start
      private Word firstw=new Word(null) {
         String getWord() {
         	String sentence=getPrevSentence();
         	if(sentence==null) return null;
         	generateWordList(sentence,true);
            // generateWordList with prev true has already moved idx to the last word.
            return wordList.get(idx).getWord();
         }
      };
      // sentinel after the last word: steps forward to the next sentence, null at the end
      private Word endw=new Word(null) {
         String getWord() {
            String sentence=getNextSentence();
            if(sentence==null) return null;
            generateWordList(sentence,false);
            // After the rebuild idx is 0 (the start sentinel), so ++idx is the first word. A
            // sentence with no words steps on to the next one.
            return wordList.get(++idx).getWord();
         }
      };
      
      private ArrayList<Word> wordList=new ArrayList<Word>();

      private WordIterator() {
          wordList.add(firstw);
          wordList.add(endw);
      }
   	/**
   	 * "Hi, you." gives "Hi, " and "you.". A second delimiter in a row, as in "a. b", attaches to
   	 * no word.
   	 */
   	private void generateWordList(String currSentence,boolean prev) {
      	wordList.clear();
         wordList.add(firstw);
         int worddelim=-1;
         int wordbegin=-1;
      	for(int i=0;i<currSentence.length();i++) {
            if(WORD_DELIMITER.indexOf(currSentence.charAt(i))!= -1) {
                worddelim=i;
                if(worddelim==wordbegin+1) wordbegin=i; //word begins immediately
                else {
                   wordList.add(new Word(currSentence.substring(wordbegin+1,worddelim+1)));
                   wordbegin=i;
                }
             }
         }
         // Text after the last delimiter becomes a word of its own.
         if(wordbegin+1<currSentence.length())
             wordList.add(new Word(currSentence.substring(wordbegin+1)));
         wordList.add(endw);
         // Going backward starts on the last word. Going forward starts on the start sentinel, so
         // next() yields the first word.
         idx=prev ? wordList.size()-2 : 0;
         wordIterValid=true;
      }

   	/**
       * checks if the current text part contains more words.
       * if not, next sentence will be obtained,with next word conforming and then proceeding normally to the next word from there.
       * @return boolean true if next word exists
       */
      public boolean hasNext() {
      	// True while a real word lies before the end sentinel, or when another sentence follows.
      	return idx<(wordList.size()-2) || sentenceIter.hasNext();
      }
   	public boolean hasPrevious() {
         // idx above 1 means a real word lies after the start sentinel.
         return idx>1 || sentenceIter.hasPrevious();
      }
   	public String next() {
      	if(!hasNext())
         	throw new NoSuchElementException();
         return wordList.get(++idx).getWord();
      }
   	public String previous() {
      	if(!hasPrevious())
         	throw new NoSuchElementException();
         return wordList.get(--idx).getWord();
      }
   }

   /**
    * idx -1 means before the first element. next() returns the element after idx, previous() the
    * one before.
    */
   private class StringIterator implements TextIterator {
   	private int idx=-1;
      private ArrayList<Interval> list;

      private StringIterator(ArrayList<Interval> list) { this.list=list; }

      public boolean hasNext() {
         // idx -2 is set by validatePos when the search fails.
         return idx<list.size()-1 && list.size()>0 && idx>-2;
      }
      public String next() {
         try {
         	if(!hasNext())
            	throw new NoSuchElementException();
            return getString(list.get(++idx));
         } catch(IOException ex) {
            throw new RuntimeException(ex.toString());
         }
      }
      public String previous() {
         try {
            if(!hasPrevious())
               throw new NoSuchElementException();
            return getString(list.get(--idx));
         } catch(IOException ex) {
            throw new RuntimeException(ex.toString());
         }
      }
      public boolean hasPrevious() {
         return idx>0;
      }
      /**
       * Before any step, the current unit is the first one.
       */
      private Interval getCurrent() { return list.get(
      		(idx<0) ? 0 : ((idx==list.size()-1) ? idx : idx)); }
      private String getCurrentElement() {
      	try {
            return getString(getCurrent());
         } catch(IOException ex) {
            throw new RuntimeException(ex.toString());
         }
      }
	}
	public void clearText() { throw new java.lang.UnsupportedOperationException("clearText not supported"); }
   /**
    * Same unit codes as setCurrentPos. The result can be -2 when syncing fails.
    */
   public int getCurrentPos(int unit) {
       switch(unit) {
         case SENTENCE:
            validatePos(sentenceIter);
            return sentenceIter.idx;
         case PARAGRAPH:
            validatePos(paragIter);
            return paragIter.idx;
         case CHAPTER:
            validatePos(chapterIter);
            return chapterIter.idx;
         default: throw new UnsupportedOperationException();
       }
   }
	/**
	 * sets the current text position to the desired position.
	 * @param unit the unit of the position (1 sentence, 2 paragraph, 3 chapter)
	 * @param pos the index of the unit, clamped to the valid range
	 * @return the text of the unit at the new position
	 * @exception UnsupportedOperationException for an unknown unit
	 */
	public String setCurrentPos(int unit, int pos) throws UnsupportedOperationException {
      wordIterValid=false;
      if(pos<0) pos=0;
      switch(unit) {
         case SENTENCE:
            if(pos>sentenceIter.list.size()-1) pos=sentenceIter.list.size()-1;
            // Making this the last used iterator lets the other units sync to it. After this,
            // next() returns the unit at pos+1.
            validIter=sentenceIter;
            sentenceIter.idx=pos;
            return sentenceIter.getCurrentElement();
         case PARAGRAPH:
            if(pos>paragIter.list.size()-1) pos=paragIter.list.size()-1;
            validIter=paragIter;
            paragIter.idx=pos;
            return paragIter.getCurrentElement();
         case CHAPTER:
            if(pos>chapterIter.list.size()-1) pos=chapterIter.list.size()-1;
            validIter=chapterIter;
            chapterIter.idx=pos;
            return chapterIter.getCurrentElement();
         default: throw new UnsupportedOperationException();
      }
   }
   /**
    * Manual timing run: words forward, then chapters backward, then chapters forward.
    */
   public static void main(String[] args) {
      try {
      long time=System.currentTimeMillis();            
      FileTextProvider t=new FileTextProvider("D:\\home\\user\\most2_frame_inputmethod\\testprov.txt");
      System.out.println("generated toc: "+(System.currentTimeMillis()-time));
      time=System.currentTimeMillis();
      String word=null;
      while((word=t.getNextWord())!=null)
       System.out.println("'"+word+"'");
      System.out.println("iterated throgh words: "+(System.currentTimeMillis()-time));
      time=System.currentTimeMillis();
      while((word=t.getPrevChapter())!=null)
       System.out.println("'"+word+"'");
      System.out.println("iterated throgh chapters: "+(System.currentTimeMillis()-time));
      time=System.currentTimeMillis();
      while((word=t.getNextChapter())!=null)
       System.out.println("'"+word+"'");
      System.out.println("iterated throgh chapters: "+(System.currentTimeMillis()-time));
       } catch(Exception ex) {
       ex.printStackTrace();		 }
   }
}
