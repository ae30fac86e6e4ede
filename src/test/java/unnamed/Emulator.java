package unnamed;

import static org.junit.Assert.assertTrue;

import com.ixvovio.game.GameMIDletIce2;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;

// Runs the game's MIDlet once per test JVM in MicroEmulator's headless mode (the system class
// loader, so the tests see the game's own classes) and drives it with the device's key codes.
final class Emulator {

	/**
	 * MIDP game key codes are negative; '*' and other character keys are passed as their positive
	 * char codes.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	interface Condition {
		boolean holds() throws Exception;
	}

	static GameMIDletIce2 midlet;
	static GameCanvas canvas;

	// Starts the MIDlet and waits for the main menu.
	static synchronized GameMIDletIce2 start() throws Exception {
		if (midlet == null) {
			// "system" loads the game with the system class loader. This lets the tests' static
			// reads see the same GameCanvas the MIDlet runs.
			org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", GameMIDletIce2.class.getName()});
			// Screen state 3 is the main menu. Every test class expects to begin and end there.
			waitFor("the main menu", () -> GameCanvas.app != null && GameCanvas.app.screenState == 3, 30000);
			midlet = GameCanvas.app;
			canvas = GameCanvas.instance;
		}
		return midlet;
	}

	// Waits on the game's state; the time given is what a normal machine needs, and a busy one
	// gets four times as long, since the game runs slower when its frames are slow.
	static void waitFor(String what, Condition condition, long millis) throws Exception {
		// Four times the given time: 5000 ms becomes a 20 s limit.
		long end = System.currentTimeMillis() + 4 * millis;
		while (!condition.holds()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	// A key press and release; waits until the game loop has taken it and ended the frame that took
	// it (the next frame has begun, the loop has gone idle or the MIDlet has ended), then 150 ms,
	// since some screens need a few frames before they take the next key.
	static void press(int key) throws Exception {
		hold(key);
		canvas.keyReleased(key);
		// heldKeys returns to 0 once the game loop has consumed the press.
		waitFor("the key to be taken", () -> GameCanvas.heldKeys == 0, 2000);
		long frame = midlet.frameTime;
		// A changed frameTime means the frame that took the key has ended. No loop or an ended
		// MIDlet also counts, or the wait would never end.
		waitFor("the frame that took it to end", () -> midlet.frameTime != frame || midlet.gameThread == null || ended(), 2000);
		Thread.sleep(150);
	}

	// Presses a key down on the emulator's event thread, as the device does, once the game thread
	// waits there for its frame to be painted (or no game loop runs). The game copies and then clears
	// its held keys at each frame's start without a lock, so a key given from another thread between
	// the two is lost: under load about one key in a thousand was.
	static void hold(int key) throws Exception {
		AtomicBoolean given = new AtomicBoolean();
		Display.getDisplay(midlet).callSerially(() -> {
			Thread loop = midlet.gameThread;
			// Spins until the game thread waits on the paint, because between the copy and the
			// clear of held keys a press would be lost.
			while (loop != null && loop.isAlive() && loop.getState() != Thread.State.WAITING) {
				Thread.yield();
			}
			canvas.keyPressed(key);
			given.set(true);
		});
		waitFor("the key to be given", given::get, 2000);
	}

	// The colour of a pixel of the device's screen as last painted.
	static int pixel(int x, int y) {
		int[] rgb = new int[1];
		DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage().getRGB(rgb, 0, 1, x, y, 1, 1);
		// Masks off alpha so that colours compare as 0xRRGGBB.
		return rgb[0] & 0xffffff;
	}

	// Whether the MIDlet has ended and the emulator has dropped it.
	static boolean ended() {
		return MIDletBridge.getMIDletContext(midlet) == null;
	}

	// Moves a list's cursor to an item from the top and selects it.
	static void choose(int item, int expectedState) throws Exception {
		// The cursor stops at the first item, so five UPs reach the top of any list of up to six
		// items.
		for (int i = 0; i < 5; i++) {
			press(UP);
		}
		for (int i = 0; i < item; i++) {
			press(DOWN);
		}
		assertTrue("item " + item, canvas.getSelectedOffset() == item);
		press(FIRE, expectedState);
	}

	static void press(int key, int expectedState) throws Exception {
		press(key);
		waitFor("screen state " + expectedState, () -> midlet.screenState == expectedState, 5000);
	}
}
