package com.zalvodor.m.task;

import com.zalvodor.m.exec.Task;

/**
 * Task helpers
 */
public class TaskUtils {

	/**
	 * Takes the task's items off the screen it ran on
	 * @param task may be null
	 */
	public static void clearTask(Task task) {
		if(task==null || task.screen==null)return;
		for(int i=task.screen.size()-1;i>=0;i--) {
			if(task.items.contains(task.screen.get(i)))task.screen.delete(i);
		}
		task.items.removeAllElements();
	}
}
