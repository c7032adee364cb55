package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A bomb of the air strike (pool bombs): it falls from z onto a random point of the field,
 * explodes and hurts the enemy tanks and map units it lands on.
 */
public final class Bomb extends Item {
    private static final int COUNT = 12;
    private static final int BLAST = 40;

    /**
     * Uses one of the strikes left (airStrikes) and drops the bombs one after another.
     */
    static void strike() {
        GameCanvas.airStrikes--;
        for (int n = 0; n < COUNT; n++) {
            int index = GameCanvas.findFreeSlot(GameCanvas.bombs);
            if (index < 0) {
                return;
            }
            Bomb bomb = GameCanvas.bombs[index];
            bomb.slot = index;
            bomb.place(0, 8 + Draw.randomInt(224), 120 + n * 20, 30 + Draw.randomInt(290), 0);
        }
    }

    public void update() {
        z -= 20;
        if (z > 0) {
            return;
        }
        state = -1;
        Explosion.play(x, y + BLAST / 2, BLAST);
        for (int i = 0; i < GameCanvas.shells.length; i++) {
            Bullet tank = GameCanvas.shells[i];
            if (tank.isActive() && tank.touches(x, y + BLAST / 2, BLAST)) {
                tank.hurt(100);
            }
        }
        for (int i = 0; i < GameCanvas.units.length; i++) {
            Unit unit = GameCanvas.units[i];
            if (unit.isActive() && unit.type != 10 && unit.touches(x, y + BLAST / 2, BLAST)) {
                unit.hurt(60);
            }
        }
    }

    public void draw(Graphics g) {
        g.drawImage(Explosion.images[1], x, y - z + GameCanvas.shakeOffset, Graphics.HCENTER | Graphics.VCENTER);
    }
}
