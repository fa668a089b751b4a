/*
 * Turns a list of volume-level children into a volume control: each move up or down first lets the
 * inherited navigation pick the next child, then sets the sound manager's volume from that child's
 * label and calls the child's moveRight, so the level changes while browsing without a separate
 * selection step.
 */
package most.ui;

import most.pda.sound.PDASoundManager;

public class VolumeMenuItem extends MenuItem {

	/**  
	 * 
	 * @param label the label parameter
	 * @param description the description parameter
	 * @param help the help parameter
	 * @param audio_file the audio_file parameter
	 */
	public VolumeMenuItem(String label, String description, String help,
			String audio_file) {
		super(label, description, help, audio_file);
	}

	/**
	 * 
	 * @param label the label parameter
	 * @param description the description parameter
	 */
	public VolumeMenuItem(String label, String description) {
		super(label, description);
	}

	@Override
	public MenuNode moveUp() {
		MenuNode up = super.moveUp();
		// A null result, as when there are no children, skips both the volume change and
		// moveRight.
		if(up != null){
			String vol = up.getLabel();
			// Labels match exactly, VOL_1 to VOL_5 giving levels 1 to 5; other labels keep the
			// current volume.
			if(vol.equals("VOL_1")){
				PDASoundManager.getInstance().setVolume(1);
			} else if(vol.equals("VOL_2")){
				PDASoundManager.getInstance().setVolume(2);
			} else if(vol.equals("VOL_3")){
				PDASoundManager.getInstance().setVolume(3);
			} else if(vol.equals("VOL_4")){
				PDASoundManager.getInstance().setVolume(4);
			} else if(vol.equals("VOL_5")){
				PDASoundManager.getInstance().setVolume(5);
			}
			up.moveRight();
		}
		return up;
	}
	
	@Override
	public MenuNode moveDown() {
		MenuNode down = super.moveDown();
		if(down != null){
			String vol = down.getLabel();
			if(vol.equals("VOL_1")){
				PDASoundManager.getInstance().setVolume(1);
			} else if(vol.equals("VOL_2")){
				PDASoundManager.getInstance().setVolume(2);
			} else if(vol.equals("VOL_3")){
				PDASoundManager.getInstance().setVolume(3);
			} else if(vol.equals("VOL_4")){
				PDASoundManager.getInstance().setVolume(4);
			} else if(vol.equals("VOL_5")){
				PDASoundManager.getInstance().setVolume(5);
			}
			down.moveRight();
		}
		return down;
	}
}
