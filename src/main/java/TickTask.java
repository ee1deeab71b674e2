import java.util.TimerTask;

final class TickTask extends TimerTask {
    /**
     * Static, so each new task redirects every existing TickTask to the latest screen.
     */
    private static TimedAnimation screen;

    public TickTask(TimedAnimation timedAnimation) {
        screen = timedAnimation;
    }

    public final void run() {
        // Exceptions are swallowed because one escaping run() stops the java.util.Timer thread and
        // cancels all its tasks.
        try {
            screen.tick();
        } catch (Exception e) {
        }
    }
}
