package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The snow of scene 2: flakes falling over the field.
 */
public final class Effects {
    private static int[] flakeX, flakeY;

    public static void startSnow(int count) {
        flakeX = new int[count];
        flakeY = new int[count];
        for (int i = 0; i < count; i++) {
            flakeX[i] = Draw.randomInt(240);
            flakeY[i] = Draw.randomInt(320);
        }
    }

    /**
     * Moves each flake down (1 to 3 px, drifting sideways) and draws it; a flake that leaves the
     * bottom comes back at the top.
     */
    public static void drawOverlay(Graphics g, int colour) {
        g.setColor(colour);
        for (int i = 0; i < flakeX.length; i++) {
            flakeY[i] = (flakeY[i] + 1 + i % 3) % 320;
            flakeX[i] = (flakeX[i] + (flakeY[i] / 20 % 2 == 0 ? 1 : 239)) % 240;
            g.fillRect(flakeX[i], flakeY[i], 2, 2);
        }
    }
}
