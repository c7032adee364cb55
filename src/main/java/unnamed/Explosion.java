package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An explosion (pool explosions): a blast that grows over FRAMES frames. images[0] is the blast,
 * which also holds the power-up icons the HUD cuts from it; images[1] is the falling bomb.
 */
public final class Explosion extends Item {
    static Image[] images = new Image[2];
    private static final int FRAMES = 6;
    private int frame;

    /**
     * An explosion of size px standing at (x, y), when a slot is free.
     */
    static void play(int x, int y, int size) {
        int index = GameCanvas.findFreeSlot(GameCanvas.explosions);
        if (index < 0) {
            return;
        }
        Explosion explosion = GameCanvas.explosions[index];
        explosion.slot = index;
        explosion.place(0, x, 0, y, 0);
        explosion.size = size;
        explosion.frame = 0;
    }

    public void update() {
        if (++frame == FRAMES) {
            state = -1;
        }
    }

    public void draw(Graphics g) {
        int side = size * (frame + 1) / FRAMES;
        Draw.drawRegion(g, 0, 0, side, side, x - side / 2, y - (size + side) / 2 + GameCanvas.shakeOffset, 0, images[0]);
    }
}
