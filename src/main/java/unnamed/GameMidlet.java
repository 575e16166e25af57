/*
 * Shows the game screen and starts its stepping thread each time the phone starts the game, making
 * the screen only once, and stops that thread on pause or destroy.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The class the phone starts.
 */
public final class GameMidlet extends MIDlet
{
	private GameScreen screen;

	protected void startApp() {
		// The screen survives a pause, so a restart keeps the level where it was and only starts a
		// new stepping thread.
		if (screen == null) screen = new GameScreen();
		Display.getDisplay(this).setCurrent(screen);
		screen.start();
	}

	protected void pauseApp() {
		screen.stop();
	}

	protected void destroyApp(boolean unconditional) {
		screen.stop();
	}
}
