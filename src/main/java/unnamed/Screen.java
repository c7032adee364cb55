package unnamed;

/**
 * The loading screen (state 7). Type 2 is the loading bar before the intro; type 4 loads a level's
 * images in a thread while the tips show.
 */
public final class Screen implements Runnable {
    static volatile boolean loaded = false;
    static byte screenType;

    public void show(byte type) {
        screenType = type;
        if (type == 4) {
            new Thread(this).start();
        }
    }

    public void run() {
        GameCanvas.loadStatebar();
        Base.image = Draw.loadImage("/tank/player.png");
        Bullet.image = Draw.loadImage("/tank/enemy.png");
        Enemy.image = Draw.loadImage("/shell.png");
        for (int type = 0; type < Unit.images.length; type++) {
            Unit.images[type] = Draw.loadImage(new StringBuffer().append("/unit/").append(type).append(".png").toString());
        }
        for (int index = 0; index < Explosion.images.length; index++) {
            Explosion.images[index] = Draw.loadImage(new StringBuffer().append("/explode/").append(index).append(".png").toString());
        }
        Background.image = Draw.loadImage(new StringBuffer().append("/bg/").append(GameCanvas.sceneIndex).append(".png").toString());
        // switchState sets loaded just after show returns; clearing it before that would be lost.
        while (!loaded) {
            try {
                Thread.sleep(10L);
            } catch (InterruptedException ex) {
            }
        }
        loaded = false;
    }

    /**
     * Releases the level's images when the level is left.
     */
    public static void reset() {
        GameCanvas.unloadStatebar();
        Base.image = null;
        Bullet.image = null;
        Enemy.image = null;
        for (int type = 0; type < Unit.images.length; type++) {
            Unit.images[type] = null;
        }
        for (int index = 0; index < Explosion.images.length; index++) {
            Explosion.images[index] = null;
        }
        Background.image = null;
        // The lanes' entry boxes start the next level empty, whatever stood in them at the end.
        GameCanvas.laneTaken = new int[3];
        loaded = false;
    }
}
