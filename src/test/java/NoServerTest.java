import static org.junit.Assert.assertNotNull;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class NoServerTest {
    @Test
    public void aFailedFetchShowsTheErrorScreenAndFireEndsTheMidlet() throws Exception {
        Phone.launch("http://127.0.0.1:" + Phone.freePort());
        Phone.newGame();
        Phone.fireUntil("the figure's fetch", () -> MGW.assets.getTextCursor() == 1);
        Phone.awaitScene(ErrorScreen.class);
        MIDlet game = (MIDlet) Phone.field(MGW.scene, "midlet");
        assertNotNull(MIDletBridge.getMIDletContext(game));
        Phone.press(Phone.FIRE);
        Phone.await("the MIDlet to end", () -> MIDletBridge.getMIDletContext(game) == null);
    }
}
