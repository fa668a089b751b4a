/*
 * Menu node that reports its own selection to one listener. select is reached through moveRight.
 * If a notification was given, it is spoken before the listener is called, and with no listener
 * nothing happens.
 */
package most.ui;

import most.system.Context;

public class MenuItem extends MenuNode {

	protected MenuListener menuListener;

	private boolean announceSelection;
	private String selectionNotification;

	public MenuItem(String label,String description,String help,String audio_file) {
		super(label,description,help,audio_file);
	}
	public MenuItem(String label,String description) {
		super(label,description);
	}
	/**
	 * Replaces any earlier listener, because only one is kept, and any earlier notification.
	 */
	public void addMenuListener(MenuListener menuListener) {
		this.menuListener=menuListener;
		this.announceSelection=false;
	}

	/**
	 * Also replaces any earlier listener. The notification is spoken on every later selection.
	 */
	public void addMenuListener(MenuListener menuListener, String notification) {
		this.menuListener=menuListener;
		this.announceSelection=true;
		this.selectionNotification=notification;
	}

	protected void select() {
		if (menuListener!=null) {
			if (announceSelection)
				Context.getTTSEngine().say(selectionNotification);
			menuListener.itemSelected(this);
		}
	}
	public void moveRight() {
		select();
	}
}
