package com.zalvodor.m.exec;

/**
 * Something shown that can bring itself up to date
 */
public interface Refreshable {
	void refresh();
	void repaint();
}
