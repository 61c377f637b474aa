package com.zalvodor.m.data;

import com.zalvodor.m.exec.Task;
import com.zalvodor.m.task.TaskContext;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

/**
 * Turns a page and its archive into a task
 */
public class DataBuilder {

	/**
	 * @return an empty sink for the archive
	 */
	public static DataSink create(boolean compressed, ArchiveWriter w, Object listener) {
		return new DataSink();
	}

	/**
	 * Lays the page out as items: the title (t of ps) over the paragraph text, where br breaks
	 * the line, and the media tag with its archive entry ("l" and its u): image shows the picture,
	 * aud and vid its content type (c) and size
	 * @return the task, also stored as the context's task
	 */
	public static Task build(byte[] page, String location, String query, Displayable screen,
		TaskContext context, ArchiveWriter w, DataSink data, Object listener) throws IOException
	{
		Task task = new Task();
		String s = new String(page);
		String title = null;
		StringBuffer text = new StringBuffer();
		int i = 0;
		for(int open = s.indexOf('<');open>=0;open = s.indexOf('<', i)) {
			text.append(s.substring(i, open));
			i = s.indexOf('>', open)+1;
			String tag = s.substring(open+1, i-1);
			if(tag.startsWith("br")) {
				text.append('\n');
			}else if(tag.startsWith("ps ")) {
				title = attribute(tag, "t");
			}else if(tag.startsWith("image ") || tag.startsWith("aud ") || tag.startsWith("vid ")) {
				task.items.addElement(new StringItem(title, text.toString()));
				title = null;
				text.setLength(0);
				byte[] entry = entry(data, "l"+attribute(tag, "u"));
				Item media;
				if(tag.startsWith("image ")) {
					media = new ImageItem(null, Image.createImage(entry, 0, entry.length), Item.LAYOUT_CENTER, null);
				}else media = new StringItem(null, attribute(tag, "c")+", "+entry.length+" bytes");
				task.items.addElement(media);
			}
		}
		if(text.length()>0 || title!=null)task.items.addElement(new StringItem(title, text.toString()));
		context.task = task;
		return task;
	}

	private static String attribute(String tag, String name) {
		int start = tag.indexOf(" "+name+"=\"")+name.length()+3;
		return tag.substring(start, tag.indexOf('"', start));
	}

	private static byte[] entry(DataSink data, String name) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data.toByteArray()));
		while(true) {
			String entryName = in.readUTF();
			byte[] bytes = new byte[in.readInt()];
			in.readFully(bytes);
			if(entryName.equals(name))return bytes;
		}
	}
}
