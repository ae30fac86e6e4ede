/*
 * Drives the exit path: the right soft key asks, down and fire pick yes, and the closing text
 * shows while the MIDlet is still running until the emulator drops it.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

// Exit: the question, the closing text, then the MIDlet ends.
public class ExitTest {

	@Test
	public void yesScrollsTheClosingTextAndEnds() throws Exception {
		Emulator.start();
		Emulator.press(Emulator.SOFT_RIGHT, 2);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE, 201);
		assertArrayEquals(new String[] {"Thanks for playing!"}, GameCanvas.scrollText);
		assertFalse(Emulator.ended());
		Emulator.waitFor("the MIDlet to end", Emulator::ended, 10000);
	}
}
