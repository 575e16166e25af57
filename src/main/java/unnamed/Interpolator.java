package unnamed;

/**
 * Rotation by an angle (4.12 radians). With y down, a positive angle turns counterclockwise on
 * the screen, and a point at lever r turning at w moves at w * (r.y, -r.x).
 */
public final class Interpolator
{
	/**
	 * Cosine and sine of the angle (4.12)
	 */
	private int c = 0x1000;
	private int s = 0;

	public final void setAngle(int angle) {
		double radians = angle / 4096.0;
		c = (int)(Math.cos(radians) * 4096);
		s = (int)(Math.sin(radians) * 4096);
	}

	public final void transform(int x, int y, Vec2 out) {
		out.set((int)((long)c * x + (long)s * y >> 12), (int)(-(long)s * x + (long)c * y >> 12));
	}

	public final void rotate(Vec2 in, Vec2 out) {
		transform(in.x, in.y, out);
	}
}
