/*
 * Forwards each timer firing to the animation's tick() and swallows any exception, so the
 * java.util.Timer thread is not killed.
 */
import java.util.TimerTask;

final class TickTask extends TimerTask {
    /**
     * The animation this task ticks.
     */
    private TimedAnimation screen;

    public TickTask(TimedAnimation timedAnimation) {
        screen = timedAnimation;
    }

    public final void run() {
        try {
            screen.tick();
        } catch (Exception e) {
        }
    }
}
