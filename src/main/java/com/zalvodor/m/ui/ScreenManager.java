package com.zalvodor.m.ui;

import com.zalvodor.m.util.Messages;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Shows the app's screens on the phone's display
 */
public class ScreenManager {

	/** The one manager of the running app, set by the constructor */
	public static ScreenManager instance = null;

	public Display display;
	public Form mainScreen;
	public Command backCommand = new Command(Messages.label(Messages.backLabel), Command.BACK, 1);

	public ScreenManager(Display display, Form mainScreen) {
		this.display = display;
		this.mainScreen = mainScreen;
		instance = this;
	}

	public void show(Displayable screen) {
		display.setCurrent(screen);
	}
}
