/*
 * Drives scene 1, level 1 through GameHost key presses and checks what the player sees and can do
 * there. All tests share one entered level and run in name order, so each starts where the one
 * before left things. The driving test ends with the tank beside the headquarters so the next shot
 * hits it. The pause test ends back in play, and the last test lowers the headquarters hp itself
 * rather than entering the level again.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHost.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Playing scene 1, level 1 with the enemy tanks held still by the freeze power-up.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelTest {
    /**
     * Read once after entering the level; the tests read and change these same objects.
     */
    static Base base;
    static Unit headquarters;

    @BeforeClass
    public static void enterLevel() throws Exception {
        startToMenu();
        GameCanvas.tutorialDone = true;
        playLevel(0, 0);
        // A timer this large outlasts every test in the class, so the freeze never runs out
        // midway.
        GameCanvas.freezeTimer = 1000000;
        GameCanvas.freezeActive = true;
        base = GameCanvas.base;
        headquarters = Unit.headquarters;
    }

    @Test
    public void a_enteringShowsTheMapTheTankAndTheHud() throws Exception {
        // The tank starts on the headquarters' row, 32 to its left (88 against 120).
        assertEquals(88, base.x);
        assertEquals(320, base.y);
        assertEquals(10, headquarters.type);
        assertEquals(120, headquarters.x);
        assertEquals(320, headquarters.y);
        assertEquals(500, headquarters.hp);
        assertNotNull(Background.image);
        assertNotNull(((Image[]) get("statebarImages"))[0]);
        int placed = 0;
        for (int i = 0; i < GameCanvas.units.length; i++) {
            if (GameCanvas.units[i].isActive()) {
                placed++;
            }
        }
        // Each unit in the scene 1, level 1 map takes five values, so the map length over five
        // must equal the active units.
        assertEquals(Unit.maps[0][0].length / 5, placed);
    }

    @Test
    public void b_drivingFacesItsWayAndStopsAtTheHeadquartersAndTheEdges() throws Exception {
        // From x 88 the tank stops at 96 against the headquarters at 120. The directions read here
        // are 0 up, 1 down, 2 left and 3 right, and key code 52 drives left.
        hold(RIGHT, 800);
        assertEquals(3, base.dir);
        assertEquals(96, base.x);
        // Already on the bottom row at y 320, pressing down only turns the tank.
        hold(DOWN, 300);
        assertEquals(1, base.dir);
        assertEquals(320, base.y);
        // Held long enough to cross the screen, so the tank stops at the left edge, x 8.
        hold(52, 2500);
        assertEquals(2, base.dir);
        assertEquals(8, base.x);
        hold(UP, 300);
        assertEquals(0, base.dir);
        assertTrue(base.y < 320);
        // Down and then right bring the tank back beside the headquarters, which the firing test
        // needs in order to hit it.
        hold(DOWN, 500);
        hold(RIGHT, 2500);
        assertEquals(96, base.x);
        assertEquals(320, base.y);
    }

    @Test
    public void c_firingHurtsTheHeadquartersAndItsBar() throws Exception {
        int hp = headquarters.hp;
        // One shell takes 20 hp. The HUD's shown value catches up on its own, so it is waited for
        // separately.
        press(FIRE);
        waitFor("hit", () -> headquarters.hp == hp - 20);
        waitFor("bar", () -> ((Integer) get("baseHpDisplay")) == hp - 20);
    }

    @Test
    public void d_hudKeysShowTheBars() throws Exception {
        // The toggle is read before and after because the test does not assume which way the bars
        // start.
        boolean shown = (Boolean) get("fadeOutFlag");
        press(49);
        assertEquals(!shown, get("fadeOutFlag"));
        waitFor("headquarters bar hidden", () -> ((Integer) get("fadeY")) == 20);
        press(SOFT_RIGHT);
        assertTrue((Boolean) get("fadeInFlag"));
        waitFor("headquarters bar back", () -> ((Integer) get("fadeY")) == 0);
    }

    @Test
    public void e_pauseMenuContinuesHelpsAndAsksBeforeLeaving() throws Exception {
        // SOFT_LEFT pauses (stageState 2). The cursor has three rows, so UP from row 0 wraps to 2,
        // and two DOWNs reach row 1, the help page (pageState 8).
        press(SOFT_LEFT);
        assertEquals(2, stageState());
        press(UP);
        assertEquals(2, get("pauseCursor"));
        press(DOWN);
        press(DOWN);
        assertEquals(1, get("pauseCursor"));
        press(FIRE);
        assertEquals(8, get("pageState"));
        press(DOWN);
        assertEquals(1, get("helpScroll"));
        press(SOFT_RIGHT);
        assertEquals(0, get("pageState"));
        // Row 2 asks first (pageState 9) and SOFT_RIGHT cancels. DOWN then wraps to row 0, whose
        // FIRE resumes play.
        press(DOWN);
        press(FIRE);
        assertEquals(9, get("pageState"));
        press(SOFT_RIGHT);
        assertEquals(0, get("pageState"));
        press(DOWN);
        press(FIRE);
        assertEquals(0, stageState());
        assertEquals(4, gameState());
    }

    @Test
    public void f_theHeadquartersAtNoHpLosesTheLevel() throws Exception {
        // At 20 hp one 20-damage hit leaves none, which ends the level on the lost screen
        // (stageState 4). From there DOWN returns to the main menu.
        headquarters.hp = 20;
        // Held until the gun is loaded again.
        hold(FIRE, 1000);
        waitFor("lost screen", () -> stageState() == 4);
        press(DOWN);
        waitFor("main menu", () -> gameState() == 3 && menuState() == 0);
    }
}
