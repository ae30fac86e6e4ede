/*
 * Checks static members of GameCanvas once the emulator has started the MIDlet: level rows grouped
 * into stages, key codes turned into action bit masks, text lookup and token filling, fixed-point
 * roots, track curves and segments, and box collision between actors. Many values are fixed-point
 * with 1024 as one, so 2048 is 2.0 and 724 is about 1024/√2.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

// The rules that the merged GameCanvas joins: level table, keys, texts, fixed-point maths,
// track curves and segments, actor collision; run on the classes as the MIDlet set them up.
public class RulesTest {

	/**
	 * Runs once before all tests, so every static table read below already holds what the MIDlet
	 * loaded.
	 */
	@BeforeClass
	public static void startMidlet() throws Exception {
		Emulator.start();
	}

	@Test
	public void levelTableCountsLevelsAndStages() {
		assertEquals(24, GameCanvas.levelTable.length);
		// Mode 0 gives a row's level index, so the last row, 23, gives 17, and 17 + 1 makes 18
		// levels, one per progress slot.
		assertEquals("levels", 18, GameCanvas.countRows(GameCanvas.levelTable.length - 1, 0) + 1);
		assertEquals("level progress slots", 18, Emulator.midlet.levelProgress.length);
		// rows 3 and 4 are the two stages of the fourth level
		assertEquals(3, GameCanvas.countRows(3, 0));
		assertEquals(3, GameCanvas.countRows(4, 0));
		assertEquals(0, GameCanvas.countRows(3, 1));
		// Mode 1 gives the stage within the level: row 3 is stage 0 and row 4 is stage 1.
		assertEquals(1, GameCanvas.countRows(4, 1));
		assertEquals("first row of the fourth level", 3, GameCanvas.countRows(3, 2));
		// Mode 2 takes a level index instead and gives that level's first row.
		assertEquals("first row of the fifth level", 5, GameCanvas.countRows(4, 2));
		// the last level has three stages, rows 21 to 23
		assertEquals(17, GameCanvas.countRows(23, 0));
		assertEquals(2, GameCanvas.countRows(23, 1));
		assertEquals(21, GameCanvas.countRows(17, 2));
	}

	@Test
	public void keysMapOntoTheFiveActionMasks() {
		long[] masks = GameCanvas.keyMasks;
		int[][] keys = {{Emulator.UP, '2'}, {Emulator.DOWN, '8'}, {Emulator.LEFT, '4'}, {Emulator.RIGHT, '6'}, {Emulator.FIRE, '5'}};
		// Each of the two keys for an action must set bits in its own mask and in no other
		// action's mask.
		for (int action = 0; action < keys.length; action++) {
			for (int key : keys[action]) {
				long mask = GameCanvas.getKeyMask(key);
				for (int other = 0; other < masks.length; other++) {
					assertEquals("key " + key + " in mask " + other, other == action, (mask & masks[other]) != 0);
				}
			}
		}
		assertEquals("left soft key selects", 2097152L, GameCanvas.getKeyMask(Emulator.SOFT_LEFT));
		assertEquals("right soft key goes back", 4194304L, GameCanvas.getKeyMask(Emulator.SOFT_RIGHT));
		assertEquals(1024L, GameCanvas.getKeyMask('*'));
		// A key with no mapping returns -1, which has every bit set.
		assertEquals(-1L, GameCanvas.getKeyMask('a'));
		assertEquals("the direction mask leaves fire out", 0L, GameCanvas.actionMask & masks[4]);
	}

	@Test
	public void textsAreLookedUpAndFormatted() {
		assertEquals("Play", GameCanvas.getText(19));
		// An unknown id falls back to "No text: " followed by the id.
		assertEquals("No text: 500", GameCanvas.getText(500));
		assertEquals("Level 7", GameCanvas.formatText(33, new String[] {"7"}));
		// Only the first value appears in this text, so the extra value leaves no trace.
		assertEquals("Level 1 results", GameCanvas.formatText(75, new String[] {"1", "2"}));
		assertTrue("the version is filled in at load", GameCanvas.getText(0).contains("Version 1.0.2\n"));
		// Each call fills only the first %U, so nested calls fill the tokens left to right.
		assertEquals("one value per %U, in order", "a-b", GameCanvas.replaceToken(GameCanvas.replaceToken("%U-%U", "%U", "a"), "%U", "b"));
		assertEquals("Press FIRE", GameCanvas.getText(82));
		assertEquals("the menu soft key text is copied", GameCanvas.getText(10), GameCanvas.getText(11));
	}

	@Test
	public void squareRootIsTheFloorOverTheWholeRange() {
		// A negative input returns 0xffff rather than a root.
		assertEquals(0xffff, GameCanvas.approximateSqrt(-5));
		// The loop steps by one up to 70000, then by about a thousandth of n, so it reaches
		// Integer.MAX_VALUE in a few thousand steps; n and r are longs so (r + 1) squared cannot
		// overflow.
		for (long n = 0; n <= Integer.MAX_VALUE; n = n < 70000 ? n + 1 : n + n / 997 + 1) {
			long r = GameCanvas.approximateSqrt((int) n);
			assertTrue("sqrt(" + n + ") = " + r, r * r <= n && (r + 1) * (r + 1) > n);
		}
	}

	@Test
	public void quadraticRootsInFixedPoint() {
		// In fixed point this is x² - 3x + 2, whose roots 2 and 1 come back as 2048 in roots[0]
		// and 1024 in roots[1].
		assertTrue(GameCanvas.solveQuadratic(1024, -3072, 2048));
		assertEquals(2048, GameCanvas.roots[0]);
		assertEquals(1024, GameCanvas.roots[1]);
		// With a = 0 the equation is 2x - 4 = 0, so both slots get x = 2, which is 2048.
		assertTrue("linear when a is 0", GameCanvas.solveQuadratic(0, 2048, -4096));
		assertEquals(2048, GameCanvas.roots[0]);
		assertEquals(2048, GameCanvas.roots[1]);
		assertFalse("no root when a and b are 0", GameCanvas.solveQuadratic(0, 0, 5));
		assertFalse("no real root", GameCanvas.solveQuadratic(1024, 0, 1024));
	}

	@Test
	public void curvesAreSampledByTheFirstCurveThatCoversX() {
		int[] path = GameCanvas.newPathBuffer();
		int[] y = new int[1];
		GameCanvas.resetBounds(path);
		GameCanvas.addCurve(path, 0, 10240, 0, 5120, 512, 512);      // a straight line, slope 1/2
		GameCanvas.addCurve(path, 5120, 20480, 9000, 9000, 0, 0);    // flat, overlapping the first
		// path[0] is the curve count; path[1] and path[2] are the lowest and highest x seen.
		assertEquals(2, path[0]);
		assertEquals(0, path[1]);
		assertEquals(20480, path[2]);
		// Both curves cover x = 8192, and the first added wins, giving half of 8192 rather than
		// 9000.
		assertTrue(GameCanvas.hitTestCurves(path, 8192, y));
		assertEquals(4096, y[0], 2);
		assertTrue(GameCanvas.hitTestCurves(path, 15360, y));
		assertEquals(9000, y[0]);
		// One unit past the highest x finds no curve.
		assertFalse(GameCanvas.hitTestCurves(path, 20481, y));
		// a smooth step keeps its ends and passes its middle at the mean
		GameCanvas.resetBounds(path);
		GameCanvas.addCurve(path, 0, 16384, 1000, 3000, 0, 0);
		GameCanvas.hitTestCurves(path, 8192, y);
		assertEquals(2000, y[0]);
		// The loop adds 119 more curves to one, but the count stops at 100.
		for (int i = 1; i < 120; i++) {
			GameCanvas.addCurve(path, 0, 1024, 0, 0, 0, 0);
		}
		assertEquals("a path keeps 100 curves", 100, path[0]);
	}

	@Test
	public void segmentsGetSlopeClassDirectionAndHeights() {
		// Each segment takes 7 ints after a 2-int header, so segment 0's fields start at index 2
		// and segment 1's at 9.
		int[] track = GameCanvas.buildTrackSegments(3);
		GameCanvas.setSegment(track, 0, 0, 4096);
		GameCanvas.setSegment(track, 1, 1024, 4096);
		GameCanvas.setSegment(track, 2, 2048, 5120);
		GameCanvas.computeSegment(track, 0);
		GameCanvas.computeSegment(track, 1);
		assertEquals("flat class", 12, track[2 + 6]);
		assertEquals(1024, track[2 + 2]);
		assertEquals(0, track[2 + 3]);
		// Segment 1 rises from y 4096 to 5120 over 1024 in x; a larger y counts as down.
		assertEquals("45 degrees down", 21, track[9 + 6]);
		assertEquals(724, track[9 + 2], 8);
		assertEquals(track[9 + 2], track[9 + 3]);
		assertEquals("no pull on the flat", 0, track[2 + 4]);
		assertTrue("downhill pulls forward", track[9 + 4] > 0);
		// x = 1536 lies midway along segment 1, so the height left in frameCounter is midway
		// between 4096 and 5120, which is 4608.
		assertTrue(GameCanvas.interpolateSegmentY(track, 1536));
		assertEquals(4608, GameCanvas.frameCounter);
		assertEquals(1, GameCanvas.findSegmentIndex(track, 1536));
		assertFalse(GameCanvas.interpolateSegmentY(track, -1));
		// The last point's x itself yields false, as does x = -1 before the first point.
		assertFalse(GameCanvas.interpolateSegmentY(track, 2048));
	}

	/**
	 * Builds a 2048-wide box with velocity vx and a full step of 1000 ms in state[8], as ms
	 * shifted left by 10; after the step it stands at x + vx.
	 */
	private static Actor box(int x, int vx) {
		Actor a = new Actor();
		a.setBounds(-1024, -1024, 1024, 1024);
		a.state[0] = x;
		a.state[2] = vx;
		a.state[8] = 1000 << 10;
		a.nextState[0] = x + vx;
		return a;
	}

	@Test
	public void collisionFindsTheSideAndCutsTheStep() {
		Actor mover = box(0, 64000);
		Actor wall = box(10240, 0);
		assertEquals("hits on its right side", 1, GameCanvas.checkCollision(mover, wall));
		// The boxes touch when the gap of 10240 - 2048 = 8192 is crossed; 8192 / 64000 per second
		// is 128 ms.
		assertTrue("cut to the contact, about 128 ms in", mover.state[8] > 110 << 10 && mover.state[8] <= 128 << 10);
		assertEquals(mover.state[8], wall.state[8]);
		assertEquals("moving away", 0, GameCanvas.checkCollision(box(0, -64000), box(10240, 0)));
		// A step of 6000 stops short of the 8192 gap.
		assertEquals("too far", 0, GameCanvas.checkCollision(box(0, 6000), box(10240, 0)));
		Actor inside = box(1536, -4000);
		inside.state[1] = 512;
		// The boxes overlap by 512 in x and 1536 in y, so the x side is chosen and the step is cut
		// to 0.
		assertEquals("overlapping and closing: the shallow side", 2, GameCanvas.checkCollision(inside, box(0, 0)));
		assertEquals(0, inside.state[8]);
		// past a corner: entering one axis first, the other while the first still overlaps
		Actor landing = box(0, 32000);
		landing.state[3] = landing.nextState[1] = 24000;
		// x enters overlap at 4096 / 32000, or 128 ms, and y only at 4096 / 24000, about 171 ms,
		// when x is still inside, so the later axis, the top, is the side hit.
		assertEquals("lands on top", 3, GameCanvas.checkCollision(landing, corner()));
		Actor dropping = box(0, 24000);
		dropping.state[3] = dropping.nextState[1] = 32000;
		// Here y enters first at 128 ms and x later, so a side is hit instead.
		assertEquals("hits the side", 1, GameCanvas.checkCollision(dropping, corner()));
	}

	private static Actor corner() {
		Actor a = box(6144, 0);
		a.state[1] = a.nextState[1] = 6144;
		return a;
	}
}
