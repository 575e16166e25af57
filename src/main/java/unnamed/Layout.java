package unnamed;

/**
 * Screen layout, in pixels.
 */
public final class Layout
{
	public static int cellWidth = 16;
	public static int cellHeight = 16;
}
