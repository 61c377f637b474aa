package com.zalvodor.m.data;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes named entries into an archive: each entry is its name, its length and its bytes
 */
public class ArchiveWriter {

	public void add(byte[] data, String name, DataSink sink) throws IOException {
		DataOutputStream out = new DataOutputStream(sink);
		out.writeUTF(name);
		out.writeInt(data.length);
		out.write(data);
		out.flush();
	}
}
