package unnamed;

import java.util.Vector;

/**
 * Node of saved state; the records of a level each take a child of the state they are read with.
 */
public final class Snapshot
{
	private Snapshot parent;

	/**
	 * Nodes made under this one
	 */
	Vector children = new Vector();

	/**
	 * Makes a root.
	 */
	public Snapshot() {
	}

	private Snapshot(Snapshot parent) {
		this.parent = parent;
		if (parent != null) parent.children.addElement(this);
	}

	public final Snapshot createChild() {
		return new Snapshot(this);
	}

	/**
	 * A new node under the same parent
	 */
	public final Snapshot copy() {
		return new Snapshot(parent);
	}
}
