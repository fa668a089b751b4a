package most.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Menus: the children of a node, and the lists of the date picker opened over the main menu.
 */
public class MenuTest {

	@Test
	public void aChildIsRemovedByLabelPastOneWithoutALabel() {
		MenuNode menu = new MenuNode("MENU", "Menü.");
		menu.addNode(new MenuNode(null, "Címke nélkül."));
		MenuNode named = new MenuNode("NAMED", "Névvel.");
		menu.addNode(named);
		menu.removeNode("NAMED");
		assertEquals(1, menu.getChildCount());
		assertEquals(-1, menu.indexOf(named));
	}
}
