/*
 * Loads level files built with LevelFile and checks that every record lands where Level.readFrom
 * puts it. It checks that placements read at each version layout, and that a copy steps on its own
 * without moving the original. Private fields are read through the field helper.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

public class LevelTest
{
	private static final int PX = LevelFile.PX;

	/**
	 * Looks only in the object's own class, so it reaches private fields such as a placement's
	 * target but not inherited ones.
	 */
	private static Object field(Object object, String name) throws Exception {
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	/**
	 * A static body 0 and a falling body 1 joined 30 px apart, with a placement on body 1 and an
	 * emitter anchored to it
	 */
	private static Level hanging(Snapshot state) {
		// Version 0x0701 with gravity 410. Two shapes: type 10 of radius 8 px and type 16 of
		// radius 4 px. A static body sits at (50, 50) and a body of mass 4096 at (80, 50). One
		// ground part runs from (0, 100) to (176, 100) px. After two bones come a joint between
		// the two centres with rest 30 px, a placement on body 1 and an emitter anchored to body
		// 1.
		return new LevelFile(0x0701, 410).bytes(2, 10).ints(8 * PX).bytes(16).ints(4 * PX)
			.bytes(2).entity(0, 50, 50, 0).entity(1, 80, 50, 4096)
			.bytes(1).ints(0, 100 * PX, 176 * PX, 100 * PX)
			.bytes(2)
			.bytes(1).joint(0, 0, 0, 1, 0, 0, 30, 0)
			.bytes(1).placement(1, 1, 0, 0)
			.bytes(1).emitter(1, 0, -5, 0, 5, 0, 4096).load(state);
	}

	@Test
	public void loadsAWholeLevel() throws Exception {
		Snapshot root = new Snapshot();
		Level level = hanging(root);
		Entity[] entities = level.getEntities();
		assertEquals(2, entities.length);
		assertEquals(1, entities[1].index);
		assertEquals(16, entities[1].getShape().getType());
		assertEquals(80 * PX, entities[1].position.x);
		assertEquals(1, level.getLandscape().getPartCount());
		assertEquals(2, level.getSkeleton().getBones().size());

		Joint joint = (Joint)level.getConstraints()[0];
		assertTrue(joint.connects(entities[0]) && joint.connects(entities[1]));
		assertSame(entities[1], field(level.placements[0], "target"));
		assertSame(entities[1], level.emitters[0].getAnchor());
		assertEquals(16, level.emitters[0].count);
		// Two entities, the joint, the placement and the emitter each take a state
		assertEquals(5, root.children.size());

		// After the header the shape count says 1, but the file ends before that shape, so
		// DataReader turns the end-of-file error into a RuntimeException.
		assertThrows(RuntimeException.class, () -> new LevelFile(0x0701, 0).bytes(1).load(null));
	}

	@Test
	public void placementsLoadAtEveryVersion() throws Exception {
		int[] versions = { 0x0300, 0x0400, 0x0701 };
		for (int i = 0; i < versions.length; i++) {
			Snapshot root = new Snapshot();
			// One shape, two static bodies, no ground parts, one bone and one joint. The first
			// placement has 0xff for its entity, bone and constraint; the second has kind 5 on
			// body 1, bone 0 and constraint 0.
			Level level = new LevelFile(versions[i], 0).bytes(1, 10).ints(8 * PX)
				.bytes(2).entity(0, 50, 50, 0).entity(0, 80, 50, 0)
				.bytes(0, 1, 1).joint(0, 0, 0, 1, 0, 0, 30, 0)
				.bytes(2).placement(1, 0xff, 0xff, 0xff).placement(5, 1, 0, 0)
				.bytes(1).emitter(0xff, 0, 0, 0, 10, 0, 4096).load(root);

			Placement none = level.placements[0];
			assertNull(field(none, "target"));
			assertNull(field(none, "bone"));
			assertNull(field(none, "constraint"));

			// Seven states at 0x0701: two bodies, the joint, two placements, the embedded entity
			// and the emitter.
			Placement embedded = level.placements[1];
			assertSame(level.getEntities()[1], field(embedded, "target"));
			assertSame(level.getSkeleton().getBones().elementAt(0), field(embedded, "bone"));
			// extraY is the fourth of the position values 1 to 4 that LevelFile writes into every
			// placement.
			assertEquals(4, field(embedded, "extraY"));
			// The embedded entity is in no entity list, so it keeps its index of -1.
			assertEquals(-1, ((Entity)field(embedded, "userData")).index);
			// Tracking and the constraint index come with 0x0400
			assertEquals(versions[i] >= 0x0400, field(embedded, "trackHistory"));
			assertEquals(versions[i] >= 0x0400 ? level.getConstraints()[0] : null, field(embedded, "constraint"));

			// The emitter after them is read whole, with no anchor
			assertNull(level.emitters[0].getAnchor());
			assertEquals(16, level.emitters[0].count);
			// From 0x0701 every record, the embedded entity too, takes a state
			assertEquals(versions[i] > 0x0700 ? 7 : 0, root.children.size());
		}
	}

	@Test
	public void copyMovesApartFromTheOriginal() throws Exception {
		Level level = hanging(new Snapshot());
		// Only the copy is stepped. The original body must still sit at its loaded 50 px, which
		// shows the two do not share position vectors.
		Level copy = level.copy();
		for (int step = 0; step < 10; step++)
			copy.step();

		Entity original = level.getEntities()[1];
		Entity copied = copy.getEntities()[1];
		assertEquals(50 * PX, original.position.y);
		assertTrue(copied.position.y > 51 * PX);
		assertEquals(1, copied.index);

		Joint joint = (Joint)copy.getConstraints()[0];
		assertTrue(joint.connects(copied));
		// The copy's joint, placement and emitter must point at the copied body and never at the
		// original.
		assertFalse(joint.connects(original));
		assertSame(copied, field(copy.placements[0], "target"));
		assertSame(copied, copy.emitters[0].getAnchor());
	}
}
