/*
 * Drives start-up, the main menu and its sub-screens with the device's keys, sharing one MIDlet
 * that every test must leave back at the main menu (state 3). Private emulator and sound fields
 * are read by reflection to count MMAPI players. List, scrolling and text-wrapping rules are
 * checked by calling the canvas directly. Record store checks write the config record and read it
 * back through loadConfig.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixvovio.game.GameMIDletIce2;

import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.List;

import javax.sound.midi.MetaEventListener;
import javax.sound.midi.MetaMessage;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

// Start-up and the menu screens, driven with the device's keys.
public class MenuTest {

	/**
	 * Shared by every test in the class; the MIDlet starts only once per JVM, so screen state
	 * carries over from one test to the next.
	 */
	static GameMIDletIce2 midlet;

	@BeforeClass
	public static void startMidlet() throws Exception {
		midlet = Emulator.start();
	}

	@Before
	public void atTheMainMenu() {
		// A test that leaves another screen open makes every later test fail here, so each test
		// ends by going back to state 3.
		assertEquals(3, midlet.screenState);
	}

	static int players() throws Exception {
		Field field = MIDletBridge.class.getDeclaredField("players");
		field.setAccessible(true);
		// Each MMAPI player the emulator creates is added to this private static list, so a new
		// tune raises the count by one.
		return ((List<?>) field.get(null)).size();
	}

	static Object currentSound() throws Exception {
		// Also read as a MetaEventListener further down, which is how the end-of-track event is
		// fed to it.
		Field field = SoundPlayer.class.getDeclaredField("currentPlayer");
		field.setAccessible(true);
		return field.get(null);
	}

	@Test
	public void startLoadsBuildsFramesPlaysTheIntroAndShowsTheMenu() throws Exception {
		// The bar counts up to progressMax, which is 220 here.
		assertEquals("the loading bar filled", midlet.progressMax, midlet.progress);
		assertEquals(220, midlet.progress);
		assertNotNull("sprite frames built", GameCanvas.borderSlices);
		assertEquals("the intro showed its picture", 1, GameCanvas.counters[0]);
		assertEquals("the intro ended", 0, GameCanvas.rounds);
		// Integer arithmetic: the height is multiplied by 3 before dividing by 4, so the result
		// rounds down.
		assertEquals("a scene point three quarters down the screen", GameCanvas.screenHeight2 * 3 / 4, GameCanvas.getDrawY(new int[] {0, 0, 0, 768}));
		assertArrayEquals(new String[] {"Play", "Options", "Help", "About", "Exit"}, GameCanvas.descTexts);
		// Holds the screen state each menu item leads to, in menu order: 5, 301, 7 and 2 are the
		// states choose() waits for in the tests below.
		assertArrayEquals(new int[] {58, 5, 301, 7, 2}, GameCanvas.upgradeCosts);
		// Polled, since the screen is painted a frame or more after the state changes.
		Emulator.waitFor("the title image to be drawn", () -> Emulator.pixel(88, 20) == 0xfafaff, 2000);
		Emulator.waitFor("the cursor to be drawn", () -> {
			boolean cursor = false;
			for (int y = 40; y < 200; y++) {
				// Both columns are searched, from row 40 to row 199.
				cursor |= Emulator.pixel(30, y) == 0x00c8e6 || Emulator.pixel(20, y) == 0x00c8e6;
			}
			return cursor;
		}, 2000);
	}

	@Test
	public void theCursorMovesAndTheExitKeyAsks() throws Exception {
		Emulator.choose(4, 2);
		// The question opens with No selected, so fire returns to the menu; the exit test presses
		// down first to reach Yes.
		Emulator.press(Emulator.FIRE, 3);
		assertEquals("No goes back to the menu", 3, midlet.screenState);
		// The right soft key opens the same question directly, and pressed again it backs out.
		Emulator.press(Emulator.SOFT_RIGHT, 2);
		Emulator.press(Emulator.SOFT_RIGHT, 3);
	}

	@Test
	public void optionsToggleSaveAndCancel() throws Exception {
		Emulator.choose(1, 5);
		int before = players();
		// Left turns sound off on the options screen.
		Emulator.press(Emulator.LEFT);
		assertEquals(0, midlet.optionFlags[0]);
		// With sound off, this notification must not add an MMAPI player.
		midlet.notifyDevice(0x20002, 0);
		assertEquals("sound off plays nothing", before, players());
		// Fire saves and returns to the menu; the config record starts with the sound flag as an
		// int.
		Emulator.press(Emulator.FIRE, 3);
		DataInputStream saved = GameCanvas.loadRecordStream("config", 1);
		assertEquals("saved in the record store", 0, saved.readInt());
		// Set to 1 in memory first, so a 0 after loadConfig can only come from the store.
		midlet.optionFlags[0] = 1;
		midlet.loadConfig();
		assertEquals("read back", 0, midlet.optionFlags[0]);

		Emulator.choose(1, 5);
		Emulator.press(Emulator.RIGHT);
		assertEquals(1, midlet.optionFlags[0]);
		assertEquals("switching sound on plays its tune through MMAPI", before + 1, players());
		// the end of the track, as MMAPI's sequencer reports it (no sound device here plays it to its end)
		((MetaEventListener) currentSound()).meta(new MetaMessage(47, new byte[0], 0));
		// currentPlayer goes back to null once the track has ended.
		assertNull("the tune's end lets its player go", currentSound());
		Emulator.press(Emulator.SOFT_RIGHT, 3);
		// Leaving with the right soft key discards the change, so the saved 0 comes back.
		assertEquals("back cancels", 0, midlet.optionFlags[0]);

		Emulator.choose(1, 5);
		Emulator.press(Emulator.RIGHT);
		Emulator.press(Emulator.SOFT_LEFT, 3);
		// The left soft key saves, so sound stays on for the tests that follow.
		assertEquals(1, GameCanvas.loadRecordStream("config", 1).readInt());
	}

	@Test
	public void helpTopicsOpenTheirPages() throws Exception {
		Emulator.choose(2, 301);
		for (int topic = 0; topic < 3; topic++) {
			// Topic n opens state 311 + n; back returns to the topic list with the cursor still on
			// n, and down moves on to the next topic.
			Emulator.press(Emulator.FIRE, 311 + topic);
			Emulator.press(Emulator.SOFT_RIGHT, 301);
			assertEquals(topic, Emulator.canvas.getSelectedOffset());
			Emulator.press(Emulator.DOWN);
		}
		Emulator.press(Emulator.SOFT_RIGHT, 3);
	}

	@Test
	public void aboutShowsTheVersion() throws Exception {
		Emulator.choose(3, 7);
		assertTrue(GameCanvas.getText(0).contains("1.0.2"));
		Emulator.press(Emulator.SOFT_RIGHT, 3);
	}

	@Test
	public void anInterruptionPausesUntilStar() throws Exception {
		Emulator.canvas.hideNotify();
		// hideNotify sets this flag, which the test reads as paused; star clears it below.
		assertTrue(GameCanvas.debugMode);
		Emulator.waitFor("the pause text over black", () -> Emulator.pixel(2, 2) == 0, 2000);
		// The star key's character code is used as the key code.
		Emulator.press('*');
		assertFalse(GameCanvas.debugMode);
		Emulator.waitFor("the menu again", () -> Emulator.pixel(88, 20) == 0xfafaff, 2000);
	}

	@Test
	public void listsMoveTheCursorAndScrollWithinTheirBounds() throws Exception {
		String[] items = new String[14];
		for (int i = 0; i < items.length; i++) {
			items[i] = "item " + i;
		}
		GameCanvas canvas = Emulator.canvas;
		canvas.showList("title", null, items, null, false, 7);
		assertEquals("the cursor is restored", 7, canvas.getSelectedOffset());
		// keyMasks[0] moves up and keyMasks[1] moves down; 30 presses are more than 14 items need,
		// and the cursor stops at each end without wrapping.
		canvas.handleInput(GameCanvas.keyMasks[0]);
		assertEquals(6, canvas.getSelectedOffset());
		for (int i = 0; i < 30; i++) {
			canvas.handleInput(GameCanvas.keyMasks[1]);
		}
		assertEquals("stops at the last item", 13, canvas.getSelectedOffset());
		for (int i = 0; i < 30; i++) {
			canvas.handleInput(GameCanvas.keyMasks[0]);
		}
		assertEquals("stops at the first", 0, canvas.getSelectedOffset());
		canvas.showList(null, null, new String[] {"one\ntwo", "three"}, null, false, 0);
		canvas.handleInput(GameCanvas.keyMasks[1]);
		// One down press moves from the first item to the second, whose offset is 2 because the
		// first item spans two lines.
		assertEquals("a two-line item is one entry", 2, canvas.getSelectedOffset());

		canvas.showMessage("title", null, GameCanvas.getText(28) + "\n" + GameCanvas.getText(30), 0);
		for (int i = 0; i < 40; i++) {
			canvas.handleInput(GameCanvas.keyMasks[1]);
		}
		// Forty presses reach the end of the text; one more must not move the index.
		int last = canvas.selectedIndex;
		assertTrue("a long text scrolls", last > 0);
		canvas.handleInput(GameCanvas.keyMasks[1]);
		assertEquals("but not past its end", last, canvas.selectedIndex);
		// Returns to the main menu for the next test's check.
		midlet.changeState(3);
	}

	@Test
	public void textWrapsAtSpacesNewlinesAndWidth() {
		int font = Emulator.canvas.fontIndex;
		int width = GameCanvas.getStringWidth(font, "ice ice");
		// The width is exactly that of "ice ice", so the third word goes onto a second line.
		assertArrayEquals(new String[] {"ice ice", "ice"}, GameCanvas.wrapText(font, "ice ice ice", width));
		// An empty line between two newlines stays as an empty string.
		assertArrayEquals(new String[] {"a", "", "b"}, GameCanvas.wrapText(font, "a\n\nb", width));
		String[] split = GameCanvas.wrapText(font, "iceiceiceice", width);
		assertTrue("a word wider than the line is cut", split.length > 1);
		// Joining the pieces gives back every character, so the cut drops nothing.
		assertEquals("iceiceiceice", String.join("", split));
		// With a null destination only the count comes back: five words at two per line make 3
		// lines.
		assertEquals(3, GameCanvas.wrapTextInto(font, "ice ice ice ice ice", width, null));
	}

	@Test
	public void aShortRecordIsDroppedWhenRead() throws Exception {
		// A four-byte record holds only the sound flag, 1.
		assertTrue(GameCanvas.saveRecord("config", 1, new byte[] {0, 0, 0, 1}));
		midlet.levelProgress[0] = 5;
		// The 5 set above must survive this short read, since it is the value saved and read back
		// below.
		midlet.loadConfig();
		assertEquals(1, midlet.optionFlags[0]);
		// Reading the short record deletes the whole store.
		assertNull("the store is deleted", GameCanvas.loadRecord("config", 1));
		assertTrue(midlet.saveConfig());
		midlet.levelProgress[0] = -1;
		midlet.loadConfig();
		assertEquals("a whole record reads back", 5, midlet.levelProgress[0]);
		midlet.levelProgress[0] = -1;
		// Saves -1 again so later tests start with no level passed.
		assertTrue(midlet.saveConfig());
	}
}
