package most.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;

public class SemaphoreTest {

	private static Object field(Semaphore s, String name) throws Exception {
		Field f = Semaphore.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(s);
	}

	/** A release between a waiter's count check and its wait still lets the waiter through. */
	@Test
	public void aReleaseJustBeforeTheWaitIsNotMissed() throws Exception {
		final Semaphore s = new Semaphore();
		s.acquire();
		Thread waiter = new Thread() {
			public void run() {
				s.acquire();
			}
		};
		waiter.setDaemon(true);
		// holding the semaphore's lock stops the waiter after its count check, before its wait
		synchronized (field(s, "lock")) {
			waiter.start();
			while (waiter.getState() != Thread.State.BLOCKED)
				Thread.sleep(10);
			s.release();
		}
		waiter.join(2000);
		assertFalse("waiter still blocked", waiter.isAlive());
	}

	/** Releases from several threads at once are all counted. */
	@Test
	public void concurrentReleasesAreAllCounted() throws Exception {
		final int n = 4000000;
		final Semaphore s = new Semaphore(4 * n);
		s.acquire(4 * n);
		final CountDownLatch go = new CountDownLatch(1);
		Thread[] releasers = new Thread[4];
		for (int i = 0; i < 4; i++) {
			releasers[i] = new Thread() {
				public void run() {
					try {
						go.await();
					} catch (InterruptedException ex) {
						return;
					}
					for (int j = 0; j < n; j++)
						s.release();
				}
			};
			releasers[i].start();
		}
		go.countDown();
		for (Thread t : releasers)
			t.join();
		assertEquals(0, field(s, "acquired"));
	}
}
