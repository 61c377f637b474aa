package com.zalvodor.m.task;

/**
 * Takes the result of a capture
 */
public interface MediaCallback {
	/** @return the most bytes a recording may take, 0 or less for no limit */
	int getSizeLimit();
	void setContentType(String contentType);
	String getContentType();
	void setData(byte[] data);
	byte[] getData(TaskContext context);
	void onError(String error);
	void onComplete();
}
