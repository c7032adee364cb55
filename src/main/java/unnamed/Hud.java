package unnamed;

/**
 * Per-frame HUD work that needs the canvas.
 */
public final class Hud {
    /**
     * A power-up icon blinks in its timer's last 50 frames (drawGame); a fresh timer shows it
     * steady again.
     */
    public static void update(GameCanvas canvas) {
        if (GameCanvas.freezeTimer >= 50) {
            canvas.freezeBlink = 0;
        }
        if (GameCanvas.shieldTimer >= 50) {
            GameCanvas.shieldBlink = 0;
        }
        if (GameCanvas.speedTimer >= 50) {
            canvas.speedBlink = 0;
        }
    }
}
