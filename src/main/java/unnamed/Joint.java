/*
 * Holds two body-local anchor points at a rest distance, in 4.12 fixed point. stepVelocity must
 * run first each step: it finds the world anchors, the unit axis, the lever arms and the mass
 * denominator, and caches them in fields. Springy joints (stiffness above 0) push once in
 * stepVelocity. Rigid joints correct in repeated solvePosition calls, which read those cached
 * values. remap and readFrom build joints from another level or from data.
 */
package unnamed;

import java.util.Vector;

/**
 * Distance constraint between anchor points on two entities.
 */
public final class Joint implements Constraint
{
	private Entity bodyA;
	private Entity bodyB;

	private Vec2 anchorA;
	private Vec2 anchorB;
	private int restLength;
	private int stiffness = 0;

	/**
	 * Saved state, if any.
	 */
	private Snapshot state = null;

	/**
	 * Cached for solvePosition: the negated cross product of the unit axis and each lever arm,
	 * telling how much each body's spin changes the separation speed.
	 */
	private long crossA;
	private long crossB;
	private Vec2 direction = new Vec2();
	private int currentLength;
	private Vec2 leverA = new Vec2();
	private Vec2 leverB = new Vec2();
	/**
	 * Both inverse masses plus the angular terms; solvePosition divides by it.
	 */
	private long effectiveMass;
	private int accumulatedCorrection = 0;

	/**
	 * Static, so every Joint shares them; their contents only matter within one call.
	 */
	private static Vec2 scratchVecA = new Vec2();
	private static Vec2 scratchVecB = new Vec2();
	private static Vec2 scratchVecC = new Vec2();

	/**
	 * A null map keeps the same bodies; otherwise each body becomes the map entry at its index.
	 * Anchors go into new vectors so the two joints don't share them.
	 */
	private Joint(Joint joint, Entity[] entityMap) {
		if (entityMap == null) {
			bodyA = joint.bodyA;
			bodyB = joint.bodyB;
		}
		else {
			bodyA = entityMap[joint.bodyA.index];
			bodyB = entityMap[joint.bodyB.index];
		}

		anchorA = new Vec2(joint.anchorA);
		anchorB = new Vec2(joint.anchorB);

		restLength = joint.restLength;
		stiffness = joint.stiffness;

		if (joint.state != null)
			state = joint.state.copy();
	}

	public final Constraint remap(Entity[] map) {
		return new Joint(this, map);
	}

	private Joint() {
	}

	/**
	 * Reads body A's index and anchor, then body B's, then rest length and stiffness; data above
	 * version 0x0700 has an extra block that is skipped.
	 */
	public static Joint readFrom(DataReader reader, Vector entities,
		Snapshot state) {
		Joint joint = new Joint();

		joint.bodyA = (Entity)entities.elementAt(reader.readByte());
		joint.anchorA = reader.readVector();

		joint.bodyB = (Entity)entities.elementAt(reader.readByte());
		joint.anchorB = reader.readVector();

		joint.restLength = reader.readInt();
		joint.stiffness = reader.readInt();

		if (reader.getVersion() > 0x0700) {
			reader.skipBlock();
			if (state != null) joint.state = state.createChild();
		}
		return joint;
	}

	public final void stepVelocity(long invDt) {
		bodyA.toWorld(anchorA, scratchVecB);
		bodyB.toWorld(anchorB, scratchVecC);

		direction.setDifference(scratchVecC, scratchVecB);
		currentLength = direction.length();

		// This avoids dividing by zero. direction is then the zero vector, and the other cached
		// values keep their previous contents.
		if (currentLength == 0) return;

		bodyA.getRotation().rotate(anchorA, leverA);
		bodyB.getRotation().rotate(anchorB, leverB);

		direction.divide(currentLength);

		crossA = -((long)direction.x * leverA.y -
			(long)direction.y * leverA.x >> 12);
		crossB = -((long)direction.x * leverB.y -
			(long)direction.y * leverB.x >> 12);
		int angularA = (int)(bodyA.getInverseInertia() * (crossA * crossA >> 12) >>
			12);
		int angularB = (int)(bodyB.getInverseInertia() * (crossB * crossB >> 12) >>
			12);
		effectiveMass = bodyA.getInverseMass() + angularA + bodyB.getInverseMass() +
			angularB;

		// With restLength 100 and currentLength 80 the value is positive and impulse negative;
		// since direction points from A to B, A is pushed away from B and B away from A.
		if (stiffness > 0) {
			long value = (long)stiffness * (restLength - currentLength) << 12;
			int impulse = -(int)((value / invDt) >> 12);

			scratchVecA.x = direction.x;
			scratchVecA.y = direction.y;
			scratchVecA.scale(impulse);

			bodyA.applyImpulse(scratchVecA, leverA);
			scratchVecA.scale(-1);
			bodyB.applyImpulse(scratchVecA, leverB);
		}
	}

	public final boolean solvePosition(long invDt) {
		// Springy joints were handled in stepVelocity. A zero denominator, as after a zero length
		// on the first step, would break the division.
		if (stiffness > 0 || effectiveMass == 0) return true;

		// Relative speed of A over B along the axis, spin included, plus a bias of a quarter of
		// the length error: an error of 40 adds 10 times invDt, shifted by 12.
		long deltaV = ( ((long)bodyA.velocity.x * direction.x +
			(long)bodyA.velocity.y * direction.y) >> 12) -
			((bodyA.angularVelocity * crossA) >> 24) -
			(((long)bodyB.velocity.x * direction.x +
			(long)bodyB.velocity.y * direction.y) >> 12) +
			((bodyB.angularVelocity * crossB) >> 24) +
			((1024L * (restLength - currentLength) >> 12)
			* invDt >> 12);
		int lambda = -(int)((deltaV << 24) / effectiveMass);

		scratchVecA.x = direction.x;
		scratchVecA.y = direction.y;
		scratchVecA.scale(lambda);

		bodyA.applyImpulse(scratchVecA, leverA);
		scratchVecA.scale(-1);
		bodyB.applyImpulse(scratchVecA, leverB);

		accumulatedCorrection += lambda;

		// Below 16, that is 16/4096, the joint counts as converged and repeated calls can stop.
		if (Math.abs(lambda) < 16) return true;
		return false;
	}

	/**
	 * True when body is either end of the joint.
	 */
	public final boolean connects(Entity body) {
		if (bodyA != body && bodyB != body) return false;
		return true;
	}
}
