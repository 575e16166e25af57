package unnamed;

import java.util.Vector;

/**
 * A physics level: entities over a landscape, joined by constraints, with placements and
 * particle emitters.
 */
public final class Level
{
	/**
	 * Length of a step (4.12, 4096 is one step)
	 */
	private int timeScale;

	/**
	 * Gravity (4.12 per step per step)
	 */
	private Vec2 gravity;

	public Resources resources;
	private Entity[] entities;
	private Landscape landscape;
	private Skeleton skeleton = new Skeleton();
	private Constraint[] constraints;
	Placement[] placements;
	VerletRope[] emitters;

	private Level() {
	}

	/**
	 * Reads a whole level file.
	 *
	 * @param state If non-null, each record takes a snapshot from it
	 */
	public static Level readFrom(DataReader reader, Snapshot state) {
		Level level = new Level();
		level.timeScale = reader.readInt();
		level.gravity = reader.readVector();

		Shape[] shapes = new Shape[reader.readByte()];
		for (int i = 0; i < shapes.length; i++)
			shapes[i] = new Shape(reader.readByte(), reader.readInt());
		level.resources = new Resources(shapes);

		// Joints look their bodies up in a Vector
		Vector entities = new Vector();
		int count = reader.readByte();
		for (int i = 0; i < count; i++) {
			Entity entity = Entity.readFrom(reader, shapes, state);
			entity.index = i;
			entities.addElement(entity);
		}
		level.entities = new Entity[count];
		entities.copyInto(level.entities);

		level.landscape = new Landscape(reader.readByte());
		for (int i = 0; i < level.landscape.getPartCount(); i++) {
			level.landscape.start[i] = reader.readVector();
			level.landscape.end[i] = reader.readVector();
		}

		count = reader.readByte();
		for (int i = 0; i < count; i++)
			level.skeleton.getBones().addElement(new Bone());

		level.constraints = new Constraint[reader.readByte()];
		for (int i = 0; i < level.constraints.length; i++)
			level.constraints[i] = Joint.readFrom(reader, entities, state);

		level.placements = new Placement[reader.readByte()];
		for (int i = 0; i < level.placements.length; i++)
			level.placements[i] = Placement.readFrom(reader, level, state);

		level.emitters = new VerletRope[reader.readByte()];
		for (int i = 0; i < level.emitters.length; i++)
			level.emitters[i] = VerletRope.readFrom(reader, level, state);
		return level;
	}

	/**
	 * A new level with a copy of each entity; constraints, placements and emitters refer to the
	 * copies. Shapes, landscape and skeleton are shared.
	 */
	public final Level copy() {
		Level copy = new Level();
		copy.timeScale = timeScale;
		copy.gravity = gravity;
		copy.resources = resources;
		copy.landscape = landscape;
		copy.skeleton = skeleton;

		copy.entities = new Entity[entities.length];
		for (int i = 0; i < entities.length; i++)
			copy.entities[i] = new Entity(entities[i]);
		copy.constraints = new Constraint[constraints.length];
		for (int i = 0; i < constraints.length; i++)
			copy.constraints[i] = constraints[i].remap(copy.entities);
		copy.placements = new Placement[placements.length];
		for (int i = 0; i < placements.length; i++)
			copy.placements[i] = placements[i].remap(copy.entities);
		copy.emitters = new VerletRope[emitters.length];
		for (int i = 0; i < emitters.length; i++)
			copy.emitters[i] = emitters[i].remap(copy.entities);
		return copy;
	}

	/**
	 * Advances the level by one step of timeScale.
	 */
	public final void step() {
		long invDt = (1L << 24) / timeScale;

		for (int i = 0; i < entities.length; i++) {
			Entity entity = entities[i];
			if (entity.getInverseMass() == 0) continue;
			entity.velocity.x += FixedMath.multiply(gravity.x, timeScale);
			entity.velocity.y += FixedMath.multiply(gravity.y, timeScale);
		}

		for (int i = 0; i < constraints.length; i++)
			constraints[i].stepVelocity(invDt);

		// Rounds of position solving until every constraint is done, 10 at the most
		for (int round = 0; round < 10; round++) {
			boolean done = true;
			for (int i = 0; i < constraints.length; i++)
				if (!constraints[i].solvePosition(invDt)) done = false;
			if (done) break;
		}

		for (int i = 0; i < entities.length; i++) {
			Entity entity = entities[i];
			if (entity.getInverseMass() == 0) continue;
			entity.position.x += FixedMath.multiply(entity.velocity.x, timeScale);
			entity.position.y += FixedMath.multiply(entity.velocity.y, timeScale);
			entity.angle = FixedMath.wrapAngle(entity.angle +
				(int)((long)entity.angularVelocity * timeScale >> 24));
		}

		for (int i = 0; i < emitters.length; i++) {
			VerletRope emitter = emitters[i];
			emitter.applyForce(gravity, timeScale);
			emitter.simulate(timeScale);

			// Live particles that reach past a landscape part are pushed back out
			for (int p = 0; p < emitter.count; p++) {
				if (emitter.life[p] <= 0) continue;
				for (int j = 0; j < landscape.getPartCount(); j++) {
					Hit hit = CollisionUtil.collide(emitter.posX[p], emitter.posY[p], 0, landscape, j);
					if (hit != null) emitter.applyConstraint(hit.delta, p);
				}
			}
		}
	}

	public final Entity[] getEntities() {
		return entities;
	}

	/**
	 * @return the entity, or null for 0xff
	 */
	public final Entity getEntity(int index) {
		return index == 0xff ? null : entities[index];
	}

	public final Constraint[] getConstraints() {
		return constraints;
	}

	public final Skeleton getSkeleton() {
		return skeleton;
	}

	/**
	 * Length of a step (4.12)
	 */
	public final int getTimeScale() {
		return timeScale;
	}

	public final Landscape getLandscape() {
		return landscape;
	}
}
