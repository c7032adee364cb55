/*
 * Draws the scene's ground picture, which the level-loading thread sets, at the screen's top-left
 * corner.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The scene's ground.
 */
public final class Background {
    static Image image;

    public static void draw(Graphics g) {
        g.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
    }
}
