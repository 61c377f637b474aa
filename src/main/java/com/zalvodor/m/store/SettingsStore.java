package com.zalvodor.m.store;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Keeps string settings in the phone's record store, one record a key, so they last across
 * restarts
 */
public class SettingsStore {

	/** Name of the record store */
	private static final String STORE = "settings";

	/**
	 * Reads a setting
	 * @param key
	 * @param def returned when the key is not stored or the store can't be read
	 * @return the stored value
	 */
	public static String getValue(String key, String def) {
		try {
			RecordStore rs = RecordStore.openRecordStore(STORE, true);
			try {
				int id = find(rs, key);
				if(id>0) {
					DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(id)));
					in.readUTF();
					return in.readUTF();
				}
			}finally {
				rs.closeRecordStore();
			}
		}catch(Exception e) {}
		return def;
	}

	/**
	 * Writes a setting; a null value removes it
	 * @param key
	 * @param value
	 */
	public static void setValue(String key, String value) throws RecordStoreException, IOException {
		RecordStore rs = RecordStore.openRecordStore(STORE, true);
		try {
			int id = find(rs, key);
			if(id>0)rs.deleteRecord(id);
			if(value!=null) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(bytes);
				out.writeUTF(key);
				out.writeUTF(value);
				rs.addRecord(bytes.toByteArray(), 0, bytes.size());
			}
		}finally {
			rs.closeRecordStore();
		}
	}

	/**
	 * @return the id of the record holding key, or 0
	 */
	private static int find(RecordStore rs, String key) throws RecordStoreException, IOException {
		RecordEnumeration records = rs.enumerateRecords(null, null, false);
		while(records.hasNextElement()) {
			int id = records.nextRecordId();
			if(key.equals(new DataInputStream(new ByteArrayInputStream(rs.getRecord(id))).readUTF()))return id;
		}
		return 0;
	}
}
