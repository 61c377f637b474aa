package com.zalvodor.m.util;

import com.zalvodor.m.ui.ScreenManager;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * The app's labels, kept in memory, and texts, read from /messages.txt (one a line, in the order
 * of their ids) when first asked for and dropped again by reset
 */
public class Messages {

	public static final int startLabel = 0, stopLabel = 1, title = 2, backLabel = 3,
		audioLabel = 4, videoLabel = 5, snapshotLabel = 6, sendLabel = 7;

	public static final int recordingStarted = 0, playError = 1, videoError = 2, recordError = 3,
		noRecorder = 4, stopError = 5, snapshotError = 6, defaultError = 7, imageType = 8,
		videoType = 9, sendError = 10;

	private static final String[] labels = {"Start", "Stop", "Media capture", "Back",
		"Audio", "Video", "Snapshot", "Send"};

	private static String[] texts = null;

	public static String label(int id) {
		return labels[id];
	}

	public static String text(int id) {
		if(texts==null)texts = load();
		return texts[id];
	}

	/**
	 * Frees the texts; the next text call reads them again
	 */
	public static void reset() {
		texts = null;
	}

	/**
	 * Shows the error and the exception's message in an alert, then the screen after
	 * @param error
	 * @param e
	 * @param source whoever reports the error
	 * @param after the current screen when null
	 */
	public static void showError(String error, Exception e, Object source, final Displayable after) {
		final Display display = ScreenManager.instance.display;
		String message = e==null || e.getMessage()==null ? error : error+"\n"+e.getMessage();
		final Alert alert = new Alert(label(title), message, null, AlertType.ERROR);
		alert.setTimeout(Alert.FOREVER);
		// Queued behind the screens already asked for, so that they don't hide it
		display.callSerially(new Runnable() {
			public void run() {
				display.setCurrent(alert, after==null ? display.getCurrent() : after);
			}
		});
	}

	private static String[] load() {
		String[] lines = new String[sendError+1];
		try {
			Reader in = new InputStreamReader(Messages.class.getResourceAsStream("/messages.txt"), "UTF-8");
			StringBuffer line = new StringBuffer();
			int i = 0, ch;
			while(i<lines.length && (ch = in.read())>=0) {
				if(ch=='\n') {
					lines[i++] = line.toString();
					line.setLength(0);
				}else line.append((char)ch);
			}
			in.close();
		}catch(IOException e) {
			TextUtils.logError(e, "messages");
		}
		return lines;
	}
}
