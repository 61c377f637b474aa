/*
 * Stand-in for the phone's microphone and camera recorder. commit writes what was recorded since
 * startRecord: for audio a PCM WAV of a 440 Hz tone with the bits, rate and channels of the
 * locator, for video the camera's JPEG frames one after another at its fps; both stop at the size
 * limit.
 */
package javax.microedition.media.control;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public class RecordControl implements Control {

	private String locator;
	private VideoControl video;
	private OutputStream stream = null;
	private int limit = Integer.MAX_VALUE;
	private long started = 0;

	public RecordControl(String locator, VideoControl video) {
		this.locator = locator;
		this.video = video;
	}

	public int setRecordSizeLimit(int size) {
		limit = size;
		return size;
	}

	public void setRecordStream(OutputStream stream) {
		this.stream = stream;
	}

	public void startRecord() {
		started = System.currentTimeMillis();
	}

	public void commit() throws IOException {
		long millis = System.currentTimeMillis()-started;
		if(video==null) {
			int bits = option(locator, "bits", 16), rate = option(locator, "rate", 8000);
			int channels = option(locator, "channels", 1), frameSize = channels*bits/8;
			int frames = (int)Math.min(millis*rate/1000, (limit-44)/frameSize);
			int length = frames*frameSize;
			stream.write("RIFF".getBytes());
			write(36+length, 4);
			stream.write("WAVEfmt ".getBytes());
			write(16, 4);
			write(1, 2);
			write(channels, 2);
			write(rate, 4);
			write(rate*frameSize, 4);
			write(frameSize, 2);
			write(bits, 2);
			stream.write("data".getBytes());
			write(length, 4);
			long amplitude = (1L<<(bits-1))/2;
			for(int i=0;i<frames;i++) {
				long sample = (long)(amplitude*Math.sin(2*Math.PI*440*i/rate));
				// 8-bit PCM is unsigned
				if(bits==8)sample += 128;
				for(int c=0;c<channels;c++)write(sample, bits/8);
			}
		}else {
			int frames = (int)Math.max(1, millis*option(locator, "fps", 5)/1000), size = 0;
			try {
				for(int i=0;i<frames;i++) {
					byte[] frame = video.frame("jpeg", i);
					if(size+frame.length>limit)break;
					stream.write(frame);
					size += frame.length;
				}
			}catch(MediaException e) {
				throw new IOException(e.getMessage());
			}
		}
		stream.flush();
	}

	public String getContentType() {
		return video==null ? "audio/x-wav" : "video/x-mjpeg";
	}

	/** Writes the value little-endian in count bytes */
	private void write(long value, int count) throws IOException {
		for(int i=0;i<count;i++)stream.write((int)(value>>(8*i)));
	}

	/**
	 * @return the number given as name=... in the locator's or options' query, or def
	 */
	static int option(String query, String name, int def) {
		try {
			return Integer.parseInt(VideoControl.option(query, name, null));
		}catch(Exception e) {
			return def;
		}
	}
}
