/*
 * Plays levels to their end with win, then drives the victory screen, the shop and the level
 * select that follow. Tests run in name order on one game and carry on from each other. The first
 * leaves the shop open for the second, whose upgrades the third checks in level 2, and the fourth
 * wins that level. Progress shows as sceneLevelCounts rising by one per first win and as
 * unlockedScenes.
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
 * Winning levels, the shop after them, its upgrades in the next level, and the ends of scenes.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest {
    static Base base = GameCanvas.base;

    @BeforeClass
    public static void start() throws Exception {
        startToMenu();
        GameCanvas.tutorialDone = true;
    }

    /**
     * Destroys each enemy tank as it enters until the last wave is over, then waits for the
     * victory screen.
     */
    static void win() throws Exception {
        // Stepping is held for the loop and released after it, so the victory screen then comes up
        // in normal time.
        stepMode();
        // Each pass gives every active tank damage equal to its hp, then one step lets more enter.
        // The loop ends once enemiesLeft and enemyCount are both 0.
        while ((Integer) get("enemiesLeft") > 0 || GameCanvas.enemyCount > 0) {
            for (int i = 0; i < GameCanvas.shells.length; i++) {
                if (GameCanvas.shells[i].isActive()) {
                    GameCanvas.shells[i].hurt(GameCanvas.shells[i].hp);
                }
            }
            step(0);
        }
        stepMode();
        assertEquals(0, stageState());
        waitFor("victory screen", () -> stageState() == 3);
    }

    @Test
    public void a_winningShowsTheVictoryScreenThenTheShop() throws Exception {
        playLevel(0, 0);
        long start = System.currentTimeMillis();
        win();
        // From the start of play, more than five seconds pass before the victory screen appears.
        assertTrue(System.currentTimeMillis() - start > 5000);
        // DOWN moves from the victory screen to the shop (stageState 6). The next level is already
        // selected, and scene 1 now has two open levels.
        press(DOWN);
        assertEquals(6, stageState());
        assertEquals(1, GameCanvas.levelIndex);
        assertEquals(2, GameCanvas.sceneLevelCounts[0]);
    }

    @Test
    public void b_theShopBuysWhenTheCoinsSufficeAndSaysWhenNot() throws Exception {
        // UP wraps the shop cursor from row 0 to 4, and DOWN brings it back. 1600 coins buy level
        // 1 in all five rows for 1500 in total, leaving 100.
        base.setCoins(1600);
        press(UP);
        assertEquals(4, get("shopCursor"));
        press(DOWN);
        for (int row = 0; row < 5; row++) {
            press(FIRE);
            assertEquals(1, GameCanvas.upgradeLevels[row]);
            press(DOWN);
        }
        assertEquals(100, base.getCoins());
        // RIGHT on row 0 tries the next level, but with 100 coins it shows a message and buys
        // nothing.
        press(RIGHT);
        assertTrue((Boolean) get("showLockedNotice"));
        assertEquals("\u91d1\u94b1\u4e0d\u8db3\uff01", get("shopMessage"));
        assertEquals(1, GameCanvas.upgradeLevels[0]);
        press(DOWN);
        waitFor("popup closed", () -> !(Boolean) get("showLockedNotice"));
        assertEquals(0, get("shopCursor"));
        // At level 10 the row is full: FIRE shows a different message and takes no coins.
        GameCanvas.upgradeLevels[0] = 10;
        press(FIRE);
        assertEquals("\u7b49\u7ea7\u5df2\u6ee1!", get("shopMessage"));
        assertEquals(100, base.getCoins());
        GameCanvas.upgradeLevels[0] = 1;
        press(FIRE);
        waitFor("popup closed", () -> !(Boolean) get("showLockedNotice"));
    }

    @Test
    public void c_theNextLevelHasTheUpgrades() throws Exception {
        // Kind 1 stock is set low so the level start can be seen refilling it to 40.
        GameCanvas.weaponAmmo[1] = 3;
        press(SOFT_LEFT);
        waitFor("play", () -> gameState() == 4 && stageState() == 0);
        GameCanvas.freezeTimer = 1000000;
        GameCanvas.freezeActive = true;
        assertEquals(1, GameCanvas.levelIndex);
        // With the upgrades the tank has 700 hp and the headquarters 1000. The same shot as in
        // LevelTest now takes 30 where it took 20.
        assertEquals(700, base.hp);
        Unit headquarters = Unit.headquarters;
        assertEquals(1000, headquarters.hp);
        assertEquals(1000, get("maxBaseHp"));
        assertEquals(40, GameCanvas.weaponAmmo[1]);
        hold(RIGHT, 500);
        press(FIRE);
        waitFor("hit", () -> headquarters.hp == 970);
    }

    @Test
    public void d_theRightSoftKeyInTheShopGoesToLevelSelect() throws Exception {
        win();
        // FIRE on the victory screen also opens the shop. SOFT_RIGHT there goes to level select
        // with the next level chosen.
        press(FIRE);
        assertEquals(6, stageState());
        press(SOFT_RIGHT);
        waitFor("level select", () -> gameState() == 3 && menuState() == 7);
        assertEquals(3, GameCanvas.sceneLevelCounts[0]);
        assertEquals(2, GameCanvas.levelIndex);
        press(SOFT_RIGHT);
    }

    @Test
    public void e_winningTheTenthLevelOpensTheNextScene() throws Exception {
        // Ten open levels in scene 1 allow level index 9 to be played. Winning it unlocks scene 2
        // and selects its first level, and FIRE goes straight to level select.
        GameCanvas.sceneLevelCounts[0] = 10;
        playLevel(0, 9);
        win();
        press(FIRE);
        waitFor("level select", () -> gameState() == 3 && menuState() == 7);
        assertEquals(2, GameCanvas.unlockedScenes);
        assertEquals(1, GameCanvas.sceneIndex);
        assertEquals(0, GameCanvas.levelIndex);
        press(SOFT_RIGHT);
    }

    @Test
    public void f_winningTheLastLevelOfTheLastSceneReturnsToLevelSelect() throws Exception {
        // In the last scene, winning level index 9 keeps it selected, and LEFT moves to 8 without
        // a locked notice.
        GameCanvas.unlockedScenes = 6;
        GameCanvas.sceneLevelCounts[5] = 10;
        playLevel(5, 9);
        win();
        press(FIRE);
        waitFor("level select", () -> gameState() == 3 && menuState() == 7);
        assertEquals(5, GameCanvas.sceneIndex);
        assertEquals(9, GameCanvas.levelIndex);
        press(LEFT);
        assertEquals(8, GameCanvas.levelIndex);
        assertFalse((Boolean) get("showLockedNotice"));
    }
}
