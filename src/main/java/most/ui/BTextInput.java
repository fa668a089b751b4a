/*
 * Asks for one line of text in a modal frame whose only menu node is a BTextField. doModal resets
 * the flag, opens the frame, moves into the field and waits on the private lock until the field's
 * listener sets the flag. It then closes the frame and returns the field's text; the setters
 * adjust the same field and can be chained.
 */
package most.ui;

public final class BTextInput extends BFrame {
	
	private BTextField input;
	private Object lock = new Object();
	// Set under the lock by the field's selection, so one that comes before doModal waits is kept.
	private boolean selected;
	private String description;
	
	public BTextInput(BFrame parent, String menuDescription) {
		// Without a parent, a fixed frame name is used instead of the parent's.
		this(parent, menuDescription, parent != null ? parent.getName() : "Be\u00edr\u00f3mez\u0151");
	}
	
	public BTextInput(BFrame parent, String menuDescription, String frameName) {
		super(parent, frameName);
		if (parent != null) {
			menu.setDescription(parent.getCurrentMenuDescription());
		}
		this.description = menuDescription;
		this.input = new BTextField("something", "", context);
		this.input.addMenuListener(new MenuListener() {
			
			@Override
			public void itemSelected(Object item) {
				synchronized (lock) {
					selected = true;
					lock.notify();
				}
			}
		});
	}
	
	
	@Override
	protected void createMenu() {
		this.menu.addNode(input);
	}
	
	/**
	 * Uses the given description for this call only and restores the stored one afterwards, so
	 * later plain doModal calls keep it.
	 */
	public String doModal(String menuDescription) {
		String tmp = description;
		description = menuDescription;
		String result = doModal();
		description = tmp;
		return result;
	}
	
	public String doModal() {
		input.description = description;
		// Cleared before opening so a selection from an earlier call doesn't end this wait at
		// once.
		selected = false;
		open();
		input.moveRight();
		synchronized (lock) {
			try {
				while (!selected)
					lock.wait();
			} catch (InterruptedException ex) {
				// If interrupted, the wait ends early and the current text is returned; the
				// interrupted status is kept for the caller.
				ex.printStackTrace();
				Thread.currentThread().interrupt();
			}
		}
		close(true);
		return input.getText();
	}
	
	public void setText(String initial) {
		input.setText(initial);
	}
	
	public int getCaretPosition() {
		return input.getCaretPosition();
	}
	
	public BTextInput setCaretPosition(int position) {
		input.setCaretPosition(position);
		return this;
	}
	
	public InputVerifier getInputVerifier() {
		return input.getInputVerifier();
	}
	
	public BTextInput setInputVerifier(InputVerifier verifier) {
		input.setInputVerifier(verifier);
		return this;
	}
	
}
