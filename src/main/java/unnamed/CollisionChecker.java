package unnamed;

/**
 * Checks game entities against the current landscape.
 */
public final class CollisionChecker extends CollisionUtil
{
	public static boolean hitHigh;
	public static boolean hitLow;

	/**
	 * Checks entities of type 16 against every landscape part; sets hitHigh on a hit.
	 * @return hitHigh
	 */
	public static boolean checkHighCollision () {

		Landscape landscape = GameState.current.getLandscape();

		// Scanning of parts stops at the first hit for each entity, but the remaining entities are
		// still checked. hitHigh is only ever set here, never cleared.
		for(int i=0; i<GameState.entityCount; i++ ){

			if(GameState.entities[i].getShape().getType() ==16 ){

				for(int j=0 ; j< landscape.getPartCount() ; j++){

					if (collide(GameState.entities[i], landscape, j) != null) {

						System.out.println("Collide Wiht Ladscap");

						hitHigh = true;
						break;
					}
				}
			}
		}

		return hitHigh;
	}

	/**
	 * Checks entities of type 9 or below against every landscape part; sets hitLow on a hit.
	 * @return hitLow
	 */
	public static boolean checkLowCollision () {

		Landscape landscape = GameState.current.getLandscape();

		for(int i=0; i<GameState.entityCount; i++ ){

			// Types 9 or below include any negative type. hitLow, like hitHigh, is never cleared
			// here.
			if(GameState.entities[i].getShape().getType() <=9 ){

				for(int j=0 ; j< landscape.getPartCount() ; j++){

					if (collide(GameState.entities[i], landscape, j) != null) {

						System.out.println("Collide Wiht Ladscap");

						hitLow = true;
						break;
					}
				}
			}
		}

		return hitLow;
	}
}
