package unnamed;

/**
 * Shapes of a level, shared by its copies.
 */
public final class Resources
{
	private Shape[] shapes;

	public Resources(Shape[] shapes) {
		this.shapes = shapes;
	}

	public final Shape[] getShapes() {
		return shapes;
	}
}
