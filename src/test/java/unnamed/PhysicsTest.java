/*
 * Tests the kart rules by calling updateKart and Actor.applyCommand directly, on test tracks built
 * here, while the MIDlet stays in its menu. Riders are fresh Actors whose state and nextState hold
 * position, speed, ground flag, track group and step time; step() sets the held keys and the step
 * length, then returns the new horizontal speed. GameCanvas statics changed by a test are reset
 * after each one. Positions are in world units of 64 per pixel, and time is in milliseconds times
 * 1024.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

// The rules a run rests on: the kart step, flight and landing, pickups and hits; on a test track
// while the MIDlet waits in its menu.
public class PhysicsTest {

	/**
	 * 100 << 10 = 102400, milliseconds scaled by 1024.
	 */
	static final int DT = 100 << 10;      // one step of 100 ms
	/**
	 * 192 px times 64 units per pixel is 12288.
	 */
	static final int Y = 12288;           // track height, 192 px

	@BeforeClass
	public static void startMidlet() throws Exception {
		Emulator.start();
	}

	@After
	public void clear() {
		GameCanvas.curveSegments[0] = null;
		GameCanvas.frameTicks = 0;
		GameCanvas.currentBody = null;
		GameCanvas.camTargetY = 0;
		// Lives, which an extra life raises from 3 to 4.
		GameCanvas.levelIndex = 3;
		// 1024 is the value a hit lowers by 85.
		GameCanvas.speed = 1024;
		GameCanvas.hurryTimer = -1;
	}

	// A flat run of 32 samples (16 px apart), then 16 samples going down at 45 degrees.
	static void track() {
		GameCanvas.curveSegments[0] = new int[][] {track(Y)};
	}

	static int[] track(int y) {
		int[] t = GameCanvas.buildTrackSegments(48);
		for (int i = 0; i < 48; i++) {
			// Sample i sits at x = i << 10 (16 px); from sample 32, y grows 1024 per sample (32 at
			// y + 1024, 47 at y + 16384); equal rises in x and y give 45 degrees downward, since y
			// grows down the screen.
			GameCanvas.setSegment(t, i, i << 10, i < 32 ? y : y + ((i - 31) << 10));
		}
		for (int i = 0; i < 47; i++) {
			// 47 spans join 48 samples; the last sample begins no span.
			GameCanvas.computeSegment(t, i);
		}
		return t;
	}

	static Actor rider(int x, int vx, boolean grounded) {
		Actor a = new Actor();
		a.type = 1000;
		a.flags = 4;
		// 8 px wide and 32 px tall, with the origin at the feet.
		a.setBounds(-256, -2048, 256, 0);
		// Sets frameCounter to the ground height at x on group 0.
		GameCanvas.interpolateSegmentY(GameCanvas.curveSegments[0][0], x);
		a.state[0] = x;
		// An airborne rider starts 2048 units (32 px) above the ground.
		a.state[1] = grounded ? GameCanvas.frameCounter : GameCanvas.frameCounter - 2048;
		a.state[2] = vx;
		a.state[6] = grounded ? 1 : 14;
		a.state[8] = DT;
		// updateKart works from state into nextState, so the nine values start equal.
		System.arraycopy(a.state, 0, a.nextState, 0, 9);
		return a;
	}

	static int step(Actor a, long keys) {
		return step(a, keys, DT);
	}

	static int step(Actor a, long keys, int dt) {
		// The held keys for this step are read from frameTicks.
		GameCanvas.frameTicks = keys;
		a.state[8] = dt;
		GameCanvas.updateKart(a);
		return a.nextState[2];
	}

	@Test
	public void theKartSpeedsUpBrakesAndFollowsTheSlope() {
		track();
		Actor a = rider(4 << 10, 0, true);
		step(a, GameCanvas.keyMasks[3]);
		assertEquals("right pushes", 60000, a.state[4]);
		assertEquals(6, a.nextState[6] & 0xe);
		// A push of 60000 for 0.1 s gives 60000 * 0.1 = 6000, allowed within 100.
		assertEquals("6000 units faster after 100 ms", 6000, step(a, GameCanvas.keyMasks[3]), 100);
		// At halfWidth + 500 the right key adds nothing.
		assertEquals("no push at cruising speed", GameCanvas.halfWidth + 500, step(rider(4 << 10, GameCanvas.halfWidth + 500, true), GameCanvas.keyMasks[3]));
		Actor braking = rider(4 << 10, 8000, true);
		step(braking, GameCanvas.keyMasks[2]);
		assertTrue("left brakes", step(braking, GameCanvas.keyMasks[2]) < 8000);
		assertEquals(4, braking.nextState[6] & 0xe);
		// x = 36 << 10 lies past sample 32, on the downhill part.
		Actor sliding = rider(36 << 10, 2000, true);
		step(sliding, 0);
		assertTrue("downhill speeds up", step(sliding, 0) > 2000);
		Actor fast = rider(36 << 10, 30000, true);
		step(fast, 0);
		assertTrue("over the top speed it slows down", step(fast, 0) < 30000);
		// Just short of the last sample at 47 << 10, so a speed of 9000 carries the rider past the
		// track's end.
		Actor off = rider((47 << 10) - 100, 9000, true);
		step(off, 0);
		assertEquals("running off the end leaves the ground", 0, off.nextState[6] & 1);
	}

	@Test
	public void aJumpRisesAndAFallLandsOnTheTrack() {
		track();
		Actor jumping = rider(4 << 10, 6000, false);
		jumping.state[1] = Y - 256;
		// Negative vertical speed is upward.
		jumping.state[3] = -24000;
		step(jumping, 0);
		assertTrue("rises", jumping.nextState[1] < jumping.state[1]);
		assertEquals(0, jumping.nextState[6] & 1);

		Actor falling = rider(4 << 10, 6000, false);
		step(falling, 0, 500 << 10);
		assertEquals("lands", 1, falling.nextState[6] & 1);
		assertEquals(0, falling.nextState[7]);
		assertEquals("on the surface", Y, falling.nextState[1], 64);
		assertTrue("the step ends at the touchdown, about 261 ms in", falling.state[8] > 240 << 10 && falling.state[8] < 280 << 10);

		// A second group 1024 units lower; the rider falls from above both and must stop on group
		// 0.
		GameCanvas.curveSegments[0] = new int[][] {track(Y), track(Y + 1024)};
		Actor above = rider(4 << 10, 6000, false);
		step(above, 0, 500 << 10);
		assertEquals("over two tracks it lands on the first it meets", 0, above.nextState[7]);
		assertTrue(above.state[8] < 280 << 10);
	}

	static Actor thing(int type, int x, int y) {
		Actor a = GameCanvas.allocSprite(type);
		a.setPosition(x, y);
		return a;
	}

	@Test
	public void pickupsCountAndHitsHurt() {
		track();
		// Empties the pool so sprites from other tests cannot be hit.
		GameCanvas.clearSprites();
		Actor player = rider(8 << 10, 9000, true);
		GameCanvas.currentBody = player;
		Actor crystal = thing(13, 8 << 10, Y - 1024);
		crystal.applyCommand(player, 1);
		// This field holds the crystal count.
		assertEquals("a crystal counts", 1, GameCanvas.camTargetY);
		assertEquals("on the HUD", 1, GameCanvas.livesValue);
		assertEquals("and is gone", -1, crystal.type);
		assertEquals("with a sparkle", GameCanvas.tick + 750, GameCanvas.alertTime);
		thing(14, 8 << 10, Y - 1024).applyCommand(player, 1);
		assertEquals("an extra life", 4, GameCanvas.levelIndex);
		assertEquals(4, GameCanvas.scoreDisplay);

		Actor pillar = thing(6, 9 << 10, Y);
		player.state[8] = DT;
		pillar.applyCommand(player, 1);
		// 1024 - 85 = 939.
		assertEquals("running into a pillar hurts", 1024 - 85, GameCanvas.speed);
		assertEquals(GameCanvas.tick, GameCanvas.delayTicks);
		assertEquals(8, player.nextState[6] & 0xe);
		Actor resting = rider(8 << 10, 0, true);
		// A speed of 0 leaves both the health value and the speed unchanged.
		pillar.applyCommand(resting, 1);
		assertEquals("a rider at rest against it is not hurt", 1024 - 85, GameCanvas.speed);
		assertEquals(0, resting.nextState[2]);

		Actor bump = thing(0, 8 << 10, Y + 1024);
		Actor landing = rider(8 << 10, 3000, false);
		// 512 units above the ground and falling onto a bump at Y + 1024.
		landing.state[1] = Y - 512;
		bump.applyCommand(landing, 3);
		assertEquals("landing on a bump bounces", -24000, landing.nextState[3]);

		thing(20, 8 << 10, Y).applyCommand(player, 1);
		assertEquals("a deadly zone crashes the rider", 1000, GameCanvas.hurryTimer);
		assertEquals(0, GameCanvas.speed);
		// Empties the pool again, so no sprite from this test is left.
		GameCanvas.clearSprites();
	}
}
