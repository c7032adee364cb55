/*
 * Runs the game to the main menu and opens the exit prompt, then cancels it. It reopens the prompt
 * and confirms through both prompts, then checks that the game stops with no URL passed to
 * platformRequest.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static unnamed.GameHost.*;

import org.junit.Test;

public class ExitTest {
    @Test
    public void exitTakesTwoPromptsAndQuitsWithoutTheWebsite() throws Exception {
        startToMenu();
        press(UP);
        press(FIRE);
        waitFor("exit prompt", () -> menuState() == 6);
        press(SOFT_RIGHT);
        waitFor("main menu", () -> menuState() == 0);
        // Cancelling keeps the cursor where UP moved it.
        assertEquals(4, get("menuCursor"));
        press(SOFT_LEFT);
        waitFor("exit prompt", () -> menuState() == 6);
        press(FIRE);
        waitFor("second prompt", () -> (Boolean) get("exitConfirmed"));
        press(SOFT_RIGHT);
        waitFor("quit", () -> !(Boolean) get("running"));
        assertNull(platformUrl);
    }
}
