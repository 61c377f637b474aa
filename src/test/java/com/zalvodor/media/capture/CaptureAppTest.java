/*
 * Starts the MIDlet once for the whole class in MicroEmulator's headless runner, keeps its
 * AppContext and main form, and drives the app by calling commandAction directly, as the phone's
 * command buttons would. The static app, main form and MediaCapture state are shared by all tests.
 * Before each test the settings record store is deleted and any capture released, so no test sees
 * what an earlier one saved or left open. Screens may change later through the display's
 * callSerially queue, so tests read the shown screen through current(). The tests cover audio and
 * video recording, snapshots, send, Back, failing locators, and how CaptureConfig stores settings
 * and builds locators and options.
 */
package com.zalvodor.media.capture;

import static org.junit.Assert.*;

import com.zalvodor.m.capture.app.AppContext;
import com.zalvodor.m.capture.app.CaptureMIDlet;
import com.zalvodor.m.ui.ScreenManager;
import com.zalvodor.m.util.Messages;

import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The app's jobs, from the MIDlet that the headless phone starts
 */
public class CaptureAppTest {

	static AppContext app;
	static Form main;

	@BeforeClass
	public static void start() {
		// The system class loader is used so that the MIDlet's classes are the ones this test
		// loads; otherwise the cast below and static fields such as ScreenManager.instance would
		// belong to other classes.
		Headless.main(new String[] {"--appclassloader", "system", CaptureMIDlet.class.getName()});
		// The context is null until startApp has run.
		app = ((CaptureMIDlet)MIDletBridge.getCurrentMIDlet()).context;
		main = ScreenManager.instance.mainScreen;
		MediaCapture.init();
		// The phone reports its snapshot encodings once its media Manager is loaded
		try {
			// forName initialises the class, so its static block runs here, before any test reads
			// the encodings; a missing class is ignored.
			Class.forName("javax.microedition.media.Manager");
		}catch(ClassNotFoundException e) {}
	}

	@Before
	public void clearSettings() throws Exception {
		try {
			// Drops the store SettingsStore keeps its records in; the exception thrown when no
			// store exists yet is ignored.
			RecordStore.deleteRecordStore("settings");
		}catch(Exception e) {}
		// Called with the main screen, as AppContext does on Back, so a capture left by the
		// previous test does not carry over.
		MediaCapture.release(main);
	}

	/** The screen shown once the phone has handled what is queued */
	static Displayable current() throws InterruptedException {
		// callSerially runs the Runnable after work already queued, so once the latch opens,
		// earlier screen changes, such as the alert Messages.showError queues, are applied.
		final CountDownLatch handled = new CountDownLatch(1);
		ScreenManager.instance.display.callSerially(new Runnable() {
			public void run() {
				handled.countDown();
			}
		});
		// Waits with no timeout, so the test hangs if the display never runs the Runnable.
		handled.await();
		return ScreenManager.instance.display.getCurrent();
	}

	/** Runs the capture form's Start, waits, then Stop */
	static void record(int millis) throws Exception {
		// The capture form is passed as the displayable, as the phone would pass it.
		app.commandAction(MediaCapture.startCommand, MediaCapture.form);
		Thread.sleep(millis);
		app.commandAction(MediaCapture.stopCommand, MediaCapture.form);
	}

	/**
	 * Reads count bytes from at as a little-endian number, highest byte first, each masked with
	 * 255 against sign extension: 0x11 0x2B 0 0 gives 0x2B11 = 11025.
	 */
	static int little(byte[] b, int at, int count) {
		int value = 0;
		for(int i=count-1;i>=0;i--)value = value<<8 | b[at+i]&255;
		return value;
	}

	@Test
	public void startShowsMainScreen() throws Exception {
		assertSame(main, current());
		assertSame(main, app.screen);
	}

	@Test
	public void audioRecordingFollowsStoredSettings() throws Exception {
		CaptureConfig.saveAudioSettings("audio", null, 8, 11025, 2);
		app.commandAction(app.audio, main);
		assertSame(MediaCapture.form, current());
		assertEquals(Messages.text(Messages.recordingStarted), ((StringItem)MediaCapture.form.get(0)).getText());
		record(300);
		byte[] wav = app.log.getData(app);
		assertSame(main, current());
		assertNull(MediaCapture.player);
		// Standard WAV header offsets: 22 channels, 24 sample rate, 34 bits per sample, 40 data
		// length, which counts everything after the 44-byte header.
		assertEquals("RIFF", new String(wav, 0, 4));
		assertEquals(2, little(wav, 22, 2));
		assertEquals(11025, little(wav, 24, 4));
		assertEquals(8, little(wav, 34, 2));
		assertEquals(wav.length-44, little(wav, 40, 4));
		// At least 100 ms of sound: 2 bytes a frame × 11025 frames a second ÷ 10 = 2205 bytes; 300
		// ms gives about 3307 frames, 6614 bytes.
		assertTrue(wav.length-44>=2*11025/10);
		// For 6614 + 44 = 6658 bytes this is "6KB, audio/x-wav".
		assertEquals(wav.length/1024+"KB, audio/x-wav", app.log.status.getText());
	}

	@Test
	public void failingLocators() throws Exception {
		MediaCapture.playAudio(app, main, "capture://radio", true);
		assertSame(MediaCapture.form, current());
		MediaCapture.playAudio(app, main, "capture://radio", false);
		assertEquals(Messages.text(Messages.playError), app.log.status.getText());
		assertTrue(current() instanceof Alert);
		CaptureConfig.saveVideoSettings("radio", null, 0, 0, null);
		MediaCapture.playVideo(app, main, app.log, false, null, null, false, false);
		assertEquals(Messages.text(Messages.videoError)+": capture://radio", app.log.status.getText());
		assertNull(MediaCapture.form);
	}

	@Test
	public void videoRecordingGivesFrames() throws Exception {
		// At 10 fps a 500 ms recording gives 500 × 10 ÷ 1000 = 5 frames; the check below allows
		// for as few as 3.
		CaptureConfig.saveVideoSettings("video", null, 80, 60, "10");
		app.commandAction(app.video, main);
		assertTrue(MediaCapture.form.get(0) instanceof ImageItem);
		record(500);
		byte[] video = app.log.getData(app);
		assertEquals("video/x-mjpeg", app.log.getContentType());
		int frames = 0;
		// Counts JPEG start-of-image markers, FF D8, one per frame.
		for(int i=0;i<video.length-1;i++)if((video[i]&255)==0xFF && (video[i+1]&255)==0xD8)frames++;
		assertTrue(frames>=3);
	}

	@Test
	public void snapshotHasStoredSize() throws Exception {
		CaptureConfig.saveSnapshotSettings("video", "png", 320, 240);
		app.commandAction(app.snapshot, main);
		app.commandAction(MediaCapture.startCommand, MediaCapture.form);
		byte[] png = app.log.getData(app);
		assertEquals("image/png", app.log.getContentType());
		// The PNG signature has "PNG" at bytes 1 to 3; bytes 18–19 and 22–23 are the low halves of
		// the big-endian IHDR width and height, e.g. 320 = 0x01 0x40.
		assertEquals("PNG", new String(png, 1, 3));
		assertEquals(320, (png[18]&255)<<8 | png[19]&255);
		assertEquals(240, (png[22]&255)<<8 | png[23]&255);
		assertSame(main, current());
	}

	@Test
	public void snapshotWithoutViewfinderFails() {
		// The main form holds no viewfinder, so the snapshot is expected to fail and show
		// snapshotError.
		assertFalse(MediaCapture.takeSnapshot(main, main, app.log, "jpeg", null, true, null, null, false, true));
		assertEquals(Messages.text(Messages.snapshotError), app.log.status.getText());
	}

	@Test
	public void sendShowsMessageAndMedia() throws Exception {
		// With the store cleared no snapshot size is set, so the image has the camera frame's
		// width of 160.
		app.commandAction(app.snapshot, main);
		app.commandAction(MediaCapture.startCommand, MediaCapture.form);
		int size = app.log.getData(app).length;
		app.commandAction(app.send, main);
		assertSame(main, current());
		assertSame(main, app.screen);
		// Item 0 is the status item appended by the AppContext constructor; the page's text and
		// media follow it.
		assertEquals(Messages.text(Messages.imageType)+size/1024+"KB, image/png\n", ((StringItem)main.get(1)).getText());
		assertEquals(160, ((ImageItem)main.get(2)).getImage().getWidth());

		app.commandAction(app.audio, main);
		record(100);
		size = app.log.getData(app).length;
		app.commandAction(app.send, main);
		// Three items, status, text and media, show that the first send's items were taken off
		// before the new ones were added.
		assertEquals(3, main.size());
		// DataBuilder shows an aud entry as its content type and byte count.
		assertEquals("audio/x-wav, "+size+" bytes", ((StringItem)main.get(2)).getText());
	}

	@Test
	public void sendFailureShowsError() throws Exception {
		app.log.setContentType("image/png");
		// Ten zero bytes are no image, so the send is expected to fail with an alert.
		app.log.setData(new byte[10]);
		app.commandAction(app.send, main);
		assertTrue(((Alert)current()).getString().startsWith(Messages.text(Messages.sendError)));
	}

	@Test
	public void backReleasesCapture() throws Exception {
		app.commandAction(app.video, main);
		app.commandAction(ScreenManager.instance.backCommand, MediaCapture.form);
		assertSame(main, current());
		assertNull(MediaCapture.player);
		assertNull(MediaCapture.form);
	}

	@Test
	public void snapshotSettings() {
		// "video" is the source used when nothing is stored.
		assertEquals("video", CaptureConfig.getVideoSource());
		CaptureConfig.saveSnapshotSettings("cam", "jpeg", 640, 480);
		assertEquals("jpeg", CaptureConfig.getEncoding());
		assertEquals(640, CaptureConfig.getSnapshotWidth());
		assertEquals(480, CaptureConfig.getSnapshotHeight());
		assertEquals("cam", CaptureConfig.getVideoSource());
	}

	@Test
	public void videoSettings() {
		CaptureConfig.saveVideoSettings("devcam", "mjpeg", 176, 144, "15");
		assertEquals("mjpeg", CaptureConfig.getVideoEncoding());
		assertEquals(176, CaptureConfig.getVideoWidth());
		assertEquals(144, CaptureConfig.getVideoHeight());
		assertEquals("15", CaptureConfig.getFrameRate());
		// false gives the stored source, true always "video".
		assertEquals("devcam", CaptureConfig.getCaptureType(false));
		assertEquals("video", CaptureConfig.getCaptureType(true));
	}

	@Test
	public void audioSettings() {
		CaptureConfig.saveAudioSettings("mic", "pcm", 16, 8000, 1);
		assertEquals("mic", CaptureConfig.getAudioSource());
		assertEquals("pcm", CaptureConfig.getAudioEncoding());
		assertEquals(16, CaptureConfig.getBits());
		assertEquals(8000, CaptureConfig.getRate());
		assertEquals(1, CaptureConfig.getChannels());
	}

	@Test
	public void quality() {
		// 50 is the quality used when none is stored.
		assertEquals(50, CaptureConfig.getQuality());
		CaptureConfig.setQuality(80);
		assertEquals(80, CaptureConfig.getQuality());
	}

	@Test
	public void locators() {
		assertNull(CaptureConfig.buildSnapshotOptions(null, null));
		assertEquals("capture://video", CaptureConfig.buildCaptureUrl(false, null, null));
		assertEquals("capture://audio", CaptureConfig.buildAudioLocator(null));
		CaptureConfig.saveSnapshotSettings("video", "gif", 100, 0);
		// With gif, width 100 and height 0 stored and a three-part size given, only width=100
		// appears.
		assertEquals("width=100", CaptureConfig.buildSnapshotOptions(null, "1x2x3"));
		// "jpg" becomes encoding=jpeg, and the given size replaces the stored one.
		assertEquals("encoding=jpeg&width=320&height=240", CaptureConfig.buildSnapshotOptions("jpg", "320x240"));
		CaptureConfig.saveVideoSettings("video", "mpeg", 176, 144, "15");
		assertEquals("capture://video?encoding=mpeg&width=176&height=144&fps=15", CaptureConfig.buildCaptureUrl(false, null, null));
		assertEquals("encoding=h263&width=320&height=240", CaptureConfig.buildVideoOptions("h263", "320x240"));
		assertEquals("capture://video", CaptureConfig.buildCaptureUrl(true, "h263", null));
		CaptureConfig.saveAudioSettings("mic", "pcm", 16, 8000, 1);
		assertEquals("capture://mic?encoding=pcm&bits=16&rate=8000&channels=1", CaptureConfig.buildAudioLocator(null));
		// A locator passed in is returned unchanged, whatever is stored.
		assertEquals("capture://radio", CaptureConfig.buildAudioLocator("capture://radio"));
		CaptureConfig.saveAudioSettings("audio", null, 8, 11025, 2);
		assertEquals("capture://audio?bits=8&rate=11025&channels=2", CaptureConfig.buildAudioLocator(null));
	}
}
