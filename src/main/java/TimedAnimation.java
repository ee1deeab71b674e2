/*
 * Runs a subclass's animation on a java.util.Timer. start schedules a TickTask built on this
 * object at a fixed delay, and stop cancels it. tick counts frames, resetting at one million, and
 * flips the shared static blinkOn every fifth frame. setDeadline, isRunning and isPhaseOn give
 * wall-clock timing.
 */
import java.util.Timer;

import javax.microedition.lcdui.Graphics;

abstract class TimedAnimation {
    private Timer timer;
    private TickTask task;
    private long deadline = 0L;
    private int frameCount;
    public static boolean blinkOn = false;

    public abstract void update(KeyState keys);

    public final void tick() {
        ++this.frameCount;
        if (this.frameCount >= 1000000) {
            this.resetFrames();
        }
        if (this.frameCount % 5 == 0) {
            blinkOn = !blinkOn;
        }
    }

    public abstract void render(Graphics g, KeyState keys);

    public final void setDeadline(long durationMs) {
        this.deadline = System.currentTimeMillis() + durationMs;
    }

    public final boolean isRunning() {
        if (this.deadline > System.currentTimeMillis()) {
            return true;
        }
        return false;
    }

    public final boolean isPhaseOn(long cycleTime) {
        // Returns true in the second half of each cycle, so 500 gives true from 250 to 499 ms.
        if (System.currentTimeMillis() % cycleTime >= cycleTime / 2L) {
            return true;
        }
        return false;
    }

    public final boolean isBlinkOn() {
        return this.isPhaseOn(500L);
    }

    public final void resetFrames() {
        this.frameCount = 0;
    }

    public final void start(int delayMs) {
        this.resetFrames();
        if (this.task != null || this.timer != null) {
            this.stop();
        }
        this.task = new TickTask(this);
        this.timer = new Timer();
        this.timer.schedule(this.task, 0L, delayMs);
    }

    /**
     * stop must follow start, because it cancels the timer without a null check.
     */
    public final void stop() {
        this.resetFrames();
        this.timer.cancel();
        this.timer = null;
        this.task = null;
    }
}
