/*
 * Creates the AppContext on the first startApp only, so resuming after a pause keeps the same
 * screens and captured data.
 */
package com.zalvodor.m.capture.app;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the app on the phone
 */
public class CaptureMIDlet extends MIDlet {

	public AppContext context = null;

	protected void startApp() {
		if(context==null)context = new AppContext(Display.getDisplay(this));
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
