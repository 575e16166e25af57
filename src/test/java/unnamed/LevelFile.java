package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes a level file for the tests, laid out as the game reads it.
 */
final class LevelFile
{
	static final int PX = 4096;

	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	private final DataOutputStream out = new DataOutputStream(bytes);
	private final int version;

	/**
	 * Starts a file with its version, a time scale of one step and the given gravity.
	 */
	LevelFile(int version, int gravityY) {
		this.version = version;
		shorts(version);
		ints(4096, 0, gravityY);
	}

	LevelFile bytes(int... values) {
		return write(1, values);
	}

	LevelFile shorts(int... values) {
		return write(2, values);
	}

	LevelFile ints(int... values) {
		return write(4, values);
	}

	private LevelFile write(int size, int[] values) {
		try {
			for (int value : values) {
				if (size == 1) out.writeByte(value);
				else if (size == 2) out.writeShort(value);
				else out.writeInt(value);
			}
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		return this;
	}

	/**
	 * The block of a record, when the version has one
	 */
	LevelFile block() {
		return version > 0x0700 ? ints(2).bytes(7, 7) : this;
	}

	/**
	 * An entity record at rest, position in pixels; mass 0 is static.
	 */
	LevelFile entity(int shape, int x, int y, int mass) {
		return bytes(shape).ints(x * PX, y * PX, 0, 0, 0, mass).block();
	}

	/**
	 * A joint record, anchors and rest length in pixels.
	 */
	LevelFile joint(int a, int ax, int ay, int b, int bx, int by, int rest, int stiffness) {
		return bytes(a).ints(ax * PX, ay * PX).bytes(b).ints(bx * PX, by * PX, rest * PX, stiffness).block();
	}

	/**
	 * A placement record with its position values 1 to 4; kind 5 embeds a static entity.
	 */
	LevelFile placement(int kind, int entity, int bone, int constraint) {
		// Below 0x0400 the byte after the kind is skipped; from 0x0400 it turns tracking on.
		bytes(kind, 1, entity, bone);
		if (version >= 0x0400) bytes(constraint);
		ints(1, 2, 3, 4);
		if (kind == 5) entity(0, 5, 5, 0);
		return block();
	}

	/**
	 * An emitter record with 16 slots, spawning rate particles a step (4.12) that live 1000 steps
	 * and are launched at one pixel a step, along the segment from (x1, y1) to (x2, y2) in pixels.
	 */
	LevelFile emitter(int anchor, int attached, int x1, int y1, int x2, int y2, int rate) {
		bytes(anchor, attached).ints(x1 * PX, y1 * PX, x2 * PX, y2 * PX, 0, 0, PX, 0, rate, 0, 1000 * 4096, 0);
		return shorts(16).ints(2048, 4096, 0).block();
	}

	Level load(Snapshot state) {
		return Level.readFrom(new DataReader(new ByteArrayInputStream(bytes.toByteArray())), state);
	}
}
