package unnamed;

import java.util.Random;

/**
 * Verlet particle emitter. Particles spawn inside a rectangle, optionally
 * relative to an anchor entity, and move with a damped Verlet step.
 */
public final class VerletRope
{
	/**
	 * Spawn rate as read, before scaling (4.12)
	 */
	private int unscaledSpawnRate = 0x1000;

	/**
	 * Random variation of the spawn rate as read, before scaling (4.12)
	 */
	private int unscaledSpawnJitter = 0;

	/**
	 * Scaled spawn rate and its random variation (4.12)
	 */
	private int spawnRate;
	private int spawnJitter;

	/**
	 * Spawn accumulator; particles are spawned while it is below spawnRate
	 */
	private int spawnCount = 0;

	/**
	 * Base lifetime of a new particle, scaled by the time step (4.12)
	 */
	private int lifetimeBase = 0;

	/**
	 * Random variation of the lifetime of a new particle
	 */
	private int lifetimeRange = 0;

	/**
	 * Number of particle slots (as in posX.length)
	 */
	protected int count = 0;

	/**
	 * Distance a particle is moved along a constraint's direction
	 */
	private int bounce = 2048;

	/**
	 * Scale of applied forces
	 */
	private int forceScale = 0x1000;

	/**
	 * Velocity damping (4.12); 0 means none
	 */
	private int decay = 0;

	/** Entity the particles spawn relative to; may be null */
	private Entity anchor;

	/** Corners of the spawn area */
	private Vec2 minPos;
	private Vec2 maxPos;

	/**
	 * If anchor is not null, whether the spawn area follows only the anchor's
	 * position and not its rotation
	 */
	private boolean attached;

	/**
	 * Launch speed of new particles (4.12)
	 */
	private int launchSpeed = 0x1000;

	/**
	 * Random variation of the launch speed
	 */
	private int launchSpeedJitter = 0;

	/**
	 * Launch angle of new particles
	 */
	private int launchAngle = 0;

	/**
	 * Random variation of the launch angle
	 */
	private int launchAngleJitter = 0;

	boolean alive = true;

	protected int[] posX;
	protected int[] posY;
	protected int[] prevX;
	protected int[] prevY;
	protected short[] life; // Remaining steps; 0 or less means the slot is free

	private Random rng = new Random();

	//-------------------------------------------------------------------------
	private static Interpolator rotation = new Interpolator();
	private static Vec2 tmpPos = new Vec2();
	private static Vec2 tmpDelta = new Vec2();
	private Snapshot state = null;

	/**
	 * With max 0 the arrays stay null. Every loop is bounded by count, so they are never touched.
	 */
	private VerletRope(int max) {
		allocate(max);
	}

	/**
	 * The copy starts with all slots free and a zero accumulator. minPos and maxPos are the same
	 * Vec2 objects as the source's.
	 */
	private VerletRope(VerletRope existing) {
		this(existing.count);

		unscaledSpawnRate = existing.unscaledSpawnRate;
		spawnRate = existing.spawnRate;
		unscaledSpawnJitter = existing.unscaledSpawnJitter;
		spawnJitter = existing.spawnJitter;

		lifetimeBase = existing.lifetimeBase;
		lifetimeRange = existing.lifetimeRange;

		anchor = existing.anchor;
		minPos = existing.minPos;
		maxPos = existing.maxPos;
		attached = existing.attached;

		launchSpeed = existing.launchSpeed;
		launchSpeedJitter = existing.launchSpeedJitter;
		launchAngle = existing.launchAngle;
		launchAngleJitter = existing.launchAngleJitter;

		bounce = existing.bounce;
		forceScale = existing.forceScale;
		decay = existing.decay;

		if (existing.state != null)
			state = existing.state.copy();
	}

	private VerletRope() {
	}

	public final VerletRope remap(Entity[] entityMap) {
		VerletRope copy = new VerletRope(this);
		if (anchor != null) {
			if (entityMap == null) copy.anchor = anchor;
				else copy.anchor = entityMap[anchor.index];
		}
		return copy;
	}

	/**
	 * The search starts at index and returns -1 when no slot from there on is free.
	 */
	private final int findDead(int index) {
		for (; index < count; index++)
			if (life[index] <= 0) return index;
		return -1;
	}

	public final void simulate(int deltaT) {
		int slot;

		// Spawn into free slots while the spawn accumulator is below the spawn rate
		for (slot = findDead(0); spawnCount < spawnRate && slot != -1; slot = findDead(slot)) {
			// The random term lies in [-2048, 2047], so the lifetime varies by up to half of
			// lifetimeRange either way: lifetimeRange 4096 gives plus or minus 2048.
			int lifeTime = lifetimeBase + ((int)((long)((rng.nextInt() & 0xfff) - 2048) * lifetimeRange) >> 12);
			// The result is truncated to short. A value of 0 or less leaves the slot free.
			life[slot] = (short)(FixedMath.multiply(lifeTime, deltaT) >> 12);

			// One random value serves both axes, so spawn points lie on the segment from minPos to
			// maxPos.
			long randomness = rng.nextInt() & 0xfff;

			// Position particle
			if (anchor == null) {
				posX[slot] = minPos.x + (int)((randomness
					* (maxPos.x - minPos.x)) >> 12);
				posY[slot] = minPos.y + (int)((randomness
					* (maxPos.y - minPos.y)) >> 12);
			} else if (attached) {
				posX[slot] = anchor.position.x + minPos.x +
					(int)((randomness * (maxPos.x - minPos.x)) >> 12);
				posY[slot] = anchor.position.y + minPos.y +
					(int)((randomness * (maxPos.y - minPos.y)) >> 12);
			} else {
				tmpPos.set(minPos.x + (int)((randomness * (maxPos.x - minPos.x)) >> 12),
					minPos.y + (int)((randomness * (maxPos.y - minPos.y)) >> 12));

				anchor.getRotation().rotate(tmpPos, tmpDelta);
				posX[slot] = tmpDelta.x + anchor.position.x;
				posY[slot] = tmpDelta.y + anchor.position.y;
			}

			// Launch angle
			randomness = (rng.nextInt() & 0xfff) - 2048;
			int angle = launchAngle +
				(int)((long)launchAngleJitter * randomness >> 12);
			// Only an anchored emitter that is not attached adds the anchor's angle.
			if (!attached && anchor != null) angle += anchor.angle;
			angle = FixedMath.wrapAngle(angle);

			rotation.setAngle(angle);

			// Launch speed along that angle
			randomness = (rng.nextInt() & 0xfff) - 2048;
			rotation.transform(launchSpeed + (int)((long)launchSpeedJitter * randomness >> 12), 0, tmpPos);

			// Add the anchor's velocity
			if (anchor != null) {
				tmpPos.x += anchor.velocity.x;
				tmpPos.y += anchor.velocity.y;
			}

			// Scale by the time step and store as the previous position
			tmpPos.scale((long)deltaT);
			prevX[slot] = posX[slot] - tmpPos.x;
			prevY[slot] = posY[slot] - tmpPos.y;

			spawnCount += 4096;
		}

		// Consume the spawn accumulator, with random variation
		spawnCount = Math.max(0, spawnCount - spawnRate - (int)((((long)(rng.nextInt() & 0xfff)
			- 2048) * spawnJitter) >> 12));

		// A decay of 0 gives 4096, which takes the undamped branch.
		int retained = 4096 - decay;

		// Damped Verlet step for live particles
		for (slot = 0; slot < count; slot++) {
			if (life[slot] > 0) {
				int oldX = posX[slot];
				int oldY = posY[slot];

				// Each step keeps (4096 - decay)/4096 of the velocity: decay 410 keeps about 90%.
				if (retained != 4096) {
					posX[slot] += (int)((long)retained *
					(posX[slot] - prevX[
					slot]) >> 12);
					posY[slot] += (int)((long)retained *
					(posY[slot] - prevY[
					slot]) >> 12);
				}
				else {
					posX[slot] += posX[slot] -
					prevX[slot];
					posY[slot] += posY[slot] - prevY[slot];
				}

				prevX[slot] = oldX;
				prevY[slot] = oldY;

				life[slot]--;
			}
		}

		// Insertion sort of live particles by x position
		for (slot = 1; slot < count; slot++) {
			int earlier;

			if (life[slot] <= 0) continue;

			int savePosX = posX[slot];
			int savePosY = posY[slot];
			short saveLife = life[slot];
			int savePrevX = prevX[slot];
			int savePrevY = prevY[slot];

			for (earlier = slot - 1; earlier >= 0; earlier--) {
				if (posX[earlier] <= savePosX && life[earlier] > 0) break;

				posX[earlier + 1] = posX[earlier];
				posY[earlier + 1] = posY[earlier];
				life[earlier + 1] = life[earlier];
				prevX[earlier + 1] = prevX[earlier];
				prevY[earlier + 1] = prevY[earlier];
			}

			posX[earlier + 1] = savePosX;
			posY[earlier + 1] = savePosY;
			life[earlier + 1] = saveLife;
			prevX[earlier + 1] = savePrevX;
			prevY[earlier + 1] = savePrevY;
		}
	}

	/**
	 * Moves every live particle by the impulse, scaled by the squared time and the force scale.
	 *
	 * @param impulse Impulse to apply
	 * @param deltaT Time step (4.12)
	 */
	public final void applyForce(Vec2 impulse, int deltaT) {
		// Time squared times forceScale carries 36 fractional bits, and shifting by 24 brings it
		// back to 4.12: deltaT 4096 with forceScale 4096 gives 4096.
		int impulseScale = (int)((long)deltaT * deltaT * forceScale >> 24);

		for (int slot = 0; slot < count; slot++) {
			if (life[slot] <= 0) continue;

			posX[slot] += (int)((long)impulseScale * impulse.x) >> 12;
			posY[slot] += (int)((long)impulseScale * impulse.y) >> 12;
		}
	}

	/**
	 * Moves a particle back by the given offset and adjusts its velocity along
	 * the offset's direction, then moves it by bounce along that direction.
	 *
	 * @param delta Offset to undo; normalized by this call
	 * @param index Particle index
	 */
	protected final void applyConstraint(Vec2 delta, int index) {
		// Moving both the position and the previous position leaves the velocity unchanged.
		posX[index] -= delta.x;
		posY[index] -= delta.y;
		prevX[index] -= delta.x;
		prevY[index] -= delta.y;

		delta.normalize();

		tmpDelta.set(posX[index] - prevX[index],
			posY[index] - prevY[index]);
		tmpPos.set(delta);
		// Adding the velocity component along delta to the previous position removes that
		// component from the velocity.
		tmpPos.scale(((long)tmpDelta.x * delta.x +
			(long)tmpDelta.y * delta.y) >> 12);

		prevX[index] += tmpPos.x;
		prevY[index] += tmpPos.y;

		// tmpPos still holds the removed component, so the push is that component scaled by
		// bounce: 2048 moves the particle back by half of it.
		tmpPos.scale((long)bounce);
		posX[index] -= tmpPos.x;
		posY[index] -= tmpPos.y;
	}

	/**
	 * Get the emitter's anchor entity; may be null
	 */
	public final Entity getAnchor() {
		return anchor;
	}

	private void allocate(int count) {
		// If the count is the same, the existing arrays and their contents are kept.
		if (this.count == count) return;

		this.count = count;

		posX = new int[count];
		posY = new int[count];
		prevX = new int[count];
		prevY = new int[count];
		life = new short[count];
	}

	public static VerletRope readFrom(DataReader reader, Level level,
		Snapshot state) {
		VerletRope emitter = new VerletRope();

		emitter.anchor = level.getEntity(reader.readByte());
		emitter.attached = (reader.readByte() != 0);

		emitter.minPos = reader.readVector();
		emitter.maxPos = reader.readVector();

		emitter.launchAngle = reader.readInt();
		emitter.launchAngleJitter = reader.readInt();

		emitter.launchSpeed = reader.readInt();
		emitter.launchSpeedJitter = reader.readInt();

		int spawnRate = reader.readInt();
		int spawnJitter = reader.readInt();

		int scaling = level.getTimeScale();
		emitter.unscaledSpawnRate = spawnRate;
		emitter.unscaledSpawnJitter = spawnJitter;

		// Rates are scaled by the level's time scale: a scale of 2048 halves them.
		// unscaledSpawnRate and unscaledSpawnJitter keep the values as read.
		emitter.spawnRate = (int)((long)spawnRate * scaling) >> 12;
		emitter.spawnJitter = (int)((long)spawnJitter * scaling) >> 12;

		emitter.lifetimeBase = reader.readInt();
		emitter.lifetimeRange = reader.readInt();

		// The slot count is read as a short.
		emitter.allocate(reader.readShort());

		emitter.bounce = reader.readInt();
		emitter.forceScale = reader.readInt();
		emitter.decay = reader.readInt();

		if (reader.getVersion() > 0x0700) {
			reader.skipBlock();
			if (state != null) emitter.state = state.createChild();
		}

		return emitter;
	}
}
