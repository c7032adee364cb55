package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHost.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules of the battlefield, checked on scene 1, level 1 with the game held in step mode, so
 * that nothing moves but what a test moves.
 */
public class RulesTest {
    static Base base;

    @BeforeClass
    public static void enterLevelAndHold() throws Exception {
        startToMenu();
        GameCanvas.firstRun = true;
        playLevel(0, 0);
        GameCanvas.timerA = 1000000;
        GameCanvas.flagTimerA = true;
        waitFor("three tanks in the lanes", () -> GameCanvas.enemyCount == 3);
        stepMode();
        base = GameCanvas.base;
    }

    static Bullet tank(int lane) {
        for (int i = 0; i < GameCanvas.shells.length; i++) {
            Bullet tank = GameCanvas.shells[i];
            if (tank.isActive() && tank.x == GameCanvas.weaponSlots[lane][0]) {
                return tank;
            }
        }
        throw new AssertionError("no tank in lane " + lane);
    }

    static void place(Item item, int x, int y, int dir) {
        item.x = x;
        item.y = y;
        item.depth = y;
        item.dir = dir;
    }

    /** Runs a shell until it is spent. */
    static void fly(int kind, int dir, int x, int y) {
        int index = GameCanvas.findFreeSlot(GameCanvas.enemies);
        Enemy.fire(kind, false, dir, x, y, 20);
        while (GameCanvas.enemies[index].isActive()) {
            GameCanvas.enemies[index].update();
        }
    }

    @Test
    public void movesStopAtWallsTanksAndTheScreen() {
        Unit wall = unitOfType(0);
        place(base, wall.x, wall.y + 16, 0);
        assertFalse(base.tryMove(4));
        assertEquals(wall.y + 16, base.y);
        place(base, 8, 320, 2);
        assertFalse(base.tryMove(4));
        place(base, 40, 29, 0);
        assertFalse(base.tryMove(4));
        Bullet tank = tank(0);
        place(base, tank.x + 16, tank.y, 2);
        assertFalse(base.tryMove(4));
        // Tanks that already overlap can drive apart.
        place(base, tank.x + 8, tank.y, 3);
        assertTrue(base.tryMove(4));
        place(base, 88, 320, 0);
        assertTrue(base.tryMove(4));
        place(base, 88, 320, 0);
    }

    @Test
    public void wallsBreakAtTheirHpAndSteelAndTheHeadquartersStand() {
        Unit wall = unitOfType(0);
        wall.hurt(20);
        wall.hurt(20);
        assertTrue(wall.isActive());
        wall.hurt(20);
        assertFalse(wall.isActive());
        int index = GameCanvas.findFreeSlot(GameCanvas.units);
        Unit steel = GameCanvas.units[index];
        steel.spawn(index, 1, 0, 0, 40, 0, 100, 4, 16);
        steel.hurt(1000);
        assertTrue(steel.isActive());
        steel.state = -1;
        Unit headquarters = Unit.headquarters;
        headquarters.hurt(120);
        assertEquals(380, headquarters.hp);
        headquarters.hurt(1000);
        assertEquals(0, headquarters.hp);
        assertTrue(headquarters.isActive());
        headquarters.hp = headquarters.getMaxHp();
    }

    @Test
    public void theGunWaitsBetweenShotsAsTheRateRowSays() throws Exception {
        step(FIRE);
        assertTrue(base.reloading);
        assertEquals(11, base.reloadTimer);
        steps(10);
        assertTrue(base.reloading);
        step(0);
        assertFalse(base.reloading);
        GameCanvas.upgradeLevels[2] = 4;
        step(FIRE);
        assertEquals(7, base.reloadTimer);
        GameCanvas.upgradeLevels[2] = 0;
        steps(7);
    }

    @Test
    public void aTankHoldsItsLaneUntilItLeavesTheEntryBox() {
        Bullet tank = tank(2);
        assertEquals(1, GameCanvas.weaponEnabled[2]);
        tank.update();
        assertEquals(1, GameCanvas.weaponEnabled[2]);
        place(tank, tank.x, 40, 1);
        tank.update();
        assertEquals(0, GameCanvas.weaponEnabled[2]);
    }

    @Test
    public void aDestroyedTankCountsDownAndPaysByKindAndLevel() {
        Bullet tank = tank(1);
        int coins = base.getCoins();
        int count = GameCanvas.enemyCount;
        tank.hurt(tank.hp - 1);
        assertTrue(tank.isActive());
        tank.hurt(1);
        assertFalse(tank.isActive());
        assertEquals(count - 1, GameCanvas.enemyCount);
        assertEquals(0, GameCanvas.weaponEnabled[1]);
        assertEquals(coins + 50, base.getCoins());
        // The same kind pays more on a later level.
        GameCanvas.levelIndex = 4;
        tank = tank(0);
        tank.hurt(tank.hp);
        GameCanvas.levelIndex = 0;
        assertEquals(coins + 50 + 70, base.getCoins());
    }

    @Test
    public void theShieldKeepsHitsOffAndADestroyedTankTakesASpare() {
        int lives = GameCanvas.lives;
        base.hp = 30;
        GameCanvas.flagB = true;
        base.hurt(50);
        assertEquals(30, base.hp);
        GameCanvas.flagB = false;
        base.hurt(20);
        assertEquals(10, base.hp);
        assertTrue(GameCanvas.flashActive);
        base.hurt(20);
        assertFalse(base.isAlive());
        assertEquals(lives - 1, GameCanvas.lives);
        for (int i = 0; i < 25; i++) {
            base.updateBase();
        }
        assertTrue(base.isAlive());
        assertEquals(88, base.x);
        assertEquals(320, base.y);
        assertTrue(GameCanvas.flagB);
        assertEquals(30, GameCanvas.timerB);
        GameCanvas.flagB = false;
    }
}
