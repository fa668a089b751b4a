package most.util;

/**
 * A simple counting semaphore.
 */
public class Semaphore {
   private Object lock=new Object();
   // necessary in order to set allowed at a time atomically
   private Object acLock=new Object();
   //if timeout is zero, just wait until notified
   private long timeout=0;
   private final int max;
   /**
    * Changed only under lock. Volatile because acquire reads it without holding lock.
    */
   private volatile int acquired;
   /**
    * Creates a Semaphore and sets the number of acqirable resources to the
    * passed. Synchronization with waiting is not granted.
    * 
    * @param maximum the number of acquirable resources
    */
   public Semaphore(int maximum) {
      // A maximum below 1 makes acquire() block until a release.
      max=maximum;
   }
   /**
    * Creates a Semaphore and sets the number of acqirable resources to 1.
    * means binary semaphore (resource can be allowed/prohibited)
    */
   public Semaphore() {
   	  max=1;
   }
   /**
    * Acquires one resource. If the number of acquired resources reached the limit,
    * the call will block until release method is called. <br>on release, the
    * accuisition will be exactly one
    */
   public void acquire() {
      // acLock stays held while waiting, so other acquirers queue behind the waiter. release does
      // not take acLock, so it can still wake it.
      synchronized (acLock) {
         if (acquired < max) {
            synchronized (lock) { acquired++; }
            return;
         }
         while (acquired >= max) {
            synchronized (lock) {
               try {
                  // With timeout 0 this waits until notified. The count is checked again under
                  // the lock, so a release just before cannot be missed, and the loop re-checks
                  // it after every wake-up.
                  if (acquired >= max) lock.wait(timeout);
               } catch (InterruptedException ex) {
               }
            }
         }
         synchronized (lock) { acquired++; }
         return;
      }
   }

   /**
    * acquire amount of resources at a time. if ammount is less than one or more than max
    * resource, it will throw an IllegalArgumentException
    */
   public void acquire(int ammount) {
      synchronized (acLock) {
         // The amount must be between 1 and max, or it could never be granted.
         if (ammount > max || ammount < 1) throw new IllegalArgumentException(
               "max acquirable: " + max + " tried: " + ammount);
         // Comparing against max - ammount avoids adding first: max 3, acquired 1, amount 2
         // passes.
         if (acquired <= max - ammount) {
            synchronized (lock) { acquired += ammount; }
            return;
         }
         while (acquired > max - ammount) {
            synchronized (lock) {
               try {
                  if (acquired > max - ammount) lock.wait(timeout);
               } catch (InterruptedException ex) {
               }
            }
         }
         synchronized (lock) { acquired += ammount; }
         return;
      }
   }
   /**
    * a resource is released it means that allowed resources are incremented by
    * one. it enables the call returned from wait.
    */
   public void release() {
      // A release with nothing acquired changes nothing. The count changes only under lock, so
      // concurrent releases and acquires lose no update.
      synchronized(lock) {
         if (acquired > 0) {
            acquired--;
            lock.notifyAll();
         }
      }
   }
}
