package javax.microedition.rms;

import android.app.Activity;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * A MIDP record store kept in one file per store under the app's files directory. The file holds
 * the record count and then each record with its length, and is rewritten on every change. Record
 * IDs start at 1 and follow the order of addRecord.
 */
public class RecordStore {

	private static File root;

	private final File file;
	private final ArrayList<byte[]> records = new ArrayList<byte[]>();

	private RecordStore(final File file) {
		this.file = file;
	}

	/**
	 * Sets the storage root to the "rms" directory under the activity's files directory, so the
	 * stores outlive the activity. Called once at start, before any store is opened.
	 */
	public static void initRecordStore(final Activity context) {
		root = new File(context.getFilesDir(), "rms");
		root.mkdirs();
	}

	/**
	 * Opens the named store, creating an empty one when it is absent and create is true.
	 * 
	 * @throws RecordStoreNotFoundException if the store is absent and create is false
	 */
	public static RecordStore openRecordStore(final String name, final boolean create)
			throws RecordStoreException {
		final RecordStore rs = new RecordStore(new File(root, name + ".rms"));
		if (rs.file.exists()) {
			rs.load();
		} else if (create) {
			rs.save();
		} else {
			throw new RecordStoreNotFoundException(name);
		}
		return rs;
	}

	/**
	 * Deletes the named store.
	 * 
	 * @throws RecordStoreNotFoundException if the store does not exist
	 */
	public static void deleteRecordStore(final String name) throws RecordStoreException {
		final File f = new File(root, name + ".rms");
		if (!f.exists()) {
			throw new RecordStoreNotFoundException(name);
		}
		if (!f.delete()) {
			throw new RecordStoreException("Cannot delete " + name);
		}
	}

	/**
	 * Does nothing: every change is already written.
	 */
	public void closeRecordStore() throws RecordStoreException {
	}

	/**
	 * Appends a copy of data[offset..offset+numBytes) and returns its record ID.
	 */
	public int addRecord(final byte[] data, final int offset, final int numBytes)
			throws RecordStoreException {
		final byte[] rec = new byte[numBytes];
		System.arraycopy(data, offset, rec, 0, numBytes);
		records.add(rec);
		save();
		return records.size();
	}

	/**
	 * Returns the ID the next added record will get.
	 */
	public int getNextRecordID() throws RecordStoreException {
		return records.size() + 1;
	}

	public int getRecordSize(final int recordId) throws RecordStoreException {
		return records.get(recordId - 1).length;
	}

	/**
	 * Returns a copy of the record.
	 */
	public byte[] getRecord(final int recordId) throws RecordStoreException {
		return records.get(recordId - 1).clone();
	}

	private void load() throws RecordStoreException {
		try {
			final DataInputStream in = new DataInputStream(new FileInputStream(file));
			try {
				final int count = in.readInt();
				for (int i = 0; i < count; i++) {
					final byte[] rec = new byte[in.readInt()];
					in.readFully(rec);
					records.add(rec);
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new RecordStoreException(e.toString());
		}
	}

	private void save() throws RecordStoreException {
		try {
			final DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
			try {
				out.writeInt(records.size());
				for (byte[] rec : records) {
					out.writeInt(rec.length);
					out.write(rec);
				}
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new RecordStoreException(e.toString());
		}
	}
}
