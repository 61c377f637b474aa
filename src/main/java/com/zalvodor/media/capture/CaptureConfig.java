/*
 * Stores capture preferences as strings in SettingsStore under keys made from keyPrefix plus an
 * index, and turns them into capture locators and snapshot option strings. Getters parse numbers
 * with a default of 0, or 50 for quality, and fall back to "video" or "audio" for empty sources.
 * The save methods write the same keys back. The build methods let caller-supplied type and size
 * override stored values and append only non-empty or positive parts, so an unset setting simply
 * drops its parameter.
 */
package com.zalvodor.media.capture;

import com.zalvodor.m.store.SettingsStore;
import com.zalvodor.m.util.TextUtils;

/**
 * Audio/video and media related setting loader
 *
 */
public class CaptureConfig {

	/**
	 * Index map: 0 snapshot encoding, 1 snapshot height, 2 snapshot width, 3 video source, 4 audio
	 * source, 5 audio encoding, 6 bits, 7 channels, 8 rate, 9 quality, 10 video encoding, 11 video
	 * width, 12 video height, 13 capture type, 14 frame rate; changing the prefix moves every key.
	 */
	public static String keyPrefix = "m";

	/**
	 * Reads a single setting
	 * @param key
	 * @return the stored value
	 */
	private static String readSetting(String key) {
		return SettingsStore.getValue(key,null);
	}
	
	/**
	 * Writes preferences
	 * @param key
	 * @param value
	 */
	public static void writeSetting(String key, String value) {
		// Write errors reach the caller, so a failed save is not taken as stored.
		try {
			SettingsStore.setValue(key,value);
		}catch(Exception e) {
			throw new RuntimeException(e.toString());
		}
	}
	
	public static String getEncoding(){ return readSetting(keyPrefix+0); }
	public static int getSnapshotHeight() {return TextUtils.parseInt(readSetting(keyPrefix+1), 0);}
	public static int getSnapshotWidth() {return TextUtils.parseInt(readSetting(keyPrefix+2), 0);}
	public static String getVideoSource() {String s = readSetting(keyPrefix+3);
		if(TextUtils.isEmpty(s))return "video";
		return s;
	}
	
	public static String getAudioSource() {String s = readSetting(keyPrefix+4);
		if(TextUtils.isEmpty(s))return "audio";
		return s;
	}
	
	public static String getAudioEncoding() {return readSetting(keyPrefix+5);}
	
	public static int getBits() {return TextUtils.parseInt(readSetting(keyPrefix+6), 0);}
	public static int getChannels() {return TextUtils.parseInt(readSetting(keyPrefix+7), 0);}
	public static int getRate() {return TextUtils.parseInt(readSetting(keyPrefix+8), 0);}
	
	public static int getQuality() {return TextUtils.parseInt(readSetting(keyPrefix+9), 50);}
	
	public static String getVideoEncoding() {return readSetting(keyPrefix+10);}
	public static String getFrameRate() {return readSetting(keyPrefix+14);}
	public static int getVideoWidth() {return TextUtils.parseInt(readSetting(keyPrefix+11), 0);}
	public static int getVideoHeight() {return TextUtils.parseInt(readSetting(keyPrefix+12), 0);}
	/**
	 * With snapshot set, the stored capture type is ignored and the video source is used instead.
	 */
	public static String getCaptureType(boolean snapshot) {String s = readSetting(keyPrefix+13);
		if(snapshot)s = getVideoSource();
		
		if(TextUtils.isEmpty(s))return "video";
		return s;
	}
	
	
	/**
	 * Height goes to index 1 and width to index 2, matching the getters.
	 */
	public static void saveSnapshotSettings(
		String videoSource, String encoding, int sWidth, int sHeight) 
	{	
		writeSetting(keyPrefix+0, encoding);
		writeSetting(keyPrefix+1, ""+sHeight);
		writeSetting(keyPrefix+2, ""+sWidth);
		
		writeSetting(keyPrefix+3, videoSource);
	}
	
	
	/**
	 * Writes video settings 
	 * @param captureType
	 * @param vEncoding
	 * @param vWidth
	 * @param vHeight
	 * @param vFrameRate
	 */
	public static void saveVideoSettings(
		String captureType, String vEncoding, 
		int vWidth, int vHeight, String vFrameRate) 
	{		
		writeSetting(keyPrefix+10, vEncoding);
		writeSetting(keyPrefix+11, ""+vWidth);
		writeSetting(keyPrefix+12, ""+vHeight);
		
		writeSetting(keyPrefix+13, captureType);
		writeSetting(keyPrefix+14, vFrameRate);
	}
	
	public static void setQuality(int quality){ writeSetting(keyPrefix+9, ""+quality); }
	

	/**
	 * Writes audio settings
	 * @param audioSource
	 * @param encoding
	 * @param bits
	 * @param rate
	 * @param channels
	 */
	public static void saveAudioSettings(
		String audioSource, String encoding, int bits, 
		int rate, int channels)
	{
		writeSetting(keyPrefix+4, audioSource);		
						
		writeSetting(keyPrefix+5, encoding);
		writeSetting(keyPrefix+6, ""+bits);
		writeSetting(keyPrefix+7, ""+channels);
		writeSetting(keyPrefix+8, ""+rate);
	}
	
	
	/**
	 * Builds snapshot options
	 * @param type
	 * @param size
	 * @return the options, or null if there are none
	 */
	public static String buildSnapshotOptions(String type, String size) {
		// Stored values are read first; the type and size arguments override them.
		String encoding = getEncoding();
		
		int width = getSnapshotWidth();
		
		int height = getSnapshotHeight();
				
		String uri = "";
		if(type!=null)encoding = type;
		if(size!=null) {
			// For example, size "320x240" sets width 320 and height 240; a size that does not give
			// exactly two parts keeps the stored values.
			int[]parts = TextUtils.parseSize(size, 'x');
			if(parts.length==2) {
				width = parts[0];
				height = parts[1];
			}
		}
	
		if(!TextUtils.isEmpty(encoding)) {
			// The encoding is added only if the standard video.snapshot.encodings property lists
			// it as "=name"; when it is missing, the result carries only size parameters or is
			// null.
			String encodings = System.getProperty("video.snapshot.encodings");
			if(encodings==null)encodings = "";
			
			//fallback for image encoding
			if(encoding.compareTo("jpg")==0 && encodings.indexOf("="+encoding)<0 && encodings.indexOf("=jpeg")>0)encoding = "jpeg";
			if(encoding.compareTo("jpeg")==0 && encodings.indexOf("="+encoding)<0 && encodings.indexOf("=jpg")>0)encoding = "jpg";
			
			if(encodings.indexOf("="+encoding)>0)uri += "encoding="+encoding;
		}
		
		// Example: encoding png, width 320, height 0 gives "encoding=png&width=320"; with nothing
		// set the method returns null.
		if(width>0)uri += (uri.length()>0?"&":"")+"width="+width;
		if(height>0)uri += (uri.length()>0?"&":"")+"height="+height;
		
		if(uri.length()<=0)return null;
		return uri;
	}
	
	
	/**
	 * Builds the options for video capturing
	 * @param type
	 * @param size
	 * @return the options, or null if there are none
	 */
	public static String buildVideoOptions(String type, String size) {
				
		String encoding = getVideoEncoding();
		
		String rate = getFrameRate();
		
		int width = getVideoWidth();
		
		int height = getVideoHeight();
				
		String uri = "";
		
		// A caller-supplied type also discards the stored frame rate.
		if(type!=null) {
			encoding = type;
			rate = null;
		}
		
		if(size!=null) {
			int[]parts = TextUtils.parseSize(size, 'x');
			if(parts.length==2) {
				width = parts[0];
				height = parts[1];
			}
		}
		
		// Example: stored encoding "mpeg", 176x144 and frame rate "15" with no arguments give
		// "encoding=mpeg&width=176&height=144&fps=15".
		if(!TextUtils.isEmpty(encoding))uri += "encoding="+encoding;
		if(width>0)uri += (uri.length()>0?"&":"")+"width="+width;
		if(height>0)uri += (uri.length()>0?"&":"")+"height="+height;		
		if(!TextUtils.isEmpty(rate))uri += (uri.length()>0?"&":"")+"fps="+rate;
		
		
		if(uri.length()<=0)return null;
		return uri;
	}
	
	/**
	 * Builds final capture URI
	 * @param snapshot
	 * @param vType
	 * @param vSize
	 * @return
	 */
	public static String buildCaptureUrl(boolean snapshot, String vType, String vSize) {
		String type = getCaptureType(snapshot);		
		String uri = "";
		if(!snapshot) {
			String generatedUri = buildVideoOptions(vType, vSize);
			if(!TextUtils.isEmpty(generatedUri))uri = "?"+generatedUri;
		}
		return "capture://"+type+uri;		
	}
	
	
	/**
	 * Build the uri for audio capturing
	 * @param locator used as is when not null
	 * @return
	 */
	public static String buildAudioLocator(String locator) {
				
		String source = getAudioSource();
		String encoding = getAudioEncoding();
		
		int bits = getBits();
		
		int rate = getRate();
		
		int channels = getChannels();
		
		if(TextUtils.isEmpty(source))source = "audio";
		
		String uri = "capture://"+source;
		// A non-null locator is returned unchanged, ignoring every stored audio setting.
		if(locator!=null)return locator;
		
		if(!TextUtils.isEmpty(encoding))uri += (uri.length()>0?"?":"")+"encoding="+encoding;
		if(locator!=null)return uri;
		
		if(bits>0)uri += (uri.indexOf('?')>0?"&":"?")+"bits="+bits;
		if(rate>0)uri += (uri.indexOf('?')>0?"&":"?")+"rate="+rate;
		if(channels>0)uri += (uri.indexOf('?')>0?"&":"?")+"channels="+channels;
		
		return uri;
		
	}

}
