/*
 * Carries a load or install progress code on a standard event object whose source is whatever the
 * step concerns. The codes run from 0x01 to 0x0C. The constructor accepts any int without checking
 * it, and EventObject rejects a null source.
 */
package org.welvelix.applet.install.event;

import java.util.EventObject;

/**
 * Installation event. Fired by Installer or loader on each state transition.
 */
public class InstallEvent extends EventObject {

	public static final int INSTALL_BEGIN = 0x01;
	public static final int INSTALL_END = 0x02;
	public static final int DOWNLOAD_START = 0x03;
	public static final int DOWNLOAD_PROGRESS = 0x04;
	public static final int DOWNLOAD_COMPLETE = 0x05;
	public static final int DOWNLOAD_FAILURE = 0x06;
	public static final int LOAD_START = 0x07;
	public static final int LOAD_LIBRARIES = 0x08;
	public static final int LOAD_APPLET = 0x09;
	public static final int LOAD_PLUGIN = 0x0A;
	public static final int LOAD_FAILURE = 0x0B;
	public static final int LOAD_COMPLETE = 0x0C;

	private static final long serialVersionUID = 1L;

	private int action;

	public InstallEvent(Object source, int action) {
		super(source);
		this.action = action;
	}

	public int getAction() {
		return action;
	}
}
