package unnamed;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

import ftank.FTMIDlet;

/**
 * Hosts the real FTMIDlet in MicroEmulator with no display and drives its canvas with keys.
 */
final class GameHost {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    /** The last URL the MIDlet passed to platformRequest. */
    static volatile String platformUrl;
    static GameCanvas canvas;

    /**
     * Starts the MIDlet and waits until its canvas is shown.
     */
    static GameCanvas start() throws Exception {
        EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent displayComponent = new NoUiDisplayComponent();
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return displayComponent;
            }

            public InputMethod getDeviceInputMethod() {
                return inputMethod;
            }

            public DeviceDisplay getDeviceDisplay() {
                return deviceDisplay;
            }

            public FontManager getDeviceFontManager() {
                return fontManager;
            }

            public InputStream getResourceAsStream(String name) {
                return GameHost.class.getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                platformUrl = url;
                return false;
            }
        };
        Common common = new Common(context);
        common.initParams(new ArrayList(Arrays.asList(new String[] { "--rms", "memory", "--resizableDevice", "240", "320",
                "--usesystemclassloader", "ftank.FTMIDlet" })), new DeviceEntry("Default device", null,
                "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        common.initMIDlet(true);
        waitFor("canvas shown", () -> FTMIDlet.midlet != null && FTMIDlet.midlet.canvas != null
                && Display.getDisplay(FTMIDlet.midlet).getCurrent() == FTMIDlet.midlet.canvas);
        canvas = FTMIDlet.midlet.canvas;
        return canvas;
    }

    /**
     * Starts the MIDlet and goes through the splash, the sound prompt, the loading bar and the
     * intro to the main menu.
     */
    static GameCanvas startToMenu() throws Exception {
        start();
        waitFor("sound prompt", () -> gameState() == 1);
        press(FIRE);
        waitFor("intro", () -> gameState() == 2);
        press(FIRE);
        waitFor("main menu", () -> gameState() == 3 && menuState() == 0);
        return canvas;
    }

    /**
     * Main menu, Start game, then fire on the level select's current level; waits for play.
     * tutorialDone true stands for a finished tutorial.
     */
    static void playLevel(int scene, int level) throws Exception {
        GameCanvas.sceneIndex = scene;
        GameCanvas.levelIndex = level;
        press(FIRE);
        waitFor("level select", () -> menuState() == 7);
        press(FIRE);
        waitFor("tips while loading", () -> gameState() == 7 && Screen.screenType == 4);
        waitFor("play", () -> gameState() == 4 && stageState() == 0 && GameCanvas.base.isAlive());
    }

    /** With nothing saved: Start game and scene 1, level 1 open the tutorial's story panel. */
    static void enterTutorial() throws Exception {
        press(FIRE);
        waitFor("level select", () -> menuState() == 7);
        press(FIRE);
        waitFor("story panel", () -> gameState() == 4 && stageState() == 9);
    }

    /** Key 0: step mode on or off. With it on, the game waits for key presses. */
    static void stepMode() throws Exception {
        press(48);
        Thread.sleep(200);
    }

    /** In step mode: one game update with keyCode pressed (0 for none). */
    static void step(int keyCode) throws Exception {
        canvas.keyPressed(keyCode);
        Thread.sleep(120);
        canvas.keyReleased(keyCode);
    }

    static void steps(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            step(0);
        }
    }

    /** The first active unit of type, or null. */
    static Unit unitOfType(int type) {
        for (int i = 0; i < GameCanvas.units.length; i++) {
            if (GameCanvas.units[i].isActive() && GameCanvas.units[i].type == type) {
                return GameCanvas.units[i];
            }
        }
        return null;
    }

    /** Holds a key for ms milliseconds. */
    static void hold(int keyCode, long ms) throws Exception {
        canvas.keyPressed(keyCode);
        Thread.sleep(ms);
        canvas.keyReleased(keyCode);
        Thread.sleep(100);
    }

    /** A press long enough for two game updates. */
    static void press(int keyCode) throws Exception {
        hold(keyCode, 200);
    }

    static void waitFor(String what, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    static int gameState() {
        return ((Number) get("gameState")).intValue();
    }

    static int menuState() {
        return ((Number) get("menuState")).intValue();
    }

    static int stageState() {
        return ((Number) get("stageState")).intValue();
    }

    /** A private field of GameCanvas, static or of the canvas. */
    static Object get(String name) {
        try {
            Field field = GameCanvas.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(canvas);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    static void set(String name, Object value) {
        try {
            Field field = GameCanvas.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(canvas, value);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }
}
