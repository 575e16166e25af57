package unnamed;

import java.util.Vector;

/**
 * Placement of an item relative to an entity, bone or constraint, read from level data.
 */
public final class Placement
{
	private int kind;
	int listIndex = -1;

	private boolean trackHistory = false;

	private int extraY;
	private int extraX;
	private int offsetY;
	private int offsetX;

	private Entity target;
	private Bone bone;
	private Constraint constraint;

	private Vector history = null;
	private Snapshot state = null;
	private Object userData;

	/**
	 * Create a new Placement. The position values start at zero; the position
	 * arguments are not used.
	 *
	 * @param target Entity the placement refers to, may be null
	 * @param bone Bone the placement refers to, may be null
	 * @param constraint Constraint the placement refers to, may be null
	 * @param kind Placement type
	 * @param userData Extra data, may be null
	 */
	private Placement(Entity target, Bone bone, Constraint constraint, int kind, int userX, int userY,
		int offsetX, int offsetY, Object userData) {
		this.kind = kind;
		listIndex = -1;
		this.userData = userData;

		switch (kind) {
		case 1:
			this.offsetX = 0;
			this.offsetY = 0;
			break;

		case 2:
		case 3:
			this.offsetX = 0;
			this.offsetY = 0;
			break;

		case 6:
			this.offsetX = 0;
			this.offsetY = 0;
			break;

		default:
			this.offsetX = 0;
			this.offsetY = 0;
			this.extraX = 0;
			this.extraY = 0;
			break;
		}

		this.target = target;
		this.bone = bone;
		this.constraint = constraint;
	}

	/**
	 * Deep copy of an existing placement, remapping references to entities
	 *
	 * @param src Placement to copy
	 * @param entityMap For each entity in the source level, the corresponding entity in this
	 * level; null keeps the original references
	 */
	private Placement(Placement src, Entity[] entityMap) {
		// The target is looked up by its index in entityMap only when both are non-null. userData
		// is remapped only when it is an Entity with a non-negative index; any other userData is
		// shared with the source.
		this(
			(src.target == null || entityMap == null) ? src.target : entityMap[src.target.index],
			src.bone,
			src.constraint,
			src.kind,
			0, 0,
			0, 0,
			(src.userData instanceof Entity && entityMap != null &&
			((Entity)src.userData).index >= 0) ? entityMap[((Entity)src.userData).index] : src.userData
			);
		// These are set after the chained constructor because it zeroes the position values.
		offsetX = src.offsetX;
		offsetY = src.offsetY;
		extraX = src.extraX;
		extraY = src.extraY;
		if (src.state != null) state = src.state.copy();
		// This starts a new empty history, so the copy keeps the source's tracking flag but none
		// of its recorded entries.
		setTracking(src.trackHistory);
	}

	/**
	 * Used only by readFrom. listIndex keeps its -1 initializer, and every position value is
	 * filled from the stream afterwards.
	 */
	private Placement(int kind) {
		this.kind = kind;
	}

	public final Placement remap(Entity[] map) {
		return new Placement(this, map);
	}

	/**
	 * Construct a Placement by reading data from a DataReader
	 *
	 * @param reader The reader to read from
	 * @param level Level holding the referenced entities, bones and constraints
	 * @param state If non-null, a snapshot for the placement is taken from it
	 */
	public static Placement readFrom(DataReader reader, Level level, Snapshot state) {
		int type = reader.readByte();
		int version = reader.getVersion();

		// Data below version 0x0400 has a byte here that is skipped
		if ((version & 0xff00) < 0x0400) reader.readByte();

		Placement placement = new Placement(type);
		// From version 0x0400 the tracking byte sits where older data has the skipped byte, so the
		// field order stays the same.
		if ((version & 0xff00) >= 0x0400) placement.setTracking(reader.readByte() > 0);

		int index = reader.readByte();
		// An index of 0xff or a negative index means no entity. The same rule applies to the bone
		// and constraint indexes below.
		if (index >= 0 && index != 0xff) placement.target = level.getEntities()[index];

		index = reader.readByte();
		if (index >= 0 && index != 0xff)
			placement.bone = (Bone)level.getSkeleton().getBones().elementAt(index);

		// The constraint index exists only from version 0x0400; older data leaves constraint null.
		if ((version & 0xff00) >= 0x0400) {
			index = reader.readByte();
			if (index >= 0 && index != 0xff)
				placement.constraint = level.getConstraints()[index];
		}

		placement.offsetX = reader.readInt();
		placement.offsetY = reader.readInt();
		placement.extraX = reader.readInt();
		placement.extraY = reader.readInt();
		// Kind 5 carries an embedded entity after the four position ints, stored as userData.
		if (placement.kind == 5)
			placement.userData = Entity.readFrom(reader, level.resources.getShapes(),
			state);

		// Versions above 0x0700 end with a block that is skipped. A child snapshot is made only
		// when a state was passed in.
		if (reader.getVersion() > 0x0700) {
			reader.skipBlock();
			if (state != null) placement.state = state.createChild();
		}
		return placement;
	}

	/**
	 * Turns history tracking on or off; turning it on starts an empty history.
	 */
	private void setTracking(boolean trackHistory) {
		this.trackHistory = trackHistory;
		if (trackHistory)
			history = new Vector();
		else
			history = null;
	}
}
