/*
 * Plays scene 2, level 1 with enemies held by a long freeze, then checks snowfall, shell
 * switching, air strikes and item pickup. The tests run in name order and share the game's static
 * state. Each test depends on what the one before it left behind: the loaded level, the frozen
 * enemies and the restored air strike count.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHost.*;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Special shells, the air strike, items and snow, played on scene 2, level 1.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SpecialTest {
    /**
     * Read when the class loads, before enterLevel runs, so the tests use whatever object
     * GameCanvas.base holds at that moment.
     */
    static Base base = GameCanvas.base;

    @BeforeClass
    public static void enterLevel() throws Exception {
        startToMenu();
        // Marking the tutorial done and unlocking two scenes lets playLevel open scene index 1
        // directly.
        GameCanvas.tutorialDone = true;
        GameCanvas.unlockedScenes = 2;
        playLevel(1, 0);
        // A very large freeze timer keeps the enemies still for the whole class, so only the
        // tested actions change the state.
        GameCanvas.freezeTimer = 1000000;
        GameCanvas.freezeActive = true;
    }

    @Test
    public void a_snowFallsInSceneTwo() throws Exception {
        // The private static flake array is read once by reflection; the later read of flakes[0]
        // sees the game's own updates to that same array.
        Field field = Effects.class.getDeclaredField("flakeY");
        field.setAccessible(true);
        int[] flakes = (int[]) field.get(null);
        assertEquals(60, flakes.length);
        int y = flakes[0];
        Thread.sleep(300);
        assertTrue(flakes[0] != y);
    }

    @Test
    public void b_key3SwitchesTheShellAndEachShotTakesOne() throws Exception {
        // Key 3 (code 51) steps weaponIndex through 1, 2 and 3. Each shot takes one round, so a
        // kind holding 30 drops to 29.
        for (int kind = 1; kind < 4; kind++) {
            press(51);
            assertEquals(kind, Base.weaponIndex);
            // Firing during a reload would not shoot, so the test waits for the reload to finish
            // before each press.
            waitFor("loaded", () -> !base.reloading);
            press(FIRE);
            assertEquals(29, GameCanvas.weaponAmmo[kind]);
        }
        press(51);
        assertEquals(0, Base.weaponIndex);
        // With one round left, kind 1 is emptied by a single shot, and the selection moves on to
        // kind 2.
        GameCanvas.weaponAmmo[1] = 1;
        press(51);
        waitFor("loaded", () -> !base.reloading);
        press(FIRE);
        assertEquals(0, GameCanvas.weaponAmmo[1]);
        assertEquals("an empty kind falls back", 2, Base.weaponIndex);
    }

    @Test
    public void c_key9CallsAnAirStrikeWhileStrikesAreLeft() throws Exception {
        assertEquals(3, GameCanvas.airStrikes);
        press(57);
        assertEquals(2, GameCanvas.airStrikes);
        // All bomb slots must be idle again, so the later check of bombs[0] is not left over from
        // this strike.
        waitFor("bombs landed", () -> {
            for (int i = 0; i < GameCanvas.bombs.length; i++) {
                if (GameCanvas.bombs[i].isActive()) {
                    return false;
                }
            }
            return true;
        });
        // With no strikes left, key 9 changes nothing: the count stays 0 and no bomb starts.
        // Afterwards the count is restored to 3.
        GameCanvas.airStrikes = 0;
        press(57);
        assertEquals(0, GameCanvas.airStrikes);
        assertFalse(GameCanvas.bombs[0].isActive());
        GameCanvas.airStrikes = 3;
    }

    @Test
    public void d_drivingOverAnItemTakesItAndItsIconBlinksBeforeItEnds() throws Exception {
        stepMode();
        // The item is taken as the first free unit slot before drop runs; the test expects drop to
        // fill that slot.
        Unit item = GameCanvas.units[GameCanvas.findFreeSlot(GameCanvas.units)];
        // The item sits 24 pixels above the base, so holding UP for 400 ms drives over it.
        Unit.drop(base.x, base.y - 24);
        item.type = 6;
        GameCanvas.shieldActive = false;
        stepMode();
        hold(UP, 400);
        assertFalse(item.isActive());
        assertTrue(GameCanvas.shieldActive);
        assertEquals(0, GameCanvas.shieldBlink);
        // Cutting the remaining shield time to 60 brings the blinking phase (shieldBlink 2) and
        // then the end within the waits.
        GameCanvas.shieldTimer = 60;
        waitFor("blinking", () -> GameCanvas.shieldBlink == 2);
        waitFor("over", () -> !GameCanvas.shieldActive);
    }
}
