/*
 * Points the game at a port nothing listens on, reads on until the first figure is fetched, and
 * checks that the failed fetch brings ErrorScreen and that FIRE there ends the MIDlet.
 */
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class NoServerTest {
    @Test
    public void aFailedFetchShowsTheErrorScreenAndFireEndsTheMidlet() throws Exception {
        Phone.launch("http://127.0.0.1:" + Phone.freePort());
        Phone.newGame();
        Phone.fireUntil("the figure's fetch", () -> MGW.stage.getTextCursor() == 1);
        Phone.awaitScene(ErrorScreen.class);
        Thread.sleep(200);
        Set<Integer> colours = new HashSet<Integer>();
        // One row of the picture, y 26 across all 130 columns; more than one colour there means
        // text is drawn over the background.
        for (int x = 0; x < 130; x++) {
            colours.add(Phone.pixel(x, 26));
        }
        assertTrue("连接网络失败 shows on its background", colours.size() > 1);
        MIDlet game = (MIDlet) Phone.field(MGW.scene, "midlet");
        assertNotNull(MIDletBridge.getMIDletContext(game));
        Phone.press(Phone.FIRE);
        Phone.await("the MIDlet to end", () -> MIDletBridge.getMIDletContext(game) == null);
    }
}
