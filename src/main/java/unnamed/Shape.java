package unnamed;

/**
 * Disc shape of an entity.
 */
public final class Shape
{
	/**
	 * Item type: 10 and 11 stones, 12 bomb, 13 dynamite, 14 gems
	 */
	private int type;

	/**
	 * Radius (4.12)
	 */
	private int radius;

	public Shape(int type, int radius) {
		this.type = type;
		this.radius = radius;
	}

	public final int getType() {
		return type;
	}

	public final int getRadius() {
		return radius;
	}
}
