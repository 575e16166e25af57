package unnamed;

import java.util.Vector;

public final class Skeleton
{
	private Vector bones = new Vector();

	/**
	 * @return a Vector of Bone
	 */
	public final Vector getBones() {
		return bones;
	}
}
