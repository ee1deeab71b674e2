/*
 * Plays against GameServer running in this JVM and checks which image and scenario requests the
 * game makes, by the server's log lines and by pixels of the painted picture. Every test shares
 * the one launch made in the class setup.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** What the game takes from its server: pictures, and the scenarios of charas beyond six. */
public class ServerTest {
    private static final String IMAGE = "server: /rlove/appif/getimage.php?mode=";

    @BeforeClass
    public static void launch() throws Exception {
        Phone.launch(Phone.startServer());
    }

    private static boolean served(String request) throws Exception {
        // The log is matched across lines with (?s), the request is quoted so its ? and & match
        // literally, and it must be followed by the game's fixed query tail and status 200.
        return Phone.log().matches("(?s).*" + java.util.regex.Pattern.quote(request) + "&win=0&ver=2 200.*");
    }

    /** Waits until the scene's picture shows something other than black at (x, y). */
    private static void awaitShown(String what, final int x, final int y) throws Exception {
        // Pixel colours are masked to 24 bits, so 0 is pure black.
        Phone.await(what, () -> Phone.pixel(x, y) != 0);
    }

    @Test
    public void atLevelThreeTheBackgroundAFigureAnEventImageAndAFetchedPanoramaShow() throws Exception {
        Phone.newGame();
        Phone.clearLog();
        Phone.fireUntil("the figure", () -> MGW.stage.getTextCursor() == 1);
        awaitShown("the figure, bottom right", 100, 60);
        assertTrue(served(IMAGE + "C&id=6&subid=1&size=2"));
        Phone.fireUntil("the event image", () -> MGW.stage.getTextCursor() == 5);
        awaitShown("the event image", 10, 30);
        assertTrue(served(IMAGE + "S&id=1&subid=1"));
        Phone.readOn();

        Phone.travelTo("亚瑟斯家 门口");
        Phone.awaitScene(StoryScreen.class);
        awaitShown("the background", 10, 30);
        assertTrue(served(IMAGE + "M&id=30&subid=1"));
        // The background's colour is kept so the panorama can be told apart once it replaces it.
        int background = Phone.pixel(10, 30);
        // Pieces are requested by scrollid; waiting for the third and then checking the first two
        // confirms all three were served.
        Phone.fireUntil("the panorama", () -> served(IMAGE + "R&id=2&subid=1&scrollid=3"));
        assertTrue(served(IMAGE + "R&id=2&subid=1&scrollid=1") && served(IMAGE + "R&id=2&subid=1&scrollid=2"));
        Phone.await("the panorama", () -> Phone.pixel(10, 30) != background && Phone.pixel(10, 30) != 0);
        Phone.readOn();
    }

    @Test
    public void atLevelOneNoFigureOrBackgroundIsFetched() throws Exception {
        MGW.displayLevel = 1;
        try {
            Phone.newGame();
            Phone.clearLog();
            Phone.readOn();
            Phone.travelTo("亚瑟斯家 门口");
            Phone.readOn();
            assertTrue("the event image still comes", served(IMAGE + "S&id=1&subid=1"));
            assertFalse(Phone.log().contains(IMAGE + "C"));
            assertFalse(Phone.log().contains(IMAGE + "M"));
        } finally {
            // The class shares one launched game, so the level goes back to 3 even when an
            // assertion fails.
            MGW.displayLevel = 3;
        }
    }

    @Test
    public void theConfessionFetchesThePortraits() throws Exception {
        Phone.newGame();
        Phone.clearLog();
        MGW.changeScene(91);
        Phone.awaitScene(ConfessScreen.class);
        awaitShown("the portrait in its frame", 40, 20);
        // Each of charas 1 to 6 is requested at subid 9 and size 1.
        for (int chara = 1; chara <= 6; chara++) {
            assertTrue("chara " + chara, served(IMAGE + "C&id=" + chara + "&subid=9&size=1"));
        }
    }

    @Test
    public void aCharaAboveSixPlaysItsEventFromTheServersText() throws Exception {
        Phone.newGame();
        Phone.readOn();
        Phone.travelTo("亚瑟斯家 门口");
        Phone.readOn();
        Phone.travelTo("市中心");
        Phone.awaitScene(StoryScreen.class);
        assertTrue(served("server: /rlove/appif/getscenario.php?chrid=7&subid=1"));
        // Chara id, event id and text count of the event built from the server's scenario.
        assertEquals("7/1 2", MGW.stage.getCharaId() + "/" + MGW.stage.getEventId() + " " + MGW.stage.getTextCount());
        Phone.readOn();
        assertTrue(MGW.gameData.hasEvent(7, 1));
    }
}
