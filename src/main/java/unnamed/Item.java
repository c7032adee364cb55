package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The pooled object of all five pools, and what the tanks share. An object stands at a centre x
 * and a bottom-edge y (its depth); z is its height above the ground.
 */
public class Item {
    /** Steps of the four directions: 0 up, 1 down, 2 left, 3 right. */
    static final int[] DX = { 0, 0, -1, 1 };
    static final int[] DY = { -1, 1, 0, 0 };
    /** Transforms that turn an upward-facing image to each direction. */
    private static final int[] TURNS = { 0, 3, 6, 5 };
    /** -1 while the slot is free. */
    int state = -1;
    int slot, type, dir, x, z, y, depth, size, speed, hp;

    /**
     * Stands the object at (x, z, y) facing dir, in state.
     */
    void place(int dir, int x, int z, int y, int state) {
        this.dir = dir;
        this.x = x;
        this.z = z;
        this.y = y;
        this.state = state;
        depth = y;
    }

    public boolean isActive() {
        return state != -1;
    }

    public void update() {
    }

    public void draw(Graphics g) {
    }

    /**
     * True when a box of side s standing at (ox, oy) overlaps this object's box.
     */
    boolean touches(int ox, int oy, int s) {
        int reach = (size + s) / 2;
        return Math.abs(ox - x) < reach && Math.abs(oy - s / 2 - (y - size / 2)) < reach;
    }

    /**
     * Drives step px the way the tank faces, unless that leaves the screen or runs into a solid
     * map unit or another tank. What the tank already overlaps does not block it, so tanks that
     * meet can drive apart.
     */
    boolean tryMove(int step) {
        int nx = x + DX[dir] * step;
        int ny = y + DY[dir] * step;
        if (!GameCanvas.canMoveBase(x, nx - x) || !GameCanvas.isInGameArea(dir == 0 ? ny - size : ny)) {
            return false;
        }
        if (GameCanvas.base.isAlive() && blocks(GameCanvas.base, nx, ny)) {
            return false;
        }
        for (int i = 0; i < GameCanvas.shells.length; i++) {
            if (GameCanvas.shells[i].isActive() && blocks(GameCanvas.shells[i], nx, ny)) {
                return false;
            }
        }
        for (int i = 0; i < GameCanvas.units.length; i++) {
            if (GameCanvas.units[i].isActive() && GameCanvas.units[i].isSolid() && blocks(GameCanvas.units[i], nx, ny)) {
                return false;
            }
        }
        x = nx;
        y = ny;
        depth = y;
        return true;
    }

    private boolean blocks(Item other, int nx, int ny) {
        return other != this && other.touches(nx, ny, size) && !other.touches(x, y, size);
    }

    /**
     * A tank: its image turned the way it faces, and its gun.
     */
    void drawTank(Graphics g, Image image) {
        int top = y - size + GameCanvas.shakeOffset;
        Draw.drawRegion(g, 0, 0, size, size, x - size / 2, top, TURNS[dir], image);
        int cy = top + size / 2;
        g.setColor(0);
        g.fillRect(DX[dir] < 0 ? x - 11 : x - 1, DY[dir] < 0 ? cy - 11 : cy - 1, DX[dir] == 0 ? 3 : 12, DY[dir] == 0 ? 3 : 12);
    }
}
