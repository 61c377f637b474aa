package com.zalvodor.m.exec;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;

/**
 * Runs tasks on screens
 */
public class TaskRunner {

	/**
	 * Lays the task's items out on the screen
	 * @param screen
	 * @param task
	 * @param listener not used here
	 */
	public static void run(Form screen, Task task, Object listener) {
		for(int i=0;i<task.items.size();i++)screen.append((Item)task.items.elementAt(i));
		task.screen = screen;
	}
}
