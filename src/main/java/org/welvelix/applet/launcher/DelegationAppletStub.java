package org.welvelix.applet.launcher;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;

/**
 * Bridging class between bootstrap launcher applet and applet container.
 * <p>
 * Delegates all declared in AppletStub operation to real applet.
 */
public class DelegationAppletStub implements AppletStub {

	/**
	 * Every stub call is answered by this wrapped applet. Its own stub must already be set, or
	 * these getters fail.
	 */
	private Applet delegate;

	public DelegationAppletStub(Applet applet) {
		this.delegate = applet;
	}

	/**
	 * A resize request resizes the wrapped applet, not the applet that uses this stub.
	 */
	public void appletResize(int width, int height) {
		this.delegate.resize(width, height);
	}

	public AppletContext getAppletContext() {
		return this.delegate.getAppletContext();
	}

	public URL getCodeBase() {
		return this.delegate.getCodeBase();
	}

	public URL getDocumentBase() {
		return this.delegate.getDocumentBase();
	}

	public String getParameter(String name) {
		return this.delegate.getParameter(name);
	}

	public boolean isActive() {
		return this.delegate.isActive();
	}

}
