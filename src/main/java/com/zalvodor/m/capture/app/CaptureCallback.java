package com.zalvodor.m.capture.app;

import com.zalvodor.m.exec.Refreshable;
import com.zalvodor.m.task.MediaCallback;
import com.zalvodor.m.task.TaskContext;
import com.zalvodor.media.capture.MediaCapture;

import javax.microedition.lcdui.StringItem;

/**
 * Keeps the last capture for send and shows its size and type, or the error, on the main screen
 */
public class CaptureCallback implements MediaCallback, Refreshable {

	public StringItem status = new StringItem(null, "");
	private String contentType = null;
	private byte[] data = null;
	private int recorded = 0;

	public int getSizeLimit() {
		return 512*1024;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getContentType() {
		return contentType;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public byte[] getData(TaskContext context) {
		return data;
	}

	public void onError(String error) {
		status.setText(error);
	}

	public void onComplete() {
		status.setText(data.length/1024+"KB, "+contentType);
	}

	/**
	 * Reads how much has been recorded
	 */
	public void refresh() {
		recorded = MediaCapture.recordBuffer==null ? 0 : MediaCapture.recordBuffer.size();
	}

	public void repaint() {
		status.setText(recorded/1024+"KB");
	}
}
