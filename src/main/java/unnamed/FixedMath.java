package unnamed;

/**
 * 4.12 fixed point helpers.
 */
public final class FixedMath
{
	/**
	 * 2 pi in 4.12
	 */
	private static final int TWO_PI = 25736;

	public static int multiply(int a, int b) {
		return (int)((long)a * b >> 12);
	}

	/**
	 * Brings an angle (4.12 radians) into [0, 2 pi).
	 */
	public static int wrapAngle(int angle) {
		angle %= TWO_PI;
		return angle < 0 ? angle + TWO_PI : angle;
	}
}
