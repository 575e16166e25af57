package unnamed;

/**
 * Rigid disc in a level.
 */
public final class Entity
{
	/**
	 * Place in the level's entity list; -1 when in none, as an entity embedded in a placement
	 */
	public int index = -1;

	/**
	 * Position and velocity (4.12; velocity per step)
	 */
	public Vec2 position;
	public Vec2 velocity;

	/**
	 * Angle (4.12 radians)
	 */
	public int angle;

	/**
	 * Angular velocity (.24, 1 << 24 is one radian per step)
	 */
	public int angularVelocity;

	private Shape shape;

	/**
	 * Inverse mass and inverse inertia (.24); both 0 for a static entity
	 */
	private int inverseMass;
	private int inverseInertia;

	private Snapshot state = null;

	private Interpolator rotation = new Interpolator();
	private Bounds bounds = new Bounds();

	private Entity() {
	}

	/**
	 * Copy with the same state and index, for a copy of the level
	 */
	Entity(Entity src) {
		index = src.index;
		position = new Vec2(src.position);
		velocity = new Vec2(src.velocity);
		angle = src.angle;
		angularVelocity = src.angularVelocity;
		shape = src.shape;
		inverseMass = src.inverseMass;
		inverseInertia = src.inverseInertia;
		if (src.state != null) state = src.state.copy();
	}

	public final Shape getShape() {
		return shape;
	}

	/**
	 * The disc in screen pixels
	 */
	public final Bounds getScreenBounds() {
		int radius = shape.getRadius();
		bounds.left = position.x - radius >> 12;
		bounds.top = position.y - radius >> 12;
		bounds.right = position.x + radius >> 12;
		bounds.bottom = position.y + radius >> 12;
		return bounds;
	}

	/**
	 * Rotation by the entity's angle
	 */
	public final Interpolator getRotation() {
		rotation.setAngle(angle);
		return rotation;
	}

	/**
	 * Sets out to the world position of a point given relative to the entity.
	 */
	public final void toWorld(Vec2 local, Vec2 out) {
		getRotation().rotate(local, out);
		out.x += position.x;
		out.y += position.y;
	}

	public final int getInverseMass() {
		return inverseMass;
	}

	public final int getInverseInertia() {
		return inverseInertia;
	}

	/**
	 * @param impulse Impulse (.24)
	 * @param lever Rotated offset from the centre to where the impulse acts (4.12)
	 */
	public final void applyImpulse(Vec2 impulse, Vec2 lever) {
		velocity.x += (int)((long)impulse.x * inverseMass >> 36);
		velocity.y += (int)((long)impulse.y * inverseMass >> 36);
		long cross = (long)lever.x * impulse.y - (long)lever.y * impulse.x;
		angularVelocity -= (int)((cross >> 24) * inverseInertia >> 12);
	}

	/**
	 * Reads an entity record.
	 *
	 * @param shapes Shapes the record's shape index refers to
	 * @param state If non-null, a snapshot for the entity is taken from it
	 */
	public static Entity readFrom(DataReader reader, Shape[] shapes, Snapshot state) {
		Entity entity = new Entity();
		entity.shape = shapes[reader.readByte()];
		entity.position = reader.readVector();
		entity.angle = reader.readInt();
		entity.velocity = reader.readVector();

		// Mass (4.12); 0 is static
		int mass = reader.readInt();
		if (mass > 0) {
			int radius = entity.shape.getRadius();
			// Inertia of a disc, mass * r * r / 2 (4.12)
			long inertia = ((long)mass * radius >> 12) * radius >> 13;
			entity.inverseMass = (int)((1L << 36) / mass);
			entity.inverseInertia = (int)((1L << 36) / inertia);
		}

		if (reader.getVersion() > 0x0700) {
			reader.skipBlock();
			if (state != null) entity.state = state.createChild();
		}
		return entity;
	}
}
