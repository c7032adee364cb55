/*
 * Plays scene 1, level 10 with enemies frozen, and checks in name order how tanks enter. The
 * counts come from the level layout, with the lane boxes from getLaneBounds. A second test has a
 * shot hit the player, and the player destroys a tank. A third checks a lost tank that returns
 * with a shield, and the lost game that resets the lives and strikes. Tanks live in
 * GameCanvas.shells; each test starts from the state the one before it left.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHost.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The fight on scene 1, level 10: waves, shots both ways, spare tanks and the lost game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WaveTest {
    /**
     * Set only after playLevel, so it refers to the base of the level being played.
     */
    static Base base;

    @BeforeClass
    public static void enterLevel() throws Exception {
        startToMenu();
        GameCanvas.tutorialDone = true;
        // Recording ten reached levels in scene 1 allows playLevel to open level index 9.
        GameCanvas.sceneLevelCounts[0] = 10;
        playLevel(0, 9);
        GameCanvas.freezeTimer = 1000000;
        GameCanvas.freezeActive = true;
        base = GameCanvas.base;
    }

    /**
     * Counts the live tanks, which are kept in the shells array.
     */
    static int activeTanks() {
        int count = 0;
        for (int i = 0; i < GameCanvas.shells.length; i++) {
            if (GameCanvas.shells[i].isActive()) {
                count++;
            }
        }
        return count;
    }

    /** Fails when two tanks stand in one lane's entry box. */
    static void checkLanes() {
        for (int lane = 0; lane < 3; lane++) {
            int[] box = GameCanvas.getLaneBounds(lane);
            int inBox = 0;
            for (int i = 0; i < GameCanvas.shells.length; i++) {
                Bullet tank = GameCanvas.shells[i];
                // The box is read as x, y, width, height. A tank counts if its 16-pixel span
                // overlaps the box horizontally and its top is above the box's bottom. For
                // example, with box x 40 and width 32, a tank at x 75 spans 67 to 83 and overlaps.
                if (tank.isActive() && tank.x + 8 > box[0] && tank.x - 8 < box[0] + box[2] && tank.y - 16 < box[1] + box[3]) {
                    inBox++;
                }
            }
            assertTrue("two tanks in lane " + lane, inBox <= 1);
        }
    }

    @Test
    public void a_wavesEnterByFreeLanesNeverMoreThanSix() throws Exception {
        int total = 0;
        int[] waves = Level.layouts[0][9];
        // Every fourth layout entry, starting at index 1, is a wave's tank count. For example,
        // entries at 1, 5 and 9 holding 4, 3 and 5 give a total of 12.
        for (int i = 1; i < waves.length; i += 4) {
            total += waves[i];
        }
        // Held still, the first three fill the three lanes and no more enter.
        Thread.sleep(1500);
        assertEquals(3, activeTanks());
        // enemiesLeft is the total minus the tanks already entered.
        assertEquals(total - 3, get("enemiesLeft"));
        checkLanes();
        GameCanvas.freezeActive = false;
        int most = 0;
        // 150 samples of 40 ms watch about six seconds of unfrozen play, checking the lanes at
        // each sample.
        for (int i = 0; i < 150; i++) {
            most = Math.max(most, activeTanks());
            checkLanes();
            Thread.sleep(40);
        }
        assertEquals(6, most);
        assertEquals(total - 6, get("enemiesLeft"));
        GameCanvas.freezeActive = true;
        GameCanvas.freezeTimer = 1000000;
    }

    @Test
    public void b_shotsHurtThePlayerWithShakeAndFlashAndThePlayerDestroysTanks() throws Exception {
        stepMode();
        Bullet tank = null;
        // The search takes the first active tank; tanks remain active from the test before.
        for (int i = 0; tank == null; i++) {
            if (GameCanvas.shells[i].isActive()) {
                tank = GameCanvas.shells[i];
            }
        }
        // A tank straight above the player, facing it.
        tank.x = base.x;
        tank.y = base.y - 40;
        tank.dir = 1;
        // One hit point makes a single player shot enough to destroy it.
        tank.hp = 1;
        int hp = base.hp;
        // The 20 matches the player's loss checked below.
        Enemy.fire(0, true, 1, tank.x, tank.y - 8, 20);
        steps(3);
        assertEquals(hp - 20, base.hp);
        assertTrue(GameCanvas.shakeActive);
        assertTrue(GameCanvas.flashActive);
        int coins = base.getCoins();
        int count = GameCanvas.enemyCount;
        // One step with FIRE and two more let the shot cover the 40 pixels. Destroying the tank
        // pays coins and lowers enemyCount by one.
        step(FIRE);
        steps(2);
        assertFalse(tank.isActive());
        assertTrue(base.getCoins() > coins);
        assertEquals(count - 1, GameCanvas.enemyCount);
        stepMode();
    }

    @Test
    public void c_aDestroyedTankComesBackShieldedAndWithNoSpareTheGameIsLost() throws Exception {
        // With one spare and one hit point, the first shot uses up the spare. The base then
        // returns at 88, 320 behind a shield.
        GameCanvas.lives = 1;
        base.hp = 1;
        Enemy.fire(0, true, 1, base.x, base.y - 40, 20);
        waitFor("destroyed", () -> !base.isAlive());
        assertEquals(0, GameCanvas.lives);
        waitFor("back", () -> base.isAlive());
        assertEquals(88, base.x);
        assertEquals(320, base.y);
        assertTrue(GameCanvas.shieldActive);
        waitFor("shield over", () -> !GameCanvas.shieldActive);
        // Zeroing the strikes makes the final check prove that returning to the menu refills them
        // to 3.
        GameCanvas.airStrikes = 0;
        base.hp = 1;
        Enemy.fire(0, true, 1, base.x, base.y - 40, 20);
        waitFor("lost screen", () -> stageState() == 4);
        press(FIRE);
        waitFor("main menu", () -> gameState() == 3 && menuState() == 0);
        assertEquals(1, GameCanvas.lives);
        assertEquals(3, GameCanvas.airStrikes);
    }
}
