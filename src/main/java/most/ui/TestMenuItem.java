/*
 * Makes a menu item that cycles its own description through three fixed strings instead of walking
 * children; up and down return this item, right selects only after such a move, and left restores
 * the original text.
 */
package most.ui;

public class TestMenuItem extends MenuItem {

    private String odescription;
	private String[] items = {"első", "második", "harmadik"};
	private int index = 0;
	private boolean enableRight;
    public TestMenuItem(String label, String description, String help, String audio_file) {
        super(label, description, help, audio_file);
        odescription = description;
    }

    public TestMenuItem(String label, String description) {
        super(label, description);
        odescription = description;
    }

	@Override
	public MenuNode moveLeft() {
		enableRight = false;
		description = odescription;
		return super.moveLeft();
	}
    
	

    @Override
    public MenuNode getCurrentChild() {
    	System.out.println("ttt");
    	description = items[index];
    	return this;
    }

	@Override
	public MenuNode moveUp() {
		enableRight = true;
		index = (index + 1) % 3;
		description = items[index];
		return this;
	}

	@Override
	public MenuNode moveDown() {
		enableRight = true;
		if(index==0){
			// From 0, index becomes 3 so (3 - 1) % 3 gives 2, wrapping to the last string.
			index = 3;
		}
		index = (index - 1) % 3;
		description = items[index];
		return this;
	}
	
	@Override
	public void moveRight() {
		if(enableRight)
			select();
	}
}
