/*
 * Checks the game's packaged resources through its own loaders, with the MIDlet started once for
 * the class. One test walks every image, palette variant and data entry. Another puts a chunked
 * stream into the loader's private fields by reflection, so an archive entry is read again in
 * pieces of at most 64 bytes. The last enters each level table row in turn and inspects the
 * stage's rider and sprites.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

// The shipped data, read through the game's own loaders.
public class DataTest {

	@BeforeClass
	public static void startMidlet() throws Exception {
		Emulator.start();
	}

	@Test
	public void everyTextImageAndArchiveEntryLoads() throws Exception {
		assertEquals(112, GameCanvas.textTable.length);
		// Ids start at 1, and resourceSizes[kind] is the exclusive upper bound for each resource
		// kind walked here.
		for (int id = 1; id < GameCanvas.resourceSizes[1]; id++) {
			Image image = GameCanvas.loadImage(id, 0);
			assertNotNull("image " + id, image);
			assertTrue("image " + id, image.getWidth() > 0 && image.getHeight() > 0);
		}
		for (int variant = 1; variant < GameCanvas.resourceSizes[6]; variant++) {
			// Every variant of kind 6 must be exactly 10 bytes and must work as the palette for
			// image 69.
			assertEquals("palette " + variant, 10, GameCanvas.getBytes(6, variant).length);
			assertNotNull("image 69 in palette " + variant, GameCanvas.getImage(69, variant));
		}
		for (int id = 1; id < GameCanvas.resourceSizes[5]; id++) {
			DataInputStream in = GameCanvas.getResourceStream(5, id);
			// read() returns -1 only at the end of the stream, so one byte read proves the entry
			// is not empty.
			assertTrue("data " + id, in.read() >= 0);
			in.close();
		}
	}

	static void set(String name, Object value) throws Exception {
		Field field = GameCanvas.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	@Test
	public void anArchiveEntryReadInShortPiecesLoadsWhole() throws Exception {
		byte[] whole = GameCanvas.getBytes(5, 2);
		// Unloading makes the next getBytes read the entry again instead of returning the copy it
		// holds.
		GameCanvas.unloadResource(5, 2);
		// as a stream from a jar gives it: fewer bytes a read than asked for
		InputStream archive = new FilterInputStream(DataTest.class.getResourceAsStream("/2.rpk")) {
			public int read(byte[] b, int off, int len) throws IOException {
				return super.read(b, off, Math.min(len, 64));
			}
		};
		set("currentStream", archive);
		set("currentDataStream", new DataInputStream(archive));
		set("currentFileId", 2);
		set("currentFilePos", 0);
		// The four fields set above make the loader treat file 2 as open at position 0, so this
		// read goes through the chunked stream.
		assertArrayEquals(whole, GameCanvas.getBytes(5, 2));
	}

	@Test
	public void everyStageLoadsWithStartCrystalsAndFinish() throws Exception {
		Emulator.press(Emulator.FIRE, 58);
		Emulator.press(Emulator.FIRE, 34);
		int crystals = 0;
		for (int row = 0; row < GameCanvas.levelTable.length; row++) {
			final int stage = row;
			GameCanvas.enterPhase(stage);
			Emulator.midlet.startThread();
			Emulator.waitFor("stage " + stage, () -> GameCanvas.nextState == 0 && GameCanvas.coins == stage && GameCanvas.currentBody != null, 5000);
			Actor rider = GameCanvas.currentBody;
			// Leaves the ground height at the rider's x in frameCounter for the next assertion; y
			// grows downward, so a rider above the ground has a smaller y.
			GameCanvas.interpolateSegmentY(GameCanvas.curveSegments[0][rider.state[7]], rider.position[0]);
			assertTrue("row " + row + " starts above the ground, so a restart lands", (rider.state[6] & 1) == 0 && rider.position[1] < GameCanvas.frameCounter);
			int finishes = 0;
			boolean walled = false;
			// The crystal tally carries across rows and starts again wherever countRows(row, 1) is
			// 0, so a level's last row sees the sum over its stages.
			if (GameCanvas.countRows(row, 1) == 0) {
				crystals = 0;
			}
			for (int i = 0; i < GameCanvas.spriteCount; i++) {
				Actor object = GameCanvas.spritePool[i];
				int type = object.type;
				crystals += type == 13 ? 1 : 0;
				finishes += type == 25 ? 1 : 0;
				// a wall between the track's left end and the rider, as high as the rider stands
				int right = object.position[0] + object.bounds[2] - rider.bounds[0];
				walled |= type == 9 && right >= 0 && right <= rider.position[0]
						&& object.position[1] + object.bounds[1] <= rider.position[1] + rider.bounds[1]
						&& object.position[1] + object.bounds[3] >= GameCanvas.frameCounter;
			}
			assertEquals("row " + row + " finish", 1, finishes);
			assertTrue("row " + row + " has a wall at the track's left end, so a rider at rest stays on it", walled);
			// Column 3 being 0 marks the row where a level ends, and column 2 is the crystal count
			// that level requires.
			if (GameCanvas.levelTable[row][3] == 0) {
				assertTrue("level ending at row " + row + ": " + crystals + " crystals", crystals >= GameCanvas.levelTable[row][2]);
			}
		}
	}
}
