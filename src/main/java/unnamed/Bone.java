package unnamed;

/**
 * Bone of a level's skeleton; the level file holds only their count.
 */
public final class Bone
{
}
