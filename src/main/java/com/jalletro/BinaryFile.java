package com.jalletro;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A data file in NavigatorSlim.filesDir, opened in mode "r" or "rw"; values are stored big-endian,
 * double words as signed 32-bit values and strings with a length prefix.
 */
public class BinaryFile {
	private RandomAccessFile file = null;

	public BinaryFile(final String fileName, final String mode) {
		try {
			file = new RandomAccessFile(new File(NavigatorSlim.filesDir.getPath(), fileName), mode);
		} catch(IOException e) {
			// A file that cannot be opened leaves file null; check isOk first, since every read or
			// write would then throw NullPointerException.
			file = null;
		}
	}

	public boolean isOk() {
		return file != null;
	}

	public long readDWord() throws IOException {
		// Sign-extended: stored bytes FF FF FF FF read back as -1.
		return file.readInt();
	}

	public void writeDWord(final long value) throws IOException {
		// Only the low 32 bits are written; a value outside the int range wraps.
		file.writeInt((int)value);
	}

	public String readFixedString(final int length) throws IOException {
		final byte[] buffer = new byte[length];
		file.readFully(buffer);
		return new String(buffer, "UTF-8");
	}

	public String readLengthPrefixString() throws IOException {
		// Modified UTF-8 behind a 2-byte length.
		return file.readUTF();
	}

	public void writeLengthPrefixString(final String value) throws IOException {
		file.writeUTF(value);
	}

	public byte readByte() throws IOException {
		return file.readByte();
	}

	public void writeByte(final byte value) throws IOException {
		file.writeByte(value);
	}

	public void close() {
		if(file != null) {
			try {
				file.close();
			} catch(IOException e) {
			}
		}
	}
}
