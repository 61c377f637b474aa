package com.zalvodor.m.task;

import com.zalvodor.m.exec.Task;

import javax.microedition.lcdui.Displayable;

/**
 * What a task runs in: the screen shown and the task laid out on it
 */
public class TaskContext {
	public Displayable screen = null;
	/** Set by DataBuilder.build; the next send clears it */
	public Task task = null;
}
