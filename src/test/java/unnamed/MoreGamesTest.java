/*
 * Checks main menu row 3, reached from row 0 by two UPs over the wrapping cursor. Cancelling its
 * confirmation returns to the menu with row 3 still selected. Confirming stops the game loop and
 * sets platformUrl, which was null until then.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static unnamed.GameHost.*;

import org.junit.Test;

public class MoreGamesTest {
    @Test
    public void confirmingOpensTheWebsiteAndQuits() throws Exception {
        startToMenu();
        press(UP);
        press(UP);
        press(FIRE);
        waitFor("confirmation", () -> menuState() == 8);
        press(SOFT_RIGHT);
        waitFor("main menu", () -> menuState() == 0);
        assertEquals(3, get("menuCursor"));
        press(FIRE);
        waitFor("confirmation", () -> menuState() == 8);
        assertNull(platformUrl);
        press(SOFT_LEFT);
        waitFor("quit", () -> !(Boolean) get("running"));
        assertNotNull(platformUrl);
    }
}
