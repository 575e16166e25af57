package unnamed;

/**
 * Tests discs and points against landscape parts.
 */
public class CollisionUtil
{
	private static Vec2 scratchNormal = new Vec2();

	public static Hit collide(Entity entity, Landscape landscape, int part) {
		return collide(entity.position.x, entity.position.y, entity.getShape().getRadius(), landscape,
			part);
	}

	/**
	 * @param x Centre (4.12)
	 * @param y Centre (4.12)
	 * @param radius Radius (4.12); 0 for a point
	 * @return the hit, or null when the disc does not reach past the part
	 */
	public static Hit collide(int x, int y, int radius, Landscape landscape, int part) {
		Vec2 start = landscape.start[part];
		Vec2 end = landscape.end[part];

		// Unit normal towards the open side: the part's direction turned to its left.
		scratchNormal.setDifference(end, start);
		int length = scratchNormal.length();
		scratchNormal.divide(length);
		scratchNormal.set(scratchNormal.y, -scratchNormal.x);

		long dx = x - start.x;
		long dy = y - start.y;
		// Distance of the centre along the part and from it towards the open side (4.12)
		long along = (-dx * scratchNormal.y + dy * scratchNormal.x) >> 12;
		long side = (dx * scratchNormal.x + dy * scratchNormal.y) >> 12;
		if (along < 0 || along > length || side >= radius) return null;

		Hit hit = new Hit();
		hit.delta.set(scratchNormal);
		hit.delta.scale(side - radius);
		return hit;
	}
}
