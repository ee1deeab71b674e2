/*
 * Checks that two TimedAnimation instances each drive their own timer, so stopping one must not
 * stop the other.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

/** The timer each animation starts ticks that animation alone, and stop ends it. */
public class TimedAnimationTest {
    /**
     * update and render do nothing, so only the base class's frame counter changes.
     */
    static final class Plain extends TimedAnimation {
        public void update(KeyState keys) {
        }

        public void render(Graphics g, KeyState keys) {
        }
    }

    static int frames(TimedAnimation animation) throws Exception {
        Field field = TimedAnimation.class.getDeclaredField("frameCount");
        field.setAccessible(true);
        return field.getInt(animation);
    }

    @Test
    public void twoAnimationsTickOnTheirOwnTimers() throws Exception {
        TimedAnimation first = new Plain();
        TimedAnimation second = new Plain();
        first.start(10);
        second.start(10);
        Thread.sleep(200);
        second.stop();
        int before = frames(first);
        Thread.sleep(200);
        assertTrue("the first animation still ticks", frames(first) > before);
        // frameCount is expected to be 0 once stop has run.
        assertEquals("the stopped one no longer ticks", 0, frames(second));
        first.stop();
    }
}
