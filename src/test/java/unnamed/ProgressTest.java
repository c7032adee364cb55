/*
 * Checks what a new game starts with, that special shells spent in a level come back after leaving
 * it, and that a normal quit stores progress that Shop.load reads back. Tests run in name order on
 * one started game, so the first one sees the untouched start before the later ones change
 * progress fields.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHost.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A first start, supplies between fights, and the progress a normal exit keeps.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProgressTest {
    @BeforeClass
    public static void start() throws Exception {
        startToMenu();
    }

    @Test
    public void a_aFirstStartWithNothingSavedStartsFromTheBeginning() {
        assertFalse(GameCanvas.tutorialDone);
        // With nothing saved: no coins, one open level in each of the six scenes, and only scene 1
        // unlocked.
        assertEquals(0, GameCanvas.base.getCoins());
        assertArrayEquals(new int[] { 1, 1, 1, 1, 1, 1 }, GameCanvas.sceneLevelCounts);
        assertEquals(1, GameCanvas.unlockedScenes);
    }

    @Test
    public void b_specialShellsSpentAreBackAfterReturningToTheMenu() throws Exception {
        GameCanvas.tutorialDone = true;
        GameCanvas.upgradeLevels[3] = 2;
        playLevel(0, 0);
        // With upgrade row 3 at level 2, the level starts with 50 shells of kind 2.
        assertEquals(50, GameCanvas.weaponAmmo[2]);
        GameCanvas.weaponAmmo[2] = 4;
        Base.weaponIndex = 2;
        // In the pause menu UP wraps to row 2, whose first FIRE asks and second FIRE confirms
        // leaving.
        press(SOFT_LEFT);
        press(UP);
        press(FIRE);
        press(FIRE);
        waitFor("main menu", () -> gameState() == 3 && menuState() == 0);
        // After leaving, the stock is back at 50 and kind 0 is selected again.
        assertEquals(50, GameCanvas.weaponAmmo[2]);
        assertEquals(0, Base.weaponIndex);
    }

    @Test
    public void c_aNormalExitKeepsTheProgressForTheNextStart() throws Exception {
        // Each value differs from what the test sets below before loading, so a match after
        // Shop.load can only come from what the quit saved.
        GameCanvas.base.setCoins(1234);
        GameCanvas.upgradeLevels = new int[] { 1, 2, 3, 4, 5 };
        GameCanvas.sceneLevelCounts = new int[] { 10, 4, 1, 1, 1, 1 };
        GameCanvas.unlockedScenes = 2;
        GameCanvas.lives = 2;
        GameCanvas.airStrikes = 4;
        // From row 4 of the main menu these keys quit normally, and the running flag turning false
        // marks the end.
        press(UP);
        press(FIRE);
        press(FIRE);
        press(SOFT_RIGHT);
        waitFor("quit", () -> !(Boolean) get("running"));
        // Clearing every field before Shop.load means each asserted value was read back from
        // storage.
        GameCanvas.base.setCoins(0);
        GameCanvas.upgradeLevels = new int[5];
        GameCanvas.sceneLevelCounts = new int[6];
        GameCanvas.unlockedScenes = 1;
        GameCanvas.lives = 3;
        GameCanvas.airStrikes = 3;
        GameCanvas.tutorialDone = false;
        Shop.load();
        assertEquals(1234, GameCanvas.base.getCoins());
        assertArrayEquals(new int[] { 1, 2, 3, 4, 5 }, GameCanvas.upgradeLevels);
        assertArrayEquals(new int[] { 10, 4, 1, 1, 1, 1 }, GameCanvas.sceneLevelCounts);
        assertEquals(2, GameCanvas.unlockedScenes);
        assertEquals(2, GameCanvas.lives);
        assertEquals(4, GameCanvas.airStrikes);
        assertTrue(GameCanvas.tutorialDone);
    }
}
