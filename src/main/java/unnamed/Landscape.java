package unnamed;

/**
 * Ground made of straight parts. The ground lies to the right of a part walking from its start
 * to its end (y down): below a part drawn left to right.
 */
public final class Landscape
{
	/**
	 * Start and end of each part (4.12)
	 */
	Vec2[] start;
	Vec2[] end;

	public Landscape(int count) {
		start = new Vec2[count];
		end = new Vec2[count];
	}

	public final int getPartCount() {
		return start.length;
	}
}
