/*
 * Stand-in for the phone's camera and microphone: a capture player, always ready, holding a
 * RecordControl and, for video, a VideoControl.
 */
package javax.microedition.media;

import javax.microedition.media.control.RecordControl;
import javax.microedition.media.control.VideoControl;

class CapturePlayer implements Player {

	private int state = UNREALIZED;
	private Control[] controls;

	CapturePlayer(String locator) {
		VideoControl video = locator.startsWith("capture://video") ? new VideoControl(locator) : null;
		RecordControl record = new RecordControl(locator, video);
		controls = video==null ? new Control[] {record} : new Control[] {record, video};
	}

	public void realize() {
		if(state<REALIZED)state = REALIZED;
	}

	public void prefetch() {
		if(state<PREFETCHED)state = PREFETCHED;
	}

	/**
	 * Starts from any state, even closed, unlike an MMAPI player, which throws
	 * IllegalStateException once closed.
	 */
	public void start() {
		state = STARTED;
	}

	public void stop() {
		if(state==STARTED)state = PREFETCHED;
	}

	public void deallocate() {
		if(state>REALIZED)state = REALIZED;
	}

	public void close() {
		state = CLOSED;
	}

	public long setMediaTime(long now) {
		return TIME_UNKNOWN;
	}

	public long getMediaTime() {
		return TIME_UNKNOWN;
	}

	public int getState() {
		return state;
	}

	public long getDuration() {
		return TIME_UNKNOWN;
	}

	public String getContentType() {
		return ((RecordControl)controls[0]).getContentType();
	}

	public void setLoopCount(int count) {
	}

	/**
	 * Listeners are ignored, so no player events ever arrive.
	 */
	public void addPlayerListener(PlayerListener listener) {
	}

	public void removePlayerListener(PlayerListener listener) {
	}

	public Control[] getControls() {
		return controls;
	}

	public Control getControl(String type) {
		for(int i=0;i<controls.length;i++) {
			if(controls[i].getClass().getName().endsWith(type))return controls[i];
		}
		return null;
	}
}
