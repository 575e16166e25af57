package unnamed;

/**
 * Constraint between entities, stepped by the level.
 */
public interface Constraint
{
	/**
	 * Copy that refers to the entities of map (by entity index); a null map keeps the references.
	 */
	Constraint remap(Entity[] map);

	/**
	 * Runs once a step, before solvePosition.
	 */
	void stepVelocity(long invDt);

	/**
	 * @return true when done for this step
	 */
	boolean solvePosition(long invDt);
}
