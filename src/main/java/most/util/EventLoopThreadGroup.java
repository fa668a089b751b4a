/*
 * Thread group whose uncaught thread exceptions are logged as errors through the event loop's
 * shared logger instead of being printed.
 */
package most.util;

/**
 * internal threadgroup implementation that logs uncaught exceptions
 */
class EventLoopThreadGroup extends ThreadGroup {
	private final ListenerEventLoop eventLoop;

	EventLoopThreadGroup(ListenerEventLoop eventLoop, String name) {
		super(name);
		this.eventLoop = eventLoop;
		// A lasting child group keeps this group non-empty, since a daemon group is destroyed once
		// its last thread or subgroup is gone.
		new ThreadGroup(this, "fake(do not destroy parent)").setDaemon(false);
	}

	public void uncaughtException(Thread t, Throwable e) {
		ListenerEventLoop.logger.error("thread: " + t.getName() + " thrown an uncaught exception: ", e);
	}
}
