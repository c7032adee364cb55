package ftank;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.Shop;

public class FTMIDlet extends MIDlet {
    public static FTMIDlet midlet;
    public GameCanvas canvas;

    public FTMIDlet() {
        midlet = this;
    }

    /**
     * Iconifying the window calls pauseApp and restoring it calls startApp again, so the canvas is
     * built only once.
     */
    protected void startApp() {
        if (canvas == null) {
            Shop.load();
            canvas = new GameCanvas();
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    /**
     * A normal exit keeps the progress.
     */
    public static void exitApp() {
        Shop.save();
        midlet.notifyDestroyed();
    }
}
