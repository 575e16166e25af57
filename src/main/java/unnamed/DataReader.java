package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads big-endian level data. A failed read throws a RuntimeException.
 */
public final class DataReader
{
	private DataInputStream in;

	/**
	 * File version (u16), read first; records depend on it
	 */
	private int version;

	public DataReader(InputStream stream) {
		in = new DataInputStream(stream);
		version = readShort() & 0xffff;
	}

	public final int getVersion() {
		return version;
	}

	/**
	 * Unsigned byte, 0..255; 0xff stands for "none" where an index is read
	 */
	public final int readByte() {
		try {
			return in.readUnsignedByte();
		} catch (IOException e) {
			throw new RuntimeException(e.toString());
		}
	}

	public final int readShort() {
		try {
			return in.readShort();
		} catch (IOException e) {
			throw new RuntimeException(e.toString());
		}
	}

	public final int readInt() {
		try {
			return in.readInt();
		} catch (IOException e) {
			throw new RuntimeException(e.toString());
		}
	}

	public final Vec2 readVector() {
		Vec2 v = new Vec2();
		v.set(readInt(), readInt());
		return v;
	}

	/**
	 * Skips a block: an int length, then that many bytes.
	 */
	public final void skipBlock() {
		try {
			in.readFully(new byte[readInt()]);
		} catch (IOException e) {
			throw new RuntimeException(e.toString());
		}
	}
}
