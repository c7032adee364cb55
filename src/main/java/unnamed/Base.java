package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The player's tank.
 */
public final class Base extends Item {
    static Image image;
    /** 0 the normal shell, unlimited; 1 EMP, 2 hellfire and 3 armour-piercing use weaponAmmo. */
    public static int weaponIndex = 0;
    boolean reloading;
    int reloadTimer;
    private int coins;
    private int deathTimer;
    private boolean strikeKeyDown;

    /**
     * Places the tank at (x, z, y) facing dir, in the given state, with hp.
     */
    public void init(int dir, int x, int z, int y, int state, int hp) {
        place(dir, x, z, y, state);
        this.hp = hp;
        size = 16;
        speed = 4;
        // Outside the tutorial no guide frame is left to draw.
        if (GameCanvas.tutorialDone) {
            GameCanvas.guideFrame = -1;
        }
    }

    public boolean isAlive() {
        return state != -1;
    }

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    /**
     * Drives with the held direction keys, takes the items it drives over and calls the air
     * strike. A destroyed tank comes back at its start after a short wait while spare tanks are
     * left.
     */
    public void updateBase() {
        if (!isAlive()) {
            if (GameCanvas.lives >= 0 && --deathTimer == 0) {
                GameCanvas.resetBase(88, 0, 320);
            }
            return;
        }
        for (int way = 0; way < 4; way++) {
            if (GameCanvas.isKeyHeld(1 << way)) {
                dir = way;
                tryMove(speed);
                // Tutorial guide frames 0 to 3 each show one direction; the last one ends the page.
                if (GameCanvas.guideFrame == way) {
                    if (way < 3) {
                        GameCanvas.guideFrame++;
                    } else {
                        endTutorialStep();
                    }
                }
                break;
            }
        }
        for (int i = 0; i < GameCanvas.units.length; i++) {
            Unit unit = GameCanvas.units[i];
            if (unit.isActive() && unit.isPickup() && unit.touches(x, y, size)) {
                unit.state = -1;
                take(unit.type);
            }
        }
        boolean strikeKey = GameCanvas.isKeyHeld(512);
        if (strikeKey && !strikeKeyDown && GameCanvas.airStrikes > 0) {
            Bomb.strike();
            if (GameCanvas.guideFrame == 6) {
                endTutorialStep();
                GameCanvas.guideFrame = -1;
            }
        }
        strikeKeyDown = strikeKey;
    }

    private static void endTutorialStep() {
        GameCanvas.stepPending = 1;
        GameCanvas.stepDelay = 14;
    }

    /**
     * An item's effect: 5 stops the enemy tanks, 6 shields, 7 speeds up the tank, each for 300
     * frames; 8 repairs the headquarters; 9 adds an air strike, up to 5.
     */
    private void take(int item) {
        switch (item) {
            case 5:
                GameCanvas.freezeActive = true;
                GameCanvas.freezeTimer = 300;
                break;
            case 6:
                GameCanvas.shieldActive = true;
                GameCanvas.shieldTimer = 300;
                break;
            case 7:
                GameCanvas.speedActive = true;
                GameCanvas.speedTimer = 300;
                speed = 6;
                break;
            case 8:
                GameCanvas.refillRequested = true;
                break;
            case 9:
                if (GameCanvas.airStrikes < 5) {
                    GameCanvas.airStrikes++;
                }
                break;
        }
    }

    /**
     * Fires while the gun is loaded, then leaves a gap that the shop's rate of fire (row 2)
     * shortens. A special shell kind with nothing left falls back through cycleWeapon.
     */
    public void fire() {
        if (!isAlive() || !(GameCanvas.isKeyHeld(16) || GameCanvas.isKeyPressed(16))) {
            return;
        }
        if (GameCanvas.weaponAmmo[weaponIndex] == 0) {
            GameCanvas.cycleWeapon();
        }
        Enemy.fire(weaponIndex, false, dir, x, y - size / 2, 20 + GameCanvas.getUpgradeLevel(GameCanvas.damageUpgradeIndex) * 10);
        if (weaponIndex != 0 && --GameCanvas.weaponAmmo[weaponIndex] == 0) {
            GameCanvas.cycleWeapon();
        }
        reloading = true;
        reloadTimer = 11 - GameCanvas.getUpgradeLevel(GameCanvas.fireRateUpgradeIndex);
        if (GameCanvas.guideFrame == 4) {
            endTutorialStep();
        }
    }

    /**
     * A hit from an enemy shell; the shield keeps it off. A destroyed tank takes one spare.
     */
    void hurt(int damage) {
        if (GameCanvas.shieldActive || !isAlive()) {
            return;
        }
        hp -= damage;
        GameCanvas.startShake(2, 6);
        GameCanvas.flashActive = true;
        if (hp <= 0) {
            state = -1;
            GameCanvas.lives--;
            deathTimer = 25;
            Explosion.play(x, y, 32);
        }
    }

    public void draw(Graphics g) {
        if (!isAlive()) {
            return;
        }
        drawTank(g, image);
        if (GameCanvas.shieldActive) {
            g.setColor(16777215);
            g.drawArc(x - 12, y - 20 + GameCanvas.shakeOffset, 24, 24, 0, 360);
        }
    }
}
