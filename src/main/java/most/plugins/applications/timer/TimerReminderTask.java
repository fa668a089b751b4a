package most.plugins.applications.timer;

import java.util.TimerTask;

import most.system.Context;

/**
 * A reminder task that speaks the elapsed time and the time left for the timer.
 */
public class TimerReminderTask extends TimerTask {
  
  private long startTimeMillis;	//The system time when this task was created
  private long beginTimeMillis;	//Time already elapsed before this task was created
  private long totalTimeMillis;	//The overall time of the parent timer
  private String name;	//The timer name
  
  /**
   * Creates a new TimerReminderTask for a BTimer with the specified information.
   */
  public TimerReminderTask(long beginTimeMillis,long timeMillis,String name){
    // A negative or zero head start is stored as 0.
    if( beginTimeMillis>0){
      this.beginTimeMillis = beginTimeMillis;
    }else{
      this.beginTimeMillis = 0;
    }
    startTimeMillis = System.currentTimeMillis();
    totalTimeMillis = timeMillis;
    this.name = name;
  }
  
  /**
   * Action to be performed.
   * @see java.util.TimerTask#run()
   */
  public void run() {
    long nowTimeMillis = System.currentTimeMillis();
    // The division is on longs, so this truncates to whole seconds before rounding: 15999 ms
    // becomes 15000.
    long ellapsedTimeMillis = Math.round((beginTimeMillis + (nowTimeMillis - startTimeMillis))/1000)*1000;
    // Also truncated: with 60000 set and 15000 elapsed, 45000 is left.
    long timeLeftMillis = Math.round((totalTimeMillis - ellapsedTimeMillis)/1000)*1000;
    // Nothing is spoken once the time is used up or overrun.
    if(timeLeftMillis > 0){ //If there is time left
      try{
        //Say the ellapsed time and the time left
        Context.getTTSEngine().say( name+" időzítő: "+sayTime(ellapsedTimeMillis)+
                                   " eltelt, "+sayTime(timeLeftMillis)+" hátravan.");
        Context.getTTSEngine().join();
      }
      catch( InterruptedException e) {
        // Restores the interrupt flag for the caller.
        Thread.currentThread().interrupt();
      }
    }  
  }
  
  /**
   * Gets a non-rounded approximation of the ellapsed time in milliseconds.
   * @return The ellapsed time in milliseconds.
   */
  public long getElapsed(){
    long nowTimeMillis = System.currentTimeMillis();
    // Unlike run(), this keeps the milliseconds.
    long ellapsedTimeMillis = beginTimeMillis + (nowTimeMillis - startTimeMillis);
    return ellapsedTimeMillis;
  }
  
  /**
   * Gets the overall time been set for the BTimer.
   * @return The overall configured time in milliseconds.
   */
  public long getTime(){
    return totalTimeMillis;
  }
  
  /**
   * Creates a string to say using the TTS engine that indicates the exact time the user has set as a timer (more exactly as the ellapsed time).
   * @param millis The specified time.
   * @return A human readable representation of the specified time, to be said by the TTS engine.
   */
  private String sayTime(long millis){
    int hour = 0;
    int min = 0;
    int sec = 0;
    int hun = 0;
    //Get hours
    if(millis/3600000 > 0) {
      hour = (int)millis/3600000;
      millis -= hour * 3600000;
    }
    //Get minutes
    if(millis/60000 > 0) {
      min = (int)millis/60000;
      millis -= min * 60000;
    }
    //Get seconds
    if(millis/1000 > 0) {
      sec = (int)millis/1000;
      millis -= sec * 1000;
    }
    //Get hundredths
    if(millis > 0) {
      hun = (int)millis/10;
    }
    //Assembles the text
    String timeString = "";
    if(hour > 0) {
      // Each part ends with a space: 3725000 gives "1 óra 2 perc 5 másodperc ".
      timeString += hour + " óra ";
    }
    if(min > 0) {
      timeString += min +" perc ";
    }
    // Seconds are spoken when nothing else was, so 0 gives "0 másodperc"; otherwise zero seconds
    // are left out, so 120000 gives "2 perc ".
    if(timeString.equals("") || sec != 0) {
      timeString += sec + " másodperc ";
    }
    return timeString;
  }
  
}
