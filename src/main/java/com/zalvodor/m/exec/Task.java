package com.zalvodor.m.exec;

import java.util.Vector;

import javax.microedition.lcdui.Form;

/**
 * A page laid out as items, and the screen it runs on
 */
public class Task {
	public Vector items = new Vector();
	/** Set by TaskRunner.run */
	public Form screen = null;
}
