package most.ui;

import java.util.Vector;

import most.system.Context;

/** MenuNode is the basic element of the menu structure. It has capabilities for storing children items.
 *
 */
public class MenuNode {
    /** Description of the menu item */
    protected String description;
    /** A short lablel for the inner menu structure */
    protected String label;
    /** Reference to the parent menu item, null if no parent */
    private MenuNode parent = null;
    /** Array of the children menu items */
    protected Vector children;
    /** Index of the current child  */
    protected int currentChildIndex;
    /** Reference to the current child menu item */
    private MenuNode currentChild = null;
    
    private String help;
    private String audioFile;
    
    /** Creates a new instance of MenuNode */
    public MenuNode(String label, String description, String help, String audio_file) {
        // Only description is checked; label, help and audio_file may be null.
        if(description == null)
        	throw new IllegalArgumentException("Dscription can not be null!");
        this.label = label;
        this.description = description;
        this.help = help;
        this.audioFile = audio_file;
        // A new node has no children, so getCurrentChild() returns null until one is added.
        children = new Vector();
        currentChildIndex = 0;    	
    }

    /** Creates a new instance of MenuNode */
    public MenuNode(String label, String description) {
        if(description == null)
        	throw new IllegalArgumentException("Dscription can not be null!");
        this.label = label;
        this.description = description;
        this.help = "";
        this.audioFile = "";
        children = new Vector();
        currentChildIndex = 0;    	
    }   

    /** Gets the label of this element.
     *
     * @return Elements label
     */
    public String getLabel() {
        return label;
    }

    /** Gets elements description.
     *
     * @return Elements description
     */
    public String getDescription() {
        return description;
    }

    /** Gets help of this node or function.
     *
     * @return Help text
     */
    public String getHelp() {
        return help;
    }

    /** Returns with the associated audio file.
     * If nodes audio file is not set, it's empty string.
     *
     * @return The name of audio file, or empty string.
     */
    public String getAudio_File() {
        return audioFile;
    }
    
    /** Gets the reference to the current child MenuNode of this MenuNode.
     *
     * @return The reference to the current child MenuNode or null if no children present.
     * @see MenuNode#setCurrentChild(MenuNode)
     */
    public MenuNode getCurrentChild() {
        //Say the menu is stale if no current child is set
        //or the current one is not a child of this.
        if(!children.contains(currentChild)) {
            // A null or detached current child falls back to the first child, or to null with no
            // children. The index is reset to 0 in both cases.
            currentChildIndex = 0;
            if(children.isEmpty()) {
                currentChild = null;
            }
            else {
                currentChild = (MenuNode)children.elementAt(currentChildIndex);
            }
        }   
        return currentChild;
    } 

    /** Gets the index of the specified child.
     *
     * @param child The child to look for.
     * @return The index of the child, or -1 if it is not a child of this node.
     */
    public int indexOf(MenuNode child) {
        return children.indexOf(child);
    }     
    
    /** Gets a reference to the parent MenuNode element.
     *
     * @return Reference to the parent MenuNode element
     */
    public MenuNode getParent() {
        return parent;
    }   
    
    /** Check does the element have children or not.
     *  
     * @return True if the element has children.
     */
    public boolean hasChildren() {
        if(children.size() > 0) {
            return true;
        }
        return false;
    }
    
    /** Gets the containing MenuNode.
     *
     * @return This item's parent
     */
    public MenuNode moveLeft() {
        // This only returns the parent, or null at the root. Subclasses override it to reset their
        // own state on leaving.
        return parent;
    }

    /** Set a new parent MenuItem.
     * 
     * @param p The new parent of this MenuNode
     */
    public void setParent(MenuNode p) {
        // This only sets the back link and does not add this node to p's children. addNode does
        // both.
        parent = p;
    }

    /** Set the new <code>currentChild</code> value to the specified child <code>currentChild</code>. Has only
     * logical meaning if this menu item is a child of <code>this</code>.
     * If the specified <code>currentChild</code> is not a children of this menu item, nothing changes.
     *
     * @param currentChild The new value of the <code>currentChild</code> field.
     * @see MenuNode#getCurrentChild()
     */
    public void setCurrentChild(MenuNode currentChild) {
        // A null or foreign node is ignored, so currentChild always stays one of the children.
        if(children.contains(currentChild)) {
            this.currentChild = currentChild;
            currentChildIndex = children.indexOf(this.currentChild);
        }
    }

    /** Does nothing in the base node; subclasses may override it.
     */
    public void moveRight() {
    }

    /** Gets the previous item from the containing array, changes the current one.
     * Wraps around to the last item and plays the loop sound at the top.
     * This method does not change the whole menu structure.
     * 
     * @return The previous item from the list of children.
     */
    public MenuNode moveUp() {
        // With no children nothing is selected and no sound is played.
        if(children.size() == 0) {
            return null;
        }

        if(currentChild == null) {
            currentChild = getChild(0);
        }

        // The index is recomputed from the node because inserts and removes may have shifted
        // positions since it was stored.
        currentChildIndex = children.indexOf(currentChild);
        // If the selection is no longer a child, it snaps to the first child without moving
        // further.
        if(currentChildIndex == -1) {
            currentChild = getChild(0);
            return currentChild;
        }
        if(currentChildIndex > 0) {
            --currentChildIndex;  
            currentChild = getChild(currentChildIndex);
        } else {
        	// The loop sound plays only on wrap-around. With 3 children, up from index 0 lands on
        	// index 2.
        	Context.getPlayer().play("/most2/sounds/menuLoop.wav");
            currentChildIndex = children.size()-1;
            currentChild = getChild(currentChildIndex);
        }
        return currentChild;
    }

    /** Gets the next item from the containing array, changes the current one.
     * Wraps around to the first item and plays the loop sound at the bottom.
     * This method does not change the whole menu structure.
     * 
     * @return The next item from the list of children.
     */
    public MenuNode moveDown() {
        if(children.size() == 0) {
            return null;
        }

        if(currentChild == null) {
            currentChild = getChild(0);
        }

        currentChildIndex = children.indexOf(currentChild);
        if(currentChildIndex == -1) {
            currentChild = getChild(0);
            return currentChild;
        }
        if(currentChildIndex < (children.size()-1) ) {
            ++currentChildIndex;  
            currentChild = getChild(currentChildIndex);
        } else {
        	// With 3 children, down from index 2 plays the loop sound and lands on index 0.
        	Context.getPlayer().play("/most2/sounds/menuLoop.wav");
            currentChildIndex = 0;
            currentChild = getChild(currentChildIndex);
        }
        return currentChild;
    }
    /** Insert a new node to the internal vector at the end of the list.
     * Also sets the <code>currentNode</code> if it is the first child.
     * 
     * @param node New node to add.
     */
    public void addNode(MenuNode node) {
        // The parent link is set before insertion, so the child already knows its parent once it
        // is visible in the list.
        node.setParent(this);
        children.addElement(node);
        // Only the first child added becomes current; later additions leave the selection alone.
        if(children.size() == 1) {
            currentChild = getChild(0);
        }
    }

    /** Insert a new node to the internal vector at the specified position.
     * <code>index</code> already points to an element, reindex the items. If the <code>index</code> is
     * not within the bound of the container vector the node is appended at the end.
     * A null node is replaced by an empty node.
     * Also sets the <code>currentNode</code> if it is the first child.
     * 
     * @param node New node to add.
     * @param index Position of the new node.
     */
    public void addNode(MenuNode node, int index) {
        // Any index outside 0..size-1 appends. With 3 children, index 3 or 7 appends, and index 2
        // inserts before the last.
        if(index < -1 || index >= children.size()) {
            index = -1;
        }
        if(node == null) {
            node = new MenuNode("","","","");
        }
        node.setParent(this);
        if(index == -1) {
            children.addElement(node);
        } else {
            // Later children shift up by one. currentChildIndex is not adjusted here, but moveUp
            // and moveDown re-derive it from currentChild.
            children.insertElementAt(node, index);
        }
        if(children.size() == 1) {
            currentChild = getChild(0);
            currentChildIndex = 0;
        }
    }

    /** Gets the size of the container.
     * 
     * @return The number of children containing by this MenuNode.
     */
    public int getChildCount() {
        return children.size();
    }

    /** Removes the specified child node from the internal vector.
     * Also sets <code>currentNode</code> properly.
     *
     * @param index Index of the element to remove.
     */
    public void removeNode(int index) {
        // The index is recomputed from the node first, as in moveUp, because an insert may have
        // shifted the selection since it was stored.
        if(children.contains(currentChild))
            currentChildIndex = children.indexOf(currentChild);
        // An out-of-range index makes Vector throw ArrayIndexOutOfBoundsException before the
        // children change.
        children.removeElementAt(index);
        // Removing a child before the selection keeps the same node selected. With current 3,
        // removing index 1 gives current 2.
        if(currentChildIndex > index) {
            --currentChildIndex;
            if(currentChildIndex < 0) {
                currentChildIndex = 0;
            }
        }
        // Removing the last, selected child moves to the new last one. Emptying the list gives
        // index -1 and getChild returns null.
        if(currentChildIndex > children.size() - 1) {
            currentChildIndex = children.size() -1;
        }
        currentChild = getChild(currentChildIndex);
    }
    /** Removes a specified child node from the internal vector.
     * Also sets correctly the currentNode.
     *
     * @param label The label of the child to remove.
     */
    public void removeNode(String label) {
        int i = 0;
        for(i=0; i < children.size(); i++) {
            // This is an exact, case-sensitive match, and only the first child with that label is
            // removed. A child without a label never matches.
            if(label.equals(((MenuNode)children.elementAt(i)).getLabel())) {
                removeNode(i);
                break;
            }
        }
    }


    /** Deletes the content of the internal nodes vector.
     */
    public void removeAllNode() {
        // currentChild still refers to the old child, but getCurrentChild() resets it to null
        // because it is no longer contained.
        children = new Vector();
        currentChildIndex = -1;
    }


    /** Getter of the specified child menu item, returns null if there's nothing in To the specified index.
     *
     * @param index    index of the child
     * @return  the <code>index</code>th child of this item
     */
    public MenuNode getChild(int index) {
        // Out-of-range indexes return null instead of throwing, which removeNode relies on when
        // the list becomes empty.
        if(children.isEmpty() || children.size() <= index || index < 0) {
            return null;
        }
        return (MenuNode)children.elementAt(index);
    }
    
    /** Prints the header of this MenuItem.
     */
    public void printHeader() {
    	
    }

    /** Gets the item's label, parent, the number and labels of its children and the current child index.
     * Mainly for debug purpose.
     * 
     * @return String representation of this node (childrens' labels too).
     */
    public String toNiceString() {
        /* List the labels of all children of the menu node. */
        String tmp;
        // Children labelled "a" and "b" produce "|a||b|"; a null label appears as "|null|".
        String childLabels = "";
        for(int i = 0; i < children.size(); ++i) {
            tmp = getChild(i).getLabel();
            if (tmp == null)
                childLabels = childLabels.concat("|null|");
            else 
                childLabels = childLabels.concat("|" + tmp +"|");	
        }    
        // This calls moveLeft(), so any override runs here too, including its state changes.
        return new String("Label: " + label + 
                                      "| Parent: " + moveLeft() +
                                      " | # of children: " +
                                       children.size() + childLabels + 
                                       " | child index: " + currentChildIndex);	
    }         

    /** Check, is <code>this</code> an ancestor of the node <code>node</code>.
     * The parents of <code>node</code> are followed up the tree.
     *
     * @param node A node, which maybe a descendant of <code>this</code>
     * 
     * @return True if <code>node</code> is a descendant of <code>this</code>
     */
    public boolean isParentOf(MenuNode node) {
        while(node != null && (node = node.parent) != this);
        // The walk starts at node's parent, so a node is not its own ancestor. Reaching the root
        // yields false.
        return (node != null);
    }
    
    /** Sets the description of this node. Can be useful 
     * for modifiing the internal node's description.
     * 
     * @param description New description value.
     */
    public void setDescription(String description) throws IllegalArgumentException{
    	// Same rule as the constructors: the description must never be null.
    	if(description == null)
    		throw new IllegalArgumentException("Description can not be null.");
        this.description = description;
    }
}
