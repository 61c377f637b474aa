/*
 * Stand-in for the phone's camera and microphone. MicroEmulator's MIDP has no capture, so this
 * Manager, ahead of MicroEmulator's on the class path, opens capture://audio and capture://video
 * locators as players whose controls generate the sound and the frames.
 */
package javax.microedition.media;

import java.io.IOException;

public final class Manager {

	static {
		// Reported as MMAPI phones do
		if(System.getProperty("video.snapshot.encodings")==null)System.setProperty("video.snapshot.encodings", "encoding=png encoding=jpeg");
	}

	public static Player createPlayer(String locator) throws IOException, MediaException {
		if(locator.startsWith("capture://audio") || locator.startsWith("capture://video"))return new CapturePlayer(locator);
		throw new MediaException("No device for "+locator);
	}
}
