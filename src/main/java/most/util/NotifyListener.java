package most.util;

/**
 * all classes implementing the listener concept extend this class
 */
public interface NotifyListener<T,E> {
   /**
    * the action to make on the event
    *
    * @param object the object on which the event occured
    * @param event the event that occured
    */
   void fireEvent(T object,E event);
}
