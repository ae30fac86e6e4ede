/*
 * Models one game object whose integer type selects, in each switch, how it ticks, answers
 * contact, reacts to being touched by the player actor, activates and draws. Per-tick logic reads
 * state and writes nextState, and tick() then copies nextState into state and re-syncs position
 * through setPosition, so values written into state during tick are replaced by that commit. Bits
 * 1-3 (mask 0xe) of flags and of state[6] carry a small mode number, and bit 0x20 of flags marks
 * an activated object. A carrier and its rider point at each other through parent, and the detach
 * paths clear both links. Shared level, input and player values live in static GameCanvas fields
 * that these methods read and write.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// One game object: drawn, updated and collided as a unit.
//
// Motion is kept in two 9-element int[] arrays, state (current) and nextState (next tick):
//   [0]=x  [1]=y  [2]=vx  [3]=vy  [4]=ax  [6]=flags  [8]=dt
//
// World coordinates carry 10 fractional bits; toScreenX/Y convert them to pixels.
public final class Actor
{
    /**
     * Kind selector for every switch in this class; reset() sets it to -1, and tick() skips the
     * commit when it is -1 once its switch has finished.
     */
    public int type;
    /**
     * Bit field: mask 0xe holds a mode number (2, 4, 6 or 8 are written here), 0x20 is set by
     * setActive(true) and cleared by setActive(false), and 0x10 is set by tick() when a type 16 or
     * 21 animation ends and cleared by applyCommand types 21 and 33.
     */
    public int       flags      = 0;
    public int       slotIndex = -1, groupIndex = -1;
    /**
     * Two-way link between a carrier and the actor riding it: applyCommand sets player.parent and
     * this.parent to each other, and every detach here clears both. Actors spawned by
     * propagateState point back at their spawner instead.
     */
    public Actor     parent  = null;
    // Linked actor that is activated once this one has run out
    public Actor     follower = null;
    /**
     * Animation data handed to GameCanvas helpers; null means none. After advancing, bit 4 of
     * frames[0] is tested to see whether the sequence has finished, and type 16 reads frames[5 + 2
     * * frames[3]] as the value that picks its tilt direction.
     */
    public int[]   frames  = null;
    /**
     * Frame set that draw() renders when non-null; tick() compares it by reference against
     * GameCanvas arrays to choose the ammo value, so it has to be one of those arrays, not a copy.
     */
    public int[]   frameSet= null;
    public int       sizeW;
    /**
     * Passed to GameCanvas.sortSpritesRange on every setPosition call.
     */
    public int       layer;
    // Own bounding box relative to position
    //   [0] left  [1] top  [2] right  [3] bottom
    public int[] bounds;
    /**
     * Committed x and y; setPosition keeps it equal to state[0] and state[1], and draw() and the
     * contact tests read it.
     */
    public int[]     position   = new int[2];
    public int[]     state      = new int[9];
    public int[]     nextState  = new int[9];
    /**
     * Per-type meanings: types 1 and 7 add elapsed time to rangeMin as a lifetime, type 10 moves
     * its y between rangeMin and rangeMax, and type 19 uses them as x offsets for its drawn trail.
     * timer accumulates elapsed time in the units of state[8], and phase becomes 1 after a type 16
     * cycle first wraps.
     */
    public int       rangeMin, rangeMax, timer, phase;
    /**
     * Per-type parameters: direction is the cycle length for types 10 and 16 and the shrinking
     * side for type 19, length is the pause of type 10, and code is the shrink interval of type 19
     * and a value argument for several applyCommand types.
     */
    public int       length, counter, direction, code;

    /**
     * When clamped is true, setPosition limits x to 0..maxX and y to 0..maxY; reset() turns it
     * off.
     */
    public boolean   clamped = false;
    public int       maxX, maxY;

    /**
     * bounds is created only here and reset() leaves it alone, so a reused actor keeps its
     * previous box until setBounds is called.
     */
    public Actor()
    {
        bounds = new int[4];
        reset();
    }
    /**
     * Offsets use the same 10-bit fixed point as position; draw() turns them into pixels with * 16
     * >> 10, so an offset of 1024 spans 16 pixels. Type 19 expects left <= right, since it shrinks
     * the box by moving one edge toward the other.
     */
    public final void setBounds(int left, int top, int right, int bottom)
    {
        bounds[0] = left;
        bounds[1] = top;
        bounds[2] = right;
        bounds[3] = bottom;
    }

    // Resets this actor to inactive
    public final void reset() {
        type     = -1;
        // Clears all nine entries of both arrays, including the step in [8] and the mode bits in
        // [6].
        for (int i = 0; i < state.length; i++) {
            nextState[i] = 0;
            state[i]     = 0;
        }
        position[1] = 0;
        position[0] = 0;
        code = 0;
        direction = 0;
        counter   = 0;
        length    = 0;
        phase     = 0;
        timer     = 0;
        rangeMax = 0;
        rangeMin = 0;
        slotIndex = -1;
        groupIndex = -1;
        follower = null;
        parent   = null;
        clamped  = false;
        maxX     = 0;
        maxY     = 0;
    }

    // Advances this actor by one time step and commits nextState
    public final void tick()
    {
        // Only types 1, 7, 16, 19, 21 and 1000 have per-tick logic; every other type just commits
        // nextState below.
        switch (type) {
            case 1:
                // state[8] is this tick's step, which interact() may have shortened to a contact
                // time.
                GameCanvas.advanceCurve(frames, state[8]);
                // With flag 2 set, rangeMin counts lifetime; past 1000 << 10 the spawner gets
                // propagateState(), which creates a fresh type 1 if the spawner is a type 2 that
                // is still activated, and this one removes itself. parent has to be non-null here;
                // propagateState is what sets it.
                if ((flags & 2) != 0) {
                    rangeMin += state[8];
                    if (rangeMin > (1000 << 10)) {
                        parent.propagateState();
                        GameCanvas.removeActor(this);
                    }
                }
                break;
            case 7:
                // Same lifetime chain with a 3000 << 10 limit and no flag check; propagateState
                // spawns type 7 only from a type 8.
                rangeMin += state[8];
                if (rangeMin > (3000 << 10)) {
                    parent.propagateState();
                    GameCanvas.removeActor(this);
                }
                break;
            case 16:
            case 21:
                // The animation plays once: when the finished bit appears, frames becomes null and
                // flag 0x10 marks completion; a type 21 also drops its mode and is deactivated in
                // GameCanvas, after which draw() shows its idle wobble if it has a frame set.
                if (frames != null) {
                    GameCanvas.advanceCurve(frames, state[8]);
                    int[] f = frames;
                    if ((f[0] & 4) != 0) {
                        frames = null;
                        flags |= 0x10;
                        if (type == 21) { flags &= ~0xe; GameCanvas.setActorActive(this, false); }
                    }
                }
                break;
            case 19: // shrinks the bounds step by step; at zero width the follower is activated
                // Runs only while activated; setActive(true) sets 0x20 and resets timer.
                if ((flags & 0x20) == 0) break;
                timer += nextState[8];
                int w = bounds[2] - bounds[0];
                // A width below 1 means the box has shrunk to nothing; from then on timer only
                // grows, and the actor is removed once it passes 500 << 10.
                if (w < 1) {
                    // The follower is activated once and the link dropped, so later ticks cannot
                    // activate it again.
                    if (follower != null) { follower.setActive(true); follower = null; }
                    if (timer > 500 << 10) GameCanvas.removeActor(this);
                    break;
                }
                // Every code << 10 of elapsed time moves one edge inward by 1 << 10: the left edge
                // when direction is 0, otherwise the right edge. With bounds 0..4096 and code 100,
                // four steps over 400 << 10 reach width 0, and the next tick activates the
                // follower.
                if (timer < (code << 10)) break;
                if (direction == 0) bounds[0] += (1 << 10); else bounds[2] -= (1 << 10);
                // Subtracting one interval instead of zeroing keeps the remainder, but only one
                // step is taken per tick even if timer is several intervals ahead.
                timer -= (code << 10);
                break;
            case 1000: {
                // A rider leaves its carrier when its left edge is more than gap beyond the
                // carrier's right edge, or its right edge more than gap before the carrier's left
                // edge; gap is 64 (1/16 unit), or 1024 on a type 16, and type 21 carriers never
                // release here. Example: carrier right edge 12288, rider left edge 12400: 112 >
                // 64, so it detaches.
                if (parent != null) {
                    int gap = 64;
                    if (parent.type == 16) gap = 1024;
                    // detaches from the carrier once it has left its box
                    if (parent.type != 21 &&
                            (position[0] + bounds[0] - (parent.position[0] + parent.bounds[2]) > gap
                                    || position[0] + bounds[2] - (parent.position[0] + parent.bounds[0]) < -gap)) {
                        // Detaching forces mode 4 in flags, clears the mode in state[6] and writes
                        // 14 into nextState[6], so the mode comparison below sees a change to 14
                        // and starts the head animation.
                        flags &= ~0xe;
                        flags |= 4;
                        state[6] &= ~0xe;
                        nextState[6] &= ~0xe;
                        nextState[6] |= 0xe;
                        parent.parent = null;
                        parent = null;
                    }
                }
                // Mode is bits 1-3 of [6]; comparing the committed value with the next one tells
                // whether this tick entered a new mode and needs a new sequence and frame set.
                int oldState = state[6] & 0xe;
                int newState = nextState[6] & 0xe;
                if (newState != oldState) {
                    switch (newState) {
                        case 0: {
                            // Entering mode 0 normally starts the path pair. If bit 0 of [6]
                            // became set this tick, coming from mode 8 keeps the current
                            // animation; otherwise bits 0x2e are cleared, and coming from mode 10
                            // or a vertical speed above 15000 picks the spin pair instead.
                            // Example: nextState[3] = 20000 gives spinSequence with leftArmFrames.
                            boolean landed = (nextState[6] & 1) != 0 && (state[6] & 1) == 0;
                            boolean update = true;
                            if (landed) {
                                if (oldState == 8) {
                                    update = false;
                                } else {
                                    if (oldState == 10) update = false;
                                    nextState[6] &= ~0x2e;
                                    if (nextState[3] > 15000) update = false;
                                    if (!update) {
                                        frames = GameCanvas.spinSequence;
                                        frameSet = GameCanvas.leftArmFrames;
                                        GameCanvas.startAnimation(frames, 0);
                                    }
                                }
                            }
                            if (update) {
                                frames = GameCanvas.pathNodes;
                                frameSet = GameCanvas.rightArmFrames;
                                GameCanvas.startAnimation(frames, 0);
                            }
                            break;
                        }
                        // Modes 2 to 10 each map to a fixed sequence and frame set restarted from
                        // 0; a mode value with no case here, such as 12, leaves the current
                        // animation running.
                        case 2:
                            frames = GameCanvas.boostSequence;
                            frameSet = GameCanvas.legFrames;
                            GameCanvas.startAnimation(frames, 0);
                            break;
                        case 4:
                            frames = GameCanvas.slideSequence;
                            frameSet = GameCanvas.shieldFrames;
                            GameCanvas.startAnimation(frames, 0);
                            break;
                        case 6:
                            frames = GameCanvas.walkSequence;
                            frameSet = GameCanvas.bowFrames;
                            GameCanvas.startAnimation(frames, 0);
                            break;
                        case 8:
                            frames = GameCanvas.crashSequence;
                            frameSet = GameCanvas.torsoFrames;
                            GameCanvas.startAnimation(frames, 0);
                            break;
                        case 10:
                            frames = GameCanvas.hitSequence;
                            frameSet = GameCanvas.handFrames;
                            GameCanvas.startAnimation(frames, 0);
                            break;
                        // Mode 14 also breaks the carrier link on both sides.
                        case 14:
                            frames = GameCanvas.headPath;
                            frameSet = GameCanvas.headFrames;
                            GameCanvas.startAnimation(frames, 0);
                            if (parent != null) parent.parent = null;
                            parent = null;
                            break;
                    }
                } else {
                    // Same mode as before: if bit 0 of [6] was cleared this tick, mode 14 is
                    // forced with the head pair.
                    boolean b = (nextState[6] & 1) == 0 && (state[6] & 1) != 0;
                    if (b) {
                        frames = GameCanvas.headPath;
                        frameSet = GameCanvas.headFrames;
                        nextState[6] &= ~0xe;
                        nextState[6] |= 0xe;
                        GameCanvas.startAnimation(frames, 0);
                    } else if (frames != null) {
                        // Once the current sequence reports finished, some sequences chain into
                        // the next: boost goes to mode 14 with the head pair, spin back to the
                        // path pair, and crash clears bits 0x2e and picks head or path; any other
                        // finished sequence is left as is and no longer advanced. Unfinished
                        // sequences advance by state[8].
                        int[] f = frames;
                        if ((f[0] & 4) != 0) {
                            if (frames == GameCanvas.boostSequence) {
                                frames = GameCanvas.headPath;
                                frameSet = GameCanvas.headFrames;
                                nextState[6] &= ~0xe;
                                nextState[6] |= 0xe;
                                GameCanvas.startAnimation(frames, 0);
                            } else if (frames == GameCanvas.spinSequence) {
                                frames = GameCanvas.pathNodes;
                                frameSet = GameCanvas.rightArmFrames;
                                GameCanvas.startAnimation(frames, 0);
                            } else if (frames == GameCanvas.crashSequence) {
                                nextState[6] &= ~0x2e;
                                boolean b2
                                        = (nextState[6] & 1) == 0 && (flags & 0xe) != 8;

                                if (b2)
                                {
                                    frames = GameCanvas.headPath;
                                    frameSet = GameCanvas.headFrames;
                                }
                                else
                                {
                                    frames = GameCanvas.pathNodes;
                                    frameSet = GameCanvas.rightArmFrames;
                                }
                                GameCanvas.startAnimation(frames, 0);
                            }
                        } else
                            GameCanvas.advanceCurve(frames, state[8]);
                    }
                }
                // The ammo value starts from GameCanvas.ammoValue and is overridden by the frame
                // set: torsoFrames always gives 1, and while pendingTime is negative the right arm
                // and head sets give 0 and the left arm and hand sets give 1.
                int ammo = GameCanvas.ammoValue;
                if (frameSet == GameCanvas.torsoFrames) {
                    ammo = 1;
                } else if (GameCanvas.pendingTime < 0) {
                    if (frameSet == GameCanvas.rightArmFrames) {
                        int x = nextState[2];
                        if (x < 0) x = -x;
                        int y = nextState[3];
                        if (y < 0) y = -y;
                        if ((x + y) > (GameCanvas.halfWidth))
                            ammo = 0;
                        else
                            ammo = 0;
                    }
                    if (frameSet == GameCanvas.leftArmFrames)
                        ammo = 1;
                    if (frameSet == GameCanvas.headFrames)
                        ammo = 0;
                    if (frameSet == GameCanvas.handFrames)
                        ammo = 1;
                }
                // These three frame sets clear bit 0x20 of nextState[6], which applyCommand type 3
                // sets.
                if (frameSet == GameCanvas.rightArmFrames ||
                        frameSet == GameCanvas.shieldFrames ||
                        frameSet == GameCanvas.bowFrames)
                    nextState[6] &= ~0x20;
                // setPendingValue is called only when the value differs, not on every tick.
                if (ammo != GameCanvas.ammoValue) {
                    GameCanvas.setPendingValue(ammo, -1);
                }
                break;
            }
        }
        // The commit copies all nine entries, then setPosition writes x and y back into state,
        // nextState and position, applies clamping if enabled and re-sorts the sprites; nextState
        // therefore starts the next tick equal to state.
        if (type != -1) {
            for (int i = 0; i < 9; i++) state[i] = nextState[i];
            setPosition(state[0], state[1]);
        }
    }

    // Resolves contact with another actor: aligns both time steps and adjusts the other's motion
    public final void interact(Actor other)
    {
        // While this actor has a mode set, both actors end up on the shorter of the two steps: the
        // other takes this step, or this one takes the other's and update() runs with it. Example:
        // this 20480, other 16384 gives this 16384. With mode 0 neither step changes.
        int shortestTime = state[8];
        int otherShortestTime = other.state[8];
        if ((flags & 0xe) != 0 && shortestTime <= otherShortestTime)
            other.state[8] = shortestTime;
        else
        if ((flags & 0xe) != 0)
        {
            state[8] = otherShortestTime;
            update();
        }

        switch (type) {
            case 10:
            case 19: {
                // Types 10 and 19 carry the other actor: its y is pinned to this box's top
                // (state[1] + bounds[1]), its vertical speed follows nextState[3], and entries [4]
                // and [5] start at zero.
                int smallestTime = other.state[8];
                int otherX = other.state[0];
                other.state[1] = state[1] + bounds[1];
                int vx = other.state[2];
                other.state[3] = nextState[3];
                other.state[4] = 0;
                int accel = 0;
                other.state[5] = 0;
                // Input bits are tested with keyMasks[2] and keyMasks[3]; the local names left and
                // right follow those masks.
                long keys = GameCanvas.frameTicks;
                boolean left = (keys & GameCanvas.keyMasks[2]) != 0;
                boolean right = (keys & GameCanvas.keyMasks[3]) != 0;
                int clampPButtom = GameCanvas.halfWidth;
                boolean clampLeft = false;
                boolean clampBottom = false;
                boolean clampToLeft = false;
                boolean clampTop = false;
                boolean bl = false;
                int playerX = state[0];
                // A type 10 with neither key held drifts the other actor toward this x at
                // bossCount >> 2, and bl records that so an overshoot is snapped back at the end.
                if (type == 10 && !left && !right) {
                    bl = true;
                    if (otherX < playerX) vx = other.state[2] = GameCanvas.bossCount >> 2;
                    else if (otherX > playerX) vx = other.state[2] = -(GameCanvas.bossCount >> 2);
                    else {
                        other.state[2] = 0;
                        vx = 0;
                    }
                }
                if (left || right) {
                    long clampMovement = 0;
                    // With the left mask and positive vx the other decelerates at -60000 and takes
                    // mode 4 above 256 or mode 0 otherwise. The time to reach zero is ((-vx << 10)
                    // / clampMovement * 1000) << 10; when it lies inside the step, the step is cut
                    // to it and clampLeft later sets vx to exactly 0.
                    if (left) {
                        if (vx > 0) {
                            clampMovement = -60000;
                            other.nextState[6] &= ~0xe;
                            if (vx > 256) other.nextState[6] |= 4;
                            else other.nextState[6] |= 0;

                            // time until the velocity reaches zero
                            long u = ((long) -vx << 10) / clampMovement * 1000L << 10;
                            // Example: vx = 30000 gives 30720000 / 60000 = 512, times 1000 =
                            // 512000, shifted left 10 = 524288000, which cuts the step only if it
                            // is smaller than smallestTime.
                            if (u > -1 && u < smallestTime) {
                                clampLeft = true;
                                other.state[8] = smallestTime = (int) u;
                            }
                        } else {
                            other.nextState[6] &= ~0xe;
                            other.nextState[6] |= 0;
                        }
                    } else {
                        // With the right mask the other accelerates at 60000 up to halfWidth and
                        // always gets mode 6; at or above halfWidth the acceleration is 0.
                        if (vx < clampPButtom) {
                            clampMovement = 60000;
                            // time until the velocity reaches the limit
                            long u = ((long) (clampPButtom - vx) << 10) / clampMovement * 1000L << 10;
                            if (u > -1 && u < smallestTime) {
                                clampToLeft = true;
                                other.state[8] = smallestTime = (int) u;
                            }
                        } else {
                            clampMovement = 0;
                        }
                        other.nextState[6] &= ~0xe;
                        other.nextState[6] |= 6;
                    }
                    accel = (int) (0L + clampMovement);
                } else if ((other.nextState[6] & 0xe) != 8) {
                    other.nextState[6] &= ~0xe;
                    other.nextState[6] |= 0;
                }

                // Below brakeLimit the acceleration is replaced by +60000 regardless of keys, with
                // the same crossing-time cut; above bossCount it becomes -60000. The later check
                // wins when both apply.
                int brakeLimit = GameCanvas.brakeLimit;
                if (brakeLimit > vx) {
                    accel = 60000;
                    long u = ((long) (brakeLimit - vx) << 10) / accel * 1000L << 10;
                    if (u > -1 && u < smallestTime) {
                        clampBottom = true;
                        other.state[8] = smallestTime = (int) u;
                    }
                }
                int bossCount = GameCanvas.bossCount;
                if (vx > bossCount) {
                    accel = -60000;
                    long u = ((long) (bossCount - vx) << 10) / accel * 1000L << 10;
                    if (u > -1 && u < smallestTime) {
                        clampTop = true;
                        other.state[8] = (int) u;
                    }
                }

                other.state[4] = accel;
                // other.state now holds x, y, vx, vy, acceleration and the possibly cut step, and
                // is passed with other.nextState to interpolateCurve; the code below reads
                // other.nextState[0] as the result.
                GameCanvas.interpolateCurve(other.nextState, other.state, 3);

                // how far the other actor must be outside of the collision box after the curve stops
                int safeX = nextState[0] + bounds[2];
                // If the other ends at or past this box's right edge, the quadratic with
                // coefficients accel / 10, 5 * vx and -125 * (safeX - otherX) is solved, and a
                // root that, scaled by 40, is positive and no later than the step becomes the
                // shared step of both actors.
                if (other.nextState[0] >= safeX) {
                    boolean hit = GameCanvas.solveQuadratic(accel / 10, 5 * vx, -125 * (safeX - otherX));
                    int hitTime = other.state[8] + 1;
                    if (hit) {
                        hit = false;
                        // hitTime starts one past the step, so the smallest qualifying root wins
                        // and a root exactly at the step still counts.
                        for (int k = 0; k < GameCanvas.roots.length; k++) {
                            int ex = GameCanvas.roots[k] * 40;
                            // when the two curves met
                            if (ex > 0 && ex < hitTime) {
                                hitTime = ex;
                                hit = true;
                            }
                        }
                    }
                    // A found crossing places the other 64 units past the edge and cancels every
                    // velocity clamp, since the step no longer ends at a clamp time.
                    if (hit) {
                        other.state[8] = hitTime;
                        this.state[8] = hitTime;
                        other.nextState[0] = safeX + 64;
                        clampTop = false;
                        clampToLeft = false;
                        clampBottom = false;
                        clampLeft = false;
                    }
                }
                // At most one clamp is applied, in this priority: zero, brakeLimit, halfWidth,
                // bossCount.
                if (clampLeft)
                    other.nextState[2] = 0;
                else if (clampBottom)
                    other.nextState[2] = GameCanvas.brakeLimit;
                else if (clampToLeft)
                    other.nextState[2] = GameCanvas.halfWidth;
                else if (clampTop)
                    other.nextState[2] = GameCanvas.bossCount;

                // The drift is snapped when x before and after lie on opposite sides of this x or
                // on it, which makes the product of the two signed offsets <= 0; the long product
                // avoids overflow. Example: -2048 before and +512 after give a negative product,
                // so x becomes playerX and vx 0.
                if (bl && (long) (other.nextState[0] - playerX) * (otherX - playerX) <= 0L) {
                    other.nextState[2] = 0;
                    other.nextState[0] = playerX;
                }
                break;
            }
            case 16: {
                // Type 16 holds the other 128 units above its own y and rebuilds the other's
                // motion from scratch on each contact.
                int otherBottom = other.state[0];
                int xDirection = other.state[1] = position[1] - 128;
                other.state[2] = 0;
                int left1 = 0;
                other.state[3] = 0;
                int move = 0;
                other.state[4] = 0;
                other.state[5] = 0;
                // Uses keys pressed this tick, falling back to released keys when none were
                // pressed.
                long activeDirection = GameCanvas.keysPressed;
                if (activeDirection == 0L) activeDirection = GameCanvas.keysReleased;
                boolean left = (activeDirection & GameCanvas.keyMasks[2]) != 0;
                boolean right = (activeDirection & GameCanvas.keyMasks[3]) != 0;
                int offset = position[0] - otherBottom;
                // Without the right mask, the left behaviour is forced unless the other is more
                // than three quarters of the left extent away. Example: bounds[0] = -4096 gives a
                // threshold of -3072; an offset of 1024 gives -1024 > -3072, so left becomes true.
                if (!right && -offset > (3 * bounds[0] >> 2)) left = true;
                if (left) left1 = -GameCanvas.halfWidth >> 2;
                else if (right) left1 = GameCanvas.halfWidth >> 2;
                // The value read from frames (2 when frames is null) tilts y and vertical speed by
                // a quarter of the offset and of the horizontal speed, in opposite directions for
                // 0 and 2; other values leave them at their start values.
                int frameSetType = 2;
                if (frames != null)
                    frameSetType = frames[5 + 2 * frames[3]];
                switch (frameSetType) {
                    case 0:
                        xDirection -= offset / 4;
                        move = -(left1 / 4);
                        break;
                    case 2:
                        xDirection += offset / 4;
                        move = left1 / 4;
                        break;
                }
                // x is restored to the value read at entry, so the curve starts from the other's
                // own position.
                other.state[0] = otherBottom;
                other.state[1] = xDirection;
                other.state[2] = left1;
                other.state[3] = move;
                GameCanvas.interpolateCurve(other.nextState, other.state, 3);
                int bottom1 = position[0] + bounds[0] - other.bounds[2];
                int top2 = position[0] + bounds[2] - other.bounds[0];
                int left2 = other.nextState[0];
                // If the resulting x lies more than 1024 outside the range bottom1..top2 where the
                // two boxes overlap, the other is released: mode 4 in flags, mode cleared in
                // state[6], mode 14 queued in nextState[6] and vertical speed zeroed.
                if (left2 - top2 > 1024 || left2 - bottom1 < -1024) {
                    other.flags &= ~0xe;
                    other.flags |= 4;
                    other.nextState[6] &= ~0xe;
                    other.state[6] &= ~0xe;
                    other.nextState[6] |= 0xe;
                    other.nextState[3] = 0;
                }
                return;
            }
            case 21:
                // Type 21 keeps the other fixed 1024 units left of its position.
                other.nextState[0] = position[0] - 1024;
                other.nextState[1] = position[1];
                return;
        }
    }

    /**
     * Type 21 is the only type that reports false.
     */
    public final boolean isCollidable() {
        boolean collidable = true;
        switch (type) {
            case 21:
                collidable = false;
                break;
        }
        return collidable;
    }

    // Reacts to the player touching this actor from the given side
    public final void applyCommand(Actor player, int side) {
        // side 1 and 2 reflect the horizontal velocity, 3 sets a fixed negative vertical speed,
        // and 4 reflects the vertical speed when bit 0 of [6] is clear. Trigger types only change
        // GameCanvas state and then usually remove themselves.
        switch (type) {
            case 0:
            case 1:
            case 6:
            case 7:
            case 9: {
                GameCanvas.updateKart(player);
                boolean airborne = (player.nextState[6] & 1) != 0;
                int absvx = player.nextState[2];
                int absvy = player.nextState[3];
                // Speed is approximateSqrt((vx² + vy²) >> 10) << 5, kept at least 1, and each unit
                // component is velocity << 10 divided by it. Example: vx 3000 and vy 4000 sum to
                // 25000000, >> 10 is 24414; if the root comes back as 156, speed is 4992 and
                // unitvx is 615.
                int vector = GameCanvas.approximateSqrt((int) ((long) absvx * absvx + (long) absvy * absvy >> 10)) << 5;
                if (vector == 0) vector = 1;
                int svx = absvx;
                int svy = absvy;
                int unitvx = (int) ((long) absvx << 10) / vector;
                int unitvy = (int) ((long) absvy << 10) / vector;
                boolean dead = false;
                boolean added = false;
                // The old mode is saved and cleared; unless a case below replaces jumpState, it is
                // put back at the end.
                int jumpState = player.nextState[6] & 0xe;
                player.nextState[6] &= ~0xe;

                int centreY = player.nextState[1] - nextState[1];
                // An actor whose y is more than 512 (type 0) or 768 (type 1) less than this one's
                // counts as a side 3 touch whatever side was passed.
                if (type == 0 && centreY < -8 * 64 || type == 1 && centreY < -12 * 64)
                    side = 3;
                hit:
                switch (side) {
                    case 1:
                    case 2:
                        // Sides 1 and 2 send the actor back at twice the unit speed, and
                        // vertically too when bit 0 is set. Type 0 below 4096 leaves without harm,
                        // quadrupling both components when bit 0 is set and svy is below -256;
                        // faster type 0 doubles again and, like type 1, sets dead. Types 6 and 7
                        // set dead only for a negative result; other types stop at the bounce.
                        svx = -unitvx << 1;
                        if (airborne) {
                            svy = -unitvy << 1;
                        }
                        switch (type) {
                            case 0:
                                if (absvx < 4096) {
                                    if (airborne && svy < -256) {
                                        svx <<= 2;
                                        svy <<= 2;
                                    }
                                    break hit;
                                }
                                svx <<= 1;
                                if (airborne)
                                    svy <<= 1;
                                break;
                            case 1:
                                break;
                            case 6:
                            case 7:
                                if (svx < 0) dead = true;
                                break hit;
                            default:
                                break hit;
                        }
                        // A dead hit with bit 0 clear also zeroes vertical speed.
                        dead = true;
                        if (airborne) break;
                        svy = 0;
                        break;
                    case 3:
                        // Side 3 gives -12000, replaced by -24000 with mode 2 on type 0, and by
                        // -9000 with mode 10 on type 1, which leaves the switch before added is
                        // set.
                        svy = -absvy;
                        if (side == 3) {
                            svy = -12000;
                        }
                        switch (type) {
                            case 0:
                                jumpState = 2;
                                svy = -24000;
                                break;
                            case 1:
                                jumpState = 10;
                                svy = -9000;
                                break hit;
                        }
                        added = true;
                        break;
                    case 4:
                        // Side 4 reflects vertical speed only when bit 0 is clear; types 1, 6 and
                        // 7 set mode 8.
                        if (!airborne)
                            svy = -absvy;
                        switch (type) {
                            case 1:
                            case 6:
                            case 7:
                                jumpState = 8;
                                break;
                        }
                        added = true;
                        break;
                }
                // Added bounces keep at least 2560 of horizontal speed in the current direction; a
                // zero svx becomes +2560.
                if (added) {
                    if (svx < 0) {
                        if (svx > -2560) svx = -2560;
                    } else if (svx < 2560) {
                        svx = 2560;
                    }
                }
                // A dead hit records the tick in delayTicks, takes 85 from speed unless
                // debugEnabled, drops anything under 85 to 0 and forces mode 8. Example: 200
                // becomes 115; 150 becomes 65 and then 0.
                if (dead) {
                    GameCanvas.delayTicks = GameCanvas.tick;
                    if (!GameCanvas.debugEnabled) GameCanvas.speed -= 85;
                    if (GameCanvas.speed < 85) GameCanvas.speed = 0;
                    GameCanvas.setHealth(GameCanvas.speed);
                    jumpState = 8;
                }
                // The mode is ORed back into the bits cleared above.
                player.nextState[2] = svx;
                player.nextState[3] = svy;
                player.nextState[6] |= jumpState;
                return;
            }
            case 3: {
                // Type 3 sets mode 2 in flags and bit 0x20 in nextState[6], limits horizontal
                // speed to ±24000 and scales vertical speed by the same ratio to keep the
                // direction. Example: 48000 and -12000 become 24000 and -6000. originalVx is
                // nonzero whenever the limit changed it, so the division never sees zero; rangeMin
                // restarts at 0.
                GameCanvas.updateKart(player);
                player.flags &= ~0xe;
                player.flags |= 2;
                player.nextState[6] |= 0x20;
                long vx;
                long originalVx = vx = player.nextState[2];
                long vy = player.nextState[3];
                if (vx > 24000L) vx = 24000L;
                if (vx < -24000L) vx = -24000L;
                if (vx != originalVx) {
                    player.nextState[3] = (int) (vy * vx / originalVx);
                    player.nextState[2] = (int) vx;
                }
                player.rangeMin = 0;
                return;
            }
            case 4:
            case 5:
                // Type 4 activates and type 5 deactivates the parent, then the trigger removes
                // itself.
                if (this.parent != null) this.parent.setActive(type == 4);
                GameCanvas.removeActor(this);
                return;
            case 10:
                // Type 10 puts the player on its top, clears bits 0-3 of state[6] and copies the
                // word into nextState[6], starts the path animation, links both ways and sets the
                // player's mode 8.
                GameCanvas.updateKart(player);
                player.nextState[1] = position[1] + bounds[1];
                player.state[6] &= ~0xf;
                player.nextState[6] = player.state[6];
                player.frames = GameCanvas.pathNodes;
                player.frameSet = GameCanvas.rightArmFrames;
                GameCanvas.startAnimation(player.frames, 0);
                player.parent = this;
                this.parent = player;
                player.flags &= ~0xe;
                player.flags |= 8;
                return;
            case 11:
                // Type 11 allows negative values and sets energy to 15360 (15 << 10); type 12 only
                // turns that off.
                GameCanvas.allowNegative = true;
                GameCanvas.energy = 15360;
                GameCanvas.removeActor(this);
                return;
            case 12:
                GameCanvas.allowNegative = false;
                GameCanvas.removeActor(this);
                return;
            case 13:
            case 14: {
                // Types 13 and 14 call setPendingValue(0, 750), raise camTargetY or levelIndex by
                // one, pass the new value to setLives or setScore, and set alertTime 750 ahead.
                GameCanvas.setPendingValue(0, 750);
                GameCanvas.updateKart(player);
                if (type == 13) {
                    GameCanvas.camTargetY++;
                    GameCanvas.setLives(GameCanvas.camTargetY);
                } else {
                    GameCanvas.levelIndex++;
                    GameCanvas.setScore(GameCanvas.levelIndex);
                }
                GameCanvas.alertTime = GameCanvas.tick + 750;
                GameCanvas.removeActor(this);
                return;
            }
            case 16: {
                GameCanvas.updateKart(player);
                // Type 16 clamps the player's x into its box, tilts y by a quarter of the offset
                // from centre using the same frames value as interact(), then links like type 10.
                int clampBottom = position[0] + bounds[0];
                int clampToLeft = position[0] + bounds[2];
                int clampTop = player.nextState[0];
                if (clampTop < clampBottom) clampTop = clampBottom;
                if (clampTop > clampToLeft) clampTop = clampToLeft;
                int left = position[1] - 128;
                int left1 = 2;
                int left2 = position[0] - clampTop;
                if (frames != null) {
                    left1 = frames[5 + 2 * frames[3]];
                }
                switch (left1) {
                    case 0:
                        left -= left2 / 4;
                        break;
                    case 2:
                        left += left2 / 4;
                        break;
                }
                player.nextState[0] = clampTop;
                player.nextState[1] = left;
                player.state[6] &= ~0xf;
                player.nextState[6] = player.state[6];
                player.frames = GameCanvas.pathNodes;
                player.frameSet = GameCanvas.rightArmFrames;
                GameCanvas.startAnimation(player.frames, 0);
                player.parent = this;
                this.parent = player;
                player.flags &= ~0xe;
                player.flags |= 8;
                return;
            }
            case 19:
                GameCanvas.updateKart(player);
                player.nextState[1] = position[1] + bounds[1];
                player.state[6] &= ~0xf;
                player.nextState[6] = player.state[6];
                player.parent = this;
                this.parent = player;
                player.flags &= ~0xe;
                player.flags |= 8;
                return;
            case 20:
                GameCanvas.resetPlayer();
                return;
            case 21:
                GameCanvas.updateKart(player);
                player.frames = GameCanvas.pathNodes;
                player.frameSet = GameCanvas.rightArmFrames;
                GameCanvas.startAnimation(player.frames, 0);
                player.parent = this;
                this.parent = player;
                // Type 21 also starts its own zeroTable animation with mode 6 and clears 0x10;
                // tick() sets 0x10 again when that animation ends.
                this.frames = GameCanvas.zeroTable;
                GameCanvas.startAnimation(frames, 0);
                this.flags &= ~0xe;
                this.flags |= 6;
                GameCanvas.setActorActive(this, true);
                player.flags &= ~0xe;
                player.flags |= 8;
                this.flags &= ~0x10;
                return;
            case 25:
                // Type 25 reads column 3 of the levelTable row at coins: zero opens the result
                // screen, anything else sets nextState to 3.
                if (GameCanvas.levelTable[GameCanvas.coins][3] == 0) {
                    GameCanvas.startResultScreen();
                } else {
                    GameCanvas.nextState = 3;
                }
                GameCanvas.removeActor(this);
                return;
            case 26:
                GameCanvas.app.showTextInput("popup msg: " + code);
                GameCanvas.removeActor(this);
                return;
            case 28: // sets the level's speed limits
                // code and direction are whole-unit speeds divided by 16. Example: code 160 gives
                // bossCount 10240, boostSpeedLimit 6826, brakeLimit -10240 and boostBrakeLimit
                // -6826; direction 80 gives halfWidth 5120.
                GameCanvas.bossCount = (code << 10) / 16;
                GameCanvas.boostSpeedLimit = GameCanvas.bossCount * 2 / 3;
                GameCanvas.halfWidth = (direction << 10) / 16;
                GameCanvas.brakeLimit = -GameCanvas.bossCount;
                GameCanvas.boostBrakeLimit = GameCanvas.brakeLimit * 2 / 3;
                GameCanvas.removeActor(this);
                return;
            case 29:
                // Type 29 sets stopX direction ticks ahead and mirrored when code is 0.
                GameCanvas.stopX = GameCanvas.tick + direction;
                GameCanvas.mirrored = code == 0;
                GameCanvas.removeActor(this);
                return;
            case 30:
                GameCanvas.setCameraMode(code, 1000);
                GameCanvas.removeActor(this);
                return;
            case 33:
                // Type 33 stores its x, its y less one unit, the tick and camTargetY, and clears
                // 0x10; it ends with break instead of removing itself, so it stays in place and
                // can fire again.
                GameCanvas.savedX = position[0];
                GameCanvas.savedY = position[1] - (1 << 10);
                GameCanvas.savedCamX = GameCanvas.tick;
                GameCanvas.savedCamY = GameCanvas.camTargetY;
                flags &= ~0x10;
                // hintTime is set 2000 ahead only when resumeTick is earlier than the current
                // tick.
                if (GameCanvas.resumeTick < GameCanvas.tick) {
                    GameCanvas.hintTime = GameCanvas.tick + 2000;
                }
                break;
        }
    }

    // Spawns the linked actor for some types while this one is active
    public final void propagateState()
    {
        // Spawns only while activated: type 2 creates a type 1 and type 8 a type 7; other types do
        // nothing. If allocSprite returns null nothing is spawned, and the chain stops until
        // propagateState is called again.
        if ((flags & 0x20) != 0) {
            int rcType = -1;
            switch (type) {
                case 2: rcType = 1; break;
                case 8: rcType = 7; break;
            }
            Actor rc;
            if (rcType != -1 &&
                    (rc = GameCanvas.allocSprite(rcType)) != null) {
                rc.parent = this;
                rc.setPosition(position[0], position[1]);
                // setPosition already matched x and y; the loop copies the remaining entries so
                // the child's nextState equals its state.
                for (int i = 0; i < state.length; i++) rc.nextState[i] = rc.state[i];
            }
        }
    }

    // active = true activates, false deactivates
    public final void setActive(boolean active)
    {
        // Activating a type 19 that is already activated returns early, so timer and the follower
        // chain are not restarted. Activation sets 0x20 before propagateState, which needs it to
        // spawn.
        if (active) {
            if (type == 19 && ((flags & 0x20) != 0)) return;
            flags |= 0x20;
            propagateState();

            // Types 10, 16 and 19 restart timer and phase, take mode 6 and are registered active
            // in GameCanvas.
            switch (type)
            {
                case 10:
                case 16:
                case 19:
                    phase = 0;
                    timer = 0;
                    flags &= ~0xe;
                    flags |= 6;
                    GameCanvas.setActorActive(this, true);
                    break;
            }
            return;
        }
        // Deactivation clears 0x20 for every type; types 10 and 16 also reset timer and phase and
        // clear the mode, while a type 19 keeps its mode.
        flags &= ~0x20;
        switch (type)
        {
            case 10:
            case 16:
                phase = 0;
                timer = 0;
                flags &= ~0xe;
                GameCanvas.setActorActive(this, false);
                break;
        }
    }

    /**
     * Called from interact() after a step change; types 10 and 16 advance timer by state[8], type
     * 21 pushes mode 6 onto its rider, and type 1000 throws itself off its carrier.
     */
    public final void update()
    {
        switch (type) {
            case 10: // moves back and forth between rangeMin and rangeMax, then pauses
            {
                if ((flags & 0x20) != 0) {
                    // A cycle is range (direction << 10) of motion plus windDuration (length <<
                    // 10) of pause; timer wraps with % once it reaches a full cycle, a negative
                    // value counts as 0, and ms is held at range during the pause. The first half
                    // moves from rangeMin to rangeMax, the second half back.
                    int ms = timer += state[8];
                    int range = direction << 10;
                    int windDuration = length << 10;
                    int bouncePhase = range >> 1;
                    if (ms < 0) ms = 0;
                    if (ms >= range + windDuration) {
                        ms = timer %= range + windDuration;
                    }
                    if (ms > range) ms = range;
                    int tx, tv;
                    if (ms < bouncePhase) {
                        tx = (int) ((long) (rangeMax - rangeMin) * ms / bouncePhase);
                        tv = rangeMax - rangeMin;
                    } else {
                        tx = (int) ((long) (rangeMax - rangeMin) * (range - ms) / bouncePhase);
                        tv = rangeMin - rangeMax;
                    }
                    // During the pause ms is capped below timer, so speed is 0; while moving,
                    // speed is ±(rangeMax - rangeMin) * 1000 / (direction >> 1). Example:
                    // direction 2000, rangeMin 0, rangeMax 10240 and timer 512000 give y 5120 and
                    // speed 10240.
                    if (ms < timer) tv = 0;
                    tv = tv * 1000 / (direction >> 1);
                    nextState[1] = rangeMin + tx;
                    state[3] = nextState[3] = tv;
                }
                return;
            }
            case 16:
            {
                int previousTimer = timer;
                // Type 16 wraps timer over direction << 10 and sets phase to 1 on the first wrap.
                if ((flags & 0x20) != 0) {
                    int race = direction << 10;
                    timer += state[8];
                    while (timer > race) {
                        timer -= race;
                        phase = 1;
                    }
                }
                // Dropping below 1000 << 10 happens only on a wrap, since timer otherwise grows;
                // then a rider more than 1024 left or 256 right of this x is given mode 6.
                if (parent != null && previousTimer > (1000 << 10) && timer < (1000 << 10)) {
                    int head = position[0] - parent.position[0];
                    if (head > 1024 || head < -256) {
                        parent.flags &= ~0xe;
                        parent.flags |= 6;
                    }
                }
                return;
            }
            case 19:
                break;
            // Type 21 sets its rider to mode 6 and leaves the switch; without a rider it returns.
            case 21:
                if (parent != null) {
                    parent.flags &= ~0xe;
                    parent.flags |= 6;
                    break;
                }
                return;
            case 1000: { // throws the actor off its carrier
                flags &= ~0xe;
                flags |= 4;
                // parent must be non-null. Types 10 and 19 drop the rider with y reduced by 64 and
                // speed -1500, queueing mode 14; types 16 and 21 launch it with mode 2, or mode 10
                // when it stands more than 256 right of a type 16, using fixed speeds for type 21.
                // For any other carrier only mode 4 is set and the links stay.
                switch (parent.type) {
                    case 10:
                    case 19:
                        state[3] = nextState[3] = -1500;
                        nextState[1] -= 64;
                        state[1] = nextState[1];
                        nextState[6] &= ~1;
                        nextState[6] &= ~0xe;
                        // Copying [6] into state before queueing the new mode makes tick() see a
                        // mode change.
                        state[6] = nextState[6];
                        nextState[6] |= 0xe;
                        parent.parent = null;
                        parent = null;
                        break;
                    case 16:
                    case 21: {
                        int vx = 6000;
                        int vy = -48000;
                        int jumpState = 2;
                        if (parent.type == 21) {
                            vx = 35840;
                            vy = -24000;
                        } else if (parent.type == 16 && parent.position[0] - position[0] < -256) {
                            vx = -9216;
                            vy = -15000;
                            jumpState = 10;
                        }
                        state[2] = nextState[2] = vx;
                        state[3] = nextState[3] = vy;
                        nextState[6] &= ~1;
                        nextState[6] &= ~0xe;
                        state[6] = nextState[6];
                        nextState[6] |= jumpState;
                        nextState[1] -= 256;
                        parent.parent = null;
                        parent = null;
                        break;
                    }
                }
                return;
            }
            default:
                return;
        }
    }
    // Sets the absolute position and syncs position, state and nextState
    public final void setPosition(int x, int y) {
        // Clamping applies only when clamped is set; all three copies then hold the same x and y.
        if (clamped) {
            if (x < 0) x = 0; else if (x > maxX) x = maxX;
            if (y < 0) y = 0; else if (y > maxY) y = maxY;
        }
        state[0] = nextState[0] = position[0] = x;
        state[1] = nextState[1] = position[1] = y;
        // The layer's sprites are re-sorted on every call, including the commit in each tick.
        GameCanvas.sortSpritesRange(layer, 0, GameCanvas.spriteCount);
    }
    // Draws this object to the given Graphics
    public final void draw(Graphics buffer) {

        // Position is converted to screen pixels; the view rectangle read below is used only for
        // culling types 6, 7 and 10.
        int sx = GameCanvas.toScreenX(position[0]);
        int sy = GameCanvas.toScreenY(position[1], 0);

        // With a frame set the sprite is drawn and nothing else: the frame comes from frames, or
        // is 0 when frames is null.
        if (frameSet != null) {
            int frame = 0;
            if (frames != null) frame = GameCanvas.evaluateCurve(frames);
            else if (type == 21) { // idle wobble
                // tick >> 4 & 2 shifts x by 0 or 2 pixels and tick >> 6 & 1 shifts y by 0 or 1.
                sx += GameCanvas.tick >> 4 & 2;
                sy += GameCanvas.tick >> 6 & 1;
            }
            GameCanvas.drawFrame(buffer, frameSet, frame, sx, sy);
            return;
        }

        int TX = GameCanvas.instance.viewX;
        int TY = GameCanvas.instance.viewY;
        int TW = GameCanvas.instance.viewWidth;
        int TH = GameCanvas.instance.viewHeight;

        switch (this.type) {
            case 6:
            case 7: { // column: bottom piece, repeated middle pieces, top piece
                // The box is converted to pixels; the bottom piece sits on the box bottom, middle
                // pieces stack toward smaller y until they pass top, and the top piece is drawn
                // last over the rest. The culling test uses half the box size around the position,
                // not the bounds themselves.
                int top = sy + (bounds[1] * 16 >> 10);
                int height = (bounds[3] - bounds[1]) * 16 >> 10;
                int width = (bounds[2] - bounds[0]) * 16 >> 10;
                Image bottomImage = GameCanvas.loadImage(131, 0);
                int bottomY = top + height - bottomImage.getHeight();
                if (sx - (width >> 1) <= TX + TW && sy - (height >> 1) <= TY + TH
                        && sx + (width >> 1) >= TX && sy + (height >> 1) >= TY) {
                    buffer.drawImage(bottomImage, sx, bottomY, Graphics.HCENTER | Graphics.TOP);
                    Image middleImage = GameCanvas.loadImage(130, 0);
                    int middleHeight = middleImage.getHeight();
                    for (int y = bottomY - middleHeight; y > top; y -= middleHeight) {
                        buffer.drawImage(middleImage, sx, y, Graphics.HCENTER | Graphics.TOP);
                    }
                    buffer.drawImage(GameCanvas.loadImage(129, 0), sx, top, Graphics.HCENTER | Graphics.TOP);
                    return;
                }
                break;
            }

            case 10: {
                int oldClipX = buffer.getClipX();
                int oldClipY = buffer.getClipY();
                int oldClipWidth = buffer.getClipWidth();
                int oldClipHeight = buffer.getClipHeight();
                int ocly2 = GameCanvas.toScreenY(rangeMin, 0);

                int tick = GameCanvas.tick;
                // iy cycles 0 to 15 over every 256 ticks; tick 200 gives 200 * 16 >> 8 = 12. The
                // strip runs from this y to the screen y of rangeMin, clipped to the view, and the
                // old clip is restored afterwards.
                int iy = (tick & 0xff) * 16 >> 8;

                Image img2 = GameCanvas.loadImage(134, 0);
                int iyw = img2.getHeight();
                int ixw = img2.getWidth();
                if (sx - (ixw >> 1) <= (TX + TW) && sy <= (TY + TH) &&
                    (sx + (ixw >> 1)) >= TX && ocly2 >= TY) {
                    int y = sy;
                    if (sy < TY) y = TY;
                    int bottom = ocly2;
                    if (ocly2 > (TY + TH)) bottom = TY + TH;
                    buffer.setClip(oldClipX, y, oldClipWidth, bottom - y);
                    // scrolling strip between the two ends
                    for (int drawY = sy - iy; drawY < bottom; drawY += iyw) {
                        buffer.drawImage(img2, sx, drawY, Graphics.HCENTER | Graphics.TOP);
                    }
                    buffer.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
                }

                // Bit 9 of tick alternates the hub image between 132 and 133 every 512 ticks.
                Image hub = GameCanvas.loadImage(132 + ((tick & 0x200) >> 9), 0);
                int hubWidth = hub.getWidth();
                int hubHeight = hub.getHeight();
                if ((sx - (hubWidth >> 1)) <= (TX + TW)
                    && sy - (hubHeight >> 1) <= (TY + TH)
                    && (sx + (hubWidth >> 1)) >= TX &&
                       (sy + (hubHeight >> 1)) >= TY) {
                    buffer.drawImage(hub, sx, sy, Graphics.HCENTER | Graphics.VCENTER);
                    return;
                }
                break;
            }

            case 16: {
                // Door frame 2 is the default; while activated with phase above 0 and timer under
                // 300 << 10 it is 1 for the first 150 << 10 and 0 for the rest.
                int farBonusTrigger = 2;
                if ((flags & 0x20) != 0 && phase > 0 && timer < (300 << 10)) {
                    farBonusTrigger = 1 - (timer / (150 << 10));
                }
                GameCanvas.drawFrame(buffer, GameCanvas.doorFrames, farBonusTrigger, sx, sy);
                // Door frame 0 puts a shadow frame at nsy + 24, frame 1 at nsy + 12, and frame 2,
                // once phase is set, one moving from nsy + 24 by dx and dy computed from t = timer
                // - (300 << 10).
                int nsx = sx + 40 - (GameCanvas.shadowFrames[4] >> 1);
                int nsy = sy - 12 - (GameCanvas.shadowFrames[5] >> 1);
                int lowY = nsy + 24;
                switch (farBonusTrigger) {
                    case 0:
                        GameCanvas.drawFrame(buffer, GameCanvas.shadowFrames, 0, nsx, lowY);
                        break;
                    case 1:
                        GameCanvas.drawFrame(buffer, GameCanvas.shadowFrames, 0, nsx, nsy + 12);
                        break;
                    case 2: {
                        if (phase > 0) {
                            // t in ms, fixed-point 10
                            long t = timer - (300 << 10);
                            int dx = (int) (2048L * t / 1000L >> 10) * 16 >> 10;
                            int dy = ((int) (-6000L * t >> 10) / 1000
                                    + (int) ((60000L * t / 1000L >> 10) * t / 1000L >> 11)) * 16 >> 10;
                            GameCanvas.drawFrame(buffer, GameCanvas.shadowFrames, 0, nsx + dx, lowY + dy);
                        }
                        break;
                    }
                }
                // While activated a second shadow frame moves: d is the full drop at 15000 over
                // the cycle and h the drop so far, so it starts at nsy - d and reaches nsy at the
                // cycle end. Example: direction 1000 gives 7500 before the * 16 >> 10 conversion,
                // so d is 117 pixels.
                if ((flags & 0x20) != 0) {
                    long maxf = direction << 10;
                    long t = this.timer;
                    int d = (int) ((15000L * maxf / 1000L >> 10) * maxf / 1000L >> 11) * 16 >> 10;
                    int h = (int) ((15000L * t / 1000L >> 10) * t / 1000L >> 11) * 16 >> 10;
                    GameCanvas.drawFrame(buffer, GameCanvas.shadowFrames, 0, nsx, nsy - d + h);
                }
                return;
            }

            case 19: {
                // chestFrames[4] is used to centre each frame on a 16-pixel cell; the trail starts
                // just outside the shrinking side.
                int cw = (GameCanvas.chestFrames[4] - 16) >> 1;
                int startX = sx + ((bounds[0] * 16) >> 10);
                int top = sy + ((bounds[1] * 16) >> 10);
                int right = sx + ((bounds[2] * 16) >> 10);
                int sxStart = sx + ((rangeMin * 16) >> 10);
                int sxEnd = sx + ((rangeMax * 16) >> 10);
                int i = timer;
                boolean isForward = direction == 0;
                int drawX = isForward ? startX - 16 : right;
                // Each trail cell is one further step of code << 10 along timer, drawn with frame
                // i / (100 << 10) + 1, until the cell leaves rangeMin..rangeMax or i reaches 400
                // << 10. Example: timer 50 << 10 and code 100 give frames 1, 2, 3, 4, then stop.
                while (((isForward && drawX >= sxStart) || (!isForward && drawX <= sxEnd))
                       && i < (400 << 10)) {
                    int index = i / (100 << 10) + 1;
                    GameCanvas.drawFrame(buffer, GameCanvas.chestFrames, index, drawX - cw,
                                   top);
                    if (isForward) drawX -= 16; else drawX += 16;
                    i += code << 10;
                }
                // The cells still inside the box are drawn with frame 0 from left to right.
                while (startX < right) {
                    GameCanvas.drawFrame(buffer, GameCanvas.chestFrames, 0, startX - cw, top);
                    startX += 16;
                }
                break;
            }

            case 34:
                // Type 34 always shows frame 1 of signFrames.
                GameCanvas.drawFrame(buffer, GameCanvas.signFrames, 1, sx, sy);
                break;
        }
    }

}
