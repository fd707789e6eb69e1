package org.welvelix.applet.install.event;

import java.util.EventListener;

/**
 * Listener interface for installation events.
 */
public interface InstallListener extends EventListener {

	/**
	 * Called on appropriate action.
	 * <p>
	 * Be carefully. It is desired to make an async call.
	 * 
	 * @param event
	 */
	public void onAction(InstallEvent event);
}
