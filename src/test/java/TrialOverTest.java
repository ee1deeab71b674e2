import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Launches the game again and again, each time as a new MIDlet with record stores kept on disk,
 * as a phone does, until the trial's allowance is used up.
 */
public class TrialOverTest {
    private static Object shown() throws Exception {
        Thread.sleep(400);
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    @Test
    public void onceTheLaunchesAreUsedUpTheTrialOverScreenStaysAndTheGameDoesNotResume() throws Exception {
        File home = Files.createTempDirectory("phone").toFile();
        System.setProperty("user.home", home.getPath());
        String[] launch = { "--rms", "file", "--appclasspath", new File("target/classes").getAbsolutePath(), "MGW" };
        int launches = 0;
        do {
            Headless.main(launch);
            launches++;
        } while (shown().getClass().getName().equals("GameCanvas") && launches <= 10);
        assertTrue("the trial ran out after " + launches + " launches", launches == 11 && shown() instanceof Form);
        MIDlet game = MIDletBridge.getCurrentMIDlet();
        MIDletBridge.getMIDletAccess(game).pauseApp();
        MIDletBridge.getMIDletAccess(game).startApp();
        assertTrue(shown() instanceof Form);
    }
}
