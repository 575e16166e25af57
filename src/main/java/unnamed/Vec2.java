package unnamed;

/**
 * 2D vector in 4.12 fixed point.
 */
public final class Vec2
{
	public int x;
	public int y;

	public Vec2() {
	}

	public Vec2(Vec2 v) {
		set(v);
	}

	public final void set(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public final void set(Vec2 v) {
		x = v.x;
		y = v.y;
	}

	/**
	 * Sets this to a - b.
	 */
	public final void setDifference(Vec2 a, Vec2 b) {
		x = a.x - b.x;
		y = a.y - b.y;
	}

	/**
	 * Length (4.12)
	 */
	public final int length() {
		return (int)Math.sqrt((double)((long)x * x + (long)y * y));
	}

	/**
	 * Divides by a 4.12 length, so a vector divided by its own length is a 4.12 unit vector.
	 */
	public final void divide(int len) {
		x = (int)(((long)x << 12) / len);
		y = (int)(((long)y << 12) / len);
	}

	/**
	 * Plain multiply: the result carries the scale of both factors.
	 */
	public final void scale(int f) {
		x *= f;
		y *= f;
	}

	/**
	 * Multiply by a 4.12 factor
	 */
	public final void scale(long f) {
		x = (int)(x * f >> 12);
		y = (int)(y * f >> 12);
	}

	/**
	 * Makes this a 4.12 unit vector; a zero vector stays zero.
	 */
	public final void normalize() {
		int len = length();
		if (len != 0) divide(len);
	}
}
