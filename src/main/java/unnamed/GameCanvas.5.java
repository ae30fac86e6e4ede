package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

public final class GameCanvas extends Canvas {

    public static GameCanvas instance;

    public int viewXtemp;
    public int scrollX;
    public int scrollY;
    public int cameraX2;
    public long timeStamp;
    public int fontIndex = -1;
    public static boolean debugMode = false;
    private String[] bodyLines;
    private String[] bodyHints;

    public boolean dirty;

    private static int[][] grid;

    public static int[][][] tracks;

    public static int[][] anchorPoints;

    public static int[] bestScores;

    public static int[] cameraState;

    public static Font font;

    public static int bossCount;
    public static int boostSpeedLimit;
    public static int halfWidth;
    public static int brakeLimit;
    public static int boostBrakeLimit;

    public static final int[] deltaState;
    public static final int[] projectedDelta;

    private static final int SEGMENT_DATA_SIZE = 7;
    private static final int TRACK_HEADER_SIZE = 2;
    public static int[][][] curveSegments;

    public static final int[] roots;
    public static int[] curveX;
    public static int[] curveY;
    public static int frameCounter;

    public static int[][] columnHeights;
    public static int[] clipBounds;

    public static final long[] keyMasks;

    public static long frameTicks;
    public static int cameraPosition;

    // Moves an actor along its track segment for one step: applies steering and
    // slope acceleration, keeps the speed inside its limits and handles the
    // passage into the neighbouring segment.
    public static final void simulateKart(Actor a) {
        int tr;
        int[] state = a.nextState;
        int[] oldState = a.state;
        int delta = oldState[8];
        int x = oldState[0];
        int vx = oldState[2];
        int vy = oldState[3];
        state[7] = oldState[7];
        int[] seg = curveSegments[0][oldState[7]];
        int count = seg[0];
        int segIndex = findSegmentIndex(seg, x);
        boolean trip = true;
        if (segIndex > -1 && segIndex < count - 1) {
            int segBase = TRACK_HEADER_SIZE + segIndex * SEGMENT_DATA_SIZE;
            int trx = seg[segBase + 2];
            int tr_y = seg[segBase + 3];
            int accelX = seg[segBase + 4];
            int accelY = seg[segBase + 5];
            trip = false;
            int type = 0;
            long maxAccel = bossCount;
            long maxReverse = brakeLimit;
            if (a.type == 1) {
                maxAccel = boostSpeedLimit;
                maxReverse = boostBrakeLimit;
            }
            if (a.type == 1000) {
                if ((state[6] & 0xe) == 8) {
                    accelY = 0;
                    accelX = 0;
                }
                long ticks;
                boolean left = ((ticks = frameTicks) & keyMasks[2]) != 0L;
                boolean right = (ticks & keyMasks[3]) != 0L;
                tr = (int) ((long) halfWidth * trx >> 10);
                if (left | right) {
                    long hackX = 0L;
                    if (left) {
                        state[6] &= ~0xe;
                        state[6] |= 0;
                        if (vx > 16 || -vx > 16) {
                            hackX = 60000L;
                            if (vx > 0) {
                                hackX = -60000L;
                            }
                            if (vx > 256 || -vx > 256) {
                                state[6] |= 4;
                            }
                            long newDelta = delta + 1;
                            long pushAccel;
                            if ((pushAccel = (hackX * trx >> 10) + accelX) != 0L) {
                                newDelta = (vx << 10) / pushAccel * 1000L << 10;
                            }
                            if (newDelta > -1L && newDelta < delta) {
                                type = 1;
                                oldState[8] = delta = (int) newDelta;
                            }
                        }
                    } else {
                        if (vx < tr) {
                            hackX = 60000L;
                            long newDelta = ((long) (tr - vx) << 10) / ((hackX * trx >> 10) + accelX) * 1000L << 10;
                            if (newDelta > -1L && newDelta < delta) {
                                type = 4;
                                oldState[8] = delta = (int) newDelta;
                            }
                        } else {
                            hackX = 0L;
                        }
                        state[6] &= ~0xe;
                        state[6] |= 6;
                    }
                    if (hackX != 0L) {
                        accelX += (int) (hackX * trx >> 10);
                        accelY += (int) (hackX * tr_y >> 10);
                    }
                } else if ((state[6] & 0xe) != 8) {
                    state[6] &= ~0xe;
                    state[6] |= 0;
                }
            }
            tr = (int) (maxReverse * trx >> 10);
            if (vx < tr) {
                long push = 60000L;
                accelX = (int) (60000L * trx >> 10);
                accelY = (int) (push * tr_y >> 10);
                long newDelta = ((long) (tr - vx) << 10) / accelX * 1000L << 10;
                if (newDelta > -1L && newDelta < delta) {
                    type = 2;
                    oldState[8] = delta = (int) newDelta;
                }
            }
            tr = (int) (maxAccel * trx >> 10);
            if (vx > tr) {
                long push = -60000L;
                accelX = (int) (-60000L * trx >> 10);
                accelY = (int) (push * tr_y >> 10);
                long newDelta = ((long) (tr - vx) << 10) / accelX * 1000L << 10;
                if (newDelta > -1L && newDelta < delta) {
                    type = 8;
                    oldState[8] = delta = (int) newDelta;
                }
            }
            // acceleration against the motion: stop where the speed reaches zero
            boolean stopped = false;
            if ((long) vx * accelX < 0L) {
                int speed = vx;
                if (vx < 0) {
                    speed = -speed;
                }
                int force = accelX;
                if (accelX < 0) {
                    force = -force;
                }
                int stopDelta;
                if ((stopDelta = (int) ((speed * 1000L << 10) / force)) < delta) {
                    delta = stopDelta;
                    oldState[8] = delta;
                    stopped = true;
                }
            }
            state[4] = accelX;
            state[5] = accelY;
            interpolateCurve(state, oldState, 3);
            int ddx = state[0] - oldState[0];
            int sql = seg[segBase + 0];
            int sqr = seg[segBase + SEGMENT_DATA_SIZE + 0];
            int yl = seg[segBase + 1];
            int yr = seg[segBase + SEGMENT_DATA_SIZE + 1];
            int ll = sqr - x - 1;
            int rr = sql - x;
            if (ddx > ll && vx > 0 || ddx < rr && vx < 0) {
                int newIndex = segIndex + 1;
                int edge = ll;
                int edgeX = sqr;
                int edgeY = yr;
                if (ddx < rr) {
                    newIndex = segIndex - 1;
                    edge = rr;
                    edgeX = sql - 1;
                    edgeY = yl - 1;
                }

                state[0] = edgeX;
                state[1] = edgeY;

                boolean hit = solveQuadratic(accelX / 10, 5 * vx, -125 * edge);
                int best = delta + 1;
                if (hit) {
                    hit = false;
                    for (int i = 0; i < roots.length; i++) {
                        int t;
                        if ((t = roots[i] * 40) > 0 && t < best) {
                            best = t;
                            hit = true;
                        }
                    }
                }
                if (hit) {
                    delta = best;
                    oldState[8] = delta;
                } else {
                    long dv = (int) (((long) accelX * delta >> 10) / 1000L);
                    int x0 = (int) ((vx * (roots[0] * 40L) >> 10) / 1000L) + (int) ((dv * (roots[0] * 40L) >> 10) / 2000L);
                    int x1 = (int) ((vx * (roots[1] * 40L) >> 10) / 1000L) + (int) ((dv * (roots[1] * 40L) >> 10) / 2000L);
                    x0 = edge - x0;
                    x1 = edge - x1;
                    if (x0 < 0) {
                        x0 = -x0;
                    }
                    if (x1 < 0) {
                        x1 = -x1;
                    }
                    int rootTime = roots[0] * 40;
                    if (x1 < x0) {
                        rootTime = roots[1] * 40;
                    }
                    if (rootTime < 0) {
                        delta = 0;
                        oldState[8] = 0;
                    }
                }
                state[2] = vx + (int) (((long) accelX * delta >> 10) / 1000L);
                state[3] = vy + (int) (((long) accelY * delta >> 10) / 1000L);
                if (newIndex >= 0 && newIndex <= seg[0] - 2) {
                    interpolateSegmentY(seg, state[0]);
                    state[1] = frameCounter;
                    int sb2 = TRACK_HEADER_SIZE + newIndex * SEGMENT_DATA_SIZE;
                    // cross and dot product of the two segment directions
                    int cross = trx * seg[sb2 + 3] - tr_y * seg[sb2 + 2] >> 10;
                    int dot = trx * seg[sb2 + 2] + tr_y * seg[sb2 + 3] >> 10;
                    if ((long) cross * state[2] > 0L) {
                        if (dot < 768) {
                            trip = true;
                            state[1] -= 64;
                        }
                    } else if (dot < 768) {
                        state[2] = dot * state[2] >> 10;
                        state[3] = dot * state[3] >> 10;
                    }
                    if ((state[6] & 1) != 0) {
                        stepBody(a, false);
                    }
                } else {
                    trip = true;
                }
            } else {
                interpolateSegmentY(seg, state[0]);
                state[7] = oldState[7];
                state[1] = frameCounter;

                if (stopped) {
                    state[3] = 0;
                    state[2] = 0;
                } else if (type == 1) {
                    state[3] = 0;
                    state[2] = 0;
                } else if (type == 2) {
                    state[2] = (int) (maxReverse * trx >> 10);
                    state[3] = (int) (maxReverse * tr_y >> 10);
                } else if (type == 4) {
                    state[2] = (int) ((long) halfWidth * trx >> 10);
                    state[3] = (int) ((long) halfWidth * tr_y >> 10);
                } else if (type == 8) {
                    state[2] = (int) (maxAccel * trx >> 10);
                    state[3] = (int) (maxAccel * tr_y >> 10);
                } else {
                    state[3] = vy + (int) (((long) accelY * delta >> 10) / 1000L);
                }
            }
        }

        if (trip) {
            state[6] &= ~1;
            state[6] &= ~0xe;
            state[6] |= 0xe;
        }

    }

    public static final void updateKart(Actor a) {

        a.nextState[6] = a.state[6];
        a.nextState[7] = a.state[7];

        boolean t0 = (a.flags & 0xe) == 2;
        if ((a.flags & 0xe) == 6) {
            a.update();
        } else {
            if ((a.flags & 0xe) == 8) {
                a.parent.solveTrajectory(a);
            } else {
                if (!t0 && (a.state[6] & 1) != 0) {
                    simulateKart(a);
                } else {
                    solveTrajectory(a);
                }
            }
        }
        a.nextState[8] = a.state[8];
    }

    // Swept box test of two actors over the shorter of their steps. Returns the
    // side that is hit (1 or 2 on x, 3 or 4 on y) and cuts both steps to the
    // contact time, or returns 0.
    public static final int checkCollision(Actor a, Actor b) {
        int ret = 0;
        int dxMerge = b.bounds[0] - a.bounds[2];
        int dxSplit = b.bounds[2] - a.bounds[0];
        int dyMerge = b.bounds[1] - a.bounds[3];
        int dySplit = b.bounds[3] - a.bounds[1];

        int minDxDiff;
        int maxDxDiff = minDxDiff = a.state[0] - b.state[0];
        int t1 = a.nextState[0] - b.nextState[0];
        if (maxDxDiff < t1) {
            maxDxDiff = t1;
        } else {
            minDxDiff = t1;
        }
        if (minDxDiff > dxSplit) {
            return 0;
        }
        if (maxDxDiff < dxMerge) {
            return 0;
        }

        int minDyDiff;
        int maxDyDiff = minDyDiff = a.state[1] - b.state[1];
        t1 = a.nextState[1] - b.nextState[1];
        if (maxDyDiff < t1) {
            maxDyDiff = t1;
        } else {
            minDyDiff = t1;
        }
        if (minDyDiff > dySplit) {
            return 0;
        }
        if (maxDyDiff < dyMerge) {
            return 0;
        }

        int[] deltas = deltaState;
        int[] roots2 = projectedDelta;
        for (int i = 0; i < 6; i++) {
            deltas[i] = a.state[i] - b.state[i];
        }
        int delta;
        if (a.state[8] < b.state[8]) {
            delta = deltas[8] = a.state[8];
        } else {
            delta = deltas[8] = b.state[8];
        }
        int dx = deltas[0];
        int dy = deltas[1];
        if (dx > dxMerge && dx < dxSplit && dy > dyMerge && dy < dySplit) {
            // already overlapping: only a collision while approaching
            if ((long) dx * deltas[2] + (long) dy * deltas[3] < 0L) {
                b.state[8] = 0;
                a.state[8] = 0;
                int sideX = 1;
                int sideY = 3;
                int x0 = dx - dxMerge;
                int y0 = dxSplit - dx;
                int x1 = dy - dyMerge;
                int y1 = dySplit - dy;
                int depthX = x0;
                int depthY = x1;
                if (y0 < x0) {
                    sideX = 2;
                    depthX = y0;
                }
                if (y1 < x1) {
                    sideY = 4;
                    depthY = y1;
                }
                int side = sideX;
                if (depthY < depthX) {
                    side = sideY;
                }
                return side;
            }
            return 0;
        }

        interpolateCurve(roots2, deltas, 3);
        int x0 = roots2[0];
        int y0 = roots2[1];
        int ts0 = delta + 1;
        int ts1 = delta + 1;
        boolean hr0;
        boolean hr1;
        boolean hr2;
        boolean hr3;
        boolean f0;
        boolean f2;
        if (dx <= dxMerge) {
            if (x0 <= dxMerge) {
                return 0;
            }
            hr0 = true;
        } else if (dx >= dxSplit) {
            if (x0 >= dxSplit) {
                return 0;
            }
            hr0 = true;
        } else {
            hr0 = false;
            ts0 = 0;
        }
        f0 = dx > x0;
        if (x0 >= dxSplit) {
            hr1 = true;
        } else if (x0 <= dxMerge) {
            hr1 = true;
        } else {
            hr1 = false;
            ts1 = delta;
        }
        int ts2 = delta + 1;
        int ts3 = delta + 1;
        if (dy <= dyMerge) {
            if (y0 <= dyMerge) {
                return 0;
            }
            hr2 = true;
        } else if (dy >= dySplit) {
            if (y0 >= dySplit) {
                return 0;
            }
            hr2 = true;
        } else {
            hr2 = false;
            ts2 = 0;
        }
        f2 = dy > y0;
        if (y0 >= dySplit) {
            hr3 = true;
        } else if (y0 <= dyMerge) {
            hr3 = true;
        } else {
            hr3 = false;
            ts3 = delta;
        }

        int dax = deltas[4];
        int dvx = deltas[2];
        if (hr0) {
            int gap;
            if (f0) {
                gap = deltas[0] - dxSplit;
            } else {
                gap = deltas[0] - dxMerge;
            }
            if (solveQuadratic(6000, 5 * dvx, 125 * gap)) {
                int first = delta + 1;
                for (int i = 0; i < roots.length; i++) {
                    int x3;
                    if ((x3 = roots[i] * 40) >= 0 && x3 < first) {
                        first = x3;
                    }
                }
                if (first < ts0) {
                    ts0 = first;
                }
            }
        }
        int sideX = f0 ? 2 : 1;

        if (hr1) {
            int gap;
            if (f0) {
                gap = deltas[0] - dxMerge;
            } else {
                gap = deltas[0] - dxMerge;
            }
            if (solveQuadratic(dax / 10, 5 * dvx, 125 * gap)) {
                int first = delta + 1;
                for (int i = 0; i < roots.length; i++) {
                    int x3;
                    if ((x3 = roots[i] * 40) >= 0 && x3 < first) {
                        first = x3;
                    }
                }
                if (first < ts1) {
                    ts1 = first;
                }
            }
        }

        int day = deltas[5];
        int dvy = deltas[3];
        int sideY = f2 ? 4 : 3;
        if (hr2) {
            int gap;
            if (f2) {
                gap = deltas[1] - dySplit;
            } else {
                gap = deltas[1] - dyMerge;
            }
            if (solveQuadratic(day / 10, 5 * dvy, 125 * gap)) {
                int first = delta + 1;
                for (int i = 0; i < roots.length; i++) {
                    int x3;
                    if ((x3 = roots[i] * 40) >= 0 && x3 < first) {
                        first = x3;
                    }
                }
                if (first < ts2) {
                    ts2 = first;
                }
            }
        }

        if (hr3) {
            int gap;
            if (f2) {
                gap = deltas[1] - dyMerge;
            } else {
                gap = deltas[1] - dyMerge;
            }
            if (solveQuadratic(6000, 5 * dvy, 125 * gap)) {
                int first = delta + 1;
                for (int i = 0; i < roots.length; i++) {
                    int x3;
                    if ((x3 = roots[i] * 40) >= 0 && x3 < first) {
                        first = x3;
                    }
                }
                if (first < ts3) {
                    ts3 = first;
                }
            }
        }

        if (ts0 < ts2) {
            if (ts2 < ts1) {
                b.state[8] = ts2;
                a.state[8] = ts2;
                ret = sideY;
            }
        } else if (ts0 < ts3) {
            b.state[8] = ts0;
            a.state[8] = ts0;
            ret = sideX;
        }

        return ret;
    }

    public static final void initCornerTables() {
        int[] xTable;
        int[] yTable;

        int i = 0;
        xTable = curveX = new int[25];
        yTable = curveY = new int[25];
        xTable[i] = -32;
        yTable[i++] = 32;
        xTable[i] = -22;
        yTable[i++] = 22;
        xTable[i] = -19;
        yTable[i++] = 19;
        xTable[i] = -16;
        yTable[i++] = 16;
        xTable[i] = -13;
        yTable[i++] = 13;
        xTable[i] = -11;
        yTable[i++] = 11;
        xTable[i] = -9;
        yTable[i++] = 9;
        xTable[i] = -7;
        yTable[i++] = 7;
        xTable[i] = -6;
        yTable[i++] = 6;
        xTable[i] = -4;
        yTable[i++] = 4;
        xTable[i] = -3;
        yTable[i++] = 3;
        xTable[i] = -1;
        yTable[i++] = 1;
        xTable[i] = 0;
        yTable[i++] = 0;
        xTable[i] = 1;
        yTable[i++] = 0;
        xTable[i] = 3;
        yTable[i++] = 0;
        xTable[i] = 4;
        yTable[i++] = 0;
        xTable[i] = 6;
        yTable[i++] = 0;
        xTable[i] = 7;
        yTable[i++] = 0;
        xTable[i] = 9;
        yTable[i++] = 0;
        xTable[i] = 11;
        yTable[i++] = 0;
        xTable[i] = 13;
        yTable[i++] = 0;
        xTable[i] = 16;
        yTable[i++] = 0;
        xTable[i] = 19;
        yTable[i++] = 0;
        xTable[i] = 22;
        yTable[i++] = 0;
        xTable[i] = 32;
        yTable[i++] = 0;
    }

    public static final int[] buildTrackSegments(int numSegments) {
        int s;

        int[] track = new int[TRACK_HEADER_SIZE + (numSegments - 1) * SEGMENT_DATA_SIZE + TRACK_HEADER_SIZE];
        track[0] = numSegments;
        int segBase = 2;
        for (s = 0; s < numSegments - 1; s++) {
            track[segBase + 0] = 0;
            track[segBase + 1] = s << 10;
            track[segBase + 2] = 1;
            track[segBase + 3] = 0;
            track[segBase + 4] = 60000;
            track[segBase + 4] = 60000;
            segBase += SEGMENT_DATA_SIZE;
        }
        track[segBase + 1] = 0;
        track[segBase + 0] = 0;
        track[1] = 0;
        return track;
    }

    public static final void setSegment(int[] t, int seg, int x, int y) {
        int segBase = TRACK_HEADER_SIZE + seg * SEGMENT_DATA_SIZE;
        t[segBase + 0] = x;
        t[segBase + 1] = y;
    }

    // Derives a segment's slope class, unit direction and the slope's share of
    // the 60000 acceleration from its two end points.
    public static final void computeSegment(int[] t, int seg) {
        int u;

        int segBase = TRACK_HEADER_SIZE + seg * SEGMENT_DATA_SIZE;
        int u2 = segBase + SEGMENT_DATA_SIZE;

        int dx = t[u2 + 0] - t[segBase + 0];
        int dy = t[u2 + 1] - t[segBase + 1];

        int t0, t1;
        u = 0;
        t0 = curveX[0];
        if (curveX.length > 1) {
            t0 = t0 + curveX[1] >> 1;
        }
        int slope = dy * 16 >> 10;
        while (u < curveX.length - 1 && slope > t0) {
            u++;
            t0 = curveX[u];
            if (u < curveX.length - 1) {
                t0 = t0 + curveX[u + 1] >> 1;
            }
        }
        t[segBase + 6] = u;

        u = approximateSqrt((int) ((long) dx * dx + (long) dy * dy >> 10)) << 5;
        t0 = (int) (((long) dx << 10) / u);
        t1 = (int) (((long) dy << 10) / u);
        t[segBase + 2] = t0;
        t[segBase + 3] = t1;
        int pull = t1 * 60000 >> 10;
        t[segBase + 4] = t0 * pull >> 10;
        t[segBase + 5] = t1 * pull >> 10;
    }

    public static final int findSegmentIndex(int[] t, int x) {
        x -= t[2 + 0];
        x >>= 10;
        return x;
    }

    public static final boolean interpolateSegmentY(int[] seg, int x) {
        int count = seg[0];
        int i = findSegmentIndex(seg, x);
        if (i < 0) {
            return false;
        }
        if (i > count - 2) {
            return false;
        }
        int segBase = 2 + i * SEGMENT_DATA_SIZE;
        int seg_y = seg[segBase + 1];
        int seg_dx = seg[segBase + 2];
        if (seg_dx != 0) {
            seg_y += (x - seg[segBase + 0]) * seg[segBase + 3] / seg_dx;
        }
        frameCounter = seg_y;
        return true;
    }

    public static final void initScanlines(int canvasWidth) {
        columnHeights = new int[2][canvasWidth / 16 + 2];
    }

    public static final void resetScanlines() {
        int scrolled = scaleX(cameraPosition);
        int x = scrolled / 16 * 16 - scrolled;
        int length = columnHeights[0].length;
        for (int i = 0; i < length; i++) {
            if (x < instance.viewWidth) {
                columnHeights[0][i] = 2147483646;
                columnHeights[1][i] = -2147483646;
            } else {
                columnHeights[0][i] = Integer.MAX_VALUE;
                columnHeights[1][i] = -2147483647;
            }
            x += 16;
        }
        clipBounds[0] = -1;
        clipBounds[1] = Integer.MAX_VALUE;
    }


}
