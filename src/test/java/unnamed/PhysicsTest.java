/*
 * Builds small levels with LevelFile and steps them to check how they move: a rigid joint holding
 * its length, a stiff joint pulling back, particles landing on the ground, emitter spawn rate and
 * spread, and the landscape hit flags by item type. Each test reads positions straight from the
 * entities or the emitter arrays after stepping.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PhysicsTest
{
	private static final int PX = LevelFile.PX;

	/**
	 * Two bodies, a shape of radius 4 px, hung by a joint from anchor (0, 0) on body 0.
	 */
	private static Level pair(int x0, int mass0, int x1, int y1, int mass1, int ax, int ay, int rest,
		int stiffness, int gravity) {
		// One shape of type 10 and radius 4 px. Body 0 sits at (x0, 50) and body 1 at (x1, y1).
		// There are no ground parts or bones, one joint, and no placements or emitters. With a
		// null state no snapshots are made.
		return new LevelFile(0x0701, gravity).bytes(1, 10).ints(4 * PX)
			.bytes(2).entity(0, x0, 50, mass0).entity(0, x1, y1, mass1)
			.bytes(0, 0, 1).joint(0, 0, 0, 1, ax, ay, rest, stiffness)
			.bytes(0, 0).load(null);
	}

	/**
	 * World position of body 1's anchor, rotated by its angle, minus body 0's centre, as a 4.12
	 * length.
	 */
	private static int length(Level level, int ax, int ay) {
		Vec2 anchor = new Vec2();
		anchor.set(ax * PX, ay * PX);
		Vec2 end = new Vec2();
		level.getEntities()[1].toWorld(anchor, end);
		end.setDifference(end, level.getEntities()[0].position);
		return end.length();
	}

	@Test
	public void rigidJointKeepsItsLengthAsTheBodySwings() {
		// Anchored on the centre, and 4 px off it at right angles to the joint
		int[][] cases = { { 80, 50, 0, 0 }, { 80, 46, 0, 4 } };
		for (int i = 0; i < cases.length; i++) {
			int[] c = cases[i];
			// Body 0 is static at x 50 and the swinging body has mass 4096, with rest 30 px,
			// stiffness 0 and gravity 410. In the second case the anchor (0, 4) on a body at (80,
			// 46) sits at (80, 50), 30 px from (50, 50), so both cases start at the rest length.
			Level level = pair(50, 0, c[0], c[1], 4096, c[2], c[3], 30, 0, 410);
			int lowest = 0;
			for (int step = 0; step < 200; step++) {
				level.step();
				// A tolerance of one pixel (4096) is allowed for the fixed point rounding of every
				// step.
				assertEquals("case " + i + " step " + step, 30 * PX, length(level, c[2], c[3]), PX);
				lowest = Math.max(lowest, level.getEntities()[1].position.y);
			}
			// It swung down under the static body, which stayed put
			assertTrue(lowest > 75 * PX);
			assertEquals(50 * PX, level.getEntities()[0].position.x);
		}
	}

	@Test
	public void stiffJointPullsAStretchedPairBack() {
		// Both bodies have mass 4096 and start 40 px apart, with rest 20, stiffness 410 and no
		// gravity. The pull must bring them under 30 px within 20 steps.
		Level level = pair(50, 4096, 90, 50, 4096, 0, 0, 20, 410, 0);
		int shortest = length(level, 0, 0);
		for (int step = 0; step < 20; step++) {
			level.step();
			shortest = Math.min(shortest, length(level, 0, 0));
		}
		assertTrue(shortest < 30 * PX);
	}

	@Test
	public void particlesFallOntoTheGroundAndStayAboveIt() {
		// Gravity 1024 is a quarter pixel a step per step. There are no shapes or entities. One
		// ground part runs from (0, 100) to (600, 100) px, so the ground lies below it. One
		// unanchored emitter spawns along (50, 20) to (150, 20).
		Level level = new LevelFile(0x0701, 1024).bytes(0, 0)
			.bytes(1).ints(0, 100 * PX, 600 * PX, 100 * PX)
			.bytes(0, 0, 0, 1).emitter(0xff, 0, 50, 20, 150, 20, 4096).load(null);
		VerletRope emitter = level.emitters[0];
		int live = 0;
		int lowest = 0;
		for (int step = 0; step < 300; step++) {
			level.step();
			for (int i = 0; i < emitter.count; i++) {
				if (emitter.life[i] <= 0) continue;
				// Half a pixel of slack lets a particle end a step just past the line after the
				// push-out rounds.
				assertTrue(emitter.posY[i] + " at step " + step, emitter.posY[i] <= 100 * PX + PX / 2);
				lowest = Math.max(lowest, emitter.posY[i]);
				live++;
			}
		}
		assertTrue(live > 0);
		assertTrue(lowest > 95 * PX);
	}

	@Test
	public void emitterSpawnsAtAFractionalRate() {
		// Zero shapes, entities, parts, bones, joints and placements, then one emitter at rate
		// 2048. That is half a particle a step, so 20 steps give 10 live particles; none die, as
		// they live 1000 steps.
		Level level = new LevelFile(0x0701, 0).bytes(0, 0, 0, 0, 0, 0, 1)
			.emitter(0xff, 0, 0, 0, 10, 0, 2048).load(null);
		for (int step = 0; step < 20; step++)
			level.step();
		VerletRope emitter = level.emitters[0];
		int live = 0;
		for (int i = 0; i < emitter.count; i++)
			if (emitter.life[i] > 0) live++;
		assertEquals(10, live);
	}

	@Test
	public void attachedEmitterSpawnsAlongAWideArea() {
		// Spawned relative to a static body at (20, 50) along 400 px, then drifting 1 px a step
		Level level = new LevelFile(0x0701, 0).bytes(1, 10).ints(4 * PX).bytes(1).entity(0, 20, 50, 0)
			.bytes(0, 0, 0, 0, 1).emitter(0, 1, 0, 0, 400, 0, 4096).load(null);
		for (int step = 0; step < 16; step++)
			level.step();
		VerletRope emitter = level.emitters[0];
		for (int i = 0; i < emitter.count; i++) {
			assertTrue(emitter.life[i] > 0);
			assertTrue(emitter.posX[i] + "", emitter.posX[i] >= 4 * PX && emitter.posX[i] <= 436 * PX);
			assertEquals(50 * PX, emitter.posY[i], 16 * PX);
		}
	}

	/**
	 * The timeout stops the loops below if a flag never turns on.
	 */
	@Test(timeout = 10000)
	public void landscapeHitsAreFlaggedByType() {
		// A stone resting on the ground, a type 16 body and a type 9 body above it, falling
		Level level = new LevelFile(0x0701, 410).bytes(3, 10).ints(8 * PX).bytes(16).ints(4 * PX)
			.bytes(9).ints(4 * PX).bytes(3).entity(0, 20, 96, 0).entity(1, 60, 60, 4096)
			.entity(2, 100, 30, 4096).bytes(1).ints(0, 100 * PX, 176 * PX, 100 * PX)
			.bytes(0, 0, 0, 0).load(null);
		// The collision checks read the level from GameState, so all three bodies are published
		// there.
		GameState.current = level;
		GameState.entities = level.getEntities();
		GameState.entityCount = 3;
		// The flags are static and shared with other tests, so they start cleared.
		CollisionChecker.hitHigh = false;
		CollisionChecker.hitLow = false;

		Entity high = level.getEntities()[1];
		while (!CollisionChecker.checkHighCollision()) {
			assertTrue(high.position.y < 96 * PX);
			level.step();
		}
		// Type 16 has radius 4 px, so at centre 96 px it meets the ground at 100 px.
		assertTrue(high.position.y >= 96 * PX);
		// The type 9 body is still falling here, and the static stone already past the ground does
		// not set the low flag.
		assertFalse(CollisionChecker.checkLowCollision());

		Entity low = level.getEntities()[2];
		while (!CollisionChecker.checkLowCollision()) {
			assertTrue(low.position.y < 96 * PX);
			level.step();
		}
		assertTrue(low.position.y >= 96 * PX);
	}
}
