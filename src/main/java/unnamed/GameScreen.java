package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Plays the level: steps it on its own thread, checks the landscape hits and draws the items.
 */
public final class GameScreen extends Canvas implements Runnable
{
	private Level level;
	private ItemSprites sprites;

	/**
	 * Thread that steps the level; null when stopped
	 */
	private Thread thread = null;

	public GameScreen() {
		level = Level.readFrom(new DataReader(getClass().getResourceAsStream("/res/game/level.bin")),
			new Snapshot());
		GameState.current = level;
		GameState.entities = level.getEntities();
		GameState.entityCount = level.getEntities().length;
		sprites = new ItemSprites();
	}

	public final void start() {
		thread = new Thread(this);
		thread.start();
	}

	public final void stop() {
		thread = null;
	}

	public void run() {
		while (thread == Thread.currentThread()) {
			level.step();
			CollisionChecker.checkHighCollision();
			CollisionChecker.checkLowCollision();
			repaint();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
		}
	}

	protected void paint(Graphics g) {
		g.setColor(0xffffff);
		g.fillRect(0, 0, getWidth(), getHeight());
		for (int i = 0; i < GameState.entityCount; i++)
			sprites.draw(g, GameState.entities[i]);
	}
}
