/*
 * Shows a menu frame with a tape item and a recorder item and, on selection, opens the player or
 * the recorder singleton with this frame as parent. One shared instance is kept and re-parented on
 * each lookup.
 */
package most.applications.mplayer;

import most.ui.BFrame;
import most.ui.MenuItem;
import most.ui.MenuListener;
import most.ui.MenuNode;

public class Dictaphone extends BFrame implements MenuListener {
	private static Dictaphone instance;
	
	private MenuItem tapeItem, recorderItem;
	
	/**
	 * Later calls reuse the first instance but move it under the newest parent.
	 */
	public static Dictaphone getInstance( BFrame parent ) {
		if( instance == null ) {
			instance = new Dictaphone( parent );
		} else {
			instance.parent = parent;
		}
		return instance;
	}
	
	protected void createMenu() {
		tapeItem = new MenuItem( "TAPE", "Lejátszó." );
		recorderItem = new MenuItem( "RECORDER", "Felvevő." );
		tapeItem.addMenuListener( this );
		recorderItem.addMenuListener( this );
		
		menu.addNode( tapeItem );
		menu.addNode( recorderItem );
	}
	
	public Dictaphone( BFrame parent ) {
		super( parent, "Diktafon." );
	}

	public void itemSelected( Object item ) {
		MenuNode selected = (MenuNode)item;
		
		if( selected.getLabel().equals( "TAPE" ) ) {
			Mplayer.getInstance( this ).open();
		} else if( selected.getLabel().equals( "RECORDER" ) ) {
			Recorder_UI.getInstance( this ).open();
		}
	}
}
