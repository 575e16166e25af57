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
	private int strength = 0x1000;

	/**
	 * Random variation of the spawn rate as read, before scaling (4.12)
	 */
	private int friction = 0;

	/**
	 * Scaled spawn rate and its random variation (4.12)
	 */
	private int maxSpeed;
	private int maxDrift;

	/**
	 * Spawn accumulator; particles are spawned while it is below maxSpeed
	 */
	private int spawnCount = 0;

	/**
	 * Base lifetime of a new particle, scaled by the time step (4.12)
	 */
	private int windBase = 0;

	/**
	 * Random variation of the lifetime of a new particle
	 */
	private int windRange = 0;

	/**
	 * Number of particle slots (as in posX.length)
	 */
	protected int count = 0;

	/**
	 * Distance a particle is moved along a constraint's direction
	 */
	private int spread = 2048;

	/**
	 * Scale of applied forces
	 */
	private int pressure = 0x1000;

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
	private int pull = 0x1000;

	/**
	 * Random variation of the launch speed
	 */
	private int pullJitter = 0;

	/**
	 * Launch angle of new particles
	 */
	private int baseForce = 0;

	/**
	 * Random variation of the launch angle
	 */
	private int forceJitter = 0;

	boolean alive = true;

	protected int[] posX;
	protected int[] posY;
	protected int[] prevX;
	protected int[] prevY;
	protected short[] life; // Remaining steps; 0 or less means the slot is free

	private Random rng = new Random();

	//-------------------------------------------------------------------------
	private static Interpolator solver = new Interpolator();
	private static Vec2 tmpPos = new Vec2();
	private static Vec2 tmpDelta = new Vec2();
	private Snapshot userData = null;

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

		strength = existing.strength;
		maxSpeed = existing.maxSpeed;
		friction = existing.friction;
		maxDrift = existing.maxDrift;

		windBase = existing.windBase;
		windRange = existing.windRange;

		anchor = existing.anchor;
		minPos = existing.minPos;
		maxPos = existing.maxPos;
		attached = existing.attached;

		pull = existing.pull;
		pullJitter = existing.pullJitter;
		baseForce = existing.baseForce;
		forceJitter = existing.forceJitter;

		spread = existing.spread;
		pressure = existing.pressure;
		decay = existing.decay;

		if (existing.userData != null)
			userData = existing.userData.copy();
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
		int killIndex;

		// Spawn into free slots while the spawn accumulator is below the spawn rate
		for (killIndex = findDead(0); spawnCount < maxSpeed && killIndex != -1; killIndex = findDead(killIndex)) {
			// The random term lies in [-2048, 2047], so the lifetime varies by up to half of
			// windRange either way: windRange 4096 gives plus or minus 2048.
			int lifeTime = windBase + ((int)((long)((rng.nextInt() & 0xfff) - 2048) * windRange) >> 12);
			// The result is truncated to short. A value of 0 or less leaves the slot free.
			life[killIndex] = (short)(FixedMath.multiply(lifeTime, deltaT) >> 12);

			// One random value serves both axes, so spawn points lie on the segment from minPos to
			// maxPos.
			long randomness = rng.nextInt() & 0xfff;

			// Position particle
			if (anchor == null) {
				posX[killIndex] = minPos.x + (int)((randomness
					* (maxPos.x - minPos.x)) >> 12);
				posY[killIndex] = minPos.y + (int)((randomness
					* (maxPos.y - minPos.y)) >> 12);
			} else if (attached) {
				posX[killIndex] = anchor.position.x + minPos.x +
					(int)((randomness * (maxPos.x - minPos.x)) >> 12);
				posY[killIndex] = anchor.position.y + minPos.y +
					(int)((randomness * (maxPos.y - minPos.y)) >> 12);
			} else {
				tmpPos.set(minPos.x + (int)((randomness * (maxPos.x - minPos.x)) >> 12),
					minPos.y + (int)((randomness * (maxPos.y - minPos.y)) >> 12));

				anchor.getRotation().rotate(tmpPos, tmpDelta);
				posX[killIndex] = tmpDelta.x + anchor.position.x;
				posY[killIndex] = tmpDelta.y + anchor.position.y;
			}

			// Launch angle
			randomness = (rng.nextInt() & 0xfff) - 2048;
			int angle = baseForce +
				(int)((long)forceJitter * randomness >> 12);
			// Only an anchored emitter that is not attached adds the anchor's angle.
			if (!attached && anchor != null) angle += anchor.angle;
			angle = FixedMath.wrapAngle(angle);

			solver.setAngle(angle);

			// Launch speed along that angle
			randomness = (rng.nextInt() & 0xfff) - 2048;
			solver.transform(pull + (int)((long)pullJitter * randomness >> 12), 0, tmpPos);

			// Add the anchor's velocity
			if (anchor != null) {
				tmpPos.x += anchor.velocity.x;
				tmpPos.y += anchor.velocity.y;
			}

			// Scale by the time step and store as the previous position
			tmpPos.scale((long)deltaT);
			prevX[killIndex] = posX[killIndex] - tmpPos.x;
			prevY[killIndex] = posY[killIndex] - tmpPos.y;

			spawnCount += 4096;
		}

		// Consume the spawn accumulator, with random variation
		spawnCount = Math.max(0, spawnCount - maxSpeed - (int)((((long)(rng.nextInt() & 0xfff)
			- 2048) * (long)maxDrift) >> 12));

		// A decay of 0 gives 4096, which takes the undamped branch.
		int curFriction = 4096 - decay;

		// Damped Verlet step for live particles
		for (killIndex = 0; killIndex < count; killIndex++) {
			if (life[killIndex] > 0) {
				int oldX = posX[killIndex];
				int oldY = posY[killIndex];

				// Each step keeps (4096 - decay)/4096 of the velocity: decay 410 keeps about 90%.
				if (curFriction != 4096) {
					posX[killIndex] += (int)((long)curFriction *
					(posX[killIndex] - prevX[
					killIndex]) >> 12);
					posY[killIndex] += (int)((long)curFriction *
					(posY[killIndex] - prevY[
					killIndex]) >> 12);
				}
				else {
					posX[killIndex] += posX[killIndex] -
					prevX[killIndex];
					posY[killIndex] += posY[killIndex] - prevY[killIndex];
				}

				prevX[killIndex] = oldX;
				prevY[killIndex] = oldY;

				life[killIndex]--;
			}
		}

		// Insertion sort of live particles by x position
		for (killIndex = 1; killIndex < count; killIndex++) {
			int bornIndex;

			if (life[killIndex] <= 0) continue;

			int savePosX = posX[killIndex];
			int savePosY = posY[killIndex];
			short saveLife = life[killIndex];
			int savePrevX = prevX[killIndex];
			int savePrevY = prevY[killIndex];

			for (bornIndex = killIndex - 1; bornIndex >= 0; bornIndex--) {
				if (posX[bornIndex] <= savePosX && life[bornIndex] > 0) break;

				posX[bornIndex + 1] = posX[bornIndex];
				posY[bornIndex + 1] = posY[bornIndex];
				life[bornIndex + 1] = life[bornIndex];
				prevX[bornIndex + 1] = prevX[bornIndex];
				prevY[bornIndex + 1] = prevY[bornIndex];
			}

			posX[bornIndex + 1] = savePosX;
			posY[bornIndex + 1] = savePosY;
			life[bornIndex + 1] = saveLife;
			prevX[bornIndex + 1] = savePrevX;
			prevY[bornIndex + 1] = savePrevY;
		}
	}

	/**
	 * Moves every live particle by the impulse, scaled by the squared time and the pressure.
	 *
	 * @param impulse Impulse to apply
	 * @param timeMS Time step
	 */
	public final void applyForce(Vec2 impulse, int timeMS) {
		// Time squared times pressure carries 36 fractional bits, and shifting by 24 brings it
		// back to 4.12: timeMS 4096 with pressure 4096 gives 4096.
		int relativeWindImpulse = (int)((long)timeMS * (long)timeMS * pressure >> 24);

		for (int killIndex = 0; killIndex < count; killIndex++) {
			if (life[killIndex] <= 0) continue;

			posX[killIndex] += (int)((long)relativeWindImpulse * (long)impulse.x) >> 12;
			posY[killIndex] += (int)((long)relativeWindImpulse * (long)impulse.y) >> 12;
		}
	}

	/**
	 * Moves a particle back by the given offset and adjusts its velocity along
	 * the offset's direction, then moves it by spread along that direction.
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
		tmpPos.scale(((long)tmpDelta.x * (long)delta.x +
			(long)tmpDelta.y * (long)delta.y) >> 12);

		prevX[index] += tmpPos.x;
		prevY[index] += tmpPos.y;

		// tmpPos still holds the removed component, so the push is that component scaled by
		// spread: 2048 moves the particle back by half of it.
		tmpPos.scale((long)spread);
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
		VerletRope particleDist = new VerletRope();

		particleDist.anchor = level.getEntity(reader.readByte());
		particleDist.attached = (reader.readByte() != 0);

		particleDist.minPos = reader.readVector();
		particleDist.maxPos = reader.readVector();

		int forceBase = reader.readInt();
		int forceJitter = reader.readInt();

		particleDist.baseForce = forceBase;
		particleDist.forceJitter = forceJitter;

		int pullBase = reader.readInt();
		int pullJitter = reader.readInt();

		particleDist.pull = pullBase;
		particleDist.pullJitter = pullJitter;

		int maxSpeed = reader.readInt();
		int maxDrift = reader.readInt();

		int scaling = level.getTimeScale();
		particleDist.strength = maxSpeed;
		particleDist.friction = maxDrift;

		// Rates are scaled by the level's time scale: a scale of 2048 halves them. strength and
		// friction keep the values as read.
		particleDist.maxSpeed = (int)((long)maxSpeed * scaling) >> 12;
		particleDist.maxDrift = (int)((long)maxDrift * scaling) >> 12;

		int windBase = reader.readInt();
		int windRange = reader.readInt();

		particleDist.windBase = windBase;
		particleDist.windRange = windRange;

		// The slot count is read as a short.
		particleDist.allocate(reader.readShort());

		int spread = reader.readInt();
		particleDist.spread = spread;

		int pressure = reader.readInt();
		particleDist.pressure = pressure;

		int decay = reader.readInt();
		particleDist.decay = decay;

		if (reader.getVersion() > 0x0700) {
			reader.skipBlock();
			if (state != null) particleDist.userData = state.createChild();
		}

		return particleDist;
	}
}
