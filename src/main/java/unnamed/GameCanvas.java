/*
 * Runs the whole game on one canvas. The constructor starts a game thread whose run() loop calls
 * updateState() to turn recorded key presses into screen changes, then advances the active state's
 * world, then repaints and sleeps to keep each pass near 80 ms. The key callbacks run on the event
 * thread and only write bits into static fields, which updateState() reads and consumes. Three
 * nested codes pick the screen: gameState at the top, menuState inside the menus, and stageState
 * plus pageState inside play. The set*State methods load or drop the images each screen needs, and
 * paint() both draws the current code and advances its animations, so every paint is one animation
 * step.
 */
package unnamed;

import ftank.FTMIDlet;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    /**
     * Top-level screen code. 0 draws Title, 1 the sound image, 2 the scrolling intro, 3 the menu
     * screen chosen by menuState, 4 play chosen by stageState, 6 the paused notice entered from
     * hideNotify, and 7 the loading bar or tips screen. Code 5 is neither updated nor drawn.
     */
    private static byte gameState;
    /**
     * menuState picks the screen inside gameState 3, stageState the one inside gameState 4, and
     * pageState the page inside stageState 2. Set them through setMenuState, setStageState and
     * setPageState, because those load the images the new screen draws before storing the code.
     */
    private static int menuState, stageState, pageState;
    /**
     * Filled by enterState(2) for every index except 1, which the intro never draws, and emptied
     * by setMenuState(0).
     */
    private static Image[] introImages = new Image[5];
    /**
     * setMenuState(0) and (7) load indices 1 to 16 except 6, 14 and 15 whenever they are null.
     * setPageState(0) drops all of them except index 0 to free memory during pause, so a screen
     * that draws them must reload them first.
     */
    static Image[] menuImages = new Image[17];
    /**
     * Loaded by setStageState(6) on entering the shop and set back to null by updateShop when the
     * player leaves it either way.
     */
    private static Image[] shopImages = new Image[15];
    /**
     * Filled by loadStatebar for every index except 6. drawGame reads these on each paint of play,
     * so they must be loaded before stageState 0 is drawn.
     */
    private static Image[] statebarImages = new Image[13];
    /**
     * Tutorial art, loaded by setStageState(9). Index 3 is also loaded by setStageState(2),
     * because the pause confirm page and the tutorial exit prompt cut their button labels from it.
     */
    private static Image[] demoImages = new Image[4];
    private static Image storyImage;
    private static boolean running;
    /**
     * Progress of the loading screen, from 0 up to a cap of 200. drawLoadingBar turns it into a
     * bar of up to 240 px and a percentage.
     */
    private static int loadProgress;
    /**
     * Added to loadProgress on each loading pass and grown by 2 while Screen.loaded is false, so
     * the bar speeds up; it is set back to 2 after each completed load.
     */
    private static int loadStep = 2;
    /**
     * sceneIndex (0 to 5) and levelIndex (0 to 9) together pick the entry of Level.layouts and
     * Unit.maps that initLevel builds.
     */
    public static int sceneIndex = 0;
    public static int levelIndex = 0;
    /**
     * Play ends in defeat once the player is dead and lives has dropped below 0; game over then
     * restores it to at least 1.
     */
    public static int lives = 3;
    private static Image soundImage = null;
    /**
     * By the MIDP Font constants, 64, 0 and 8 ask for a proportional, plain, small face. Every
     * wrap width passed to Draw.wrapText in this class is measured with this font.
     */
    private static Font font = Font.getFont(64, 0, 8);
    /**
     * Fixed pools, filled with fresh objects by initLevel. A slot counts as free when its state is
     * -1 (see findFreeSlot). The update and draw loops dereference every slot, so play must never
     * run or paint before initLevel has filled them.
     */
    static Bullet[] shells = new Bullet[10];
    static Enemy[] enemies = new Enemy[30];
    static Bomb[] bombs = new Bomb[30];
    static Explosion[] explosions = new Explosion[10];
    /**
     * Holds the map's placed units. The one of type 10 has its hp copied into the base bar each
     * frame, and it ends the level when that hp reaches 0.
     */
    static Unit[] units = new Unit[200];
    /**
     * The player object. It is re-initialised by initLevel and resetBase, and it always takes
     * entry 0 of the draw list.
     */
    static Base base = new Base();
    /**
     * keyState holds the bit of the latest press until isKeyPressed consumes it or the pass ends.
     * keyHeld keeps one bit per key that is still down. keyPressedBits gathers presses and is
     * cleared only by clearKeyState. The other fields are cursors for the main menu, the scene
     * list, the level and the pause menu.
     */
    private static int keyState, keyHeld, keyPressedBits, menuCursor, sceneCursor,
            selectedLevel, pauseCursor;
    private static String[] helpLines = null;
    /**
     * helpScroll is the index of the first help line shown. helpVisibleLines is set to 9 whenever
     * the help text is wrapped.
     */
    private static int helpScroll = 0, helpVisibleLines;
    private static String[] storyLines = null;
    private static int storyScroll = 0, storyVisibleLines;
    static boolean hasBonus = false;
    private static String[] creditLines = null;
    /**
     * Wrapped into 170 px lines by setMenuState(4) and by the pause help entry before it is shown.
     */
    private static String helpText = "\u672c\u4f5c\u54c1\u662f\u4e00\u6b3e\u4ee5\u5766\u514b\u5927\u6218\u4e3a\u4e3b\u9898\u7684\u5c04\u51fb\u6e38\u620f\uff0c\u5728\u6218\u6597\u4e2d\u53ef\u4ee5\u901a\u8fc7\u653b\u51fb\u654c\u4eba\u7684\u5766\u514b\u6765\u83b7\u5f97\u5404\u79cd\u9053\u5177\uff0c\u7528\u6765\u589e\u52a0\u6e38\u620f\u7684\u4e50\u8da3\uff0c\u6bcf\u79cd\u9053\u5177\u90fd\u6709\u4e0d\u540c\u7684\u529f\u80fd\uff0c\u6e38\u620f\u603b\u5171\u5206\u4e3a60\u5173\uff0c\u5e73\u539f\u3001\u96ea\u5730\u3001\u6c99\u6f20 \uff0c\u4e09\u79cd\u4e0d\u540c\u7684\u6e38\u620f\u573a\u666f\u4e30\u5bcc\u591a\u5f69\u3002\u7ecf\u5178\u7684\u6e38\u620f\u9898\u6750\uff0c\u5168\u65b0\u7684\u753b\u9762\u98ce\u683c\uff0c\u5e26\u60a8\u4e00\u540c\u611f \u53d7\u6218\u573a\u7684\u785d\u70df\u4e0e\u6218\u706b \u3002\n\u64cd\u4f5c\u8bf4\u660e\uff1a\u5728\u6e38\u620f\u4e2d\uff0c\u4f7f\u7528\u4e0a\u4e0b\u5de6\u53f3\u952e\u62162\u30014\u30016\u30018\u3001\u952e\u63a7\u5236\u5766\u514b\u8d70\u52a8\uff0c\u786e\u5b9a\u952e\u62165\u952e\u76d8\u5f00\u706b\uff0c 1\u952e\u547c\u51fa/\u9690\u85cf\u88c5\u5907\u680f\uff0c3\u952e\u5207\u6362\u5b50\u5f39\uff0c9\u53f7\u952e\u4f7f\u7528\u6280\u80fd\u3002\u5de6\u8f6f\u952e\u6253\u5f00\u7cfb\u7edf\u83dc\u5355\uff0c\u53f3\u8f6f\u952e\u8fd4\u56de\u4e0a\u7ea7\u83dc\u5355\u6216\u53d6\u6d88\u64cd\u4f5c\u3002\n";
    private static String aboutText = " \u8fd0\u884c\u5546\uff1a\n\u661f\u6cb3\u6e38\u620f\u5de5\u4f5c\u5ba4\n\u7b80\u79f0\uff1a\u661f\u6cb3\u6e38\u620f\n\u5ba2\u670d\u90ae\u7bb1\uff1aservice@studio.example\n\u5ba2\u670d\u7535\u8bdd\uff1a000-00000000";
    private static String[] tipLines = null;
    private static int tipIndex, tipTimer = 20;
    private static String[] tipTexts = { "\u73a9\u5bb6\u4e5f\u53ef\u4ee5\u5bf9\u57fa\u5730\u9020\u6210\u4f24\u5bb3", "\u7535\u78c1\u5f39\u53ef\u4ee5\u5bfc\u81f4\u5766\u514b\u6682\u65f6\u762b\u75ea", "\u5730\u72f1\u706b\u51fb\u4e2d\u76ee\u6807\u4f1a\u9020\u6210\u6e85\u5c04\u4f24\u5bb3", "\u6e38\u620f\u4e2d\u63091\u952e\u53ef\u9690\u85cf/\u663e\u793a\u88c5\u5907\u680f", "\u6253\u574f\u5efa\u7b51\u6728\u7bb1\u7b49\u6709\u51e0\u7387\u83b7\u5f97\u9053\u5177", "\u7a7f\u7532\u5f39\u53ef\u4ee5\u7a7f\u900f\u6240\u6709\u5efa\u7b51\u7269", "\u5546\u5e97\u4e2d\u5766\u514b\u901f\u5ea6\u63d0\u5347\u610f\u6307\u653b\u51fb\u9891\u7387", "\u7a7a\u6295\u652f\u63f4\u4e0a\u9650\u4e3a5", "\u57fa\u5730\u5f88\u8106\u5f31\uff0c\u8bf7\u5c0f\u5fc3\u4fdd\u62a4", "\u57fa\u5730\u548c\u5766\u514b\u53d7\u5230\u4f24\u5bb3\u4f1a\u6709\u7ea2\u8272\u63d0\u793a", "\u73a9\u5bb6\u5766\u514b\u51fa\u751f\u65f6\u62e5\u6709\u77ed\u6682\u65e0\u654c\u6548\u679c", "\u6e38\u620f\u6b63\u5e38\u9000\u51fa\uff0c\u6e38\u620f\u4f1a\u81ea\u52a8\u5b58\u6863\uff0c", "\u540c\u6837\u5766\u514b\u5728\u4e0d\u540c\u5173\u5361\u5956\u52b1\u91d1\u94b1\u4e0d\u540c" };
    static int[] sceneMapSets = { 0, 1, 0, 1, 0, 1 };
    static int[] storyOffsets = { 0, 50, 100, 150, 200, 250, 300, 350 };
    /**
     * Each power-up is a flag plus a countdown in frames. run() counts down while the flag is set,
     * and drawGame shows an icon for each flag that is on.
     */
    public static boolean freezeActive = false;
    public static int freezeTimer = 0;
    public static boolean shieldActive = false;
    public static int shieldTimer = 0;
    public static boolean speedActive = false;
    public static int speedTimer = 0;
    private static boolean pendingUpdate = false;
    public static int bonusTimer = 0;
    /**
     * When set, the next play pass restores the type-10 unit to its max hp and clears the flag, so
     * one request refills once.
     */
    public static boolean refillRequested = false;
    /**
     * shakeActive makes each play frame vibrate and toggle shakeOffset. shakeStep flips sign each
     * frame, and shakeCount is the number of frames left.
     */
    public static boolean shakeActive;
    private static int shakeStep, shakeCount, shakeTimer;
    /**
     * Refreshed on every play pass until the level is complete, and by enterState. The victory
     * switch waits until 5 s have passed since its last refresh.
     */
    private static long lastTimeMillis;
    static Background background = new Background();
    private Title titleScreen = new Title();
    /**
     * gameState to return to when a key is pressed on the paused screen.
     */
    private static byte previousState;
    /**
     * Index into tutorialTexts (0 to 14) and tutorialFrames for the tutorial panel currently
     * shown.
     */
    private static int storyPage = 0;
    /**
     * When set on the tutorial level, the next play frame switches to the story panel (stageState
     * 9).
     */
    private boolean openStory;
    /**
     * While true, scene 0 level 0 plays as an ordinary level with enemy spawning. The tutorial
     * path is taken only while it is false.
     */
    static boolean tutorialDone = true;
    /**
     * 0 while the level strip stands still, 2 while it slides to later levels and 1 while it
     * slides to earlier ones. drawLevelSelect sets it back to 0 when the slide ends.
     */
    private static int slideDirection = 0;
    private static int shopCursor = 0;
    /**
     * Shared by the level select notice and the shop message. Whichever paint draws it counts
     * dialogTimer up and clears the flag after 30.
     */
    private boolean showLockedNotice;
    private static String[] shopMessageLines = null;
    /**
     * messageLineCount is the most message lines the shop popup shows.
     */
    private static int shopMessageScroll = 0, messageLineCount;
    private static String shopMessage = "";
    /**
     * Number of paints the popup has been on screen. Setting it to 30 makes the next paint close
     * the popup.
     */
    private int dialogTimer = 0;
    /**
     * Row indices into upgradeCosts and upgradeLevels. In this class the row at tankUpgradeIndex
     * (1) sets the player's hp and the row at baseUpgradeIndex (4) adds hp to the type-10 unit.
     */
    static int damageUpgradeIndex = 0;
    private static int tankUpgradeIndex = 1;
    static int fireRateUpgradeIndex = 2;
    static int supplyUpgradeIndex = 3;
    static int baseUpgradeIndex = 4;
    /**
     * When stepPending is 1, the tutorial step completes after stepDelay play frames; stepTimer
     * counts those frames.
     */
    static int stepPending = 0;
    private static int stepTimer = 0;
    static int stepDelay = 0;
    /**
     * Frames the base hp bar (fadeInTimer) and the weapon bar (fadeOutTimer) stay fully shown
     * before they slide away again.
     */
    private static int fadeInTimer = 50, fadeOutTimer = 50;
    /**
     * One entry per lane. [0] is the spawn x, and getLaneBounds adds [2] to [1].
     */
    static int[][] lanes = { { 7, 0, 16 }, { 120, 0, 16 }, { 233, 0, 16 } };
    /**
     * getLaneBounds adds [0] to the lane x and [1] to the lane y, and passes [2] and [3] through
     * as the box width and height.
     */
    private static int[] laneBoxOffsets = { -10, -16, 20, 20 };
    /**
     * Enemies spawned and still counted alive. The spawn code adds one per spawn and waits for
     * this to reach 0 before the level can complete.
     */
    public static int enemyCount = 0;
    /**
     * Cap on enemyCount, used as spawnLimit / 3. initLevel also uses it for a while to add up the
     * level's enemies.
     */
    private static int spawnLimit = 20;
    /**
     * One flag per lane. A lane with 1 is skipped when a spawn lane is chosen.
     */
    static int[] laneTaken = { 0, 0, 0 };
    /**
     * Per-wave count of enemies spawned so far. initLevel sizes it to the level's wave count, one
     * wave per 4 ints of layout data.
     */
    private int[] waveCounts;
    private int wavePointer, waveIndex = 0;
    private boolean laneFree = false;
    private static boolean levelComplete, baseDestroyed;
    /**
     * volatile because keyPressed writes both flags on the event thread while run() reads them on
     * the game thread.
     */
    private volatile boolean keyReleasedFlag, pauseFlag;
    private static int fadeTimerA = 0;
    /**
     * Horizontal positions of the two scrolling pictures, stepped by 4 on each intro or main menu
     * paint.
     */
    private static int scrollX1 = 0, scrollX2 = 0;
    private String[] mainMenuItems = { "\u5f00\u59cb\u6e38\u620f", "\u6e38\u620f\u5e2e\u52a9", "\u6e38\u620f\u5173\u4e8e", "\u66f4\u591a\u6e38\u620f", "\u9000\u51fa\u6e38\u620f" };
    /**
     * Three level tiles, each 54 px apart, drawn from x 48, y 196. slideOffset is the strip's
     * shift during a slide.
     */
    private int levelStripX = 48, levelStripY = 196, slideOffset = 0;
    /**
     * levelCursor (0 to 2) is the highlighted tile, and levelWindow (0 to 7) is the level number
     * of the leftmost tile. Input keeps levelIndex equal to levelWindow + levelCursor.
     * shownLevelWindow is the window actually drawn, and it catches up with levelWindow when a
     * slide ends.
     */
    private static int levelCursor, shownLevelWindow, levelWindow;
    /**
     * Number of scenes the scene cursor can reach; the scene cursor wraps within 0 to
     * unlockedScenes - 1.
     */
    static int unlockedScenes = 1;
    /**
     * Number of open levels in each scene. A level can be started only while its index is below
     * this count, and finishing the newest open level raises it by one.
     */
    static int[] sceneLevelCounts = { 1, 1, 1, 1, 1, 1 };
    /**
     * x, y, width and height of the outline drawn on story pages 1 to 8. Each one surrounds
     * something drawGame puts on screen. Page 2's box spans y 12 to 27 and holds the lives digits
     * drawn at y 16. Page 7's box at y 303 holds the power-up icons drawn at y 304 to 306. Page
     * 8's box sits in the bottom right, where the base hp bar is drawn.
     */
    private static int[][] tutorialFrames = { new int[0], { 187, 2, 51, 15 }, { 187, 12, 51, 15 }, { 187, 22, 51, 15 }, { 0, 4, 90, 34 }, { 0, 4, 90, 15 }, { 0, 23, 90, 15 }, { 0, 303, 73, 15 }, { 146, 298, 93, 20 } };
    private static String[] tutorialTexts = {
        "\u6b22\u8fce\u6765\u5230\u5766\u514b\u4e16\u754c\uff0c\u4e0b\u9762\u5c06\u4f1a\u7ed9\u60a8\u4ecb\u7ecd\u4e00\u4e0b\u6e38\u620f\u7684\u754c\u9762\u4ee5\u53ca\u64cd\u4f5c\uff0c\u770b\u5b8c\u6709\u5956\u52b1\u54e6\uff01",
        "\u6b64\u5904\u4e3a\u73a9\u5bb6\u7684\u91d1\u5e01\u6570\u91cf\uff0c\u53ef\u5728\u8fc7\u5173\u540e\u5728\u5546\u5e97\u8fdb\u884c\u76f8\u5e94\u7684\u5c5e\u6027\u63d0\u5347",
        "\u4e3b\u89d2\u5766\u514b\u5269\u4f59\u6570\u91cf\uff0c\u4e3a0\u65f6\uff0c\u5766\u514b\u88ab\u6467\u6bc1\u4f1a\u5bfc\u81f4\u6e38\u620f\u5931\u8d25",
        "\u654c\u4eba\u5766\u514b\u5269\u4f59\u6570\u91cf\uff0c\u4e3a0\u65f6\uff0c\u51fb\u6bc1\u5f53\u524d\u5c4f\u5e55\u5766\u514b\u5373\u53ef\u80dc\u5229",
        "\u73a9\u5bb6\u5766\u514b\u5f39\u836f\u914d\u5907\u680f\uff0c\u5e73\u65f6\u4f1a\u81ea\u52a8\u9690\u85cf\uff0c\u63091\u952e\u53ef\u4ee5\u67e5\u770b",
        "\u7a7a\u88ad\u652f\u63f4\u6570\u91cf,\u63099\u952e\u6765\u4f7f\u7528\uff0c\u8fdb\u884c\u5168\u5c4f\u968f\u673a\u8f70\u70b8",
        "\u4e3b\u89d2\u5f53\u524d\u4f7f\u7528\u70ae\u5f39\u79cd\u7c7b\uff0c\u53ef\u63093\u952e\u8fdb\u884c\u5207\u6362\u7279\u6548\u70ae\u5f39",
        "\u72b6\u6001\u7c7b\u9053\u5177\u6301\u7eed\u65f6\u95f4\u63d0\u793a\u56fe\u6807", "\u57fa\u5730\u5f53\u524d\u8840\u503c\uff0c\u5e73\u65f6\u4f1a\u81ea\u52a8\u9690\u85cf", "\u4e0b\u9762\u8bf7\u7ec3\u4e60\u4e00\u4e0b\u64cd\u4f5c", "\u8bf7\u6839\u636e\u63d0\u793a\u6309\u65b9\u5411\u952e\u63a7\u5236\u5766\u514b\u79fb\u52a8", "\u8bf7\u63095\u952e\u4f7f\u5766\u514b\u5f00\u70ae", "\u8bf7\u63093\u952e\u4e3a\u5207\u6362\u5f39\u836f\uff0c\u6ce8\u610f\u540e\u4e09\u79cd\u7279\u6b8a\u70ae\u5f39\u5747\u6709\u6570\u91cf\u9650\u5236",
        "\u8bf7\u63099\u952e\u8fdb\u884c\u5168\u5c4f\u968f\u673a\u8f70\u70b8", "\u611f\u8c22\u5b8c\u6210\u6f14\u793a\uff0c\u5956\u52b11000\u91d1\u5e01\uff0c\u8bf7\u73a9\u5bb6\u6d88\u706d\u6240\u6709\u5766\u514b\u5373\u53ef\u8fc7\u5173\uff01"
    };
    /**
     * Frame of shopImages[1] (cut into 4) for each shop row. Row 4 reuses frame 1.
     */
    private int[] shopIcons;
    private static String[] pauseMenuItems = { "\u7ee7\u7eed\u6e38\u620f", "\u6e38\u620f\u5e2e\u52a9", "\u8fd4\u56de\u83dc\u5355" };
    /**
     * One row per upgrade, with 11 costs each. The cost at index n is the price of going from
     * level n to n + 1, so level 0 costs 300 and level 9 costs 25000. The 0 at index 10 is read
     * once a row is at its top level of 10.
     */
    private static int[][] upgradeCosts = {
        { 300, 400, 900, 2000, 4000, 7000, 12000, 20000, 22000, 25000, 0 },
        { 300, 400, 900, 2000, 4000, 7000, 12000, 20000, 22000, 25000, 0 },
        { 300, 400, 900, 2000, 4000, 7000, 12000, 20000, 22000, 25000, 0 },
        { 300, 400, 900, 2000, 4000, 7000, 12000, 20000, 22000, 25000, 0 },
        { 300, 400, 900, 2000, 4000, 7000, 12000, 20000, 22000, 25000, 0 }
    };
    /**
     * Bought level of each upgrade row, from 0 to 10.
     */
    static int[] upgradeLevels = { 0, 0, 0, 0, 0 };
    /**
     * baseHpDisplay is the type-10 unit's hp, copied each play frame. maxBaseHp is that unit's hp
     * at level start. Together they set the width of the hp bar.
     */
    private int baseHpDisplay = 0;
    private static int maxBaseHp = 100;
    static int airStrikes = 3;
    private static int enemiesLeft = 20;
    /**
     * Base hp bar. fadeY is its drop below the resting position, from 0 (fully shown) to 20
     * (hidden). While fadeInFlag is set, the bar rises and then holds.
     */
    private static boolean fadeInFlag = true;
    private static int fadeY = 0;
    /**
     * Weapon bar. fadeOffset is how far it is pushed off the left edge, from 0 (shown) to 90
     * (hidden). While fadeOutFlag is set, the bar moves in and then holds.
     */
    private static boolean fadeOutFlag = true;
    private static int fadeOffset = 0;
    /**
     * Ammo per weapon index 0 to 3. The HUD shows no count for weapon 0.
     */
    static int[] weaponAmmo = { 30, 30, 30, 30 };
    int freezeBlink = 0;
    static int shieldBlink = 0;
    int speedBlink = 0;
    /**
     * Parallel arrays forming the per-paint draw list. At most 1 + 10 + 30 + 10 + 200 + 30 = 281
     * entries can be added, so 500 slots always suffice. drawTotal keeps the count after sorting
     * has used up drawCount.
     */
    private static int[] drawIndex = new int[500];
    private static int[] drawType = new int[500];
    private static int[] drawDepth = new int[500];
    private static int drawCount, drawTotal;
    /**
     * Only index 1 is ever loaded (by switchState(4)). It is the picture that drawTips moves
     * across the screen.
     */
    private static Image[] loadImages = new Image[2];
    static boolean demoPlaying = false;
    private int loadStage = 0;
    /**
     * unitWidth is the player's width used by canMoveBase. inGameAreaTop is the lower bound used
     * by isInGameArea.
     */
    private static int unitWidth = 13;
    private static int inGameAreaTop = 13;
    private static boolean vibrateEnabled = true;
    public static int shakeOffset = 0;
    /**
     * A 20 by 320 gradient strip built on the first flash and kept after that. flashWidth counts
     * down from flashMaxWidth while the flash shows.
     */
    private static Image flashImage = null;
    static boolean flashActive = false;
    private static int flashWidth = 20, flashMaxWidth = 20;
    /**
     * Counters for the tutorial guide's two-pose loop (see drawGame).
     */
    private int blinkCounter = 0, blinkPhase = 0;
    /**
     * Frame of the tutorial guide image (0 to 6). -1 hides the guide.
     */
    static int guideFrame = -1;
    /**
     * Next 5-int record of Unit.maps to place during initLevel.
     */
    private static int levelUnitCursor;
    /**
     * false shows the first exit prompt and true shows the second.
     */
    private static boolean exitConfirmed;

    /**
     * Starts on gameState 0 and launches the game thread. running must be true before start(), or
     * run() would fall straight through to exitApp.
     */
    public GameCanvas() {
        this.shopIcons = new int[] { 0, 1, 2, 3, 1 };
        setFullScreenMode(true);
        switchState((byte) 0);
        System.out.println("<start thread>");
        running = true;
        new Thread(this).start();
    }

    /**
     * Called when the canvas is hidden. It stores the current screen and shows the paused notice.
     * A level in progress is parked in stageState 5, which neither updates nor draws, so the world
     * stands still until resumePreviousState puts it back to 0.
     */
    protected final void hideNotify() {
        if (gameState != 6) {
            if (gameState == 4 && stageState == 0) {
                setStageState(5);
            }
            previousState = gameState;
            switchState((byte) 6);
        }
    }

    /**
     * Left empty: showing the canvas again does not resume play; the paused notice waits for a key
     * instead.
     */
    protected final void showNotify() {
    }

    private static void clearKeyState() {
        keyState = 0;
        keyHeld = 0;
        keyPressedBits = 0;
    }

    /**
     * Consumes the press only when keyState equals key exactly, then zeroes it. In a chain of
     * checks within one pass, at most one returns true, so a single press triggers a single
     * action.
     */
    public static boolean isKeyPressed(int key) {
        if (keyState == key) {
            keyState = 0;
            return true;
        }
        return false;
    }

    /**
     * True when any bit of mask is among the keys still held. Nothing is consumed.
     */
    public static boolean isKeyHeld(int mask) {
        if ((keyHeld & mask) != 0) {
            return true;
        }
        return false;
    }

    /**
     * True for any pending press, without consuming it. The "press any key" screens use it.
     */
    private static boolean hasKeyInput() {
        if (keyState != 0) {
            return true;
        }
        return false;
    }

    /**
     * Records a press for the game thread. Key code 48 (the MIDP code of key 0) also toggles the
     * step-by-step pauseFlag, and clearing keyReleasedFlag lets run() take one pass while that
     * mode is on. Any exception from mapKeyCode is printed and the press is dropped.
     */
    protected final void keyPressed(int keyCode) {
        try {
            int mapped = this.mapKeyCode(keyCode);
            keyState = mapped;
            keyPressedBits |= mapped;
            keyHeld |= mapped;
            if (keyCode == 48) {
                this.pauseFlag = !this.pauseFlag;
            }
            this.keyReleasedFlag = false;
        } catch (Exception excA) {
            System.out.println(new StringBuffer().append("keypressed ex  = ").append(excA).toString());
        }
    }

    /**
     * Clears the key's held bit and any unconsumed press. updateState calls it with 0 at the end
     * of each pass to drop leftover presses. Exceptions are swallowed.
     */
    protected final void keyReleased(int keyCode) {
        try {
            int mapped = this.mapKeyCode(keyCode);
            keyHeld &= ~mapped;
            keyState = 0;
        } catch (Exception excA) {
        }
    }

    /**
     * Turns a device key code into one bit. Bits 1, 2, 4 and 8 are up, down, left and right, and
     * 16 is fire. Key codes 48 to 57, 42 and 35 are the MIDP keypad codes for 0 to 9, * and #.
     * Keys 2, 8, 4, 6 and 5 share the direction and fire bits, so the keypad and the joystick act
     * the same. -6 and -7 give 4096 and 8192, which this class treats as the left and right soft
     * keys.
     */
    private int mapKeyCode(int keyCode) {
        if (keyCode == 53) {
            return 16;
        }
        if (keyCode == 48) {
            return 32;
        }
        if (keyCode == -6) {
            return 4096;
        }
        if (keyCode == -7) {
            return 8192;
        }
        if (keyCode == 50) {
            return 1;
        }
        if (keyCode == 56) {
            return 2;
        }
        if (keyCode == 52) {
            return 4;
        }
        if (keyCode == 54) {
            return 8;
        }
        if (keyCode == 49) {
            return 64;
        }
        if (keyCode == 51) {
            return 128;
        }
        if (keyCode == 55) {
            return 256;
        }
        if (keyCode == 57) {
            return 512;
        }
        if (keyCode == 42) {
            return 1024;
        }
        if (keyCode == 35) {
            return 2048;
        }

        // Keys not matched above fall back to the MIDP game actions: UP (1) gives 1, LEFT (2)
        // gives 4, RIGHT (5) gives 8, DOWN (6) gives 2 and FIRE (8) gives 16. Anything else maps
        // to 0, which no check ever matches.
        switch (getGameAction(keyCode)) {
            case 1:
                return 1;
            case 2:
                return 4;
            case 5:
                return 8;
            case 6:
                return 2;
            case 8:
                return 16;

            case 0:
            case 3:
            case 4:
            case 7:
            default:
                return 0;
        }
    }

    /**
     * Applies this pass's input to the current screen, usually through isKeyPressed checks.
     * Changing a code here takes effect in the same pass, because run() chooses what to update
     * only after this returns.
     */
    private void updateState() {
        switch (gameState) {
            case 1:
                // Either soft key or fire leaves this screen for the loading screen with screen
                // type 2. The two branches do the same thing.
                if (isKeyPressed(4096) || isKeyPressed(16)) {
                    new Screen().show((byte) 2);
                    gameState = 7;
                } else if (isKeyPressed(8192)) {
                    new Screen().show((byte) 2);
                    gameState = 7;
                }
                break;
            case 2:
                // Any key leaves the intro. setMenuState(0) loads the menu images before
                // switchState(3) makes the menu current.
                if (hasKeyInput()) {
                    clearKeyState();
                    setMenuState(0);
                    switchState((byte) 3);
                }
                break;

            case 3:
                switch (menuState) {
                    case 0:
                        if (isKeyPressed(1)) {
                            // The five main menu items wrap: up from 0 goes to 4, and down from 4
                            // goes to 0.
                            menuCursor = menuCursor == 0 ? 4 : menuCursor - 1;
                        } else if (isKeyPressed(2)) {
                            menuCursor = menuCursor == 4 ? 0 : menuCursor + 1;
                        } else if (isKeyPressed(4096) || isKeyPressed(16)) {
                            // Item 0 opens level select (after Shop.open()), 1 help, 2 about, 3
                            // the channel prompt (menuState 8) and 4 the exit prompts (menuState
                            // 6).
                            switch (menuCursor) {
                                case 0:
                                    Shop.open();
                                    setMenuState(7);
                                    break;
                                case 1:
                                    setMenuState(4);
                                    break;
                                case 2:
                                    setMenuState(5);
                                    break;
                                case 3:
                                    setMenuState(8);
                                    break;
                                case 4:
                                    setMenuState(6);
                                    break;
                            }
                        }
                        break;
                    case 3:
                        if (isKeyPressed(8192) || isKeyPressed(4096)) {
                            setMenuState(0);
                        } else {
                            if (isKeyPressed(4) || isKeyPressed(8)) {
                            }
                        }
                        break;
                    case 4:
                        if (isKeyPressed(1)) {
                            // clampScroll moves one line up or down and stops at 0 or at the last
                            // full page. With 12 lines and 9 visible, the scroll stays within 0 to
                            // 3.
                            helpScroll = clampScroll(helpScroll, 0, helpLines.length - helpVisibleLines, 1);
                        } else if (isKeyPressed(2)) {
                            helpScroll = clampScroll(helpScroll, 0, helpLines.length - helpVisibleLines, 2);
                        } else if (isKeyPressed(8192) || isKeyPressed(4096)) {
                            setMenuState(0);
                        }
                        break;
                    case 5:
                        if (isKeyPressed(8192) || isKeyPressed(4096)) {
                            setMenuState(0);
                        }
                        break;
                    case 6:
                        // Leaving takes two prompts. Confirming the first (exitConfirmed false)
                        // shows the second, where the left soft key or fire opens the website
                        // before quitting and the right soft key just quits.
                        if (!exitConfirmed) {
                            if (isKeyPressed(4096) || isKeyPressed(16)) {
                                exitConfirmed = true;
                            } else if (isKeyPressed(8192)) {
                                setMenuState(0);
                                exitConfirmed = false;
                            }
                        } else {
                            if (isKeyPressed(4096) || isKeyPressed(16)) {
                                openWebsite();
                                running = false;
                            } else if (isKeyPressed(8192)) {
                                running = false;
                            }
                        }
                        break;
                    case 7:
                        // level selection; input is ignored while the level strip slides
                        if (slideDirection == 0) {
                            if (isKeyPressed(4)) {
                                if (!showLockedNotice) {
                                    // Pressing left on the first tile shifts the window down one
                                    // level and starts a slide instead of moving the cursor. On
                                    // window 0 nothing moves. Either way levelWindow + levelCursor
                                    // stays equal to levelIndex.
                                    if (levelCursor == 0) {
                                        if (levelWindow != 0) {
                                            levelWindow--;
                                            slideDirection = 1;
                                        }
                                    } else {
                                        levelCursor = levelCursor != 0 ? levelCursor - 1 : 0;
                                    }
                                } else {
                                    dialogTimer = 0;
                                    showLockedNotice = false;
                                }
                                levelIndex = levelWindow + levelCursor;
                            } else if (isKeyPressed(8)) {
                                if (!showLockedNotice) {
                                    // The mirror of the left case. On the last tile the window
                                    // moves up to at most 7, so the rightmost level reachable is 7
                                    // + 2 = 9.
                                    if (levelCursor == 2) {
                                        if (levelWindow != 7) {
                                            levelWindow++;
                                            slideDirection = 2;
                                        }
                                    } else {
                                        levelCursor = levelCursor != 2 ? levelCursor + 1 : 2;
                                    }
                                } else {
                                    dialogTimer = 0;
                                    showLockedNotice = false;
                                }
                                levelIndex = levelWindow + levelCursor;
                            } else if (isKeyPressed(1)) {
                                if (!showLockedNotice) {
                                    // Up and down cycle through the unlocked scenes only. With
                                    // unlockedScenes at 1 the cursor stays on 0.
                                    sceneCursor = sceneCursor == 0 ? unlockedScenes - 1 : sceneCursor - 1;
                                } else {
                                    dialogTimer = 0;
                                    showLockedNotice = false;
                                }
                                sceneIndex = sceneCursor;
                            } else if (isKeyPressed(2)) {
                                if (!showLockedNotice) {
                                    sceneCursor = sceneCursor == unlockedScenes - 1 ? 0 : sceneCursor + 1;
                                } else {
                                    dialogTimer = 0;
                                    showLockedNotice = false;
                                }
                                sceneIndex = sceneCursor;
                            } else if (isKeyPressed(4096) || isKeyPressed(16)) {
                                if (!showLockedNotice) {
                                    levelComplete = false;
                                    // A level opens only while its index is below the scene's open
                                    // count. With sceneLevelCounts 1, only level 0 starts, and any
                                    // other level shows the locked notice.
                                    if (sceneLevelCounts[sceneIndex] > levelIndex) {
                                        // Starting scene 0 level 0 with tutorialDone false starts the
                                        // tutorial from page 0. Both status bars are set to slide
                                        // in, and openStory opens the story panel on the first
                                        // frame of play.
                                        if (sceneIndex == 0 && levelIndex == 0 && !tutorialDone) {
                                            storyPage = 0;
                                            fadeOffset = 0;
                                            fadeOutFlag = true;
                                            fadeOutTimer = 50;
                                            fadeY = 1;
                                            fadeInFlag = true;
                                            fadeInTimer = 50;
                                            openStory = true;
                                        }
                                        setStageState(0);
                                        switchState((byte) 4);
                                        System.out.println(new StringBuffer().append("scene = ").append(sceneIndex).append(", sceneid = ").append(levelIndex).toString());
                                    } else {
                                        showLockedNotice = true;
                                    }
                                } else {
                                    dialogTimer = 0;
                                    showLockedNotice = false;
                                }
                            } else if (isKeyPressed(8192)) {
                                // The right soft key returns to the main menu. setMenuState(0)
                                // reloads the images that menu draws.
                                if (!showLockedNotice) {
                                    setMenuState(0);
                                    switchState((byte) 3);
                                } else {
                                    dialogTimer = 0;
                                    showLockedNotice = false;
                                }
                            }
                        }
                        break;
                    case 8:
                        // Confirming asks the platform for the channel page and stops the loop,
                        // which then exits the app. The right soft key goes back to the main menu.
                        if (isKeyPressed(4096) || isKeyPressed(16)) {
                            openWebsite();
                            running = false;
                        } else if (isKeyPressed(8192)) {
                            setMenuState(0);
                        }
                        break;
                }
                break;

            case 4:
                switch (stageState) {
                    case 0:
                        // The player fires only while not reloading. Once reloading, reloadTimer
                        // counts down one per frame, and reaching exactly 0 ends the reload.
                        if (!base.reloading) {
                            base.fire();
                        } else {
                            base.reloadTimer--;
                            if (base.reloadTimer == 0) {
                                base.reloading = false;
                            }
                        }
                        // The left soft key opens the pause menu. setPageState(0) also drops most
                        // menu images, which the pause page does not draw.
                        if (isKeyPressed(4096)) {
                            setStageState(2);
                            setPageState(0);
                        }
                        // The right soft key calls up the base hp bar.
                        if (isKeyPressed(8192)) {
                            showBaseBar();
                        }
                        // Key 3 steps through weapons 0 to 3 and wraps, without checking ammo. It
                        // also brings the weapon bar in so the choice can be seen.
                        if (isKeyPressed(128)) {
                            fadeOutFlag = true;
                            fadeOutTimer = 50;
                            if (Base.weaponIndex < 3) {
                                Base.weaponIndex++;
                            } else {
                                Base.weaponIndex = 0;
                            }
                            // In the tutorial's guide frame 5, switching weapons counts as doing
                            // the step. The story moves on 14 frames later.
                            if (guideFrame == 5) {
                                stepPending = 1;
                                stepDelay = 14;
                            }
                        }
                        // Key 1 toggles the weapon bar. If it is sliding out or hidden it comes
                        // back for 50 frames; otherwise it starts sliding out at once.
                        if (isKeyPressed(64)) {
                            if (!fadeOutFlag) {
                                fadeOutFlag = true;
                                fadeOutTimer = 50;
                            } else {
                                fadeOutFlag = false;
                            }
                        }
                        break;
                    case 2:
                        switch (pageState) {
                            case 0:
                                if (isKeyPressed(1)) {
                                    // The three pause items wrap in the same way as the main menu.
                                    pauseCursor = pauseCursor > 0 ? pauseCursor - 1 : 2;
                                } else if (isKeyPressed(2)) {
                                    pauseCursor = pauseCursor < 2 ? pauseCursor + 1 : 0;
                                } else if (isKeyPressed(16) || isKeyPressed(4096)) {
                                    // Item 0 resumes play, item 1 opens the help page (wrapped
                                    // like the menu help), and item 2 asks for confirmation before
                                    // returning to the menu.
                                    switch (pauseCursor) {
                                        case 0:
                                            setStageState(0);
                                            break;
                                        case 1:
                                            helpVisibleLines = 9;
                                            helpScroll = 0;
                                            helpLines = Draw.wrapText(helpText, font, 170);
                                            setPageState(8);
                                            break;
                                        case 2:
                                            setPageState(9);
                                            break;
                                    }
                                } else if (isKeyPressed(8192)) {
                                    // The right soft key resumes play as well.
                                    setStageState(0);
                                }
                                break;
                            case 9:
                                if (isKeyPressed(16) || isKeyPressed(4096)) {
                                    // Returning to the menu from pause resets the shop and screen
                                    // and ends any tutorial (tutorialDone true).
                                    Shop.reset();
                                    Screen.reset();
                                    setMenuState(0);
                                    switchState((byte) 3);
                                    tutorialDone = true;
                                } else if (isKeyPressed(8192)) {
                                    setPageState(0);
                                }
                                break;
                            case 8:
                                if (isKeyPressed(1)) {
                                    // The help page scrolls like the menu help. Only the right
                                    // soft key returns to the pause menu.
                                    helpScroll = clampScroll(helpScroll, 0, helpLines.length - helpVisibleLines, 1);
                                } else if (isKeyPressed(2)) {
                                    helpScroll = clampScroll(helpScroll, 0, helpLines.length - helpVisibleLines, 2);
                                } else if (isKeyPressed(8192)) {
                                    setPageState(0);
                                }
                                break;
                            case 7:
                                // Either soft key closes page 7 back to the pause menu.
                                if (isKeyPressed(8192)) {
                                    setPageState(0);
                                } else if (isKeyPressed(4096)) {
                                    setPageState(0);
                                }
                                break;
                        }
                        break;
                    case 6:
                        // The shop. Its own method handles every key.
                        updateShop();
                        break;
                    case 9:
                        updateStory();
                        break;
                    case 3:
                        // The victory screen. Any key moves on to the next level or scene.
                        advanceLevel();
                        break;
                    case 4:
                        if (hasKeyInput()) {
                            // Game over restores at least 3 air strikes and 1 life before returning
                            // to the main menu.
                            if (airStrikes <= 2) {
                                airStrikes = 3;
                            }
                            if (lives <= 1) {
                                lives = 1;
                            }
                            Shop.reset();
                            switchState((byte) 3);
                            setMenuState(0);
                            keyReleased(0);
                        } else if (isKeyPressed(4096)) {
                        }
                        break;
                    case 10:
                        // The prompt for leaving the tutorial.
                        updateLeaveTutorial();
                        break;
                }
                break;
            case 6:
                // The paused notice. Any key resumes the stored screen.
                resumePreviousState();
                break;
        }
        // Every pass ends here, so a press that no check consumed this pass does not carry over
        // into the next one.
        keyReleased(0);
    }

    /**
     * Confirming ends the tutorial (tutorialDone true) and goes straight to the next level, opening it
     * if it was the newest one. The right soft key goes back to the story.
     */
    private void updateLeaveTutorial() {
        if (isKeyPressed(8192)) {
            setStageState(9);
        } else if (isKeyPressed(4096)) {
            tutorialDone = true;
            levelIndex++;
            // Leaving the tutorial also opens level 1. With sceneLevelCounts[0] at 1, levelIndex
            // becomes 1, they match, and the count rises to 2.
            if (sceneLevelCounts[sceneIndex] == levelIndex) {
                sceneLevelCounts[sceneIndex]++;
            }
            setStageState(0);
            switchState((byte) 4);
        }
    }

    /**
     * Makes the base hp bar rise only when it is fully down (fadeY 20). If the hold timer is still
     * running, it is reset to 50, so pressing while the bar is up keeps it up longer.
     */
    public static void showBaseBar() {
        if (fadeY == 20) {
            fadeInFlag = true;
        }
        if (fadeInTimer > 0) {
            fadeInTimer = 50;
        }
    }

    /**
     * Leaves the victory screen on any key. Levels 0 to 8 move to the next level, opening it if it
     * was the newest, and then go to the shop. After level 9 the game moves to level 0 of the next
     * scene, or stays on scene 5, and returns to level select.
     */
    private void advanceLevel() {
        if (hasKeyInput()) {
            clearKeyState();
            Shop.reset();
            levelComplete = false;
            if (levelIndex < 9) {
                levelIndex++;
                if (sceneLevelCounts[sceneIndex] == levelIndex) {
                    sceneLevelCounts[sceneIndex]++;
                }
                setStageState(6);
            } else {
                // Example: finishing scene 0 level 9 with unlockedScenes 1 gives scene 1, level 0
                // and unlockedScenes 2. Finishing scene 5 level 9 leaves both indices unchanged.
                if (sceneIndex < 5) {
                    sceneIndex++;
                    levelIndex = 0;
                    if (sceneIndex == unlockedScenes) {
                        unlockedScenes++;
                    }
                }
                System.out.println(new StringBuffer().append("scene = ").append(sceneIndex).append(", sceneId = ").append(levelIndex).toString());
                setMenuState(7);
                switchState((byte) 3);
            }
        }
    }

    private void updateStory() {
        if (isKeyPressed(1)) {
            // Scrolls the panel text within 0 to the last full page of 9 lines.
            storyScroll = clampScroll(storyScroll, 0, storyLines.length - storyVisibleLines, 1);
        } else if (isKeyPressed(2)) {
            storyScroll = clampScroll(storyScroll, 0, storyLines.length - storyVisibleLines, 2);
        }
        // Pages 0 to 9 advance with the left soft key. From page 10 on, the key closes the panel
        // so the step can be tried in play. Leaving page 10 starts the guide at frame 0 (guideFrame
        // 0), and leaving page 14 ends the tutorial with 1000 extra coins.
        if (isKeyPressed(4096)) {
            if (storyPage > 9) {
                if (storyPage == 10) {
                    guideFrame = 0;
                } else if (storyPage == 14) {
                    tutorialDone = true;
                    base.setCoins(base.getCoins() + 1000);
                }
                setStageState(0);
                openStory = false;
            } else {
                storyPage++;
                // Moving to the next page wraps its text at 120 px, the same width
                // setStageState(9) uses.
                storyLines = Draw.wrapText(tutorialTexts[storyPage], font, 120);
            }
        }
        // The right soft key closes the panel and asks whether to leave the tutorial.
        if (isKeyPressed(8192)) {
            openStory = false;
            setStageState(10);
        }
    }

    /**
     * Waits for any key and then restores the stored gameState. A level parked in stageState 5 by
     * hideNotify is set back to 0 so play continues.
     */
    private void resumePreviousState() {
        if (hasKeyInput()) {
            gameState = previousState;
            if (gameState == 4 && stageState == 5) {
                setStageState(0);
            }
            keyReleased(0);
        }
    }

    /**
     * While the popup is up (dialogTimer not 0), every handled key only sets dialogTimer to 30, so
     * the next paint closes it and the key has no other effect. Otherwise the soft keys leave the
     * shop, up and down move the cursor, and fire or right buys.
     */
    private void updateShop() {
        if (isKeyPressed(8192)) {
            if (dialogTimer == 0) {
                // The shop images are dropped before leaving by either soft key, since
                // setStageState(6) reloads them on the next visit. The right soft key goes to
                // level select and the left soft key starts the level in levelIndex.
                for (int index = 0; index < shopImages.length; index++) {
                    if (shopImages[index] != null) {
                        shopImages[index] = null;
                    }
                }
                switchState((byte) 3);
                setMenuState(7);
            } else {
                dialogTimer = 30;
            }
        } else if (isKeyPressed(4096)) {
            if (dialogTimer == 0) {
                for (int index = 0; index < shopImages.length; index++) {
                    if (shopImages[index] != null) {
                        shopImages[index] = null;
                    }
                }
                setStageState(0);
                switchState((byte) 4);
            } else {
                dialogTimer = 30;
            }
        }
        if (isKeyPressed(1)) {
            if (dialogTimer == 0) {
                // The five rows wrap between 0 and 4.
                shopCursor = shopCursor > 0 ? shopCursor - 1 : 4;
            } else {
                dialogTimer = 30;
            }
        } else if (isKeyPressed(2)) {
            if (dialogTimer == 0) {
                shopCursor = shopCursor < 4 ? shopCursor + 1 : 0;
            } else {
                dialogTimer = 30;
            }
        }
        if (isKeyPressed(16) || isKeyPressed(8)) {
            if (dialogTimer == 0) {
                // The price is the row's cost at its current level. Example: at level 1 the next
                // level costs 400; buying it with 1000 coins leaves 600 and level 2. At level 10
                // the price is 0, so the coin check passes and the popup message of the level
                // check shows instead. Too few coins shows the other message.
                if (base.getCoins() >= upgradeCosts[shopCursor][upgradeLevels[shopCursor]]) {
                    if (upgradeLevels[shopCursor] < 10) {
                        base.setCoins(base.getCoins() - upgradeCosts[shopCursor][upgradeLevels[shopCursor]]);
                        upgradeLevels[shopCursor]++;
                    } else {
                        showLockedNotice = true;
                        dialogTimer = 0;
                        shopMessage = "\u7b49\u7ea7\u5df2\u6ee1!";
                        messageLineCount = 2;
                        shopMessageScroll = 0;
                        shopMessageLines = Draw.wrapText(shopMessage, font, 170);
                    }
                } else {
                    showLockedNotice = true;
                    dialogTimer = 0;
                    shopMessage = "\u91d1\u94b1\u4e0d\u8db3\uff01";
                    messageLineCount = 2;
                    shopMessageScroll = 0;
                    shopMessageLines = Draw.wrapText(shopMessage, font, 170);
                }
            } else {
                dialogTimer = 30;
            }
        }
    }

    public static int getUpgradeLevel(int index) {
        return upgradeLevels[index];
    }

    /**
     * Moves to the next weapon only if that weapon has ammo; otherwise it falls back to 0, as it
     * does from weapon 3. Example: on weapon 1 with weaponAmmo[2] at 0, the result is 0 and weapon
     * 3 is not tried.
     */
    public static void cycleWeapon() {
        if (Base.weaponIndex < 3) {
            Base.weaponIndex++;
            if (weaponAmmo[Base.weaponIndex] != 0) {
                return;
            }
        }
        Base.weaponIndex = 0;
    }

    /**
     * Returns x, y, width and height of a lane's box, followed by the lane's [2] value. Example:
     * lane 1 gives x 120 - 10 = 110, y 16 + 0 - 16 = 0, size 20 by 20, and 16.
     */
    public static int[] getLaneBounds(int index) {
        int[] result = new int[5];
        int[] offsets = laneBoxOffsets;
        result[0] = lanes[index][0] + offsets[0];
        result[1] = lanes[index][2] + lanes[index][1] + offsets[1];
        result[2] = offsets[2];
        result[3] = offsets[3];
        result[4] = lanes[index][2];
        return result;
    }

    /**
     * Returns the index of the first item whose state is -1, or -1 when none is free. Every
     * element must be non-null, which initLevel ensures for the pools.
     */
    static int findFreeSlot(Item[] items) {
        for (int index = 0; index < items.length; index++) {
            if (items[index].state == -1) {
                return index;
            }
        }
        return -1;
    }

    /**
     * The game loop. Each pass runs input, then the world update for the current screen, then a
     * blocking repaint, then a sleep, until running is cleared.
     */
    public final void run() {
        while (running) {
            // With pauseFlag on (toggled by key code 48), a pass runs only after a key press has
            // cleared keyReleasedFlag. The game then advances one update per press, because
            // keyReleasedFlag is set again as every pass starts.
            if (!keyReleasedFlag || !pauseFlag) {
                this.keyReleasedFlag = true;
                try {
                    // Start time of the pass, used at the end to pace passes to 80 ms.
                    long t = System.currentTimeMillis();
                    updateState();
                    switch (gameState) {
                        case 0:
                            // Title runs its own update while gameState is 0.
                            Title.update();
                            break;
                        case 4:
                            switch (stageState) {
                                case 0:
                                    Hud.update(this);
                                    base.updateBase();
                                    // Enemy spawning runs on every level except scene 0 level 0
                                    // while tutorialDone is false, which is when the tutorial runs
                                    // there.
                                    if (sceneIndex != 0 || levelIndex != 0 || tutorialDone) {
                                        // Each wave is 4 ints in the layout. [4w] is the kind
                                        // passed to spawn and used to index Bullet.damages, and
                                        // [4w + 1] is how many to spawn in that wave.
                                        int[] levelData = Level.layouts[sceneIndex][levelIndex];
                                        int spawned = waveCounts[waveIndex];
                                        laneFree = true;
                                        int spawnX = -1;
                                        // lane (spawned % 3) picks one of the three lane x
                                        // positions. If that lane's laneTaken is 0 it is used.
                                        // Otherwise the next lane with laneTaken 0, in
                                        // rotating order, is taken. When all three are 1, nothing
                                        // spawns this frame.
                                        int lane = spawned % 3;
                                        if (laneTaken[0] == 1 && laneTaken[1] == 1 && laneTaken[2] == 1) {
                                            laneFree = false;
                                            spawnX = 75;
                                        } else {
                                            if (lane == 0) {
                                                if (laneTaken[0] == 0) {
                                                    spawnX = -1;
                                                } else if (laneTaken[1] == 0) {
                                                    spawnX = 1;
                                                } else if (laneTaken[2] == 0) {
                                                    spawnX = 2;
                                                }
                                            } else if (lane == 1) {
                                                if (laneTaken[1] == 0) {
                                                    spawnX = -1;
                                                } else if (laneTaken[2] == 0) {
                                                    spawnX = 2;
                                                } else if (laneTaken[0] == 0) {
                                                    spawnX = 0;
                                                }
                                            } else if (lane == 2) {
                                                if (laneTaken[2] == 0) {
                                                    spawnX = -1;
                                                } else if (laneTaken[0] == 0) {
                                                    spawnX = 0;
                                                } else if (laneTaken[1] == 0) {
                                                    spawnX = 1;
                                                }
                                            }
                                            // -1 means the lane itself was open, so the x falls
                                            // back to lanes[spawned % 3].
                                            spawnX = spawnX != -1 ? lanes[spawnX][0] : lanes[spawned % 3][0];
                                        }
                                        // Example: waves of 5 and 7 give enemiesLeft 12. When wave
                                        // 0 has spawned 5, 7 remain, so waveIndex moves to 1.
                                        // After 7 more, enemiesLeft is 0 and waveIndex stays at
                                        // the last wave, which keeps waveCounts[waveIndex] in
                                        // range.
                                        if (waveCounts[waveIndex] < levelData[(waveIndex << 2) + 1]) {
                                            // spawnLimit is 20 during play, so at most 20 / 3 = 6
                                            // spawned enemies are alive at once. Damage scales
                                            // with the scene: Bullet.damages[kind] * (sceneIndex +
                                            // 1), which is triple in scene 2.
                                            if (enemyCount < spawnLimit / 3 && laneFree) {
                                                int tmpindex;
                                                if ((tmpindex = findFreeSlot(shells)) >= 0) {
                                                    shells[tmpindex].spawn(tmpindex,
                                                            levelData[waveIndex << 2], 0, spawnX, 0, 16,
                                                            Bullet.damages[levelData[waveIndex << 2]] * (sceneIndex + 1),
                                                            3);
                                                }
                                                waveCounts[waveIndex]++;
                                                enemyCount++;
                                                enemiesLeft--;
                                            }
                                        } else if (enemiesLeft != 0 && waveIndex < levelData.length / 4) {
                                            waveIndex++;
                                        }
                                        // The level is won once every enemy has been spawned and
                                        // none is still counted alive.
                                        if (enemyCount == 0 && enemiesLeft == 0) {
                                            levelComplete = true;
                                            System.out.println("\u672c\u5173\u5b8c\u6210\uff01");
                                        }
                                        wavePointer++;
                                    }
                                    // Each shake frame vibrates for 50 ms and moves shakeOffset by
                                    // +2 or -2. Example: a count of 3 gives offsets 2, 0 and 2,
                                    // after which the shake ends at 0.
                                    if (shakeActive) {
                                        if (vibrateEnabled) {
                                            Display.getDisplay(FTMIDlet.midlet).vibrate(50);
                                        }
                                        if (shakeCount > 0) {
                                            shakeCount--;
                                            shakeOffset += shakeStep;
                                            shakeStep = -shakeStep;
                                        } else {
                                            shakeActive = false;
                                            shakeOffset = 0;
                                        }
                                    }
                                    // The three power-up timers count down once per frame. On
                                    // expiry the flag is dropped and the timer reloaded to 300
                                    // frames, at least 24 s at the 80 ms pace. The speed-up's expiry
                                    // also restores base.speed to 4.
                                    if (freezeActive && --freezeTimer <= 0) {
                                        freezeActive = false;
                                        freezeTimer = 300;
                                    }
                                    if (shieldActive && --shieldTimer <= 0) {
                                        shieldActive = false;
                                        shieldTimer = 300;
                                    }
                                    if (speedActive && --speedTimer <= 0) {
                                        speedActive = false;
                                        speedTimer = 300;
                                        base.speed = 4;
                                    }
                                    // The world updates in a fixed order: shots, enemies, bombs,
                                    // then units. Explosions update after the win and loss checks
                                    // below.
                                    for (int i = 0; i < shells.length; i++) {
                                        if (shells[i].isActive()) {
                                            shells[i].update();
                                        }
                                    }
                                    for (int i = 0; i < enemies.length; i++) {
                                        if (enemies[i].isActive()) {
                                            enemies[i].update();
                                        }
                                    }
                                    for (int i = 0; i < bombs.length; i++) {
                                        if (bombs[i].isActive()) {
                                            bombs[i].update();
                                        }
                                    }
                                    for (int i = 0; i < units.length; i++) {
                                        if (units[i].isActive()) {
                                            units[i].update();
                                            // The type-10 unit feeds the base hp bar. Its death
                                            // sets baseDestroyed, which ends the level below.
                                            if (units[i].type == 10) {
                                                if (refillRequested) {
                                                    units[i].hp = units[i].getMaxHp();
                                                    refillRequested = false;
                                                }
                                                baseHpDisplay = units[i].hp;
                                                if (units[i].hp <= 0) {
                                                    baseDestroyed = true;
                                                }
                                            }
                                        }
                                    }
                                    // After a win, play goes on for 5 s before the victory screen.
                                    // The three power-ups are switched off so they do not carry
                                    // into the next level.
                                    if (levelComplete) {
                                        if (System.currentTimeMillis() - lastTimeMillis > 5000L) {
                                            Screen.reset();
                                            setStageState(3);
                                            freezeActive = false;
                                            shieldActive = false;
                                            speedActive = false;
                                        }
                                    } else {
                                        lastTimeMillis = System.currentTimeMillis();
                                    }
                                    // By operator precedence this reads (player dead and lives
                                    // below 0) or base destroyed.
                                    if (!base.isAlive() && lives < 0 || baseDestroyed) {
                                        Screen.reset();
                                        setStageState(4);
                                        baseDestroyed = false;
                                    }
                                    for (int i = 0; i < explosions.length; i++) {
                                        if (explosions[i].isActive()) {
                                            explosions[i].update();
                                        }
                                    }
                                    // Base bar cycle, one step per frame: fadeY falls from 20 to 0
                                    // over 20 frames, holds for 50, the flag clears, and it climbs
                                    // back to 20 over 20 frames, where the hold timer is reloaded.
                                    if (fadeInFlag) {
                                        if (fadeY > 0) {
                                            fadeY--;
                                        } else if (--fadeInTimer == 0) {
                                            fadeInFlag = false;
                                        }
                                    } else if (fadeY < 20) {
                                        fadeY++;
                                    } else {
                                        fadeInTimer = 50;
                                    }
                                    // Weapon bar cycle: fadeOffset moves 18 px per frame, so the
                                    // bar slides in or out in 5 frames. While fadeOutFlag is set
                                    // it holds for 50 frames before the flag clears.
                                    if (fadeOutFlag) {
                                        if (fadeOffset > 0) {
                                            fadeOffset -= 18;
                                        } else if (--fadeOutTimer <= 0) {
                                            fadeOutFlag = false;
                                        }
                                    } else if (fadeOffset < 90) {
                                        fadeOffset += 18;
                                    } else {
                                        fadeOutTimer = 50;
                                    }
                                    // Reopens the tutorial story panel (stage 9) whenever
                                    // openStory is set on the tutorial level.
                                    if (levelIndex == 0 && sceneIndex == 0 && openStory && !tutorialDone) {
                                        setStageState(9);
                                        setPageState(0);
                                    }
                                    // A pending tutorial step completes after stepDelay
                                    // frames. The story moves to the next page, openStory reopens
                                    // the panel on the next frame, and guideFrame advances the
                                    // guide's frame.
                                    if (!tutorialDone && stepPending == 1) {
                                        if (++stepTimer >= stepDelay) {
                                            stepTimer = 0;
                                            storyPage++;
                                            openStory = true;
                                            if (guideFrame != -1) {
                                                guideFrame++;
                                            }
                                            stepPending = 0;
                                        }
                                    }
                            }
                            break;
                        case 7:
                            try {
                                // With Screen.loaded false, loadStep grows by 2 each pass, so
                                // after k passes progress is k(k + 1). Pass 13 gives 182, and pass
                                // 14 gives 210, which is capped to 200.
                                loadProgress += loadStep;
                                if (!Screen.loaded) {
                                    loadStep += 2;
                                }
                                if (loadProgress >= 200) {
                                    loadProgress = 200;
                                    // At full progress with Screen.loaded false, the full bar is
                                    // painted, held for 500 ms, and the screen stored in
                                    // Screen.screenType is entered. Progress and step are then
                                    // reset for the next load.
                                    if (!Screen.loaded) {
                                        repaint();
                                        serviceRepaints();
                                        try {
                                            Thread.sleep(500L);
                                        } catch (InterruptedException ex) {
                                            ex.printStackTrace();
                                        }
                                        try {
                                            for (int i = 0; i < loadImages.length; i++) {
                                                if (loadImages[i] != null) {
                                                    loadImages[i] = null;
                                                }
                                            }
                                            enterState(Screen.screenType);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        loadProgress = 0;
                                        loadStep = 2;

                                    } else loadProgress -= loadStep;
                                }
                            } catch (Exception excB) {
                                excB.printStackTrace();
                            }
                            break;
                    }
                    // serviceRepaints blocks until paint() has run, so drawing and paint's own
                    // state changes never overlap the next update.
                    repaint();
                    serviceRepaints();
                    // Pacing example: a pass that took 30 ms sleeps 50 ms more. A pass of 80 ms or
                    // longer still sleeps 1 ms so other threads get to run.
                    long i = System.currentTimeMillis() - t;
                    Thread.yield();
                    if (i < 80L) {
                        Thread.sleep(80L - i);
                    } else {
                        Thread.sleep(1L);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        // Reached once running is cleared by the exit or channel prompts.
        FTMIDlet.exitApp();
    }

    /**
     * Draws the screen chosen by gameState and its sub-codes. Several branches also step
     * animations such as the scroll positions, popup timers, flash and blink counters, so those
     * advance once per paint.
     */
    protected final void paint(Graphics graphics) {
        Graphics graphics2 = graphics;
        switch (gameState) {
            case 0:
                Title.draw(graphics2);
                break;

            case 1:
                // The layout assumes a 240 by 320 screen throughout. In the drawImage calls,
                // anchor 20 is TOP|LEFT, 17 is TOP|HCENTER and 3 is the image centre.
                graphics2.setClip(0, 0, 240, 320);
                graphics2.drawImage(this.soundImage, 0, 0, 20);
                break;
            case 2:
                graphics2.setClip(0, 0, 240, 320);
                graphics2.drawImage(introImages[0], 120, 0, 17);
                // Both pictures move 4 px per paint. Counting from 0, scrollX1 reaches 260 after
                // 65 paints and jumps back to -200, and it takes 115 paints from there to reach
                // 260 again. The exact checks work because every value is a multiple of 4.
                scrollX1 += 4;
                scrollX2 += 4;
                if (scrollX1 == 260) {
                    scrollX1 = -200;
                }
                graphics2.drawImage(introImages[2], scrollX2 - 20, 130, 20);
                if (scrollX2 == 260) {
                    scrollX2 = -200;
                }
                graphics2.drawImage(introImages[3], scrollX1, 210, 20);
                graphics2.setClip(0, 0, 240, 320);
                if (Draw.isFrameOn(3)) {
                    graphics2.drawImage(introImages[4], 165, 290, 20);
                }
                Draw.frameCounter++;
                break;
            case 3:
                switch (menuState) {
                    case 0:
                        graphics2.setClip(0, 0, 240, 320);
                        fillBackground(graphics2);
                        scrollX1 += 4;
                        scrollX2 += 4;
                        // The main menu wraps at 400 back to -300. Intro positions stop at or
                        // below 260 and stay multiples of 4, so they still reach 400 exactly.
                        if (scrollX1 == 400) {
                            scrollX1 = -300;
                        }
                        if (scrollX2 == 400) {
                            scrollX2 = -300;
                        }
                        graphics2.drawImage(menuImages[9], 120, 292, 17);
                        for (int i = 0; i < this.mainMenuItems.length; i++) {
                            if (menuCursor == i) {
                                // Each item is one of 5 equal rows of a strip image: the cursor
                                // row comes from menuImages[8] and the others from menuImages[7].
                                // The shift binds after the subtraction, so the x is (240 - width)
                                // / 2, which centres the strip.
                                Draw.drawRegion(graphics2, 0, menuImages[8].getHeight() / 5 * i,
                                        menuImages[8].getWidth(), menuImages[8].getHeight() / 5,
                                        240 - menuImages[8].getWidth() >> 1, 120 + i * 30, 0,
                                        menuImages[8]);
                                graphics2.drawImage(menuImages[16], 120, 115 + i * 30, 17);
                            } else {
                                Draw.drawRegion(graphics2, 0, menuImages[7].getHeight() / 5 * i,
                                        menuImages[7].getWidth(), menuImages[7].getHeight() / 5,
                                        240 - menuImages[7].getWidth() >> 1, 120 + i * 30, 0,
                                        menuImages[7]);
                            }
                        }
                        break;

                    case 1:
                    case 2:
                        break;
                    case 3:
                        graphics2.setClip(0, 0, 240, 320);
                        fillBackground(graphics2);
                        Draw.drawRegion(graphics2, 0, menuImages[8].getHeight() / 6,
                                menuImages[8].getWidth(), menuImages[8].getHeight() / 6,
                                240 - menuImages[8].getWidth() >> 1, 109, 0, menuImages[8]);
                        graphics2.drawImage(menuImages[16], 120, 150, 17);
                        graphics2.drawImage(menuImages[10], 120, 155, 17);
                        graphics2.setClip(0, 0, 240, 320);
                        graphics2.drawImage(menuImages[9], 120, 292, 17);
                        break;
                    case 4:
                        graphics2.setClip(0, 0, 240, 320);
                        fillBackground(graphics2);
                        // The help screen takes its title from row 1 of the highlighted strip.
                        Draw.drawRegion(graphics2, 0, 1 * (menuImages[8].getHeight() / 5),
                                menuImages[8].getWidth(), menuImages[8].getHeight() / 5,
                                240 - menuImages[8].getWidth() >> 1, 33, 0, menuImages[8]);
                        graphics2.setClip(0, 0, 240, 320);
                        graphics2.setFont(font);
                        graphics2.setColor(0, 0, 0);
                        // Draws 9 lines starting at helpScroll, 20 px apart from y 70.
                        for (int i = 0; i < helpVisibleLines; i++) {
                            graphics2.drawString(helpLines[i + helpScroll], 34, 70 + i * 20, 20);
                        }
                        // The up arrow shows while the view is below the first line, and the down
                        // arrow until the last full page is reached.
                        if (Draw.isFrameOn(3)) {
                            if (helpScroll > 0) {
                                Draw.drawArrow(graphics2, 120, 67, 0, 16777215);
                            }
                            if (helpScroll != helpLines.length - helpVisibleLines) {
                                Draw.drawArrow(graphics2, 120, 265, 1, 16777215);
                            }
                        }
                        Draw.frameCounter++;
                        graphics2.drawImage(menuImages[9], 120, 292, 17);
                        break;
                    case 5:
                        graphics2.setClip(0, 0, 240, 320);
                        fillBackground(graphics2);
                        Draw.drawRegion(graphics2, 0, 2 * (menuImages[8].getHeight() / 5),
                                menuImages[8].getWidth(), menuImages[8].getHeight() / 5,
                                240 - menuImages[8].getWidth() >> 1, 33, 0, menuImages[8]);
                        graphics2.setClip(0, 0, 240, 320);
                        graphics2.setFont(font);
                        graphics2.setColor(0, 0, 0);
                        // The about lines are drawn in full with no scrolling, 20 px apart.
                        for (int i = 0; i < creditLines.length; i++) {
                            graphics2.drawString(creditLines[i], 34, 70 + i * 20, 20);
                        }
                        graphics2.drawImage(menuImages[9], 120, 292, 17);
                        break;
                    case 6:
                        graphics2.setFont(font);
                        graphics2.setClip(0, 0, 240, 320);
                        graphics2.setColor(0);
                        graphics2.fillRect(0, 0, 240, 320);
                        graphics2.drawImage(this.titleScreen.image, 120, 160, 3);
                        graphics2.setColor(16777215);
                        if (!exitConfirmed) {
                            graphics2.drawString("\u662f\u5426\u9000\u51fa\u6e38\u620f\uff1f", 120, 160, 17);
                            // Soft-key labels sit in the bottom corners: the left one at x 1, and
                            // the right one placed by its width so it ends at the screen edge.
                            graphics2.drawString("\u662f", 1, 320 - font.getHeight(), 20);
                            graphics2.drawString("\u5426", 240 - font.stringWidth("\u5426"), 320 - font.getHeight(), 20);
                        } else {
                            String[] lines = { "\u66f4\u591a\u7cbe\u5f69\u6e38\u620f", "\u5c3d\u5728\u6e38\u620f\u9891\u9053", "  " };
                            for (int i = 0; i < lines.length; i++) {
                                graphics2.drawString(lines[i], 120, 40 + i * 22, 17);
                            }
                            graphics2.drawString("\u786e\u5b9a", 1, 320 - font.getHeight(), 20);
                            graphics2.drawString("\u9000\u51fa", 240 - font.stringWidth("\u9000\u51fa"), 320 - font.getHeight(), 20);
                            break;
                        }
                        break;
                    case 7:
                        this.drawLevelSelect(graphics2);
                        break;

                    case 8:
                        graphics2.setFont(font);
                        graphics2.setClip(0, 0, 240, 320);
                        graphics2.setColor(0);
                        graphics2.fillRect(0, 0, 240, 320);
                        graphics2.drawImage(this.titleScreen.image, 120, 160, 3);
                        graphics2.setColor(16777215);
                        String[] lines = { "\u662f\u5426\u8fdb\u5165\u6e38\u620f\u9891\u9053", "\u5e76\u9000\u51fa\u6e38\u620f\uff1f" };
                        for (int i = 0; i < lines.length; i++) {
                            graphics2.drawString(lines[i], 120, 40 + i * 22, 17);
                        }
                        graphics2.drawString("\u786e\u5b9a", 1, 320 - font.getHeight(), 20);
                        graphics2.drawString("\u8fd4\u56de", 240 - font.stringWidth("\u8fd4\u56de"), 320 - font.getHeight(), 20);
                        break;
                }
                break;

            case 4:
                switch (stageState) {
                    case 0:
                        // Live play.
                        this.drawGame(graphics2);
                        break;

                    case 1:
                    case 7:
                        break;
                    case 2:
                        switch (pageState) {
                            case 0:
                                graphics2.setClip(0, 0, 240, 320);
                                fillBackground(graphics2);
                                // The pause menu draws each item in white and the cursor's item in
                                // red, 30 px apart from y 70.
                                for (int i = 0; i < pauseMenuItems.length; i++) {
                                    graphics2.setColor(255, 255, 255);
                                    if (pauseCursor == i) graphics2.setColor(255, 0, 0);
                                    graphics2.drawString(pauseMenuItems[i], 120, 70 + i * 30, 17);
                                }
                                break;
                            case 1:
                            case 4:
                            case 5:
                            case 6:
                                break;

                            case 7:
                                this.drawTutorial(graphics2);
                                break;
                            case 8:
                                this.drawHelpText(graphics2);
                                break;
                            case 9:
                                this.drawConfirmMenu(graphics2);
                                break;
                        }
                        break;
                    case 3:
                        // The victory screen. advanceLevel waits for a key here.
                        graphics2.setClip(0, 0, 240, 320);
                        graphics2.setColor(0, 0, 0);
                        graphics2.fillRect(0, 0, 240, 320);
                        graphics2.setColor(255, 0, 0);
                        graphics2.drawString("\u6e38\u620f\u80dc\u5229", 120, 160, 17);
                        graphics2.setColor(255, 255, 255);
                        graphics2.drawString("\u6309\u4efb\u610f\u952e\u7ee7\u7eed", 120, 200, 17);
                        break;
                    case 4:
                        drawGameOver(graphics2);
                        break;

                    case 6:
                        this.drawShop(graphics2);
                        break;
                    case 9:
                        // The story panel is drawn over the game view. run() does not update the
                        // world in this stage, so the view behind the panel stands still.
                        this.drawGame(graphics2);
                        this.drawStory(graphics2);
                        break;
                    case 10:
                        drawExitDemo(graphics2);
                        break;
                }
                break;

            case 5:
                break;
            case 6:
                drawPaused(graphics2);
                break;
            case 7:
                // Screen type 2 (from the start-up screen) shows the bare progress bar, and any
                // other type shows the tips screen. The missing break falls into default, which
                // does nothing.
                if (Screen.screenType == 2) {
                    drawLoadingBar(graphics2);
                } else {
                    drawTips(graphics2);
                }
            default:
                break;
        }
    }

    /**
     * The bar is 1200 * progress / 1000 px wide, so 200 fills all 240 px, and the text shows 100 *
     * progress / 200 percent. Example: progress 100 draws 120 px and 50%.
     */
    private static void drawLoadingBar(Graphics gfx) {
        gfx.setClip(0, 0, 240, 320);
        gfx.setColor(0);
        gfx.fillRect(0, 0, 240, 320);
        gfx.setFont(font);
        gfx.setColor(16777215);
        gfx.fillRect(0, 200, 1200 * loadProgress / 1000, 5);
        gfx.setClip(0, 0, 240, 320);
        gfx.drawString(new StringBuffer().append(100 * loadProgress / 200).append("%").toString(), 120, 175, 17);
    }

    /**
     * A loading screen with a random tip. loadImages[1] moves right with loadProgress, sitting 10
     * px behind it.
     */
    private void drawTips(Graphics graphics) {
        Graphics gfx1 = graphics;
        gfx1.setColor(0);
        gfx1.setFont(font);
        gfx1.setClip(0, 0, 240, 320);
        gfx1.setColor(0, 0, 0);
        gfx1.fillRect(0, 0, 240, 320);
        gfx1.setClip(0, 0, 240, 320);
        if (loadProgress >= 280) {
            gfx1.drawImage(loadImages[1], 218, 230, 20);
        } else {
            gfx1.drawImage(loadImages[1], loadProgress - 10, 230, 20);
        }
        // tipTimer starts at 20, so the first paint already picks a tip and fills tipLines
        // before the loop below reads it. After that, a new random tip is chosen every 21 paints.
        if (++tipTimer > 20) {
            tipTimer = 0;
            tipIndex = Draw.randomInt(tipTexts.length);
            tipLines = Draw.wrapText(tipTexts[tipIndex], font, 170);
        }
        gfx1.setColor(16777215);
        for (int i = 0; i < tipLines.length; i++) {
            gfx1.drawString(tipLines[i], 120, 140 + i * 20, 17);
        }
        gfx1.setColor(0);
        gfx1.drawString(new StringBuffer().append(loadStage).append("").toString(), 120, 50, 17);
    }

    /**
     * Draws the three level tiles, sliding them when a slide is under way, and the locked notice
     * when it is up.
     */
    private void drawLevelSelect(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        int stackBase = 0;
        // slideDirection 2 slides the level strip left to show later levels, and 1 slides it right.
        // slideOffset moves 9 px per paint and stops at ±54, one tile, after 6 paints; exact
        // equality works because 54 is 6 * 9. At that point shownLevelWindow catches up with
        // levelWindow.
        if (slideDirection == 2) {
            slideOffset -= 9;
            if (slideOffset == -54) {
                slideDirection = 0;
                slideOffset = 0;
                shownLevelWindow = levelWindow;
            }
            // During a slide, the clip limits drawing to the three-tile window. Four tiles are
            // drawn so that a tile enters as another leaves, and digits are drawn only while they
            // fall inside x 48 to 204.
            graphics.setClip(48, 196, 156, 54);
            for (int index = 0; index < 4; index++) {
                graphics.drawImage(menuImages[3], slideOffset + 48 + index * 54, 196, 20);
            }
            for (int i = 0; i < 4; i++) {
                graphics.setClip(48, 196, 156, 54);
                if (shownLevelWindow + i < sceneLevelCounts[sceneIndex]) {
                    graphics.drawImage(menuImages[2], slideOffset + 57 + 8 + i * 53, 213, 20);
                    if (slideOffset + 57 + i * 53 - menuImages[13].getWidth() / 10 > 48
                            && slideOffset + 57 + i * 53 + menuImages[13].getWidth() / 10 < 204) {
                        Draw.drawDigits(graphics, menuImages[13], slideOffset + 57 + i * 53, 209,
                                menuImages[13].getWidth() / 10, menuImages[13].getHeight(),
                                sceneCursor + 1, 3, -1);
                    }
                    if (slideOffset + 57 + i * 53 - menuImages[13].getWidth() / 10 + 13 > 48
                            && slideOffset + 57 + i * 53 + menuImages[13].getWidth() / 10 + 13 < 204) {
                        Draw.drawDigits(graphics, menuImages[13], slideOffset + 57 + 26 + i * 53, 209,
                                menuImages[13].getWidth() / 10, menuImages[13].getHeight(),
                                shownLevelWindow + i + 1, 1, -1);
                    }
                } else {
                    graphics.drawImage(menuImages[4], slideOffset + 48 + i * 54 + 1, 197, 20);
                }
            }
        } else if (slideDirection == 1) {
            slideOffset += 9;
            if (slideOffset == 54) {
                slideDirection = 0;
                slideOffset = 0;
                shownLevelWindow = levelWindow;
            }
            graphics.setClip(48, 196, 156, 54);
            for (int index = -1; index < 3; index++) {
                graphics.drawImage(menuImages[3], slideOffset + 48 + index * 54, 196, 20);
                graphics.setClip(48, 196, 156, 54);
                if (shownLevelWindow + levelCursor + index < sceneLevelCounts[sceneIndex]) {
                    graphics.drawImage(menuImages[2], slideOffset + 57 + 8 + index * 53, 213, 20);
                    if (slideOffset + 57 + index * 53 > 48 && slideOffset + 57 + index * 53 < 204) {
                        Draw.drawDigits(graphics, menuImages[13], slideOffset + 57 + index * 53, 209,
                                menuImages[13].getWidth() / 10, menuImages[13].getHeight(),
                                sceneCursor + 1, 3, -1);
                    }
                    if (slideOffset + 57 + index * 53 - menuImages[13].getWidth() / 10 + 13 > 48
                            && slideOffset + 57 + index * 53 + menuImages[13].getWidth() / 10 + 13 < 204) {
                        Draw.drawDigits(graphics, menuImages[13], slideOffset + 57 + 26 + index * 53, 209,
                                menuImages[13].getWidth() / 10, menuImages[13].getHeight(),
                                shownLevelWindow + index + 1, 1, -1);
                    }
                } else {
                    graphics.drawImage(menuImages[4], slideOffset + 48 + index * 54 + 1, 197, 20);
                }
            }
        } else {
            // At rest the cursor tile uses menuImages[5] and the others menuImages[3].
            for (int index = 0; index < 3; index++) {
                if (index == levelCursor) {
                    graphics.drawImage(menuImages[5], levelCursor * 54 + levelStripX + 1, levelStripY + 1, 20);
                } else {
                    graphics.drawImage(menuImages[3], levelStripX + index * 54, levelStripY, 20);
                }
            }
            for (int index = 0; index < 3; index++) {
                // An open tile shows the scene number, menuImages[2] and the level number.
                // Example: scene cursor 0 and window 3 label the first tile 1 and 4. A tile past
                // the scene's open count gets the locked picture menuImages[4].
                if (shownLevelWindow + index < sceneLevelCounts[sceneIndex]) {
                    Draw.drawDigits(graphics, menuImages[13], 57 + index * 53, 209,
                            menuImages[13].getWidth() / 10, menuImages[13].getHeight(),
                            sceneCursor + 1, 3, -1);
                    graphics.drawImage(menuImages[2], 65 + index * 53, 213, 20);
                    Draw.drawDigits(graphics, menuImages[13], 83 + index * 53, 209,
                            menuImages[13].getWidth() / 10, menuImages[13].getHeight(),
                            shownLevelWindow + index + 1, 1, -1);
                } else {
                    graphics.drawImage(menuImages[4], 48 + index * 54 + 1, 197, 20);
                }
            }
        }
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(16777215);
        if (Draw.isFrameOn(3)) {
            graphics.drawString("<<", 20, 203, 20);
            graphics.drawString(">>", 205, 203, 20);
        }
        Draw.frameCounter++;
        graphics.drawImage(menuImages[9], 120, 292, 17);
        // The notice is counted in paints: dialogTimer passes 30 on the 31st paint, and then the
        // notice closes.
        if (showLockedNotice) {
            dialogTimer++;
            if (dialogTimer > 30) {
                dialogTimer = 0;
                showLockedNotice = false;
            }
            graphics.setClip(0, 0, 240, 320);
            drawPopupFrame(graphics);
            graphics.setColor(15994415);
            graphics.drawString("\u672a\u5f00\u542f\uff01", 120, 130, 17);
        }
    }

    /**
     * Four nested rectangles, each inset by 1 px, give the popup a three-shade border around a
     * black body.
     */
    private static void drawPopupFrame(Graphics graphics) {
        graphics.setColor(156, 93, 57);
        graphics.fillRect(27, 100, 185, 82);
        graphics.setColor(90, 52, 24);
        graphics.fillRect(28, 101, 183, 80);
        graphics.setColor(41, 28, 8);
        graphics.fillRect(29, 102, 181, 78);
        graphics.setColor(0, 0, 0);
        graphics.fillRect(30, 103, 179, 76);
    }

    /**
     * The leave-tutorial prompt, with two button labels cut from rows 2 and 1 of demoImages[3]
     * (each row is a fifth of the image's height) in the bottom corners.
     */
    private static void drawExitDemo(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.setColor(15994415);
        graphics.drawString("\u662f\u5426\u9000\u51fa\u6e38\u620f\u6f14\u793a\uff1f", 120, 160, 17);
        Draw.drawRegion(graphics, 0, demoImages[3].getHeight() / 5 << 1, demoImages[3].getWidth(), demoImages[3].getHeight() / 5, 214, 305, 0, demoImages[3]);
        Draw.drawRegion(graphics, 0, demoImages[3].getHeight() / 5, demoImages[3].getWidth(), demoImages[3].getHeight() / 5, 5, 305, 0, demoImages[3]);
    }

    /**
     * Draws the tutorial panel: the panel image, up to 9 text lines from y 100, scroll arrows, an
     * outline around the HUD item the page describes, and the button labels.
     */
    private void drawStory(Graphics gfx) {
        Graphics gfx1 = gfx;
        gfx1.setClip(0, 0, 240, 320);
        gfx1.drawImage(storyImage, 120, 76, 17);
        gfx1.setFont(font);
        gfx1.setColor(16777215);
        // A page shorter than 9 lines is drawn whole and ignores storyScroll.
        if (storyLines.length < storyVisibleLines) {
            for (int i = 0; i < storyLines.length; i++) {
                gfx1.drawString(storyLines[i], 60, 100 + i * 20, 20);
            }
        } else {
            for (int i = 0; i < storyVisibleLines; i++) {
                gfx1.drawString(storyLines[i + storyScroll], 60, 100 + i * 20, 20);
            }
        }
        if (Draw.isFrameOn(3)) {
            if (storyScroll > 0) {
                Draw.drawArrow(gfx1, 120, 115, 0, 16777215);
            }
            if (storyScroll < storyLines.length - storyVisibleLines) {
                Draw.drawArrow(gfx1, 120, 250, 1, 16777215);
            }
            // On pages 1 to 8, tutorialFrames[storyPage] frames one HUD element with a blinking
            // outline. Entry 0 is an empty array that this check never reaches.
            if (storyPage > 0 && storyPage < 9) {
                int i = storyPage;
                Graphics gfx3 = gfx1;
                if (Draw.isFrameOn(1)) {
                    gfx3.setColor(16777215);
                } else {
                    gfx3.setColor(15994415);
                }
                gfx3.drawRect(tutorialFrames[i][0], tutorialFrames[i][1], tutorialFrames[i][2], tutorialFrames[i][3]);
            }
        }
        Draw.frameCounter++;
        // Row 0 of demoImages[3] labels the left button on pages 0 to 8, and row 1 on pages 9 to
        // 14. Row 2 always labels the right button.
        Draw.drawRegion(gfx1, 0, 0, demoImages[0].getWidth(), demoImages[0].getHeight() / 3, 240 - demoImages[0].getWidth() >> 1, 81, 0, demoImages[0]);
        if (storyPage < 9) {
            Draw.drawRegion(gfx1, 0, 0, demoImages[3].getWidth(), demoImages[3].getHeight() / 5, 56, 222, 0, demoImages[3]);
        }
        if (storyPage <= 14 && storyPage >= 9) {
            Draw.drawRegion(gfx1, 0, demoImages[3].getHeight() / 5, demoImages[3].getWidth(), demoImages[3].getHeight() / 5, 56, 222, 0, demoImages[3]);
        }
        Draw.drawRegion(gfx1, 0, demoImages[3].getHeight() / 5 << 1, demoImages[3].getWidth(), demoImages[3].getHeight() / 5, 159, 222, 0, demoImages[3]);
    }

    /**
     * The confirm page for returning to the menu, with rows 1 and 2 of demoImages[3] as its button
     * labels.
     */
    private void drawConfirmMenu(Graphics graphics) {
        Graphics gfx1 = graphics;
        gfx1.setFont(font);
        gfx1.setClip(0, 0, 240, 320);
        fillBackground(gfx1);
        gfx1.setColor(16777215);
        gfx1.drawString("\u662f\u5426\u8fd4\u56de\u83dc\u5355", 120, 100, 17);
        Draw.drawRegion(gfx1, 0, demoImages[3].getHeight() / 5, demoImages[3].getWidth(), demoImages[3].getHeight() / 5, 56, 222, 0, demoImages[3]);
        Draw.drawRegion(gfx1, 0, demoImages[3].getHeight() / 5 << 1, demoImages[3].getWidth(), demoImages[3].getHeight() / 5, 159, 222, 0, demoImages[3]);
    }

    /**
     * Page 7 reuses the main menu art, with the title row cut from row 1 of menuImages[8].
     */
    private void drawTutorial(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        fillBackground(graphics);
        Draw.drawRegion(graphics, 0, menuImages[8].getHeight() / 5, menuImages[8].getWidth(), menuImages[8].getHeight() / 5,
                240 - menuImages[8].getWidth() >> 1, 109, 0, menuImages[8]);
        graphics.drawImage(menuImages[16], 120, 150, 17);
        graphics.drawImage(menuImages[10], 120, 155, 17);
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(menuImages[9], 120, 292, 17);
    }

    /**
     * The pause help page. It scrolls like the menu help but draws its title as text.
     */
    private void drawHelpText(Graphics graphics) {
        Graphics gfx1 = graphics;
        gfx1.setClip(0, 0, 240, 320);
        fillBackground(gfx1);
        gfx1.setColor(255, 0, 0);
        gfx1.drawString("\u6e38\u620f\u5e2e\u52a9", 120, 33, 17);
        gfx1.setClip(0, 0, 240, 320);
        gfx1.setFont(font);
        gfx1.setColor(0, 0, 0);
        for (int i = 0; i < helpVisibleLines; i++) {
            gfx1.drawString(helpLines[i + helpScroll], 34, 70 + i * 20, 20);
        }
        if (Draw.isFrameOn(3)) {
            if (helpScroll > 0) {
                Draw.drawArrow(gfx1, 120, 67, 0, 16777215);
            }
            if (helpScroll != helpLines.length - helpVisibleLines) {
                Draw.drawArrow(gfx1, 120, 265, 1, 16777215);
            }
        }
        Draw.frameCounter++;
        gfx1.setColor(255, 0, 0);
        gfx1.drawString("\u8fd4\u56de", 200, 290, 20);
    }

    /**
     * The game over screen. Any key returns to the main menu.
     */
    private static void drawGameOver(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.setColor(255, 255, 255);
        graphics.drawString("\u6e38\u620f\u5931\u8d25", 120, 160, 17);
        graphics.setColor(255, 255, 255);
        graphics.drawString("\u6309\u4efb\u610f\u952e\u7ee7\u7eed", 120, 200, 17);
    }

    private static void fillBackground(Graphics graphics) {
        graphics.setColor(156, 182, 173);
        graphics.fillRect(0, 0, 240, 320);
    }

    private void drawShop(Graphics g) {
        Graphics gfx1 = g;
        gfx1.setClip(0, 0, 240, 320);
        gfx1.setColor(0);
        fillBackground(gfx1);
        gfx1.drawImage(shopImages[0], 106, 35, 20);
        gfx1.drawImage(menuImages[9], 120, 292, 17);
        // Five rows, 40 px apart from y 69. Each row's cost digits and level bar use one image set
        // when the player can afford the next level and another when not.
        for (int i = 0; i < 5; i++) {
            Draw.drawRegion(gfx1, 0, shopImages[9].getHeight() / 5 * i,
                    shopImages[9].getWidth(), shopImages[9].getHeight() / 5,
                    20, 69 + i * 40, 0, shopImages[9]);
            gfx1.drawImage(shopImages[2], 137, 74 + i * 40, 20);
            Draw.drawRegion(gfx1, 0, shopImages[1].getHeight() / 4 * shopIcons[i],
                    shopImages[1].getWidth(), shopImages[1].getHeight() / 4,
                    141, 75 + i * 40, 0, shopImages[1]);
            gfx1.drawImage(shopImages[3], 141, 90 + i * 40, 20);
            if (base.getCoins() >= upgradeCosts[i][upgradeLevels[i]]) {
                Draw.drawDigits(gfx1, shopImages[4], 159, 90 + i * 40,
                        shopImages[4].getWidth() / 10, shopImages[4].getHeight(),
                        upgradeCosts[i][upgradeLevels[i]], 2, -1);
            } else {
                Draw.drawDigits(gfx1, shopImages[12], 159, 90 + i * 40,
                        shopImages[12].getWidth() / 10, shopImages[12].getHeight(),
                        upgradeCosts[i][upgradeLevels[i]], 2, -1);
            }
            if (base.getCoins() >= upgradeCosts[i][upgradeLevels[i]]) {
                gfx1.drawImage(shopImages[6], 34, 98 + i * 40, 20);
            } else {
                gfx1.drawImage(shopImages[8], 34, 98 + i * 40, 20);
            }
            // One pip per bought level, 5 px apart, so level 10 fills 50 px.
            for (int level = 0; level < upgradeLevels[i]; level++) {
                if (base.getCoins() >= upgradeCosts[i][upgradeLevels[i]]) {
                    gfx1.drawImage(shopImages[5], 35 + level * 5, 99 + i * 40, 20);
                } else {
                    gfx1.drawImage(shopImages[7], 35 + level * 5, 99 + i * 40, 20);
                }
            }
        }
        // The cursor frame and marker are drawn in two alternating poses, 2 px apart, according to
        // Draw.isFrameOn(3).
        if (Draw.isFrameOn(3)) {
            Draw.drawRegion(gfx1, 0, 0, shopImages[10].getWidth() / 2,
                    shopImages[10].getHeight(), 22, 97 + shopCursor * 40, 0, shopImages[10]);
            Draw.drawRegion(gfx1, shopImages[10].getWidth() / 2, 0,
                    shopImages[10].getWidth() / 2, shopImages[10].getHeight(),
                    91, 97 + shopCursor * 40, 0, shopImages[10]);
            Draw.drawRegion(gfx1, 0, 0, shopImages[13].getWidth() / 2,
                    shopImages[13].getHeight(), 106, 87 + shopCursor * 40, 0, shopImages[13]);
            gfx1.drawImage(shopImages[14], 118, 90 + shopCursor * 40, 17);
        } else {
            Draw.drawRegion(gfx1, 0, 0, shopImages[10].getWidth() / 2,
                    shopImages[10].getHeight(), 20, 97 + shopCursor * 40, 0, shopImages[10]);
            Draw.drawRegion(gfx1, shopImages[10].getWidth() / 2, 0,
                    shopImages[10].getWidth() / 2, shopImages[10].getHeight(),
                    93, 97 + shopCursor * 40, 0, shopImages[10]);
            Draw.drawRegion(gfx1, shopImages[13].getWidth() / 2, 0,
                    shopImages[13].getWidth() / 2, shopImages[13].getHeight(),
                    106, 87 + shopCursor * 40, 0, shopImages[13]);
            gfx1.drawImage(shopImages[14], 118, 94 + shopCursor * 40, 17);
        }
        Draw.frameCounter++;
        gfx1.drawImage(shopImages[11], 93, 57, 20);
        // The player's coin total, drawn above the rows.
        Draw.drawDigits(gfx1, shopImages[4], 119, 59, shopImages[4].getWidth() / 10,
                shopImages[4].getHeight(), base.getCoins(), 1, -1);
        if (showLockedNotice) {
            dialogTimer++;
            if (dialogTimer > 30) {
                dialogTimer = 0;
                showLockedNotice = false;
            }
            gfx1.setClip(0, 0, 240, 320);
            drawPopupFrame(gfx1);
            gfx1.setFont(font);
            gfx1.setColor(15994415);
            // A message of one line is drawn lower, at y 130. Longer messages show their first
            // messageLineCount lines from y 105.
            if (shopMessageLines.length < messageLineCount) {
                for (int i = 0; i < shopMessageLines.length; i++) {
                    gfx1.drawString(shopMessageLines[i], 120, 130 + i * 20, 17);
                }
            } else {
                for (int i = 0; i < messageLineCount; i++) {
                    gfx1.drawString(shopMessageLines[i], 120, 105 + i * 20, 17);
                }
            }
        }
    }

    /**
     * Builds a list of every active object with its depth, sorts it so that higher depths come
     * later, and draws them in that order so the later ones appear on top. After that come the
     * flash, the scene overlay, the tutorial guide and the HUD.
     */
    private void drawGame(Graphics graphics) {
        Graphics gfx1 = graphics;
        gfx1.setClip(0, 0, 240, 320);
        gfx1.setColor(0);
        gfx1.fillRect(0, 0, 240, 320);
        Background.draw(gfx1);
        drawCount = 0;
        addDrawEntry(0, 0, 0, base.depth);
        drawCount++;
        for (int i = 0; i < shells.length; i++) {
            if (shells[i].isActive()) {
                addDrawEntry(drawCount, shells[i].slot, 1, shells[i].depth);
                drawCount++;
            }
        }
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i].isActive()) {
                int tmpdepth = enemies[i].depth;
                // Enemies of type 8 and 17 are pinned to depth 350, whatever their own depth.
                if (enemies[i].type == 8 || enemies[i].type == 17) {
                    tmpdepth = 350;
                }
                addDrawEntry(drawCount, enemies[i].slot, 2, tmpdepth);
                drawCount++;
            }
        }
        for (int i = 0; i < explosions.length; i++) {
            if (explosions[i].isActive()) {
                addDrawEntry(drawCount, explosions[i].slot, 4,
                        explosions[i].depth);
                drawCount++;
            }
        }
        for (int i = 0; i < units.length; i++) {
            if (units[i].isActive()) {
                int tmpDepth = units[i].depth;
                // Units of type 11 and 12 get one extra depth, so they draw after objects at their
                // own depth.
                if (units[i].type == 11 || units[i].type == 12) {
                    tmpDepth++;
                }
                addDrawEntry(drawCount, units[i].slot, 7, tmpDepth);
                drawCount++;
            }
        }
        for (int i = 0; i < bombs.length; i++) {
            if (bombs[i].isActive()) {
                int tmpDepth = 400;
                // Bombs are listed by array position with a fixed depth of 400.
                addDrawEntry(drawCount, i, 8, tmpDepth);
                drawCount++;
            }
        }
        drawTotal = drawCount;
        // bubble sort draw entries by depth
        while (--drawCount != 0) {
            for (int index = 0; index < drawCount; index++) {
                if (drawDepth[index] >= drawDepth[index + 1]) {
                    int typeSwap = drawType[index];
                    drawType[index] = drawType[index + 1];
                    drawType[index + 1] = typeSwap;
                    int indexSwap = drawIndex[index];
                    drawIndex[index] = drawIndex[index + 1];
                    drawIndex[index + 1] = indexSwap;
                    int depthSwap = drawDepth[index];
                    drawDepth[index] = drawDepth[index + 1];
                    drawDepth[index + 1] = depthSwap;
                }
            }
        }
        int drawn = 0;
        // The catch keeps a failing object from stopping the overlay and HUD drawing below.
        try {
            for (int i = 0; i < drawTotal; i++) {
                switch (drawType[i]) {
                    case 0:
                        base.draw(gfx1);
                        break;
                    case 1:
                        shells[drawIndex[i]].draw(gfx1);
                        break;
                    case 2:
                        enemies[drawIndex[i]].draw(gfx1);
                        break;
                    case 4:
                        explosions[drawIndex[i]].draw(gfx1);
                        break;

                    case 7:
                        units[drawIndex[i]].draw(gfx1);
                        break;
                    case 8:
                        bombs[drawIndex[i]].draw(gfx1);
                        break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        Graphics gfx2 = graphics;
        // The flash draws four fading bands, one along each screen edge. Each paint pulls them 1
        // px outward, so after flashMaxWidth (20) paints they are gone and the flash ends.
        if (flashActive) {
            if (flashWidth > 0) {
                if (flashImage == null) {
                    int[] pixelData = new int[6400];
                    for (int row = 0; row < 320; row++) {
                        if (row == 0) {
                            for (int col = 0; col < flashMaxWidth; col++) {
                                // Column c of the strip is colour (197, 0, 0) with alpha 255 - c *
                                // 255 / 20: column 0 is opaque, column 10 is about half and column
                                // 19 is 13.
                                pixelData[col + row * 20] = (255 - col * 255 / flashMaxWidth & 255) << 24
                                        | (197 - col * 0 / flashMaxWidth & 255) << 16
                                        | (0 - col * 0 / flashMaxWidth & 255) << 8
                                        | (0 - col * 0 / flashMaxWidth & 255);
                            }
                        } else {
                            // Rows 1 to 319 copy row 0, so every row has the same gradient.
                            System.arraycopy(pixelData, 0, pixelData, row * flashMaxWidth, 20);
                        }
                    }
                    flashImage = Image.createRGBImage(pixelData, flashMaxWidth, 320, true);
                }
                gfx2.setClip(0, 0, 240, 320);
                // Sprite transforms 0 and 2 (none and mirror) form the left and right bands. 5 and
                // 7 (rotate 90, mirror rotate 90) turn the strip into the top and bottom bands.
                // Each band starts flashMaxWidth - flashWidth px beyond its screen edge.
                gfx2.drawRegion(flashImage, 0, 0, flashMaxWidth, 320, 0, flashWidth - flashMaxWidth, 0, 0);
                gfx2.drawRegion(flashImage, 0, 0, flashMaxWidth, 320, 2, 240 - flashWidth, 0, 0);
                gfx2.drawRegion(flashImage, 0, 0, flashMaxWidth, 320, 5, 0, flashWidth - flashMaxWidth, 0);
                gfx2.drawRegion(flashImage, 0, 0, flashMaxWidth, 320, 7, 0, 320 - flashWidth, 0);
                flashWidth--;
            } else {
                flashActive = false;
                flashWidth = flashMaxWidth;
            }
        }
        if (sceneIndex == 1) {
            // Scene 1 draws the overlay started by Effects.startSnow in initLevel.
            Effects.drawOverlay(graphics, 16777215);
        }
        // The tutorial guide. demoImages[1] holds 2 frames side by side and demoImages[2] holds 7,
        // so guideFrame must stay within 0 to 6. blinkCounter cycles 1, 2 (phase 0), 3 (phase 1,
        // reset to -2), -1, 0 (phase 1): 2 paints of phase 0, then 3 of phase 1.
        if (!openStory && sceneIndex == 0 && levelIndex == 0 && guideFrame >= 0) {
            Graphics gfx3 = graphics;
            blinkCounter++;
            if (blinkCounter > 0 && blinkCounter < 3) {
                blinkPhase = 0;
            } else if (blinkCounter > 0) {
                blinkPhase = 1;
                blinkCounter = -2;
            }
            Draw.drawRegion(gfx3, 0 + demoImages[1].getWidth() / 2 * blinkPhase, 0,
                    demoImages[1].getWidth() / 2, demoImages[1].getHeight(), 97, 160, 0, demoImages[1]);
            Draw.drawRegion(gfx3, 0 + demoImages[2].getWidth() / 7 * guideFrame, 0,
                    demoImages[2].getWidth() / 7, demoImages[2].getHeight(), 112, 160 + blinkPhase * 7 + 3, 0,
                    demoImages[2]);
        }
        Graphics gfx3 = graphics;
        // The base bar's frame sits 5 px in from the bottom right corner, lowered by fadeY.
        int hudX = 240 - statebarImages[0].getWidth() - 5;
        int hudY = 320 - statebarImages[0].getHeight() - 5;
        gfx3.setClip(0, 0, 240, 320);
        gfx3.drawImage(statebarImages[0], hudX, hudY + fadeY, 20);
        // The fill is clipped to hp / max of its width. Example: with a 60 px fill image, 550 of
        // 1100 hp shows 30 px.
        gfx3.setClip(hudX + 31, hudY + 5 + fadeY,
                baseHpDisplay * statebarImages[1].getWidth() / maxBaseHp,
                statebarImages[1].getHeight());
        gfx3.drawImage(statebarImages[1], hudX + 31, hudY + 5 + fadeY, 20);
        gfx3.setClip(0, 0, 240, 320);
        // The weapon bar is pushed left by fadeOffset. It holds one icon per air strike, 7 px
        // apart, and the current weapon's ammo.
        int barX = 0 - fadeOffset;
        gfx3.drawImage(statebarImages[2], barX, 5, 20);
        for (int strike = 0; strike < airStrikes; strike++) {
            gfx3.drawImage(statebarImages[3], barX + 50 + strike * 7, 11, 20);
        }
        gfx3.drawImage(statebarImages[10], barX + 55, 28, 20);
        if (Base.weaponIndex == 0) {
            gfx3.drawImage(statebarImages[12], barX + 68, 28, 20);
        } else {
            Draw.drawDigits(gfx3, statebarImages[5], barX + 70, 28,
                    statebarImages[5].getWidth() / 10, statebarImages[5].getHeight(),
                    weaponAmmo[Base.weaponIndex], 3, -1);
        }
        // The weapon icon is frame weaponIndex of statebarImages[9], which is cut into 4.
        Draw.drawRegion(gfx3, Base.weaponIndex * statebarImages[9].getWidth() / 4, 0,
                statebarImages[9].getWidth() / 4, statebarImages[9].getHeight(), barX + 40, 23, 0,
                statebarImages[9]);
        gfx3.setClip(0, 0, 240, 320);
        gfx3.drawImage(statebarImages[4], 225, 5, 20);
        // The three counters at the top right: coins at y 6, lives at y 16 and enemiesLeft at y
        // 26.
        Draw.drawDigits(gfx3, statebarImages[5], 217, 16, statebarImages[5].getWidth() / 10,
                statebarImages[5].getHeight(), lives, 3, -1);
        Draw.drawDigits(gfx3, statebarImages[5], 217, 26, statebarImages[5].getWidth() / 10,
                statebarImages[5].getHeight(), enemiesLeft, 3, -1);
        Draw.drawDigits(gfx3, statebarImages[5], 217, 6, statebarImages[5].getWidth() / 10,
                statebarImages[5].getHeight(), base.getCoins(), 3, -1);
        // Once a power-up has fewer than 50 frames left, its icon is drawn with Draw.isFrameOn(2).
        if (freezeTimer < 50 && freezeTimer > 0) {
            freezeBlink = 2;
        }
        if (shieldTimer < 50 && shieldTimer > 0) {
            shieldBlink = 2;
        }
        if (speedTimer < 50 && speedTimer > 0) {
            speedBlink = 2;
        }
        gfx3.drawImage(statebarImages[11], 6, 304, 20);
        // Each active power-up steps Draw.frameCounter once more, so the shared counter can
        // advance several times in one paint.
        if (freezeActive) {
            if (Draw.isFrameOn(freezeBlink)) {
                Draw.drawRegion(gfx3, 67, 0, 12, 13, 6, 305, 0, Explosion.images[0]);
            }
            Draw.frameCounter++;
        }
        if (shieldActive) {
            if (Draw.isFrameOn(shieldBlink)) {
                Draw.drawRegion(gfx3, 48, 13, 12, 12, 26, 306, 0, Explosion.images[0]);
            }
            Draw.frameCounter++;
        }
        if (speedActive) {
            if (Draw.isFrameOn(speedBlink)) {
                Draw.drawRegion(gfx3, 10, 0, 12, 16, 48, 304, 0, Explosion.images[0]);
            }
            Draw.frameCounter++;
        }
    }

    /**
     * The notice for gameState 6. resumePreviousState waits for a key.
     */
    private static void drawPaused(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.setColor(16776192);
        graphics.drawString("\u6682\u505c\u4e2d\uff0c\u6309\u4efb\u610f\u952e\u7ee7\u7eed", 120, 160, 17);
    }

    private static void addDrawEntry(int slot, int objectIndex, int type, int depth) {
        drawIndex[slot] = objectIndex;
        drawType[slot] = type;
        drawDepth[slot] = depth;
    }



    /**
     * Entering play (4) goes through the loading screen and marks Screen.loaded. While
     * Screen.loaded is already true, the call returns without changing anything. The other codes
     * are entered at once.
     */
    public final void switchState(byte state) {
        try {
            switch (state) {
                case 4:
                    // entering a level goes through the loading screen first
                    if (!Screen.loaded) {
                        new Screen().show(state);
                        gameState = 7;
                        for (int index = 1; index < loadImages.length; index++) {
                            if (loadImages[index] == null) {
                                loadImages[index] = Draw.loadImage(new StringBuffer().append("/load/").append(index).append(".png").toString());
                            }
                        }
                        Screen.loaded = true;
                        break;
                    }
                    return;
                default:
                    System.out.println(new StringBuffer().append(" state = ").append(state).toString());
                    enterState(state);
                    return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Makes state the current gameState, restarts the victory clock, and loads what that screen
     * needs. Entering 4 builds the level through initLevel.
     */
    private void enterState(byte state) {
        lastTimeMillis = System.currentTimeMillis();
        gameState = state;
        switch (gameState) {
            case 0:
                try {
                    Draw.loadImage("/logo.png");
                    Draw.loadImage("/logo1.png");
                    break;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case 1:
                soundImage = Draw.loadImage("/sound/soundImg.png");
                return;

            case 2:
                if (soundImage != null) soundImage = null;
                for (int index = 0; index < introImages.length; index++) {
                    if (index != 1) {
                        introImages[index] = Draw.loadImage(new StringBuffer().append("/intro/").append(index).append(".png").toString());
                    }
                }
                break;
            case 4:
                initLevel();
                break;
        }
    }

    /**
     * Page 0 drops every menu image except index 0. Page 7 loads the five images drawTutorial
     * draws.
     */
    private void setPageState(int page) {
        switch (page) {
            case 0:
                for (int index = 0; index < menuImages.length; index++) {
                    if (index != 0) {
                        menuImages[index] = null;
                    }
                }
                break;
            case 7:
                if (menuImages[8] == null) {
                    menuImages[8] = Draw.loadImage("/mainmenu/8.png");
                }
                if (menuImages[16] == null) {
                    menuImages[16] = Draw.loadImage("/mainmenu/16.png");
                }
                if (menuImages[9] == null) {
                    menuImages[9] = Draw.loadImage("/mainmenu/9.png");
                }
                if (menuImages[10] == null) {
                    menuImages[10] = Draw.loadImage("/mainmenu/10.png");
                }
                if (menuImages[11] == null) {
                    menuImages[11] = Draw.loadImage("/mainmenu/11.png");
                }
                break;
        }
        pageState = page;
    }

    /**
     * Menu 0 loads the menu art; menu 4 and 5 wrap their text; menu 7 places the level strip on
     * the current level.
     */
    private static void setMenuState(int menu) {
        switch (menu) {
            case 0:
                for (int index = 0; index < introImages.length; index++) {
                    if (introImages != null) {
                        introImages[index] = null;
                    }
                }
                for (int index = 1; index < menuImages.length; index++) {
                    if (menuImages[index] == null && index != 6 && index != 14 && index != 15) {
                        menuImages[index] = Draw.loadImage(new StringBuffer().append("/mainmenu/").append(index).append(".png").toString());
                    }
                }
                break;
            case 4:
                helpVisibleLines = 9;
                helpScroll = 0;
                helpLines = Draw.wrapText(helpText, font, 170);
                break;
            case 5:
                creditLines = Draw.wrapText(aboutText, font, 170);
                break;
            case 7:
                for (int index = 1; index < menuImages.length; index++) {
                    if (menuImages[index] == null && index != 6 && index != 14 && index != 15) {
                        menuImages[index] = Draw.loadImage(new StringBuffer().append("/mainmenu/").append(index).append(".png").toString());
                    }
                }
                // Example: levelIndex 4 gives cursor 1 and window 3, so 3 + 1 = 4. Level 0 puts
                // the cursor on the left tile and level 9 on the right tile of window 7.
                sceneCursor = sceneIndex;
                selectedLevel = levelIndex;
                if (selectedLevel == 0) {
                    levelCursor = 0;
                    shownLevelWindow = 0;
                    levelWindow = 0;
                } else if (selectedLevel == 9) {
                    levelCursor = 2;
                    shownLevelWindow = 7;
                    levelWindow = 7;
                } else {
                    levelCursor = 1;
                    shownLevelWindow = selectedLevel - 1;
                    levelWindow = selectedLevel - 1;
                }
                break;
        }
        menuState = menu;
    }

    /**
     * Loads or drops images for the new stage, then stores it. Stage 0 frees the loading picture,
     * stage 6 loads the shop, stage 2 loads the button strip, and stage 9 loads the panel and
     * wraps the current page.
     */
    private static void setStageState(int stage) {
        switch (stage) {
            case 0:
                demoPlaying = true;
                for (int index = 0; index < loadImages.length; index++) {
                    if (loadImages[index] != null) {
                        loadImages[index] = null;
                    }
                }
                break;
            case 6:
                if (menuImages[9] == null) {
                    menuImages[9] = Draw.loadImage("/mainmenu/9.png");
                }
                for (int index = 0; index < shopImages.length; index++) {
                    if (shopImages[index] == null) {
                        shopImages[index] = Draw.loadImage(new StringBuffer().append("/shop/").append(index).append(".png").toString());
                    }
                }
                break;
            case 2:
                if (demoImages[3] == null) {
                    demoImages[3] = Draw.loadImage("/demo/3.png");
                }
                demoPlaying = false;
                break;
            case 9:
                demoPlaying = false;
                if (storyImage == null) {
                    storyImage = Draw.loadImage("/gamemenu/1.png");
                }
                for (int index = 0; index < demoImages.length; index++) {
                    if (demoImages[index] == null) {
                        demoImages[index] = Draw.loadImage(new StringBuffer().append("/demo/").append(index).append(".png").toString());
                    }
                }
                storyVisibleLines = 9;
                storyScroll = 0;
                storyLines = Draw.wrapText(tutorialTexts[storyPage], font, 120);
                break;
        }
        stageState = stage;
    }

    /**
     * Loads each state bar image that is still null, except index 6.
     */
    public static void loadStatebar() {
        for (int index = 0; index < statebarImages.length; index++) {
            if (statebarImages[index] == null && index != 6) {
                statebarImages[index] = Draw.loadImage(new StringBuffer().append("/statebar/state").append(index).append(".png").toString());
            }
        }
    }

    /**
     * Drops every state bar image. They must be reloaded before drawGame runs again.
     */
    public static void unloadStatebar() {
        for (int index = 0; index < statebarImages.length; index++) {
            if (statebarImages[index] != null) {
                statebarImages[index] = null;
            }
        }
    }

    /**
     * Builds the level in levelIndex of sceneIndex: clears timers and effects, counts the enemies,
     * creates fresh pools, places the player, and places the map's units. loadStage records
     * progress from 1 to 4.
     */
    private void initLevel() {
        freezeTimer = 0;
        shieldTimer = 0;
        speedTimer = 0;
        loadStage = 1;
        hasBonus = false;
        shakeOffset = 0;
        wavePointer = 0;
        waveIndex = 0;
        levelUnitCursor = 0;
        spawnLimit = 0;
        base.reloading = false;
        base.reloadTimer = 0;
        Shop.reset();
        flashActive = false;
        flashWidth = flashMaxWidth;
        loadStage = 2;
        int[] levelData = Level.layouts[sceneIndex][levelIndex];
        // spawnLimit briefly holds the total enemy count of all waves to set enemiesLeft; for
        // example, waves of 5 and 7 give 12. It is set back to 20 further down, the value the
        // spawn cap relies on.
        for (int index = 0; index < levelData.length / 4; index++) {
            spawnLimit += levelData[(index << 2) + 1];
        }
        enemiesLeft = spawnLimit;
        // One spawn counter per wave, all starting at 0.
        waveCounts = new int[Level.layouts[sceneIndex][levelIndex].length / 4];
        for (int index = 0; index < shells.length; index++) {
            shells[index] = new Bullet();
        }
        for (int index = 0; index < enemies.length; index++) {
            enemies[index] = new Enemy();
        }
        for (int index = 0; index < units.length; index++) {
            units[index] = new Unit();
        }
        for (int index = 0; index < explosions.length; index++) {
            explosions[index] = new Explosion();
        }
        for (int index = 0; index < bombs.length; index++) {
            bombs[index] = new Bomb();
        }
        if (sceneIndex == 1) {
            // Snow is started only for scene 1, which is also the only scene whose overlay
            // drawGame draws.
            Effects.startSnow(60);
        }
        loadStage = 3;
        spawnLimit = 20;
        enemyCount = 0;
        Base baseRef = base;
        int sceneIdx = tankUpgradeIndex;
        int selected = 0;
        int px = 88;
        int py = 0;
        int size = 320;
        int speed = 2;
        // Player hp comes from upgrade row tankUpgradeIndex (1); for example, level 3 gives
        // 500 + 3 * 200 = 1100.
        int hp = 500 + upgradeLevels[sceneIdx] * 200;
        baseRef.init(selected, px, py, size, speed, hp);
        if (sceneIndex != -1) {
            // Unit.maps is picked through sceneMapSets, so scenes 0, 2 and 4 share one set
            // and scenes 1, 3 and 5 the other. Each unit takes 5 ints: x tile, param, y tile,
            // type, variant.
            int unitCount = Unit.maps[sceneMapSets[sceneIndex]][levelIndex].length / 5;
            // Places map units in order until the records run out or the 200-slot pool is full;
            // the first free slot ends the loop when none is left.
            if (levelUnitCursor < unitCount) {
                do {
                    if (levelUnitCursor < 0) {
                        levelUnitCursor = -levelUnitCursor;
                    }
                    int unitType = Unit.maps[sceneMapSets[sceneIndex]][levelIndex][levelUnitCursor * 5 + 3];
                    int unitIndex;
                    if ((unitIndex = findFreeSlot(units)) == -1) {
                        break;
                    }
                    // Tile coordinates are multiplied by 16. Example: tile x 3 gives 3 * 16 + 8 =
                    // 56, and tile y 2 gives 2 * 16 + 16 = 48.
                    int unitX = (Unit.maps[sceneMapSets[sceneIndex]][levelIndex][levelUnitCursor * 5] << 4) + 8;
                    int unitParam = Unit.maps[sceneMapSets[sceneIndex]][levelIndex][levelUnitCursor * 5 + 1];
                    int unitY = (Unit.maps[sceneMapSets[sceneIndex]][levelIndex][levelUnitCursor * 5 + 2] << 4) + 16;
                    int unitVariant = Unit.maps[sceneMapSets[sceneIndex]][levelIndex][levelUnitCursor * 5 + 4];
                    units[unitIndex].spawn(unitIndex, unitType, unitVariant, 0, unitX, unitParam, unitY, 4, Unit.unitSizes[unitType]);
                    if (units[unitIndex].type == 10) {
                        System.out.println("\u5df2\u521d\u59cb\u5316\u57fa\u5730");
                        // The type-10 unit gains 500 hp per base upgrade level. maxBaseHp takes
                        // the result so the hp bar starts full.
                        units[unitIndex].hp += upgradeLevels[baseUpgradeIndex] * 500;
                        maxBaseHp = units[unitIndex].hp;
                    }
                    levelUnitCursor++;
                } while (levelUnitCursor < unitCount);
            }
        }
        loadStage = 4;
    }



    /**
     * Re-initialises the player at x px, y 0 with speed 2 and the upgraded hp. It also turns on
     * the shield for 30 frames and clears the speed-up's timer.
     */
    public static void resetBase(int px, int py, int size) {
        Base baseRef = base;
        int sceneIdx = tankUpgradeIndex;
        int selected = 0;
        int speed = 2;
        int hp = 500 + upgradeLevels[sceneIdx] * 200;
        baseRef.init(selected, px, 0, size, speed, hp);
        shieldActive = true;
        shieldTimer = 30;
        shieldBlink = 0;
        speedTimer = 0;
    }

    /**
     * Refuses a move that would put the centre past half the player's width (13 / 2 = 6) from
     * either edge. Example: centre 230 plus 5 is 235, which is beyond 234, so the move is refused.
     * A delta of 0 is always allowed.
     */
    public static boolean canMoveBase(int centerX, int delta) {
        if (delta > 0) {
            if (centerX + delta > 240 - unitWidth / 2) {
                return false;
            }
        } else if (delta < 0 && centerX + delta < unitWidth / 2) {
            return false;
        }
        return true;
    }

    /**
     * True for values from 13 to 320 inclusive.
     */
    public static boolean isInGameArea(int x) {
        if (x < inGameAreaTop || x > 320) {
            return false;
        }
        return true;
    }

    /**
     * Direction 1 or 4 steps value down and 2 or 8 steps it up, stopping at min or max. Any other
     * direction returns value unchanged.
     */
    private static int clampScroll(int value, int min, int max, int direction) {
        switch (direction) {
            case 1: // fall through
            case 4:
                if (value > min) {
                    value--;
                } else {
                    value = min;
                }
                return value;
            case 2: // fall through
            case 8:
                if (value < max) {
                    value++;
                } else {
                    value = max;
                }
                return value;
        }
        return value;
    }

    /**
     * Restarts the shake for count frames with a step of 2, discarding any shake already running.
     */
    public static final void startShake(int amplitude, int count) {
        shakeActive = false;
        shakeOffset = 0;
        shakeStep = 2;
        shakeCount = count;
        shakeActive = true;
        shakeTimer = 0;
    }

    /**
     * Passes a request to the platform. A ConnectionNotFoundException is only printed, and the
     * callers still stop the loop afterwards.
     */
    private static void openWebsite() {
        try {
            FTMIDlet.midlet.platformRequest( "    " );
        } catch (ConnectionNotFoundException e) {
            System.out.println(new StringBuffer().append("\u8bbf\u95ee\u7f51\u7ad9\u51fa\u9519").append(e).toString());
        }
    }
}
