/*
 * Leaving the tutorial from its panel starts scene 1, level 2 (levelIndex 1). This records two
 * reached levels and marks the tutorial done, so replaying level 1 afterwards opens no panel and
 * no guide.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHost.*;

import org.junit.Test;

public class TutorialLeaveTest {
    @Test
    public void leavingStartsLevelTwoAndLevelOneHasNoTutorialAfter() throws Exception {
        startToMenu();
        enterTutorial();
        press(SOFT_RIGHT);
        assertEquals(10, stageState());
        press(SOFT_RIGHT);
        assertEquals(9, stageState());
        press(SOFT_RIGHT);
        press(SOFT_LEFT);
        waitFor("level 2", () -> gameState() == 4 && stageState() == 0 && GameCanvas.base.isAlive());
        assertEquals(1, GameCanvas.levelIndex);
        assertEquals(2, GameCanvas.sceneLevelCounts[0]);
        assertTrue(GameCanvas.tutorialDone);
        // Soft-left in play opens the pause menu; up and two fire presses then lead back to the
        // main menu.
        press(SOFT_LEFT);
        press(UP);
        press(FIRE);
        press(FIRE);
        waitFor("main menu", () -> gameState() == 3 && menuState() == 0);
        playLevel(0, 0);
        // The half second gives a tutorial time to appear if it were still pending.
        Thread.sleep(500);
        assertEquals(0, stageState());
        assertEquals(-1, GameCanvas.guideFrame);
    }
}
