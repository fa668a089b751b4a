package most.plugins.applications.timer;

import most.system.Context;
import most.ui.BFrame;
import most.ui.BList;
import most.ui.MenuItem;
import most.ui.MenuListener;
import most.ui.MenuNode;
import most.ui.navigation.NavigationEvent;

/**
 * This class is a settings sheet for BTimer.
 */
public class TimerSettings extends BFrame implements MenuListener{
  
  private TimerEndTask endTask;	//The timer's end task
  private TimerReminderTask reminderTask;	//The reminder task
  private BTimer parent;	//Parent timer
  private BList reminderList;	//Reminder list
    
  /**
   * Creates a new TimerSettings with the specified parent and timer tasks.
   */
  public TimerSettings(BTimer parent, TimerEndTask endTask, TimerReminderTask reminderTask) {
    super(parent,"Időzítés beállításai");
    this.parent = parent;
    this.endTask = endTask;
    this.reminderTask = reminderTask;
    // The menu is built here, not in createMenu(), which is left empty.
    createSettingsMenu();
    open();
  }
  
  /**
   * Left empty; the menu is built by createSettingsMenu().
   * @see most.ui.BFrame#createMenu()
   */
  protected void createMenu(){}
  
  /**
   * Creates the BTimer's settings menu.
   */
  protected void createSettingsMenu(){
    // Clears any nodes first so only these three items are shown.
    menu.removeAllNode();   
    //TimeLeft
    MenuItem timeLeft = new MenuItem("TimeLeft","Idő bemondása");
      timeLeft.addMenuListener(this);
      menu.addNode(timeLeft);
    //Reminder
    reminderList = new BList("reminderList", "Rendszeres időbemondás beállítása",
                             new String[] {"15 másodpercenkénti idő bemondás",
                                            "30 másodpercenkénti idő bemondás",
                                            "1 percenkénti idő bemondás",
                                            "5 percenkénti idő bemondás",
                                            "15 percenkénti idő bemondás",
                                            "30 percenkénti idő bemondás",
                                            "1 óránkénti idő bemondás",
                                            "Idő bemondás kikapcsolása"});
      reminderList.addMenuListener(this);
      menu.addNode(reminderList);
    //Cancel timer
    MenuItem cancel = new MenuItem("CancelTimer","Időzítés törlése");
      cancel.addMenuListener(this);
      menu.addNode(cancel);
  }
  
  /**
   * Handles the menu button pressings.
   * @see most.ui.navigation.NavigationListener#navigationEventOccured(most.ui.navigation.NavigationEvent)
   */
  public void navigationEventOccured(NavigationEvent e){
    // Every navigation event first checks whether the end task is still active with the parent; if
    // not, the sheet closes instead of handling the event.
    if( !parent.isActive(endTask) ){
      close(); //Closes the TimerSettings
      parent.getMenu();   //Restores the main menu of the parent BTimer
    } else {
      super.navigationEventOccured(e);
    }
  }
  
  /**
   * Handles the item selections.
   * @see most.ui.MenuListener#itemSelected(Object)
   */
  public void itemSelected(Object sender){
    MenuNode node = (MenuNode)sender;
    // Calls run() directly on this thread, so the announcement blocks until the TTS engine's
    // join() returns and the reminder schedule is untouched.
    if(node.getLabel().equals("TimeLeft")){
      //Say the ellapsed time and the time left
      reminderTask.run();
    }
    if(node.getLabel().equals("reminderList")){
      // Moves back to the list's parent before the new reminder is set.
      jumpTo(node.getParent());
      //Set a new reminder
      long period = 15000;
      // Index order matches the list labels: 15 s, 30 s, 1, 5, 15, 30 min, 1 h, then 0 for the
      // switch-off entry; any other index keeps the 15000 default.
      switch(reminderList.getSelectionIndex()){
        case 0: period = 15000; break;
        case 1: period = 30000; break;
        case 2: period = 60000; break;
        case 3: period = 300000; break;
        case 4: period = 900000; break;
        case 5: period = 1800000; break;
        case 6: period = 3600000; break;
        case 7: period = 0; break;
      }
      // The returned task replaces the stored one, so "TimeLeft" speaks through the new reminder.
      reminderTask = parent.setReminder(period,endTask);
      //Say the confirmation
      Context.getTTSEngine().say(reminderList.getSelectedItem() + " beállítva.");
    }
    if(node.getLabel().equals("CancelTimer")){
      // The timer is cancelled before the confirmation is spoken.
      parent.cancelTimer(endTask);
      try {
        Context.getTTSEngine().sayComplete(endTask.getName() + " időzítő törölve",false);
      } catch (InterruptedException e) {
        // Restores the interrupt flag; the sheet still closes.
        Thread.currentThread().interrupt();
      }
      close(); //Closes the TimerSettings
      parent.getMenu();   //Restores the main menu of the parent BTimer
    }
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
      timeString += hour + " óra ";
    }
    if(min > 0) {
      timeString += min +" perc ";
    }
    if(timeString.equals("") || sec != 0) {
      timeString += sec + " másodperc ";
    }
    return timeString;
  }
  
}
