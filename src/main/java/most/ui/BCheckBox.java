/*
 * A two-state toggle menu item whose two children stand for false (child 0) and true (child 1),
 * with the selected field mirroring the chosen index. Picking a child, by select or moveRight on
 * it, calls back the owning checkbox's select(int), which records the index and then runs the
 * inherited select step. setState only moves the current child and skips that step.
 */
package most.ui;

public class BCheckBox extends MenuItem {

	/**
	 * Index of the chosen child, where 0 means false and 1 means true; getState maps any other
	 * value to false.
	 */
	private int selected = 0;

	private MenuListener externalListener;

	class BCheckBoxItem extends MenuNode {

		int state = -1;

		BCheckBox parent = null;

		public BCheckBoxItem(int state) {
			super("BCheckBoxItem:" + state, state + "", "", "");
			this.state = state;
		}

		public BCheckBoxItem(String name, int state) {
			super("BCheckBoxItem:" + state, name);
			this.state = state;
		}

		public void moveRight() {
			select();
		}

		public void select() {
			// The parent is looked up when selection happens, so the cast assumes the item was
			// added to a BCheckBox.
			parent = (BCheckBox) getParent();
			parent.select(state);
		}

	}

	public BCheckBox(String label, String description, String help,
			String audio_file) {
		this(label, description, help, audio_file, false);
	}

	public BCheckBox(String label, boolean state) {
		this(label, "", "", "", state);
		setState(state);
	}

	public BCheckBox(String label, String description, String help,
			String audio_file, boolean state) {
		super(label, description, help, audio_file);
		addNode(new BCheckBoxItem(0));
		addNode(new BCheckBoxItem(1));
		setState(state);
	}

	public BCheckBox(String label, String description, String[] states,
			boolean state) {
		super(label, description);
		// Exactly two labels are needed because indices 0 and 1 are fixed to false and true.
		if (states.length != 2)
			throw new IllegalArgumentException(
					"BCheckBox requires exactly two states!");
		addNode(new BCheckBoxItem(states[0], 0));
		addNode(new BCheckBoxItem(states[1], 1));
		setState(state);
	}

	public BCheckBox(String label, String description, String[] states) {
		super(label, description);
		if (states.length != 2)
			throw new IllegalArgumentException(
					"BCheckBox requires exactly two states!");
		addNode(new BCheckBoxItem(states[0], 0));
		addNode(new BCheckBoxItem(states[1], 1));
		setState(false);
	}

	public void setState(boolean state) {
		selected = state ? 1 : 0;
		setCurrentChild(getChild(selected));
	}

	public boolean getState() {
		boolean ret = false;

		if (selected == 0) {
			ret = false;
		} else if (selected == 1) {
			ret = true;
		}

		return ret;
	}

	public boolean toggleState() {
		boolean ret = !getState();
		setState(ret);
		return ret;
	}

	protected void select(int index) {
		selected = index;
		select();
	}

	/**
	 * Entering the checkbox puts the cursor on the child matching the stored state; for example,
	 * state true lands on child 1.
	 */
	public void moveRight() {
		setCurrentChild(getChild(selected));
	}

}
