/*
 * Runs the whole tutorial on a fresh start: eleven story pages, held direction keys, then practice
 * of fire, key 3 and key 9, each followed by a new page. The last page pays 1000 coins once and
 * lets the waves begin. guideFrame counts the practice steps and becomes -1 when they are over.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHost.*;

import org.junit.Test;

/**
 * With nothing saved, the first play of scene 1, level 1 runs the tutorial.
 */
public class TutorialTest {
    static int page() {
        // The current panel page is read through the host's get, which returns it boxed.
        return (Integer) get("storyPage");
    }

    /** Closes the panel, does a step with keyCode and waits for the next page. */
    static void practise(int keyCode, int nextPage) throws Exception {
        // Closing the panel returns play (state 0); the practised key then brings the panel back
        // (state 9) on the next page.
        press(SOFT_LEFT);
        assertEquals(0, stageState());
        press(keyCode);
        waitFor("page " + nextPage, () -> stageState() == 9 && page() == nextPage);
    }

    @Test
    public void theStoryThePracticeAndTheRewardThenTheWaves() throws Exception {
        startToMenu();
        enterTutorial();
        assertEquals(0, page());
        // Each soft-left press turns one page, from 0 up to 10.
        for (int page = 1; page <= 10; page++) {
            press(SOFT_LEFT);
            assertEquals(page, page());
        }
        press(SOFT_LEFT);
        assertEquals(0, GameCanvas.guideFrame);
        // Each held direction advances guideFrame by one; the fourth, RIGHT, also opens page 11.
        hold(UP, 200);
        assertEquals(1, GameCanvas.guideFrame);
        hold(DOWN, 200);
        assertEquals(2, GameCanvas.guideFrame);
        hold(LEFT, 200);
        assertEquals(3, GameCanvas.guideFrame);
        hold(RIGHT, 200);
        waitFor("page 11", () -> stageState() == 9 && page() == 11);
        assertEquals(4, GameCanvas.guideFrame);
        practise(FIRE, 12);
        assertEquals(5, GameCanvas.guideFrame);
        practise(51, 13);
        assertEquals(6, GameCanvas.guideFrame);
        // Practising key 9 spends a real strike (3 to 2) and ends the guide while no enemies exist
        // yet.
        practise(57, 14);
        assertEquals(-1, GameCanvas.guideFrame);
        assertEquals(2, GameCanvas.airStrikes);
        assertEquals(0, GameCanvas.enemyCount);
        press(SOFT_LEFT);
        assertEquals(1000, GameCanvas.base.getCoins());
        assertTrue(GameCanvas.tutorialDone);
        waitFor("waves", () -> GameCanvas.enemyCount > 0);
        // Closing the panel pays once: the soft key in play opens the pause menu.
        press(SOFT_LEFT);
        assertEquals(2, stageState());
        press(FIRE);
        assertEquals(1000, GameCanvas.base.getCoins());
        assertEquals(-1, GameCanvas.guideFrame);
        assertFalse((Boolean) get("openStory"));
    }
}
