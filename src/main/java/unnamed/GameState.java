package unnamed;

/**
 * What is being played.
 */
public final class GameState
{
	public static Level current;

	/**
	 * Entities of the current level; the first entityCount are in play
	 */
	public static Entity[] entities;
	public static int entityCount;
}
