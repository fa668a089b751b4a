/*
 * Creates the FrameContainer; Framework instantiates the implementing class by name from its
 * settings.
 */
package most;

public interface FrameFactory {
	public FrameContainer createFrameContainer();
}
