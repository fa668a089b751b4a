/*
 * Receives the node picked in a menu, passed as an Object.
 */
package most.ui;

import java.util.EventListener;

public interface MenuListener extends EventListener {
	public void itemSelected(Object selected);
}
