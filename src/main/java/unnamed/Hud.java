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
        if (GameCanvas.timerA >= 50) {
            canvas.flashTimerA = 0;
        }
        if (GameCanvas.timerB >= 50) {
            GameCanvas.flashTimerB = 0;
        }
        if (GameCanvas.timerC >= 50) {
            canvas.flashTimerC = 0;
        }
    }
}
