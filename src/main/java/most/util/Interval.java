package most.util;

/**
 * An Interval is a simple class for storing begin and end values of a sequence
 * inside a sequence.
 */
public class Interval {
   private int end;
   private int begin;
   public Interval(int begin,int end) {
     this.begin=begin;
     this.end=end;
   }
   public int getEnd() { return end; }
   public int getBegin() { return begin; }
   /**
    * check if this Interval contains the passed or not.
    * <br>Currently just the ends are calculated.
    * 
    * @param other the other Interval
    * @return true if it contains
    */
   public boolean contains(Interval other) {
      // Both ends are inclusive, so (0,5) contains (2,5) and itself, but not (2,6).
      return other.begin>=begin && other.begin<=end && other.end>=begin && other.end<=end;
   }
}
