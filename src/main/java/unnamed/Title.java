package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ftank.FTMIDlet;

/**
 * The splash (state 0): /logo.png, then /logo1.png, then the sound prompt.
 */
public final class Title {
    private static final int LOGO_FRAMES = 20;
    private static Image[] logos = { Draw.loadImage("/logo.png"), Draw.loadImage("/logo1.png") };
    private static int frames = 0;
    /** The title picture the exit prompts draw at the centre. */
    Image image = Draw.loadImage("/title.png");

    public static void update() {
        frames++;
        if (frames == 2 * LOGO_FRAMES) {
            FTMIDlet.midlet.canvas.switchState((byte) 1);
        }
    }

    public static void draw(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(16777215);
        g.fillRect(0, 0, 240, 320);
        g.drawImage(logos[frames < LOGO_FRAMES ? 0 : 1], 120, 160, Graphics.HCENTER | Graphics.VCENTER);
    }
}
