/*
 * Checks the drawing path against MicroEmulator's default device. A recording Graphics notes where
 * each sprite lands, first for a bomb and a stone drawn by ItemSprites, then for the shipped level
 * played through GameScreen's thread until both landscape flags turn on.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

public class ScreenTest
{
	/**
	 * Keeps where the last image or sprite frame was drawn.
	 */
	private static final class Recorder extends Graphics
	{
		/**
		 * Position and anchor of the last drawImage, and the source x of the last drawRegion.
		 */
		int x, y, anchor, frameX;

		public void setColor(int rgb) {
		}

		public void fillRect(int x, int y, int width, int height) {
		}

		public void drawImage(Image image, int x, int y, int anchor) {
			this.x = x;
			this.y = y;
			this.anchor = anchor;
		}

		/**
		 * Forwards to drawImage, so a sprite frame records its position the same way as a whole
		 * image.
		 */
		public void drawRegion(Image image, int frameX, int frameY, int width, int height,
			int transform, int x, int y, int anchor) {
			this.frameX = frameX;
			drawImage(image, x, y, anchor);
		}
	}

	/**
	 * MicroEmulator's images need its default device, and a MIDlet to load them from.
	 */
	@BeforeClass
	public static void device() throws Exception {
		// Only the display, input method and font manager are supplied; there is no display
		// component and no resources from the context.
		EmulatorContext context = new EmulatorContext() {
			private DeviceDisplay display = new J2SEDeviceDisplay(this);

			private InputMethod input = new J2SEInputMethod();
			private FontManager fonts = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() {
				return null;
			}

			public InputMethod getDeviceInputMethod() {
				return input;
			}

			public DeviceDisplay getDeviceDisplay() {
				return display;
			}

			public FontManager getDeviceFontManager() {
				return fonts;
			}

			public InputStream getResourceAsStream(String name) {
				return null;
			}

			public boolean platformRequest(String url) {
				return false;
			}
		};
		DeviceFactory.setDevice(DeviceImpl.create(context, ScreenTest.class.getClassLoader(),
			DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
		// Constructed but never started.
		new GameMidlet();
	}

	@Test
	public void bombSpriteSitsHalfACellUpAndLeftAndChangesFrameEveryFifthDraw() {
		// Shapes are type 12 and type 10, both of radius 8 px. Entity 0 is a static bomb at (40,
		// 30) and entity 1 a static stone at (20, 20); nothing else is in the level.
		Level level = new LevelFile(0x0701, 0).bytes(2, 12).ints(8 * 4096).bytes(10).ints(8 * 4096)
			.bytes(2).entity(0, 40, 30, 0).entity(1, 20, 20, 0).bytes(0, 0, 0, 0, 0).load(null);
		ItemSprites sprites = new ItemSprites();
		Recorder g = new Recorder();
		int[] frames = new int[15];
		for (int i = 0; i < frames.length; i++) {
			sprites.draw(g, level.getEntities()[0]);
			frames[i] = g.frameX;
			// 32 and 22 are the centre (40, 30) less 8 px each way, half of a 16 px cell.
			assertEquals(32, g.x);
			assertEquals(22, g.y);
		}
		// The frame's source x flips between 0 and 16 after every five draws.
		assertEquals("[0, 0, 0, 0, 0, 16, 16, 16, 16, 16, 0, 0, 0, 0, 0]",
			java.util.Arrays.toString(frames));

		sprites.draw(g, level.getEntities()[1]);
		assertEquals(20, g.x);
		assertEquals(20, g.y);
		// The stone is drawn with a centre anchor at its own pixel centre.
		assertEquals(Graphics.HCENTER | Graphics.VCENTER, g.anchor);
	}

	@Test
	public void screenPlaysTheShippedLevel() throws Exception {
		// The constructor reads the level from the classpath and publishes it and its entities to
		// GameState.
		GameScreen screen = new GameScreen();
		Entity[] entities = GameState.current.getEntities();
		assertEquals(entities.length, GameState.entityCount);
		CollisionChecker.hitHigh = false;
		CollisionChecker.hitLow = false;

		// Its falling bodies reach the ground
		screen.start();
		// Polls for at most 200 × 50 ms, ten seconds, for both flags.
		for (int wait = 0; wait < 200 && !(CollisionChecker.hitHigh && CollisionChecker.hitLow); wait++)
			Thread.sleep(50);
		// Clearing the thread ends the run loop after its current pass.
		screen.stop();
		assertTrue(CollisionChecker.hitHigh && CollisionChecker.hitLow);

		Recorder g = new Recorder();
		// paint draws every entity in order, so the recorder keeps the last one, expected at its
		// screen centre x.
		screen.paint(g);
		Entity last = entities[entities.length - 1];
		assertEquals(last.getScreenBounds().getCenterX(), g.x);
	}
}
