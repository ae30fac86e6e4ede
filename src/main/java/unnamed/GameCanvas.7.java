package unnamed;

import com.ixvovio.game.GameMIDletIce2;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas {
	public int viewX;
	public int viewY;
	public int viewWidth;
	public int viewHeight;
	public int cameraX2;
	public int flickerInterval;
	public int fontHeight2;
	public long timeStamp;
	public int screenWidth2;
	public int screenHeight;
	public int lastKey = 0;
	public boolean dirty;
	public int frameCounter = 0;
	public int scrollX = -1;
	public int scrollY = -1;
	public static boolean debugMode = false;
	private String[] labels = null;
	private String[] headerLines;
	public int clearColor = 0xFF000000;
	public boolean paused;
	public int originX;
	public int originY;
	private static byte[] poolBytes;
	private static int[][] grid;
	private static GameMIDletIce2 ownerMidlet;
	public static GameMIDletIce2 midlet2;
	public static int[] bankOffsets;
	public static Image[] images;
	public static int[] counters;
	public static String[] levelNames;
	public static int fontHeight;
	public static int[][] plotX;
	public static int[] cameraState;
	public static Font font;
	public static int fontIndex;
	public static String message;
	public static String titleText;
	public static final byte[] dataBytes;
	public static int bossCount;
	public static int boostSpeedLimit;
	public static int halfWidth;
	public static int brakeLimit;
	public static int boostBrakeLimit;
	public static int[][][] curveSegments;
	public static int startY;
	public static final Actor[] spritePool;
	public static int spriteCount;
	public static final Actor[] activeSprites;
	public static int activeCount;
	public static long keysPressed;
	public static long keysReleased;
	public static final long[] keyMasks;
	public static int[] handFrames;
	public static GameCanvas instance;
	public static GameMIDletIce2 appMidlet;
	public static Actor currentBody;
	public static int speed;
	public static int levelIndex;
	public static int camTargetY;
	public static int tick;
	public static int goal;
	public static int delayTicks;
	public static int hurryTimer;
	public static boolean allowNegative;
	public static int energy;
	public static int stopX;
	public static int alertTime;
	public static int hintTime;
	public static int resumeTick;
	public static boolean levelFlag;
	public static Actor focusSprite;
	public static int checkpointX;
	public static int checkpointDir;
	public static int savedX;
	public static int savedY;
	public static int savedCamX;
	public static int savedCamY;
	public static int flashTimer;
	public static boolean paused2;
	public static boolean repaintPending;
	public static int nextState;
	public static int coins;
	public static int nextPhase;
	public static int lineGap;
	public static long frameTicks;
	public static boolean restartPending;
	public static int cursorPos;
	public static int shakeBaseX;
	public static int menuY;
	public static int shakeBaseY;
	public static boolean retryFlag;
	public static int lives;
	public static int gravityStep;
	public static final int[][] levelTable;
	private static Graphics screenGraphics;
	public static int canvasWidth;
	public static int canvasHeight;
	public static int animTime;
	public static int fallLimit;
	public static final int[] zeroTable;

	private static void initLevel() {

		GameMIDletIce2 midlet = appMidlet;
		midlet.stopSound();

		levelFlag = false;
		allowNegative = false;
		int level = nextPhase;
		stopX = -1;
		alertTime = -1;
		energy = 120 << 10;
		hintTime = -1;
		resumeTick = -1;
		focusSprite = null;
		checkpointX = -1;
		checkpointDir = 0;

		// Reset collections
		clearTrackData();
		clearSprites();

		// Request garbage collection
		System.gc();

		coins = level;
		lives = 15;

		bossCount = (int) 480 * 40;
		boostSpeedLimit = bossCount * 2 / 3;
		halfWidth = bossCount >> 1;

		brakeLimit = -bossCount;
		boostBrakeLimit = brakeLimit * 2 / 3;

		// Configures the active window.
		setCameraMode(0, 0);
		if (coins > -1) {

			// Get current track
			int oil = levelTable[coins][1];

			// Level goal
			goal = levelTable[coins][2];
			updateCamera(0, 0);

			hurryTimer = -1;
			delayTicks = -1;
			setScreen(levelTable[coins][0]);
			currentBody = allocSprite(1000);
			gravityStep = 0;
			speed = 1024;
			setHealth(speed);
			setPendingValue(0, -1);
			setScore(levelIndex);
			for (int i = 0; i < 9; i++) {
				currentBody.state[i] = (currentBody.nextState[i] = 0);
			}
			currentBody.position[0] = (currentBody.position[1] = 0);
			currentBody.state[6] = (currentBody.nextState[6] = 1);

			loadObjects((Object[]) null, 5, 1 + (oil << 1), 2);
			loadTrackData(oil);

			// Calculate track bounds
			int baseX = 0;
			int baseY = 0;
			for (int i = 0; i < curveSegments[0].length; i++) {
				int[] arr = curveSegments[0][i];
				int type = arr[2];
				int found;
				if ((found = arr[arr.length - 2 + 0]) > baseX) {
					baseX = found;
				}
				for (int j = 2; j < arr.length; j += 7) {
					if ((found = arr[j + 1]) > baseY) {
						baseY = found;
					}
				}
				if (0 > baseY) {
					baseY = 0;
				}

				// Setup player start?
				if (type == 0) {

					interpolateSegmentY(arr, 128);

					// Set player position
					currentBody.setPosition(128, startY);
					currentBody.state[7] = i;
				}
			}
			baseY += 2048;

			setScreenSize(baseX, baseY);

			// Load and create objects from binary data
			try {
				DataInputStream dis = getResourceStream(5, 2 + (oil << 1));
				int count = dis.readShort();
				for (int i = 0; i < count; i++) {

					byte type = dis.readByte();
					switch (type) {
					case 31:
						type = 4;
						break;
					case 32:
						type = 5;
						break;
					default:
						break;
					}
					int x = (dis.readShort() << 10) / 16;
					int y = (dis.readShort() << 10) / 16;
					int width = -1;
					int height = -1;

					// Has size?
					if (isPassableTile(type)) {
						width = (dis.readShort() << 10) / 16;
						height = (dis.readShort() << 10) / 16;
					}

					// Has link?
					short link = -1;
					if (isSoftKeyCode(type)) {
						link = dis.readShort();
					}

					short paramA = -1;
					short paramB = -1;
					short paramC = -1;
					short paramD = -1;
					if (isWalkableTile(type)) {
						paramA = dis.readShort();
						paramB = dis.readShort();
						paramC = dis.readShort();
						paramD = dis.readShort();
					}

					Actor obj = null;
					switch (type) {
					case 27: // Set player pos
						currentBody.setPosition(x, y);
						currentBody.state[6] = (currentBody.nextState[6] = 0);
						break;
					case 10:
						obj = allocSprite(type);
						obj.rangeMax = y - (height >> 1);
						y += height >> 1;
						obj.rangeMin = y;
						obj.setBounds(-width >> 1, 0, width >> 1,
								-((currentBody.bounds[3] - currentBody.bounds[1]) * 7 >> 3));
						obj.setActive(true);
						break;
					case 16:
						obj = allocSprite(type);
						obj.setBounds(-2560, -768, 2560, 768);
						break;
					case 19:
					case 20:
					{
						// Split wide objects into linked segments of at most 10240
						boolean first = true;
						Actor prev = null;
						int tmpWidth = width + 1023 >> 10 << 10;
						for (;;) {
							int w = tmpWidth;
							int rx = x;
							if (w <= 10240) {
								tmpWidth -= w;
							} else {
								w = 10240;
								tmpWidth -= w;
								if (paramB == 0) {
									rx -= (tmpWidth + w - 10240) >> 1;
								} else {
									rx += (tmpWidth + w - 10240) >> 1;
								}
							}
							// Add one segment
							Actor jumpPad = allocSprite(type);
							jumpPad.setPosition(rx, y);
							jumpPad.setBounds(-w >> 1, (-height >> 1), w >> 1,
									(-height >> 1) + (currentBody.bounds[1] * 3 >> 2));
							jumpPad.rangeMin = -w >> 1;
							jumpPad.rangeMax = w >> 1;
							jumpPad.slotIndex = -1;
							jumpPad.code = paramA;
							jumpPad.direction = paramB;
							jumpPad.counter = paramC;
							jumpPad.length = paramD;
							if (first) {
								jumpPad.slotIndex = i;
								first = false;
							}
							if (prev != null) {
								prev.follower = jumpPad;
							}
							prev = jumpPad;
							if (tmpWidth <= 0) {
								break;
							}

							// Work out where the next one goes
							if (paramB == 0) {
								x += w >> 1;
							} else {
								x -= w >> 1;
							}
						}
						break;
					}
					case 21:
						obj = allocSprite(type);
						obj.setBounds(-1024, 0, 0, 1024);
						break;
					case 33:
						obj = allocSprite(type);
						y += height >> 1;
						obj.setBounds(-width >> 1, -height, width >> 1, 0);
						break;
					default:
						if (((1 << type) & 0L) == 0L) {
							obj = allocSprite(type);
							if (width > -1) {
								obj.setBounds(-width >> 1, -height >> 1, width >> 1, height >> 1);
							}
						}
						break;
					}
					if (obj != null) {

						obj.slotIndex = i;
						obj.groupIndex = link;
						obj.code = paramA;
						obj.direction = paramB;
						obj.counter = paramC;
						obj.length = paramD;
						obj.setPosition(x, y);
					}
				}
				dis.close();
			} catch (Throwable t) {
				t.printStackTrace();
			}

			// Unload track data.
			freeResource(5, 1 + (coins << 1) + 0);
			freeResource(5, 1 + (coins << 1) + 1);

			// Iterate spawned objects, merge each type 17 object into a nearby type 16 object
			sortSprites();
			for (int i = 0; i < spriteCount; i++) {
				Actor a = spritePool[i];

				if (a.type == 17) {
					Actor b = null;

					int lt = i, rt = i;

					// Work out search zone
					while (lt > 0 && spritePool[lt].position[0] > spritePool[i].position[0] - 2560) {
						lt--;
					}
					while (rt < spriteCount && spritePool[rt].position[0] < spritePool[i].position[0] + 2560) {
						rt++;
					}

					for (int j = lt; j < rt; j++) {
						Actor o = spritePool[j];
						if (o.type == 16) {

							// Nearest one below?
							int oY = o.position[1];
							if (b == null || (b.position[1] > oY && oY > a.position[1])) {
								b = o;
							}
						}
					}

					if (b != null) {
						b.slotIndex = a.slotIndex;
						b.code = a.code;
						b.direction = a.direction;
						b.counter = a.counter;
						b.length = a.length;
					}

					removeSprite(a);
					i--;
				}
			}

			// Conjoin linkable objects
			for (int i = 0; i < spriteCount; i++) {
				Actor s = spritePool[i];

				int p = s.groupIndex;
				if (p > -1) {

					// Find the target parent
					for (int j = 0; j < spriteCount; j++) {
						Actor s2 = spritePool[j];

						// Matches target slot index?
						if (p == s2.slotIndex) {

							// Link to parent
							s.parent = s2;
							s2.setActive(false);
							break;
						}
					}
				}
			}

			if (restartPending) {
				currentBody.setPosition(savedX, savedY);

				currentBody.state[6] = (currentBody.nextState[6] = 0);

				camTargetY = savedCamY;
				tick = savedCamX;
				restartPending = false;
				resumeTick = tick + 10000;
			} else {

				int threshold2 = countRows(coins, 0);
				if (countRows(coins, 1) == 0) {
					camTargetY = 0;
					midlet.showTextInput(getText(36 + threshold2));
				}

				savedX = currentBody.position[0];
				savedY = currentBody.position[1];
				savedCamX = tick;
				savedCamY = camTargetY;
			}

			setLives(camTargetY);

			updateCamera(currentBody.position[0], currentBody.position[1]);
		}
	}

	public static final void pauseGame() {
		if (!paused2) {
			repaintPending = true;
			paused2 = true;
			flashTimer = 2;
		}
	}

	public static final boolean isFrozen() {
		return paused2;
	}

	public static final boolean unfreeze() {
		if (paused2) {
			paused2 = false;
			repaintPending = true;
			flashTimer = 2;
		}
		return true;
	}

	public static final int getStatusCode() {
		int a = 0;
		appMidlet.stopSound();
		return 25;
	}

	public static final void resetPlayer() {

		currentBody.flags &= ~0x0e;
		currentBody.flags |= 2;

		currentBody.state[6] = (currentBody.state[6] & ~0x0e) | 0x2c;
		currentBody.nextState[6] = currentBody.state[6];

		int prev;
		if ((prev = currentBody.state[2]) > 8192) {
			prev = 8192;
		}
		if (prev < -2048) {
			prev = -2048;
		}
		currentBody.state[2] = (currentBody.nextState[2] = prev);

		currentBody.state[3] = (currentBody.nextState[3] = 0);
		currentBody.frames = zeroTable;
		currentBody.frameSet = handFrames;
		resetCurve(currentBody.frames, 0);
		hurryTimer = 1000;
		speed = 0;
		setHealth(speed);
		appMidlet.notifyDevice(0x00020003, 0);
	}

	public static final void update(int delta) {
		if (repaintPending) {
			repaintPending = false;
			appMidlet.startThread();
			return;
		}

		boolean restart;
		if (nextState == 1) {

			restart = restartPending;

			initLevel();

			nextState = 0;

			updateHighScore(1);

			((Canvas) instance).repaint();

			repaintPending = true;
			appMidlet.startThread();

			if (!restart) {
				if (countRows(coins, 1) != 0) {
					setCommands(4, canvasHeight);
				}
			}
			if (retryFlag) {
				setCommands(4, canvasHeight);
				retryFlag = false;
			}

			appMidlet.notifyDevice(0x00020002, 100);
			return;
		}

		if (paused2) {
			return;
		}

		frameTicks = keysPressed;

		if (frameTicks == 0) {
			frameTicks = keysReleased;
		}

		boolean keyUp = (frameTicks & keyMasks[4]) != 0;

		switch (nextState) {

			// Main cycle
		case 0: {

			if (coins < 0) {
				if (keyUp) {
					enterPhase(0);
				}
			} else {
				// Cap the step at 100
				int improv;
				if ((improv = (delta * 7) / 10) > 100) {
					improv = 100;
				}
				expirePending(improv);

				int improv2 = 0;
				int improv2FP = improv << 10;

				// Copy 'state' to 'nextState'
				for (int j = 0; j < activeCount; j++) {
					Actor s = activeSprites[j];
					for (int i = 0; i < currentBody.state.length; i++) {
						s.nextState[i] = s.state[i];
					}
				}

				int improv3 = 0;
				int v;
				if (delayTicks > 0) {
					improv3 = improv2FP;
					if ((v = (500 - (tick - delayTicks))) < (improv2FP >> 10)) {
						improv3 = v << 10;
						delayTicks = -1;

						if (speed < 1) {
							resetPlayer();
						}
					}
				} else if (hurryTimer > 0 && hurryTimer <= improv) {

					// Take out a life
					levelIndex--;
					if (levelIndex < 0) {

						appMidlet.showTextInput(getText(63));

						nextState = 4;
						repaintPending = true;

					} else {

						appMidlet.showTextInput(getText(62));

						nextState = 2;
						restartPending = true;
						repaintPending = true;
						retryFlag = true;
					}
				} else {
					if (hurryTimer > 0) {
						hurryTimer -= improv;
					}

					int animCode;
					if ((animCode = currentBody.state[6] & 0x0e) == 8 || animCode == 12) {
						frameTicks = 0L;
					}

					if ((tick + 0 < checkpointX)) {
						if (checkpointDir == 1) {
							frameTicks &= ~(keyMasks[3]);
						}
					}

					// Keys | Walking
					boolean inputCheck = (frameTicks & keyMasks[0]) != 0;
					if ((currentBody.flags & 8) == 0) {
						inputCheck &= (currentBody.state[6] & 0x01) != 0;
					} else {
						inputCheck &= currentBody.parent.isCollidable();
					}

					while (improv2FP > 0) {

						if (tick + (improv3 >> 10) >= checkpointX) {
							focusSprite = null;
						}

						int trunc = improv2FP;

						if (inputCheck) {

							trunc = 0;
							inputCheck = false;

							currentBody.nextState[3] = -24000;

							currentBody.nextState[6] &= ~0x01;
							currentBody.nextState[6] &= ~0x0e;
							currentBody.nextState[6] |= 2;

							currentBody.flags &= ~0x0e;
							currentBody.flags |= 4;

							// Detach from the parent
							if (currentBody.parent != null) {
								currentBody.parent.parent = null;
								currentBody.parent = null;
							}

							currentBody.nextState[1] -= 256;

							currentBody.tick();
						} else {

							for (int j = 0; j < activeCount; j++) {
								Actor t = activeSprites[j];
								t.state[8] = trunc;
							}

							for (int j = activeCount - 1; j > -1; j--) {
								Actor s = activeSprites[j];
								s.state[8] = trunc;
								updateKart(s);
								if (s.state[8] < trunc) {
									trunc = s.state[8];
								}
							}

							// Iterate contended items
							for (int j = activeCount - 1; j > -1; j--) {
								Actor s = activeSprites[j];

								if ((s.state[6] & 32) == 0) {
									int code = 0;
									Actor focus = null;

									int tmpL = s.layer;
									int le = tmpL, ri = le + 1;
									int x = s.position[0];

									while (le > 0 && spritePool[le].position[0] > x - 10240) {
										le--;
									}

									while (ri < spriteCount && spritePool[ri].position[0] < x + 10240) {
										ri++;
									}

									for (int q = le; q < ri; q++) {
										if (q != tmpL) {
											Actor s2 = spritePool[q];

											boolean t2 = false;
											switch (s.type) {
											case 1000:
												if (s2 != s.parent) {
													if ((s2.flags & 16) != 0) {
														t2 = true;
														switch (s2.type) {
														case 16:
															if ((currentBody.state[6] & 1) == 0) {
																t2 &= currentBody.state[3] > 0;
															}
															break;
														default:
															break;
														}
													}
												}
												break;
											case 1:
												if (s2.type == 3) {
													t2 = true;
												}
												break;
											default:
												break;
											}

											if (s2 == focusSprite) {
												if (tick + (improv3 >> 10) < checkpointX) {
													t2 = false;
												}
											}

											if (t2) {
												if ((s2.flags & 14) == 0) {
													s2.state[8] = s.state[8];
												}
												int a;
												if ((a = checkCollision(s, s2)) != 0) {

													focus = s2;
													code = a;

													// Immediate cut-off
													trunc = improv2FP = s.state[8];
												}
											}
										}
									}

									if (focus != null) {
										focus.applyCommand(s, code);

										if (s == currentBody && focus.type != -1) {
											focusSprite = focus;
											checkpointDir = code;
											checkpointX = tick + ((improv3 + trunc) >> 10) + 1;
											if ((currentBody.nextState[6] & 0x0e) == 8) {
												checkpointX++;
											}
										}
									}
								}
							}

							// Iterate final pos, collision check
							for (int j = activeCount - 1; j > -1; j--) {
								Actor s = activeSprites[j];

								// Recalculate the motion step
								if (s.state[8] > trunc) {
									s.state[8] = trunc;
									updateKart(s);
								}

								if (s == currentBody) {
									long speedDec = 0L;
									if (allowNegative || energy < (30 << 10)) {
										speedDec = ((halfWidth * 105) * (long) trunc) >> 10;
										speedDec /= 100000L;
									}
									if (allowNegative) {
										energy += currentBody.nextState[0];
										energy -= currentBody.state[0];
										if ((currentBody.nextState[6] & 1) != 0) {

											// Find the curve corresponding to x?
											int[] lb = curveSegments[0][currentBody.nextState[7]];
											int ptr;
											int hillDesc = 0;
											if ((hillDesc = lb[ptr = (2 + (7 * findSegmentIndex(lb, currentBody.nextState[0])))
													+ 3]) != 0) {
												int v2 = lb[ptr - 1];
												if ((hillDesc) < 0) {
													v2 = (v2 + 1024) >> 1;
												}

												speedDec *= v2;
												speedDec >>= 10;
											}
										}
										energy -= (int) speedDec;
										if (energy > (15 << 10)) {
											energy = 15 << 10;
										}
										if (energy < -(10 << 10) && (currentBody.state[6] & 0x0e) != 12) {
											resetPlayer();
										}
									} else {
										if (energy < (30 << 10)) {
											energy += speedDec >> 1;
										}
									}
								}
								s.tick();

								if (s.type == -1) {
									j--;
								}
							}
						}

						improv2FP -= trunc;
						improv3 += trunc;

						if (currentBody.position[1] > fallLimit) {
							if ((currentBody.state[6] & 0x0e) != 12) {
								resetPlayer();
							}
						}
					}
				}
				tick += (improv3 >> 10);

				animTime -= improv;
				if (animTime < 0) {
					animTime = 0;
				}

				// Update camera
				if ((currentBody.state[6] & 0x0e) != 12) {
					int x = currentBody.position[0];
					int y = currentBody.position[1];

					if (delayTicks > 0) {
						x += 256 * (-1 + (((500 - (tick - delayTicks)) / 100) & 1) * 2);
					}

					updateCamera(x, y);
				}

				if (tick > stopX) {
					stopX = -1;
				}

				if (tick > alertTime) {
					alertTime = -1;
				}

				if (tick > hintTime) {
					hintTime = -1;
				}
			}
		}
			break;

			// Advance to the next level; past the last one, show the ending
		case 3: {
			if (++coins >= levelTable.length) {

				setCommands(canvasWidth, canvasHeight);

				nextState = 6;
				tick = 0;

				// Reset counter vars
				shakeBaseX = (instance).screenWidth2;
				shakeBaseY = (instance).screenHeight;
				Image img = getImage2(155, 0);
				shakeBaseY -= img.getHeight();
				shakeBaseY -= lineGap << 2;

				cursorPos = (randomInt(1024) * shakeBaseX) >> 10;
				menuY = (randomInt(1024) * shakeBaseY) >> 10;
				appMidlet.notifyDevice(0x00020006, 0);
				break;
			}
		}
		case 2: {
			setScore(levelIndex);

			enterPhase(coins);
		}
			break;

		case 6: {

			if (!keyUp) {
				tick += delta;
				if (tick >= 1024) {
					tick &= 1023;

					// Reset counter vars
					cursorPos = (randomInt(1024) * shakeBaseX) >> 10;
					menuY = (randomInt(1024) * shakeBaseY) >> 10;
				}
				break;
			} else {
				appMidlet.stopSound();
				freeImage(155, 0);
				nextState = 4;
			}
		}
		case 4: {

			// Cleanup and return to main menu
			appMidlet.releaseResources();
			appMidlet.changeState(3);
		}
			break;

		case 5:
			updateState(delta);
			break;
		}

		if (!paused2) {
			appMidlet.startThread();
		}
	}

}
