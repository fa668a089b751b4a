/*
 * Lets an input method be switched on for a listener and tied to a host frame.
 */
package most.ui;

public interface InputContext {
	public void setInputMethodEnabled(boolean enable,InputListener nextTarget);
	public InputListener getTarget();
	public void setHost(BFrame host);
	public BFrame getHost();
}
