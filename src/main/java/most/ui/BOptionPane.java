/*
 * Shows a blocking choice dialog: a Dialog frame puts one menu item per option string into its
 * menu, and showModal opens it and parks the calling thread on a private lock until a selection or
 * a window close notifies it. It returns the parsed option index, or CLOSED_OPTION on close or
 * interrupt.
 */
package most.ui;

public class BOptionPane {
  public final static int CLOSED_OPTION = -1;
  /**
   * OK_OPTION and NO_OPTION equal the indices 0 and 1 of the two options in the default dialog.
   */
  public final static int OK_OPTION = 0;
  public final static int NO_OPTION = 1;
  
  private static class Dialog extends BFrame implements MenuListener {
    private String[] options;
    private Object lock = new Object();
    private int selected = CLOSED_OPTION;
    
    /**
     * Requires a non-null parent, whose name and current menu description are reused.
     */
    public Dialog(BFrame parent, String[] options) {
      super(parent, parent.name);
      this.options = options;
      menu.setDescription(parent.getCurrentMenuDescription());
    }
    
    protected void createMenu() {
      for(int i=0;i<options.length;i++) {
        MenuItem op = new MenuItem(i+"_OPTIONS", options[i]);
        op.addMenuListener(this);
        menu.addNode(op);
      }
    }
    
    private int showModal() {
      synchronized (lock) {
        open();
        try {
          lock.wait();
        }
        catch (InterruptedException ex) {
          Thread.currentThread().interrupt();
          selected = CLOSED_OPTION;
        }
      }
      close();
      return selected;
    }
    
    public void itemSelected(Object item) {
      String label = ((MenuItem)item).getLabel();
      // the option index is the label prefix before the underscore
      selected = Integer.parseInt(label.substring(0, label.indexOf('_')));
      synchronized (lock) {
        lock.notify();
      }
    }
    
    /**
     * Wakes the waiting thread without changing selected, so showModal returns CLOSED_OPTION
     * unless an item was chosen first.
     */
    protected boolean windowClosing() {
      synchronized(lock) {
        lock.notify();
      }
      return true;
    }
    
    public void setIndex(int index) {
      menu.setCurrentChild(menu.getChild(index));
    }
  }
  
  
  public static int showConfirmDialog(BFrame parent, String[] options) {
    return new Dialog(parent, options).showModal();
  }
  
  public static int showConfirmDialog(BFrame parent, String[] options, int index) {
    Dialog temp = new Dialog(parent, options);
    temp.setIndex(index);
    return temp.showModal();
  }
  
  public static int showConfirmDialog(BFrame parent) {
    return showConfirmDialog(parent, new String[] { "Igen.", "Nem." });
  }
  
}
