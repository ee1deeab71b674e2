/*
 * Launches with a server, then LEFT wraps the title menu to its last item and FIRE chooses it,
 * which must end the game thread and null MGW.canvas.
 */
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ExitTest {
    @Test
    public void exitDestroysTheMidletAndEndsTheGameThread() throws Exception {
        Phone.launch(Phone.startServer());
        Phone.press(Phone.LEFT);
        Phone.press(Phone.FIRE);
        Phone.await("the game thread to end", () -> !MGW.gameThread.isAlive());
        assertNull(MGW.canvas);
    }
}
