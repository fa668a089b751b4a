package most.ui;

/**
 * Simple list of selectable string items. Each item's label is equal with
 * its description.
 */
public class BList extends MenuItem {

	/**
	 * Index of the selected item. removeAll sets it to -1.
	 */
	private int selected;

	// if set, moveRight reports the list itself to the menu listener
	private boolean selectSelf;

	/**
	 * Creates an empty list.
	 */
	public BList(String label, String description, String help,
			String audio_file) {
		super(label, description, help, audio_file);
	}

	public BList(String label, String description) {
		super(label, description);
	}

	public BList(String label, String description, String[] items) {
		super(label, description);
		for (String i : items)
			add(i);
	}

	public BList(String label, String description, boolean selectSelf) {
		super(label, description);
		this.selectSelf = selectSelf;
	}

	public BList(String label, String description, String[] items,
			boolean selectSelf) {
		super(label, description);
		for (String i : items)
			add(i);
		this.selectSelf = selectSelf;
	}

	/**
	 * Add a new String item to the list. The item will be the last one in the
	 * list
	 * 
	 * @param item
	 *            string which will add to the list
	 * @throws {@link IllegalArgumentException} if <code>item</code> is
	 *         <code>null</code>
	 */
	public void add(String item) {
		if (item == null)
			throw new IllegalArgumentException("item can not be null");

		// Using the child count as the position appends at the end.
		addNode(new BListItem(item), getChildCount());
	}

	/**
	 * Add the new String item to the list at the given position.
	 * 
	 * @param item
	 *            string which will add to the list
	 * @param index
	 *            position at which the new item will be inserted
	 * @throws {@link IllegalArgumentException} if
	 *         <ul>
	 *         <li><code>item</code> is <code>null</code>
	 *         <li><code>index</code> is not inside [0, {@link MenuItem#getChildCount()}] interval
	 *         </ul>
	 */
	public void add(String item, int index) {
		// An index equal to the child count appends.
		if (index < 0 || index > getChildCount())
			throw new IllegalArgumentException(
					"index must be in the range 0 - " + getChildCount() + "("
							+ index + ")");

		if (item == null)
			throw new IllegalArgumentException("item can not be null");
		addNode(new BListItem(item), index);
	}

	/**
	 * Add the new String items to the end of the list.
	 * 
	 * @param items
	 *            string array which will add to the list
	 */
	public void addAll(String[] items) {
		for (String i : items)
			add(i);
	}

	/**
	 * Gets the item found at the given position.
	 * 
	 * @param index
	 *            position of the item
	 * @return the item found at the given position
	 */
	public String getItem(int index) {
		MenuNode ch;
		// Returns null when no child exists at index.
		if ((ch = getChild(index)) == null)
			return null;
		return ch.getLabel();
	}

	/**
	 * Removes the given item.
	 * 
	 * @param item
	 *            the item to remove
	 */
	public void remove(String item) {
		removeNode(item);
		// After removal, the selection follows the menu's current child index.
		selected = currentChildIndex;

	}

	/**
	 * Removes the item found at the given position.
	 * 
	 * @param position
	 *            of the item
	 */
	public void remove(int position) {
		removeNode(position);
		selected = currentChildIndex;
	}

	/**
	 * Removes all items from the list.
	 */
	public void removeAll() {
		super.removeAllNode();
		selected = -1;
	}

	/**
	 * Replace an item on an index with a new item
	 * 
	 * @param newValue
	 *            the new item
	 * @param index
	 *            position of the replaced item
	 */
	public void replaceItem(String newValue, int index) {
		// The item is removed first, so index must be below the child count. The new item takes
		// the same position.
		remove(index);
		add(newValue, index);
	}

	/**
	 * Records the chosen item before super.select() notifies listeners.
	 */
	protected void select() {
		selected = currentChildIndex;
		super.select();
	}

	/**
	 * Return the selected item.
	 * 
	 * @return selected item
	 */
	public String getSelectedItem() {
		return getItem(selected);
	}

	/**
	 * Sets the selected item to the one found at the given position. No
	 * listener is notified.
	 * 
	 * @param index
	 *            position of the selected item.
	 * @throws IllegalArgumentException
	 *             if index is negative or not less than {@link MenuItem#getChildCount()}
	 */
	public void setSelectionIndex(int index) {
		if (index < 0 || index >= getChildCount())
			throw new IllegalArgumentException(
					"index must be in the range 0 - " + (getChildCount() - 1)
							+ " (" + index + ")");

		selected = index;
		setCurrentChild(getChild(index));
	}

	public void moveRight() {
		if (selectSelf && menuListener != null) {
			int temp = selected;
			// getSelectionIndex reports -1 while the listener runs. Afterwards the old index is
			// restored, or reset to 0 if the list no longer holds it.
			selected = -1;
			menuListener.itemSelected(this);
			if (temp >= 0 && temp < getChildCount())
				selected = temp;
			else
				selected = 0;
		}
		setCurrentChild(getChild(selected));
	}

	public int getSelectionIndex() {
		return selected;
	}

	class BListItem extends MenuNode {
		public BListItem(String label) {
			super(label, label);
		}

		/**
		 * Moving right on an item selects it.
		 */
		public void moveRight() {
			select();
		}

		public void select() {
			BList parentList = (BList) getParent();
			parentList.select();
		}
	}

}
