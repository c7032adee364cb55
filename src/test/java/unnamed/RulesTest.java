/*
 * Checks battlefield rules by calling the game objects directly between single game steps. Setup
 * waits until three enemy tanks stand in the lanes and only then holds stepping. Enemy tanks are
 * Bullet objects in GameCanvas.shells, while fired shells sit in GameCanvas.enemies, and the
 * helpers follow those arrays. With no order annotation, tests free what they spawn by setting
 * state to -1 and put back most of the timers and counts they change.
 */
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
        GameCanvas.tutorialDone = true;
        playLevel(0, 0);
        GameCanvas.freezeTimer = 1000000;
        GameCanvas.freezeActive = true;
        // Waiting for all three lanes to be filled before stepping stops guarantees tank(lane)
        // finds a tank in each lane.
        waitFor("three tanks in the lanes", () -> GameCanvas.enemyCount == 3);
        stepMode();
        base = GameCanvas.base;
    }

    /**
     * Returns the first active tank whose x equals the lane's entry x, lanes[lane][0], and fails
     * the test with an AssertionError when none stands there.
     */
    static Bullet tank(int lane) {
        for (int i = 0; i < GameCanvas.shells.length; i++) {
            Bullet tank = GameCanvas.shells[i];
            if (tank.isActive() && tank.x == GameCanvas.lanes[lane][0]) {
                return tank;
            }
        }
        throw new AssertionError("no tank in lane " + lane);
    }

    /** A tank of kind standing at (x, y) facing down, in no lane. */
    static Bullet newTank(int kind, int x, int y) {
        // The free slot is taken first so spawn can be given that slot's own index.
        int index = GameCanvas.findFreeSlot(GameCanvas.shells);
        GameCanvas.shells[index].spawn(index, kind, 1, x, 0, y, 20, 3);
        return GameCanvas.shells[index];
    }

    /**
     * Counts active slots in GameCanvas.enemies, the array Enemy.fire fills, so this is the number
     * of shells in flight.
     */
    static int hostileShells() {
        int count = 0;
        for (int i = 0; i < GameCanvas.enemies.length; i++) {
            if (GameCanvas.enemies[i].isActive()) {
                count++;
            }
        }
        return count;
    }

    static void place(Item item, int x, int y, int dir) {
        item.x = x;
        item.y = y;
        // depth is set to y together with y, so a moved item's depth matches its new row.
        item.depth = y;
        item.dir = dir;
    }

    /** Runs a shell until it is spent. */
    static void fly(int kind, int dir, int x, int y) {
        // The free slot is read before firing, relying on Enemy.fire to use that same slot. The
        // false flag marks the shell as the player's, yet it shares the array with hostile shells.
        int index = GameCanvas.findFreeSlot(GameCanvas.enemies);
        Enemy.fire(kind, false, dir, x, y, 20);
        while (GameCanvas.enemies[index].isActive()) {
            GameCanvas.enemies[index].update();
        }
    }

    @Test
    public void movesStopAtWallsTanksAndTheScreen() {
        // A wall directly above blocks a move of 4: the tank 16 below, facing up, stays where it
        // is.
        Unit wall = unitOfType(0);
        place(base, wall.x, wall.y + 16, 0);
        assertFalse(base.tryMove(4));
        assertEquals(wall.y + 16, base.y);
        // Facing left at x 8 is the left edge, and facing up at y 29 is the top edge, so neither
        // move is allowed.
        place(base, 8, 320, 2);
        assertFalse(base.tryMove(4));
        place(base, 40, 29, 0);
        assertFalse(base.tryMove(4));
        // Facing left from 16 to the right of a tank is blocked by that tank.
        Bullet tank = newTank(0, 40, 200);
        place(base, tank.x + 16, tank.y, 2);
        assertFalse(base.tryMove(4));
        // Tanks that already overlap can drive apart.
        place(base, tank.x + 8, tank.y, 3);
        assertTrue(base.tryMove(4));
        // state -1 frees the slot. The start point 88, 320 facing up is clear to move from, and
        // the tank is put back there.
        tank.state = -1;
        place(base, 88, 320, 0);
        assertTrue(base.tryMove(4));
        place(base, 88, 320, 0);
    }

    @Test
    public void wallsBreakAtTheirHpAndSteelAndTheHeadquartersStand() {
        // A wall dies on its third 20-damage hit, so its hp starts between 41 and 60.
        Unit wall = unitOfType(0);
        wall.hurt(20);
        wall.hurt(20);
        assertTrue(wall.isActive());
        wall.hurt(20);
        assertFalse(wall.isActive());
        int index = GameCanvas.findFreeSlot(GameCanvas.units);
        Unit steel = GameCanvas.units[index];
        // This kind 1 unit takes 1000 damage and stays active.
        steel.spawn(index, 1, 0, 0, 40, 0, 100, 4, 16);
        steel.hurt(1000);
        assertTrue(steel.isActive());
        steel.state = -1;
        Unit headquarters = Unit.headquarters;
        // 500 - 120 = 380. Further damage stops at 0 and leaves the unit active; LevelTest shows
        // that hp 0 alone loses the level.
        headquarters.hurt(120);
        assertEquals(380, headquarters.hp);
        headquarters.hurt(1000);
        assertEquals(0, headquarters.hp);
        assertTrue(headquarters.isActive());
        headquarters.hp = headquarters.getMaxHp();
    }

    @Test
    public void theGunWaitsBetweenShotsAsTheRateRowSays() throws Exception {
        // At rate level 0 a shot sets reloadTimer to 11. After 10 more steps the gun is still
        // reloading, and the next step clears it. At rate level 4 the timer starts at 7.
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
        // Seven steps run down the faster reload before the next test.
        steps(7);
    }

    @Test
    public void aTankHoldsItsLaneUntilItLeavesTheEntryBox() {
        // The lane stays taken while its tank is in the entry box. Moved to y 40 facing down, one
        // update frees the lane.
        Bullet tank = tank(2);
        assertEquals(1, GameCanvas.laneTaken[2]);
        tank.update();
        assertEquals(1, GameCanvas.laneTaken[2]);
        place(tank, tank.x, 40, 1);
        tank.update();
        assertEquals(0, GameCanvas.laneTaken[2]);
    }

    @Test
    public void aDestroyedTankCountsDownAndPaysByKindAndLevel() {
        Bullet tank = newTank(0, 40, 200);
        int coins = base.getCoins();
        int count = GameCanvas.enemyCount;
        // Damage of hp - 1 leaves the tank alive on 1, so it dies only at its full hp.
        tank.hurt(tank.hp - 1);
        assertTrue(tank.isActive());
        tank.hurt(1);
        assertFalse(tank.isActive());
        assertEquals(count - 1, GameCanvas.enemyCount);
        // Kind 0 on level index 0 pays 50. The same kind on level index 4 pays 70, hence the total
        // of 50 + 70.
        assertEquals(coins + 50, base.getCoins());
        // The same kind pays more on a later level.
        GameCanvas.levelIndex = 4;
        tank = newTank(0, 40, 200);
        tank.hurt(tank.hp);
        GameCanvas.levelIndex = 0;
        assertEquals(coins + 50 + 70, base.getCoins());
    }

    @Test
    public void theShieldKeepsHitsOffAndADestroyedTankTakesASpare() {
        int lives = GameCanvas.lives;
        // With the shield on, 50 damage leaves 30. Without it, 20 leaves 10 and flashes the
        // screen. The next 20 destroys the tank and takes one life.
        base.hp = 30;
        GameCanvas.shieldActive = true;
        base.hurt(50);
        assertEquals(30, base.hp);
        GameCanvas.shieldActive = false;
        base.hurt(20);
        assertEquals(10, base.hp);
        assertTrue(GameCanvas.flashActive);
        base.hurt(20);
        assertFalse(base.isAlive());
        assertEquals(lives - 1, GameCanvas.lives);
        // Within 25 updates the tank returns at the start point 88, 320 with a 30-step shield.
        for (int i = 0; i < 25; i++) {
            base.updateBase();
        }
        assertTrue(base.isAlive());
        assertEquals(88, base.x);
        assertEquals(320, base.y);
        assertTrue(GameCanvas.shieldActive);
        assertEquals(30, GameCanvas.shieldTimer);
        GameCanvas.shieldActive = false;
    }

    @Test
    public void specialShellsUseTheirAmmoAndFallBackWhenEmpty() throws Exception {
        Base.weaponIndex = 1;
        GameCanvas.weaponAmmo[1] = 1;
        // With one kind 1 shell left, firing spends it and the selection moves on to kind 2.
        step(FIRE);
        assertEquals(0, GameCanvas.weaponAmmo[1]);
        assertEquals(2, Base.weaponIndex);
        // Eleven steps wait out the reload before the next shot.
        steps(11);
        // A kind chosen with key 3 and nothing left falls back before it fires.
        GameCanvas.weaponAmmo[2] = 0;
        GameCanvas.weaponAmmo[3] = 0;
        // With kinds 2 and 3 empty, FIRE falls back to kind 0, and kind 0's stock reads 30 after
        // the shot.
        step(FIRE);
        assertEquals(0, Base.weaponIndex);
        assertEquals(30, GameCanvas.weaponAmmo[0]);
        steps(11);
        Shop.reset();
    }

    @Test
    public void empStopsATankForAWhile() {
        // Freeze is lifted so tanks act. The control tank shows that an unhit kind 2 tank fires
        // within 25 updates, which gives meaning to the silence after a hit.
        GameCanvas.freezeActive = false;
        Bullet control = newTank(2, 200, 150);
        int shells = hostileShells();
        for (int i = 0; i < 25; i++) {
            control.update();
        }
        assertTrue("a tank fires within 25 updates", hostileShells() > shells);
        control.state = -1;
        Bullet tank = newTank(2, 40, 100);
        // A kind 1 shell fired down from 40, 60 hits the tank at 40, 100 and takes it from 80 to
        // 60. For the next 59 updates the tank neither moves nor fires.
        fly(1, 1, 40, 60);
        assertEquals(60, tank.hp);
        shells = hostileShells();
        for (int i = 0; i < 59; i++) {
            tank.update();
        }
        assertEquals(40, tank.x);
        assertEquals(100, tank.y);
        assertEquals(shells, hostileShells());
        tank.state = -1;
        GameCanvas.freezeActive = true;
    }

    @Test
    public void hellfireAlsoHurtsTanksBesideTheOneHit() {
        Bullet hit = newTank(2, 40, 100);
        Bullet beside = newTank(2, 60, 100);
        Bullet far = newTank(2, 200, 100);
        // Kind 0 takes 20 from the tank hit and nothing from the one 20 to its side. Kind 2 takes
        // another 20 from the hit tank and 10 from its neighbour, and leaves the tank 160 away at
        // 80.
        fly(0, 1, 40, 60);
        assertEquals(60, hit.hp);
        assertEquals(80, beside.hp);
        fly(2, 1, 40, 60);
        assertEquals(40, hit.hp);
        assertEquals(70, beside.hp);
        assertEquals(80, far.hp);
        hit.state = -1;
        beside.state = -1;
        far.state = -1;
    }

    @Test
    public void armourPiercingPassesThroughMapUnits() {
        // In the left lane, which maps keep clear.
        int index = GameCanvas.findFreeSlot(GameCanvas.units);
        Unit wall = GameCanvas.units[index];
        wall.spawn(index, 0, 0, 0, 8, 0, 200, 4, 16);
        Bullet tank = newTank(2, wall.x, wall.y - 40);
        // Fired up from 24 below the wall, kind 0 hits the wall, leaving it at 40, and the tank
        // beyond keeps 80. Kind 3 leaves the wall unchanged and takes 20 from the tank.
        fly(0, 0, wall.x, wall.y + 24);
        assertEquals(40, wall.hp);
        assertEquals(80, tank.hp);
        fly(3, 0, wall.x, wall.y + 24);
        assertEquals(40, wall.hp);
        assertEquals(60, tank.hp);
        tank.state = -1;
        wall.state = -1;
    }

    @Test
    public void anAirStrikeUsesOneStrikeAndItsBombsHurtWhatTheyLandOn() throws Exception {
        GameCanvas.airStrikes = 1;
        // Key code 57 calls a strike when one is left: the count drops to 0 and bombs start
        // falling. With none left, pressing again changes nothing, and within 15 steps every bomb
        // has landed.
        step(57);
        assertEquals(0, GameCanvas.airStrikes);
        int falling = 0;
        for (int i = 0; i < GameCanvas.bombs.length; i++) {
            if (GameCanvas.bombs[i].isActive()) {
                falling++;
            }
        }
        assertTrue(falling > 0);
        step(0);
        step(57);
        assertEquals(0, GameCanvas.airStrikes);
        steps(15);
        for (int i = 0; i < GameCanvas.bombs.length; i++) {
            assertFalse(GameCanvas.bombs[i].isActive());
        }
        Bullet tank = newTank(2, 40, 100);
        Unit headquarters = Unit.headquarters;
        int hp = headquarters.hp;
        // Bomb 0 is reused by hand: state 0 with z 20 lets one update make it act. Landing over
        // the tank at 40, 100 destroys it, but over the headquarters it leaves hp unchanged.
        Bomb bomb = GameCanvas.bombs[0];
        bomb.state = 0;
        bomb.x = 40;
        bomb.y = 92;
        bomb.z = 20;
        bomb.update();
        assertFalse(tank.isActive());
        bomb.state = 0;
        bomb.x = headquarters.x;
        bomb.y = headquarters.y - 16;
        bomb.z = 20;
        bomb.update();
        assertEquals(hp, headquarters.hp);
        GameCanvas.airStrikes = 3;
    }

    /** Drives over an item of type; returns whether it was taken. */
    static boolean take(int type) {
        // The free slot is read before Unit.drop so the dropped item can be found there. Its type
        // is then set by hand, and one updateBase drives over it.
        Unit item = GameCanvas.units[GameCanvas.findFreeSlot(GameCanvas.units)];
        Unit.drop(base.x, base.y);
        item.type = type;
        base.updateBase();
        return !item.isActive();
    }

    @Test
    public void eachItemGivesItsEffectUntilItsTimerEnds() throws Exception {
        GameCanvas.freezeTimer = 0;
        GameCanvas.freezeActive = false;
        // Type 5 starts a 300-step freeze, type 6 a shield, and type 7 raises speed from 4 to 6.
        assertTrue(take(5));
        assertTrue(GameCanvas.freezeActive);
        assertEquals(300, GameCanvas.freezeTimer);
        assertTrue(take(6));
        assertTrue(GameCanvas.shieldActive);
        assertTrue(take(7));
        assertEquals(6, base.speed);
        // With 40 steps left the speed icon's blink value is 2. With 1 left, one step ends the
        // boost and speed drops back to 4, and the shield ends the same way.
        GameCanvas.speedTimer = 40;
        step(0);
        assertEquals("the icon blinks near the end", 2, get("speedBlink"));
        GameCanvas.speedTimer = 1;
        step(0);
        assertFalse(GameCanvas.speedActive);
        assertEquals(4, base.speed);
        GameCanvas.shieldTimer = 1;
        step(0);
        assertFalse(GameCanvas.shieldActive);
        Unit.headquarters.hp = 100;
        // Type 8 restores the headquarters from 100 to 500 on the next step. Type 9 adds a strike
        // up to 5 and is still taken at 5 without adding one.
        assertTrue(take(8));
        step(0);
        assertEquals(500, Unit.headquarters.hp);
        GameCanvas.airStrikes = 4;
        assertTrue(take(9));
        assertEquals(5, GameCanvas.airStrikes);
        assertTrue(take(9));
        assertEquals(5, GameCanvas.airStrikes);
        GameCanvas.airStrikes = 3;
        // A huge freeze timer is set again, as setup had it.
        GameCanvas.freezeTimer = 1000000;
    }
}
