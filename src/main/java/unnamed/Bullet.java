package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An enemy tank of the waves (pool shells). Kinds 0 to 3: light, fast, medium and heavy.
 */
public final class Bullet extends Item {
    static Image image;
    /** What one shot of each kind takes off, before GameCanvas scales it by the scene. */
    static int[] damages = { 20, 20, 30, 40 };
    private static int[] kindHps = { 40, 40, 80, 160 };
    private static int[] kindSpeeds = { 2, 3, 2, 1 };
    private static int[] rewards = { 50, 60, 80, 120 };
    private int damage, fireTimer, stunTimer;
    /** The lane whose entry box the tank stands in, or -1. */
    private int lane = -1;

    public void spawn(int slot, int kind, int dir, int x, int z, int y, int damage, int state) {
        this.slot = slot;
        this.type = kind;
        place(dir, x, z, y, state);
        this.damage = damage;
        size = 16;
        hp = kindHps[kind];
        speed = kindSpeeds[kind];
        fireTimer = 20;
        for (int index = 0; index < GameCanvas.lanes.length; index++) {
            if (GameCanvas.lanes[index][0] == x) {
                lane = index;
                GameCanvas.laneTaken[index] = 1;
            }
        }
    }

    /**
     * Frees the lane once the tank has left its entry box; drives, turning when blocked and now
     * and then towards the headquarters, and fires at intervals. EMP and the freeze stop it.
     */
    public void update() {
        if (lane >= 0) {
            int[] box = GameCanvas.getLaneBounds(lane);
            if (x + size / 2 <= box[0] || x - size / 2 >= box[0] + box[2] || y - size >= box[1] + box[3]) {
                GameCanvas.laneTaken[lane] = 0;
                lane = -1;
            }
        }
        if (stunTimer > 0) {
            stunTimer--;
            return;
        }
        if (GameCanvas.freezeActive) {
            return;
        }
        if (!tryMove(speed) || Draw.randomInt(30) == 0) {
            dir = chooseDirection();
        }
        if (--fireTimer <= 0) {
            Enemy.fire(0, true, dir, x, y - size / 2, damage);
            fireTimer = 15 + Draw.randomInt(20);
        }
    }

    private int chooseDirection() {
        Unit headquarters = Unit.headquarters;
        if (headquarters != null && Draw.randomInt(2) == 0) {
            if (headquarters.y - y > 16) {
                return 1;
            }
            return headquarters.x < x ? 2 : 3;
        }
        return Draw.randomInt(4);
    }

    void stun(int frames) {
        stunTimer = frames;
    }

    /**
     * A hit from the player's shells or bombs. A destroyed tank pays coins by kind and level and
     * may leave an item.
     */
    void hurt(int damage) {
        hp -= damage;
        if (hp <= 0) {
            state = -1;
            if (lane >= 0) {
                GameCanvas.laneTaken[lane] = 0;
            }
            GameCanvas.enemyCount--;
            Base base = GameCanvas.base;
            base.setCoins(base.getCoins() + rewards[type] * (10 + GameCanvas.sceneIndex * 10 + GameCanvas.levelIndex) / 10);
            Explosion.play(x, y, 32);
            if (Draw.randomInt(4) == 0) {
                Unit.drop(x, y);
            }
        }
    }

    public void draw(Graphics g) {
        drawTank(g, image);
    }
}
