/*
 * Plays the game through the device's keys, from level select through runs, carriers, lives,
 * finishes, the ending and the pause menu. play() enters a level and can jump to any level table
 * row; placeAt() moves the paused rider; go(), jump() and ridesOn() hold keys while the game
 * thread runs, and tests poll its static state. After each test backToTheMenu undoes whatever
 * screen is left open, clears level progress and sets the lives back to 3. Screen states used: 3
 * menu, 58 level select, 34 intro or crash message, 23 playing, 25 pause menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ixvovio.game.GameMIDletIce2;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

// Playing: level select, a run, carriers, lives, finishing, the ending and the pause menu.
public class PlayTest {

	static GameMIDletIce2 midlet;

	@BeforeClass
	public static void startMidlet() throws Exception {
		midlet = Emulator.start();
	}

	@After
	public void backToTheMenu() throws Exception {
		// A test can end with right still held, which would move the rider on the next screen.
		Emulator.canvas.keyReleased(Emulator.RIGHT);
		if (midlet.screenState == 34 && GameCanvas.nextState == 2) {
			restart();        // a crash message: restart first, so that it is not left pending
		}
		if (midlet.screenState == 23 && GameCanvas.nextState == 0) {
			// Pauses a running game so the quit items below can be reached.
			Emulator.press(Emulator.SOFT_LEFT, 25);
		}
		if (midlet.screenState == 25) {
			// Pause item 4 asks (state 50), and item 1 of that question returns to the menu.
			Emulator.choose(4, 50);
			Emulator.choose(1, 3);
		}
		if (midlet.screenState != 3) {
			// Fallback for any other screen: free the level and set the menu state directly.
			midlet.releaseResources();
			midlet.changeState(3);
		}
		for (int i = 0; i < midlet.levelProgress.length; i++) {
			midlet.levelProgress[i] = -1;
		}
		// Lives back to the starting 3.
		GameCanvas.levelIndex = 3;
	}

	static Actor rider() {
		return GameCanvas.currentBody;
	}

	// Play from the menu into the first level, then jump to a row of the level table; the game is
	// left frozen under the row's intro box, or under the pause menu for a row inside a level.
	static void play(int row) throws Exception {
		Emulator.press(Emulator.FIRE, 58);
		// Fire on level select starts the first level at its intro box (34).
		Emulator.press(Emulator.FIRE, 34);
		if (row > 0) {
			GameCanvas.enterPhase(row);
			midlet.startThread();
			// coins holds the current level table row.
			Emulator.waitFor("row " + row, () -> GameCanvas.coins == row && GameCanvas.nextState == 0, 5000);
			// A row inside a level starts playing with no intro, so it is paused to keep it
			// frozen.
			if (midlet.screenState == 23) {
				Emulator.press(Emulator.SOFT_LEFT, 25);
			}
		}
	}

	// Puts the frozen rider on the ground at x pixels (the first track group there).
	static void placeAt(int x) {
		int group = 0;
		// interpolateSegmentY returns whether x lies on the group and leaves the ground height in
		// frameCounter; an x on no group runs the index past the array's end and throws.
		while (!GameCanvas.interpolateSegmentY(GameCanvas.curveSegments[0][group], x << 6)) {
			group++;
		}
		Actor rider = rider();
		rider.setPosition(x << 6, GameCanvas.frameCounter);
		// Both copies are set, so the next step does not restore the old ground flag or group.
		rider.state[6] = rider.nextState[6] = 1;
		rider.state[7] = rider.nextState[7] = group;
	}

	// The end of a track group, in pixels.
	static int groupEnd(int group) {
		int[] ground = GameCanvas.curveSegments[0][group];
		// ground[0] is the sample count and each sample takes 7 ints from index 2, x first: with
		// 48 samples the last x is at 2 + 47 * 7 = 331.
		return px(ground[2 + (ground[0] - 1) * 7]);
	}

	// Leaves the intro box or the pause menu and holds right.
	static void go() throws Exception {
		Emulator.press(Emulator.FIRE, 23);
		// Held and not released, so the rider keeps pushing until a keyReleased.
		Emulator.hold(Emulator.RIGHT);
	}

	// A jump, held like a thumb on the key; then right again.
	static void jump() throws Exception {
		Emulator.hold(Emulator.UP);
		// About as long as a thumb stays on the key.
		Thread.sleep(150);
		Emulator.canvas.keyReleased(Emulator.UP);
		Emulator.hold(Emulator.RIGHT);
	}

	// Takes the crash message's restart.
	static void restart() throws Exception {
		Emulator.press(Emulator.FIRE);
		// The restart is done only when play resumes with the game running again.
		Emulator.waitFor("the restart", () -> GameCanvas.nextState == 0 && midlet.screenState == 23, 5000);
	}

	// Holds right until the rider is on the ground and 40 px further on.
	static void ridesOn() throws Exception {
		int x = px(rider().position[0]);
		Emulator.hold(Emulator.RIGHT);
		// Requires being on the ground too, so a jump that carries the rider 40 px does not count.
		Emulator.waitFor("riding on from " + x, () -> (rider().state[6] & 1) != 0 && px(rider().position[0]) > x + 40, 5000);
	}

	// Rides the frozen rider from just before the finish, with so many crystals, to the results.
	static void finishWith(int collected) throws Exception {
		placeAt(px(first(25).position[0]) - 40);
		// Sets the crystal count the finish will judge.
		GameCanvas.camTargetY = collected;
		go();
		// nextState 5 is the results screen.
		Emulator.waitFor("the results", () -> GameCanvas.nextState == 5, 8000);
		Emulator.press(Emulator.FIRE);
	}

	static Actor first(int type) {
		for (int i = 0; i < GameCanvas.spriteCount; i++) {
			if (GameCanvas.spritePool[i].type == type) {
				return GameCanvas.spritePool[i];
			}
		}
		// Null when no sprite of that type is loaded.
		return null;
	}

	static int px(int worldUnits) {
		// 64 world units per pixel: 12288 becomes 192.
		return worldUnits >> 6;
	}

	@Test
	public void levelSelectMovesOverUnlockedLevelsAndStartsTheFirstStage() throws Exception {
		Emulator.press(Emulator.FIRE, 58);
		Emulator.press(Emulator.RIGHT);
		// With no progress only the first level is unlocked, so right stays on 0.
		assertEquals("only the first level at first", 0, midlet.levelCursor);
		midlet.levelProgress[0] = 61;
		// Progress on levels 1 and 2 unlocks level 3, which the cursor reaches at index 2.
		midlet.levelProgress[1] = 60;
		Emulator.press(Emulator.RIGHT);
		Emulator.press(Emulator.RIGHT);
		assertEquals(2, midlet.levelCursor);
		Emulator.press(Emulator.RIGHT);
		assertEquals("a level not passed yet wraps round", 0, midlet.levelCursor);
		Emulator.press(Emulator.LEFT);
		assertEquals("left from the first goes to the last unlocked", 2, midlet.levelCursor);
		Emulator.press(Emulator.LEFT);
		assertEquals(1, midlet.levelCursor);
		Emulator.press(Emulator.FIRE, 34);
		// The second level starts at row 1, so each level here spans rows.
		assertEquals("the second level's first row", 1, GameCanvas.coins);
	}

	@Test
	public void aRunSlidesPicksUpJumpsAndBrakes() throws Exception {
		play(0);
		assertEquals(34, midlet.screenState);
		int x0 = rider().position[0];
		go();
		// Lives rise from 3 to 4, which takes a ride far enough to pass some crystals.
		Emulator.waitFor("an extra life", () -> GameCanvas.levelIndex == 4, 8000);
		Actor rider = rider();
		assertTrue("moved right", rider.position[0] > x0);
		assertTrue("crystals picked up", GameCanvas.camTargetY >= 2);
		assertEquals("the HUD counts them", GameCanvas.camTargetY, GameCanvas.livesValue);
		assertEquals("and the lives", 4, GameCanvas.scoreDisplay);
		assertEquals("full health", 1024, GameCanvas.gravityStep);
		assertTrue("the camera follows", GameCanvas.cameraPosition > 0);
		// Cruising speed lies between 9000 and bossCount.
		assertTrue("cruising", rider.state[2] >= 9000 && rider.state[2] <= GameCanvas.bossCount);
		jump();
		// Airborne with upward speed.
		Emulator.waitFor("a jump", () -> (rider().state[6] & 1) == 0 && rider().state[3] < 0, 2000);
		Emulator.waitFor("the landing", () -> (rider().state[6] & 1) != 0, 3000);
		int speed = rider.state[2];
		Emulator.hold(Emulator.LEFT);
		// rider is the same Actor that was read before the jump, so its speed is compared
		// directly.
		Emulator.waitFor("left to brake", () -> rider.state[2] < speed, 2000);
		Emulator.canvas.keyReleased(Emulator.LEFT);
	}

	// Rows whose first stage holds a bridge, a lift, a catapult and a launcher.
	@Test
	public void bridgesCatapultsAndLaunchersCarryTheRider() throws Exception {
		// Pairs of level table row and carrier sprite type: 19, 16 for the catapult and 21 for the
		// launcher.
		int[][] cases = {{1, 19}, {5, 16}, {7, 21}};
		for (int[] c : cases) {
			play(c[0]);
			Actor carrier = first(c[1]);
			assertNotNull(carrier);
			// The catapult is approached from 260 px back, the others from 60 px.
			placeAt(px(carrier.position[0]) - (c[1] == 16 ? 260 : 60));
			go();
			// the launcher holds the rider for a frame or two, then throws it at 560 px/s
			Emulator.waitFor("carried by " + c[1], () -> rider().parent == carrier || c[1] == 21 && rider().state[2] == 35840, 8000);
			if (c[1] == 16) {
				// Releasing right lets the catapult throw, at an upward speed beyond 40000.
				Emulator.canvas.keyReleased(Emulator.RIGHT);
				Emulator.waitFor("the catapult's throw", () -> rider().parent == null && rider().state[3] < -40000, 8000);
				Emulator.hold(Emulator.RIGHT);
			}
			int from = px(carrier.position[0]);
			Emulator.waitFor("back on the ground past " + c[1], () -> rider().parent == null && (rider().state[6] & 1) != 0 && px(rider().position[0]) > from + 40, 8000);
			// Called directly to reset between cases, since each case starts from the menu again.
			backToTheMenu();
		}
	}

	@Test
	public void aLiftCarriesTheRiderUp() throws Exception {
		play(3);
		Actor lift = first(10);
		// Placed on the lift itself, and fire resumes play without holding right.
		placeAt(px(lift.position[0]));
		Emulator.press(Emulator.FIRE, 23);
		Emulator.waitFor("the lift to pick the rider up", () -> rider().parent == lift, 8000);
		int y = rider().position[1];
		Emulator.waitFor("going up", () -> rider().position[1] < y - (32 << 6), 4000);
		// The rider stands on the lift's top edge, within 256 units (4 px).
		assertEquals(lift.position[1] + lift.bounds[1], rider().position[1], 256);
	}

	@Test
	public void aFallCostsALifeAndRestartsFromTheCheckpoint() throws Exception {
		play(2);
		Actor checkpoint = first(33);
		int edge = groupEnd(0);
		// In row 2 a gap ends group 0 and the checkpoint (type 33) lies beyond it.
		assertTrue("the checkpoint comes after the gap", px(checkpoint.position[0]) > edge);
		placeAt(edge - 60);
		go();
		Emulator.waitFor("the crash message", () -> midlet.screenState == 34, 8000);
		// Lives go from 3 to 2.
		assertEquals("a life lost", 2, GameCanvas.levelIndex);
		restart();
		assertTrue("back at the start", px(rider().position[0]) < 16);
		ridesOn();

		Emulator.press(Emulator.SOFT_LEFT, 25);
		// Index 2 is the x of group 1's first sample, so 8 px in lies past the gap.
		placeAt(px(GameCanvas.curveSegments[0][1][2]) + 8);   // past the gap
		go();
		// savedX is set once the checkpoint is passed, and savedCamY keeps the crystal count at
		// that moment.
		Emulator.waitFor("the checkpoint", () -> GameCanvas.savedX == checkpoint.position[0], 15000);
		int collected = GameCanvas.savedCamY;
		assertTrue(collected > 0);
		Emulator.press(Emulator.SOFT_LEFT, 25);
		// Eight pixels before group 1's end, so the rider runs off it and crashes.
		placeAt(groupEnd(1) - 8);
		go();
		Emulator.waitFor("the second crash", () -> midlet.screenState == 34, 8000);
		restart();
		// Restarts at the checkpoint, within 16 px.
		assertEquals("at the checkpoint", px(checkpoint.position[0]), px(rider().position[0]), 16);
		assertEquals("with what was collected there", collected, GameCanvas.camTargetY);
		ridesOn();

		// With no lives left, the next crash is game over, nextState 4.
		GameCanvas.levelIndex = 0;
		Emulator.press(Emulator.SOFT_LEFT, 25);
		placeAt(groupEnd(1) - 8);
		go();
		Emulator.waitFor("game over", () -> midlet.screenState == 34 && GameCanvas.nextState == 4, 8000);
		// Fire on game over goes to the menu.
		Emulator.press(Emulator.FIRE, 3);
	}

	@Test
	public void finishingAStageALevelOrMissingTheGoal() throws Exception {
		play(3);
		Actor finish = first(25);
		placeAt(px(finish.position[0]) - 40);
		go();
		Emulator.waitFor("the next stage", () -> GameCanvas.coins == 4 && GameCanvas.nextState == 0, 8000);
		// Row 3 leads to row 4 with play running at once, without an intro box.
		assertEquals("no intro between stages", 23, midlet.screenState);

		Emulator.press(Emulator.SOFT_LEFT, 25);
		// 121 crystals is enough for this level, and the result is stored in levelProgress[3].
		finishWith(121);
		// phase 4 shows the verdict after the results.
		Emulator.waitFor("the verdict", () -> GameCanvas.phase == 4, 2000);
		Emulator.press(Emulator.FIRE);
		// Fire on the verdict moves on to the next level at row 5, with its intro (34).
		Emulator.waitFor("the next level", () -> GameCanvas.coins == 5 && midlet.screenState == 34, 5000);
		assertEquals("the best result is kept", 121, midlet.levelProgress[3]);
		java.io.DataInputStream saved = GameCanvas.loadRecordStream("config", 1);
		for (int i = 0; i < 4; i++) {
			saved.readInt();        // the sound option, then levels 1 to 3
		}
		// The record holds the sound flag, then one int per level.
		assertEquals("and saved", 121, saved.readInt());

		// 3 crystals is too few, so a retry question (60) follows the results.
		finishWith(3);
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor("the retry question", () -> midlet.screenState == 60, 3000);
		Emulator.press(Emulator.SOFT_LEFT);
		Emulator.waitFor("the level again", () -> GameCanvas.coins == 5 && midlet.screenState == 34, 5000);
		// Retrying starts the level with the crystal count back at 0.
		assertEquals(0, GameCanvas.camTargetY);
	}

	@Test
	public void theLastRowLeadsToTheEndingAndTheMenu() throws Exception {
		play(23);
		finishWith(150);
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor("the ending", () -> GameCanvas.nextState == 6, 3000);
		// After the last row, coins equals the table's length.
		assertEquals(GameCanvas.levelTable.length, GameCanvas.coins);
		// Polls the pixel until the ending has been painted.
		Emulator.waitFor("the ending's sky", () -> Emulator.pixel(2, 2) == 0x568afe, 2000);
		Emulator.press(Emulator.FIRE, 3);
	}

	@Test
	public void thePauseMenuResumesHelpsRestartsSetsAndQuits() throws Exception {
		play(0);
		go();
		Emulator.canvas.keyReleased(Emulator.RIGHT);
		Emulator.press(Emulator.SOFT_LEFT, 25);
		// Pausing freezes the game, and fire resumes it.
		assertTrue(GameCanvas.isFrozen());
		Emulator.press(Emulator.FIRE, 23);
		assertTrue(!GameCanvas.isFrozen());

		Emulator.press(Emulator.SOFT_LEFT, 25);
		// Pause item 1 opens help (301), and back returns to the pause menu.
		Emulator.choose(1, 301);
		Emulator.press(Emulator.SOFT_RIGHT, 25);

		Emulator.choose(2, 52);
		// Item 2 asks first (52); item 1 of that question restarts the level at row 0 with its
		// intro box.
		Emulator.choose(1, 34);
		assertEquals("restarted", 0, GameCanvas.coins);
		Emulator.press(Emulator.FIRE, 23);

		Emulator.canvas.hideNotify();
		// hideNotify during play opens the pause menu.
		Emulator.waitFor("an interruption pauses", () -> midlet.screenState == 25, 2000);
		Emulator.canvas.showNotify();
		// Item 3 opens options (5), whose back key returns to the pause menu.
		Emulator.choose(3, 5);
		Emulator.press(Emulator.SOFT_RIGHT, 25);
		Emulator.choose(4, 50);
		Emulator.choose(1, 3);
		// At the menu, nextState is -1.
		assertEquals(-1, GameCanvas.nextState);
	}
}
