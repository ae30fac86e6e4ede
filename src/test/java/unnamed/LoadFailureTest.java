package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

// A failed load shows the error screen, whose Exit key ends the MIDlet.
public class LoadFailureTest {

	@Test
	public void theErrorScreenNamesTheFailureAndExits() throws Exception {
		Emulator.start();
		// A failed load (null) moves to screen 33 with text 88 and a single Exit command.
		Emulator.midlet.finishLoad(2, null);
		assertEquals(33, Emulator.midlet.screenState);
		assertEquals(GameCanvas.getText(88), Emulator.midlet.messageText);
		assertEquals("Exit", GameCanvas.getRightCommand().getLabel());
		Emulator.press(Emulator.SOFT_RIGHT);
		Emulator.waitFor("the MIDlet to end", Emulator::ended, 5000);
	}
}
