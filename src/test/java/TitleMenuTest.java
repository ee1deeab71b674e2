/*
 * Checks the launch sequence and the title menu's navigation, settings page and help text. Every
 * test shares one launch, and each starts back at the title menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The launch and the title menu's own jobs: moving over its items, settings and help. */
public class TitleMenuTest {
    @BeforeClass
    public static void launch() throws Exception {
        Phone.launch(Phone.startServer());
    }

    @Test
    public void launchShowsTheThreeSplashStepsThenTheTitleMenu() {
        // Phone.launch records each new MGW.loadStep; the three loading steps, then 0 for done,
        // must be the last ones seen.
        assertTrue("splash steps seen: " + Phone.splash, Phone.splash.toString().endsWith("1230"));
        assertSame(MGW.canvas, MGW.display.getCurrent());
        assertTrue(MGW.scene instanceof MenuScreen);
    }

    @Test
    public void leftAndRightWrapOverTheSixItemsAndSkipContinueWithoutASave() throws Exception {
        Phone.toTitle();
        assertEquals(0, Phone.field(MGW.scene, "menuIndex"));
        // Starting at 0, RIGHT skips item 1 to reach 2 and wraps from 5 to 0. LEFT wraps from 0 to
        // 5 and finally goes from 2 straight to 0.
        int[] keys = { Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.LEFT };
        int[] seen = { 2, 3, 4, 5, 0, 5, 4, 3, 2 };
        for (int i = 0; i < keys.length; i++) {
            Phone.press(keys[i]);
            assertEquals("after key " + i, seen[i], Phone.field(MGW.scene, "menuIndex"));
        }
        Phone.press(Phone.LEFT);
        assertEquals(0, Phone.field(MGW.scene, "menuIndex"));
    }

    @Test
    public void aReleasedDigitKeyDoesNotSteerTheNextKey() throws Exception {
        Phone.toTitle();
        // The key code of the digit 4 moves left like LEFT, wrapping 0 to 5. The RIGHT after it
        // must land on 0, so the digit is not still held.
        Phone.press('4');
        assertEquals(5, Phone.field(MGW.scene, "menuIndex"));
        Phone.press(Phone.RIGHT);
        assertEquals(0, Phone.field(MGW.scene, "menuIndex"));
    }

    @Test
    public void settingsChooseALevelFromOneToThreeAndFireSetsIt() throws Exception {
        Phone.toTitle();
        // Item 2 is the settings page.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        Phone.await("the settings page", () -> (Integer) Phone.field(MGW.scene, "mode") == 1);
        assertEquals(3, Phone.field(MGW.scene, "level"));
        Phone.press(Phone.UP);
        assertEquals("level stays at most 3", 3, Phone.field(MGW.scene, "level"));
        // Three steps down from level 3 would reach 0, so the level is held at 1.
        int[] keys = { Phone.DOWN, Phone.LEFT, Phone.DOWN };
        for (int key : keys) {
            Phone.press(key);
        }
        assertEquals("level stays at least 1", 1, Phone.field(MGW.scene, "level"));
        Phone.press(Phone.FIRE);
        Phone.await("the title menu again", () -> (Integer) Phone.field(MGW.scene, "mode") == 0);
        assertEquals(1, MGW.displayLevel);
        assertEquals("level 1 loads no figures", 0, MGW.getFigureSize());
        // The menu stays on item 2, so FIRE reopens the settings.
        Phone.press(Phone.FIRE);
        Phone.await("the settings page", () -> (Integer) Phone.field(MGW.scene, "mode") == 1);
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.await("the title menu again", () -> MGW.displayLevel == 3);
        assertTrue("level 3 loads backgrounds", MGW.isBackgroundShown(1));
    }

    @Test
    public void helpScrollsWithinItsLinesAndTheSoftKeyReturnsToTheTitleMenu() throws Exception {
        Phone.toTitle();
        // LEFT twice goes from 0 to 5 to 4, the help item.
        Phone.press(Phone.LEFT);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.FIRE);
        Phone.await("the help text", () -> MGW.canvas.state == 2);
        Phone.press(Phone.UP);
        assertEquals(0, MGW.canvas.scrollOffset);
        Phone.press(Phone.DOWN);
        // Digit 8 scrolls down and 2 scrolls up, one line each: DOWN gives 1, 8 gives 2, and 2
        // gives 1.
        Phone.press('8');
        assertEquals(2, MGW.canvas.scrollOffset);
        Phone.press('2');
        assertEquals(1, MGW.canvas.scrollOffset);
        // Thirty presses overshoot: with 8 lines a page and 34 lines in all, the offset stops at
        // 34 - 8 = 26.
        for (int i = 0; i < 30; i++) {
            Phone.press(Phone.DOWN);
        }
        assertEquals("the last page shows lines 27 to 34", 26, MGW.canvas.scrollOffset);
        Object help = MGW.scene;
        Phone.press(Phone.SOFT_LEFT);
        Phone.await("the title menu", () -> MGW.scene != help && MGW.scene instanceof MenuScreen && MGW.canvas.state == 0);
    }
}
