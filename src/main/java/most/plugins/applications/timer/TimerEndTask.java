package most.plugins.applications.timer;

import java.util.TimerTask;

import most.system.Context;

/* 
 *  TimerEndTask.java : Timer class for the application's endTask.
 *  This class simply speaks the name of the timer to the user,
 *  then cancels itself and removes itself from its parent.
 */

public class TimerEndTask extends TimerTask {

  private String name;	//Timer name
  private BTimer parent;	//Parent timer
  
  public TimerEndTask(String name,BTimer parent){
  	this.name = name;
  	this.parent = parent;
  }
  
  /**
   * Action to be performed.
   * @see java.util.TimerTask#run()
   */
  public void run() {
    
    try {
      Context.getTTSEngine().sayComplete("A következő időzítő lejárt: "+name,true);
    } catch (InterruptedException e) {
      // Restores the interrupt flag; the steps below still run, so the task is cancelled even if
      // the speech was cut short.
      Thread.currentThread().interrupt();
    }
    parent.cancelTimer(this);
    // Stops this TimerTask from running again.
    cancel();
  }
  
  /**
   * Gets the timer name.
   */
  public String getName(){
    return name;
  }
   
}
