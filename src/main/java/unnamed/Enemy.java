package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A shell in flight (pool enemies), the player's or an enemy tank's. Its type is the shell kind.
 */
public final class Enemy extends Item {
    static Image image;
    private static final int SPEED = 8;
    /** How far around a hellfire hit the splash reaches. */
    private static final int SPLASH = 48;
    private boolean hostile;
    private int damage;

    /**
     * Fires a shell of kind from the front of a tank whose centre is (x, y). hostile marks an
     * enemy tank's shell.
     */
    static void fire(int kind, boolean hostile, int dir, int x, int y, int damage) {
        int index = GameCanvas.findFreeSlot(GameCanvas.enemies);
        if (index < 0) {
            return;
        }
        Enemy shell = GameCanvas.enemies[index];
        shell.slot = index;
        shell.place(dir, x + DX[dir] * 10, 0, y + DY[dir] * 10, 0);
        shell.type = kind;
        shell.hostile = hostile;
        shell.size = 4;
        shell.damage = damage;
    }

    public void update() {
        x += DX[dir] * SPEED;
        y += DY[dir] * SPEED;
        depth = y;
        if (x < 0 || x > 240 || !GameCanvas.isInGameArea(y)) {
            state = -1;
            return;
        }
        if (hostile) {
            if (GameCanvas.base.isAlive() && GameCanvas.base.touches(x, y + 2, 4)) {
                GameCanvas.base.hurt(damage);
                explode();
                return;
            }
        } else {
            for (int i = 0; i < GameCanvas.shells.length; i++) {
                Bullet tank = GameCanvas.shells[i];
                if (tank.isActive() && tank.touches(x, y + 2, 4)) {
                    tank.hurt(damage);
                    if (type == 1) {
                        tank.stun(60);
                    } else if (type == 2) {
                        splash(tank);
                    }
                    explode();
                    return;
                }
            }
        }
        // Armour-piercing shells pass through every map unit.
        if (type == 3) {
            return;
        }
        for (int i = 0; i < GameCanvas.units.length; i++) {
            Unit unit = GameCanvas.units[i];
            if (unit.isActive() && unit.stopsShells() && unit.touches(x, y + 2, 4)) {
                unit.hurt(damage);
                if (type == 2) {
                    splash(null);
                }
                explode();
                return;
            }
        }
    }

    /**
     * Hellfire: half the damage to every other enemy tank around the hit.
     */
    private void splash(Bullet hit) {
        for (int i = 0; i < GameCanvas.shells.length; i++) {
            Bullet tank = GameCanvas.shells[i];
            if (tank != hit && tank.isActive() && tank.touches(x, y + SPLASH / 2, SPLASH)) {
                tank.hurt(damage / 2);
            }
        }
    }

    private void explode() {
        state = -1;
        Explosion.play(x, y + 8, 16);
    }

    public void draw(Graphics g) {
        g.drawImage(image, x, y + GameCanvas.shakeOffset, Graphics.HCENTER | Graphics.VCENTER);
    }
}
