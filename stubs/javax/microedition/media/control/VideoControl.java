/*
 * Stand-in for the phone's camera: its frames are generated pictures, a gradient that moves from
 * frame to frame, in the size of the locator or of the snapshot's options.
 */
package javax.microedition.media.control;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public class VideoControl implements Control {

	public static final int USE_GUI_PRIMITIVE = 0;

	private int width, height;

	public VideoControl(String locator) {
		width = RecordControl.option(locator, "width", 160);
		height = RecordControl.option(locator, "height", 120);
	}

	/**
	 * @return an ImageItem showing the camera's frame
	 */
	public Object initDisplayMode(int mode, Object arg) throws MediaException {
		byte[] png = frame("png", 0);
		return new ImageItem(null, Image.createImage(png, 0, png.length), Item.LAYOUT_DEFAULT, null);
	}

	/**
	 * @param type "encoding=png&width=320&height=240", a bare encoding, or null for png
	 */
	public byte[] getSnapshot(String type) throws MediaException {
		if(type==null)return frame("png", 0);
		if(type.indexOf('=')<0)return frame(type, 0);
		return encode(option("?"+type, "encoding", "png"), RecordControl.option("?"+type, "width", width),
			RecordControl.option("?"+type, "height", height), 0);
	}

	byte[] frame(String encoding, int number) throws MediaException {
		return encode(encoding, width, height, number);
	}

	private static byte[] encode(String encoding, int width, int height, int number) throws MediaException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for(int y=0;y<height;y++) {
			for(int x=0;x<width;x++)image.setRGB(x, y, ((x+8*number)&255)<<16 | (y&255)<<8 | 128);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			if(!ImageIO.write(image, encoding, out))throw new MediaException("Can't encode "+encoding);
		}catch(IOException e) {
			throw new MediaException(e.getMessage());
		}
		return out.toByteArray();
	}

	/**
	 * @return the value given as name=... in the query (after ? or &), or def
	 */
	static String option(String query, String name, String def) {
		int start = query.indexOf("?"+name+"=");
		if(start<0)start = query.indexOf("&"+name+"=");
		if(start<0)return def;
		start += name.length()+2;
		int end = query.indexOf('&', start);
		return query.substring(start, end<0 ? query.length() : end);
	}
}
