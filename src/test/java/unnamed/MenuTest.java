/*
 * Walks the main menu and each screen it opens using GameHost key presses, reading canvas fields
 * by name. The main menu cursor has five rows and wraps at both ends. Tests share one started game
 * and run in name order, so each one undoes its cursor moves and leaves row 0 selected for the
 * next.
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
 * The menu jobs, from the start to level select. Each test begins and ends on the main menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    @BeforeClass
    public static void startGame() throws Exception {
        startToMenu();
    }

    @Test
    public void mainMenuCursorWrapsAtBothEnds() throws Exception {
        // Rows run 0 to 4: UP from 0 wraps to 4, and DOWN from 4 wraps back to 0.
        assertEquals(0, get("menuCursor"));
        press(UP);
        assertEquals(4, get("menuCursor"));
        press(DOWN);
        assertEquals(0, get("menuCursor"));
        press(DOWN);
        press(DOWN);
        assertEquals(2, get("menuCursor"));
        // Two UPs return the cursor to row 0 for the next test.
        press(UP);
        press(UP);
    }

    @Test
    public void helpScrollsWithinItsBounds() throws Exception {
        // Row 1 opens help (menuState 4).
        press(DOWN);
        press(FIRE);
        waitFor("help", () -> menuState() == 4);
        String[] lines = (String[]) get("helpLines");
        // Nine lines fit on screen, so the top line can scroll to lines.length - 9. Pressing DOWN
        // max + 2 times checks that it stops there.
        int max = lines.length - 9;
        assertTrue("help wraps into more lines than it shows", max > 0);
        press(UP);
        assertEquals(0, get("helpScroll"));
        for (int i = 0; i < max + 2; i++) {
            press(DOWN);
        }
        assertEquals(max, get("helpScroll"));
        press(UP);
        assertEquals(max - 1, get("helpScroll"));
        press(SOFT_RIGHT);
        waitFor("main menu", () -> menuState() == 0);
        // Help closes with the cursor still on row 1, so one UP restores row 0.
        press(UP);
    }

    @Test
    public void aboutShowsTheOperatorLinesAndGoesBack() throws Exception {
        // Row 2 opens the about screen (menuState 5). Its last credit line must contain the number
        // checked below.
        press(DOWN);
        press(DOWN);
        press(FIRE);
        waitFor("about", () -> menuState() == 5);
        String[] lines = (String[]) get("creditLines");
        assertTrue(lines.length >= 5);
        assertTrue(lines[lines.length - 1].indexOf("000-00000000") >= 0);
        // About closes with SOFT_LEFT, where help closed with SOFT_RIGHT.
        press(SOFT_LEFT);
        waitFor("main menu", () -> menuState() == 0);
        press(UP);
        press(UP);
    }

    @Test
    public void levelSelectMovesSlidesAndShowsTheLockedNotice() throws Exception {
        // Five open levels in scene 1 and two unlocked scenes give the strip levels to slide over
        // and a second scene to cycle to.
        GameCanvas.sceneLevelCounts[0] = 5;
        GameCanvas.unlockedScenes = 2;
        press(FIRE);
        waitFor("level select", () -> menuState() == 7);
        assertEquals(0, GameCanvas.levelIndex);
        // Indices 0 to 2 fit in the strip without sliding. Reaching 3 shifts levelWindow from 0 to
        // 1.
        press(RIGHT);
        press(RIGHT);
        assertEquals(2, GameCanvas.levelIndex);
        press(RIGHT);
        // At the right edge the strip slides by one level.
        assertEquals(3, GameCanvas.levelIndex);
        assertEquals(1, get("levelWindow"));
        // The slide animates until slideDirection is back at 0, and only then are more keys
        // pressed.
        waitFor("slide over", () -> ((Integer) get("slideDirection")) == 0);
        press(LEFT);
        press(LEFT);
        press(LEFT);
        assertEquals(0, GameCanvas.levelIndex);
        waitFor("slide over", () -> ((Integer) get("slideDirection")) == 0);
        // Up and down cycle the open scenes only.
        press(DOWN);
        assertEquals(1, GameCanvas.sceneIndex);
        press(DOWN);
        assertEquals(0, GameCanvas.sceneIndex);
        press(UP);
        assertEquals(1, GameCanvas.sceneIndex);
        // Scene 2 has one open level; its second is locked.
        press(RIGHT);
        // Level index 1 of scene 2 is locked, so FIRE stays in the menu (gameState 3) and raises
        // the notice. The next key only clears it and leaves levelIndex at 1.
        press(FIRE);
        assertTrue((Boolean) get("showLockedNotice"));
        assertEquals(3, gameState());
        press(LEFT);
        assertFalse((Boolean) get("showLockedNotice"));
        assertEquals(1, GameCanvas.levelIndex);
        // UP returns to scene 1 before the strip is left.
        press(UP);
        press(SOFT_RIGHT);
        waitFor("main menu", () -> menuState() == 0);
    }

    @Test
    public void hidingShowsThePausedScreenAndAKeyReturns() throws Exception {
        // Hiding shows the paused screen (gameState 6) and a second hide leaves it there. The next
        // key is spent on returning, so DOWN leaves the cursor on row 0.
        canvas.hideNotify();
        assertEquals(6, gameState());
        canvas.hideNotify();
        press(DOWN);
        assertEquals(3, gameState());
        assertEquals(0, menuState());
        assertEquals(0, get("menuCursor"));
        press(FIRE);
        waitFor("level select", () -> menuState() == 7);
        // Hidden from level select, a key press returns to level select (menuState 7) rather than
        // to the main menu.
        canvas.hideNotify();
        press(LEFT);
        assertEquals(3, gameState());
        assertEquals(7, menuState());
        press(SOFT_RIGHT);
        waitFor("main menu", () -> menuState() == 0);
    }

    @Test
    public void stepModeAdvancesOneUpdatePerPress() throws Exception {
        // Key code 48 turns on step mode, in which the game advances only when a key is pressed.
        press(48);
        int cursor = (Integer) get("menuCursor");
        // keyPressed and keyReleased are called directly so the key can be held while the sleeps
        // give the game loop time to run.
        canvas.keyPressed(DOWN);
        Thread.sleep(400);
        assertEquals(cursor + 1, get("menuCursor"));
        // Held keys do nothing more until the next press.
        Thread.sleep(400);
        canvas.keyReleased(DOWN);
        Thread.sleep(300);
        canvas.keyPressed(UP);
        Thread.sleep(300);
        canvas.keyReleased(UP);
        assertEquals(cursor, get("menuCursor"));
        // A second 48 leaves step mode, and a false pauseFlag confirms it.
        press(48);
        assertFalse((Boolean) get("pauseFlag"));
    }
}
