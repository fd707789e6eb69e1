/*
 * Broadcasts install events to registered listeners by starting a new thread for each listener on
 * every fire, so fire returns without waiting. Listeners therefore get no ordering guarantee
 * between events, and an exception thrown by a listener ends only its own delivery thread.
 */
package org.welvelix.applet.install.event;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Dispatch install events to listeners, each notification in its own thread.
 */
public class InstallDispatcher {

	private class Firer implements Runnable {

		private InstallListener target;
		private InstallEvent event;

		public Firer(InstallListener target, InstallEvent event) {
			this.target = target;
			this.event = event;
		}

		public Thread createThread() {
			return new Thread(this, "InstallationEventDispatcher.Firer");
		}

		public void run() {
			target.onAction(event);
		}
	}

	private List listeners = new Vector();

	public void add(InstallListener listener) {
		listeners.add(listener);
	}

	public void fire(InstallEvent event) {
		for (Iterator it = listeners.iterator(); it.hasNext();) {
			InstallListener target = (InstallListener) it.next();
			Firer f = new Firer(target, event);
			Thread t = f.createThread();
			t.start();
		}
	}

}
