package unnamed;

/**
 * Rectangle around an entity's disc, in screen pixels.
 */
public final class Bounds
{
	int left;
	int top;
	int right;
	int bottom;

	public final int getCenterX() {
		return (left + right) / 2;
	}

	public final int getCenterY() {
		return (top + bottom) / 2;
	}
}
