/*
 * Plays through a week of the game against GameServer, with one launch shared by all tests. Each
 * test starts from the title menu or a fresh newGame. Play is driven by key presses and
 * MGW.changeScene, and checked through MGW.gameData, MGW.stage and private scene fields read by
 * reflection. Helpers wrap the recurring steps: listing travel rows, rebuilding the travel menu,
 * confessing with set affinities and walking the pause menu.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** A week's play: the day intro, story events, travel, the confession and endings, saving. */
public class StoryJobsTest {
    @BeforeClass
    public static void launch() throws Exception {
        Phone.launch(Phone.startServer());
    }

    private static StoryScreen story() {
        return (StoryScreen) MGW.scene;
    }

    /** The travel menu's rows that can be chosen now. */
    private static List<String> reachable() {
        // Empty when the scene is not a TravelScreen, so the comparison fails plainly. labels and
        // selectable are parallel arrays, and each kept label is folded by Phone.row to match the
        // strings the tests write.
        List<String> rows = new ArrayList<String>();
        Object travel = MGW.scene;
        if (!(travel instanceof TravelScreen)) {
            return rows;
        }
        String[] labels = (String[]) Phone.field(travel, "labels");
        boolean[] selectable = (boolean[]) Phone.field(travel, "selectable");
        for (int i = 0; i < labels.length; i++) {
            if (selectable[i]) {
                rows.add(Phone.row(labels[i]));
            }
        }
        return rows;
    }

    @Test
    public void newGameFadesInTheDayThenPlaysTheEventAtTheStartingPlace() throws Exception {
        Phone.toTitle();
        Phone.choose(0);
        Phone.awaitScene(IntroScreen.class);
        assertArrayEquals(new String[] { "梦境之旅", "" }, (String[]) Phone.field(MGW.scene, "lines"));
        // Either condition ends the wait, since the intro may already have given way to the story
        // before step is read.
        Phone.await("the fade", () -> !(MGW.scene instanceof IntroScreen) || (Integer) Phone.field(MGW.scene, "step") > 5);
        Phone.awaitScene(StoryScreen.class);
        assertEquals(1, MGW.gameData.day);
        assertEquals("chara 1, event 1 at the bedroom from 07:00", "1/1", MGW.stage.getCharaId() + "/" + MGW.stage.getEventId());
    }

    @Test
    public void aStoryEventTypesItsLinesTakesAChoicePansAPanoramaAndIsSavedAtItsEnd() throws Exception {
        Phone.newGame();
        Phone.fireUntil("the first text box", () -> MGW.stage.getTextCursor() == 1 && (Integer) Phone.field(story(), "charCount") > 0);
        int typed = (Integer) Phone.field(story(), "charCount");
        // charCount grows with no key pressed, which shows the line typing out over time.
        Thread.sleep(300);
        assertTrue("the line types out", (Integer) Phone.field(story(), "charCount") > typed);
        Phone.fireUntil("the second line", () -> (Integer) Phone.field(story(), "currentIndex") == 1);

        Phone.fireUntil("the choice", () -> MGW.stage.getTextCursor() == 2 && (Boolean) Phone.field(story(), "showingChoices"));
        // DOWN moves from the first choice to the second before FIRE picks it.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.await("the reply", () -> (Boolean) Phone.field(story(), "showingReply"));
        assertEquals("choice B's code 1030 adds 30", 30, MGW.gameData.getAffinity(1));

        Phone.fireUntil("the panorama", () -> MGW.stage.getTextCursor() == 4);
        Phone.await("the scroll to its end", () -> (Integer) Phone.field(story(), "phase") == 2);
        // The panorama is three pieces of 116 pixels; the scroll stops with the last piece in
        // view, so offsetY ends at 3 * 116 - 116 = 232.
        assertEquals(3 * 116 - 116, Phone.field(story(), "offsetY"));
        Phone.await("the text over the still", () -> (Boolean) Phone.field(story(), "pageDone"));
        Phone.press(Phone.FIRE);
        Phone.await("panning", () -> (Integer) Phone.field(story(), "phase") == 3);
        Phone.press(Phone.UP);
        // Distance panned back from 232; UP moves 10 a frame, so any positive multiple of 10
        // passes, however many frames the press lasted.
        int panned = 3 * 116 - 116 - (Integer) Phone.field(story(), "offsetY");
        assertTrue("UP pans up by 10 a frame: " + panned, panned > 0 && panned % 10 == 0);
        Phone.press(Phone.FIRE);
        Phone.await("the next entry", () -> MGW.stage.getTextCursor() == 5);

        Phone.readOn();
        assertTrue(MGW.gameData.hasEvent(1, 1));
        assertEquals("07:15", MGW.gameData.getTimeText());
        assertTrue("saved", MGW.hasSavedGame());
    }

    @Test
    public void withNoEventThePlaceDescriptionIsTypedUnderTheHerosName() throws Exception {
        Phone.newGame();
        Phone.readOn();
        Phone.travelTo("饭厅");
        Phone.awaitScene(StoryScreen.class);
        assertEquals("<亚瑟斯>", Phone.field(story(), "title"));
        assertArrayEquals(MGW.gameData.getSceneLines(), (String[]) Phone.field(story(), "lines"));
        Phone.readOn();
        // The clock read 07:15 after the first event, so the whole hour to 08:15 comes from the
        // travel.
        assertEquals("no time passes for a description", "08:15", MGW.gameData.getTimeText());
    }

    /** The travel menu built anew, as the game does after each scene. */
    private static void reopenTravel() throws Exception {
        // Scene 21 builds a fresh TravelScreen, so values set directly on MGW.gameData show in its
        // rows. The wait compares identity, because the old scene may be a TravelScreen too.
        Object before = MGW.scene;
        MGW.changeScene(21);
        Phone.await("a new travel menu", () -> MGW.scene != before && MGW.scene instanceof TravelScreen);
    }

    @Test
    public void travelFollowsTheStoryStageAndTakesTheTablesTime() throws Exception {
        Phone.newGame();
        Phone.readOn();
        assertEquals("from the bedroom only the house", Arrays.asList("亚瑟斯家 门口", "饭厅", "消磨一些时间"), reachable());
        // DOWN puts the cursor on the second row, which the test expects to be the hero's own
        // room. FIRE there must leave the same TravelScreen in place 300 ms later.
        Phone.press(Phone.DOWN);
        Object travel = MGW.scene;
        Phone.press(Phone.FIRE);
        Thread.sleep(300);
        assertSame("the room the hero is in cannot be chosen", travel, MGW.scene);

        Phone.travelTo("亚瑟斯家 门口");
        Phone.readOn();
        assertEquals("08:30", MGW.gameData.getTimeText());
        assertEquals("from the door, the other places' first rooms", Arrays.asList("精灵皇宫 门口", "贸易公司 大门口", "卧室", "饭厅", "市中心", "消磨一些时间"), reachable());
        Phone.travelTo("消磨一些时间");
        Phone.readOn();
        assertEquals("09:00", MGW.gameData.getTimeText());

        // Setting hour directly and rebuilding the menu checks the time rules: at 24 only 该睡觉了 is
        // offered, and at 20 it is added after the usual rows.
        MGW.gameData.hour = 24;
        reopenTravel();
        assertEquals("past midnight", Arrays.asList("该睡觉了"), reachable());
        MGW.gameData.hour = 20;
        reopenTravel();
        assertEquals("from 20:00", Arrays.asList("精灵皇宫 门口", "贸易公司 大门口", "卧室", "饭厅", "市中心", "消磨一些时间", "该睡觉了"), reachable());
        Phone.travelTo("该睡觉了");
        Phone.awaitScene(IntroScreen.class);
        // Sleeping moves to day 2 at 07:00 and puts the hero at map 3, submap 2.
        assertEquals("2 07:00 3/2", MGW.gameData.day + " " + MGW.gameData.getTimeText() + " " + MGW.gameData.getCurrentMap() + "/" + MGW.gameData.getCurrentSubmap());
    }

    /**
     * Applies the five affinities with changeAffinity's mode 2, opens the confession as scene 91,
     * presses DOWN until its selected field names the chara, and confirms. The ending then plays
     * as a StoryScreen.
     */
    private static void confessTo(int chara, int[] affinities) throws Exception {
        for (int i = 1; i <= 5; i++) {
            MGW.gameData.changeAffinity(i, affinities[i - 1], 2);
        }
        Object before = MGW.scene;
        MGW.changeScene(91);
        Phone.await("the confession", () -> MGW.scene != before && MGW.scene instanceof ConfessScreen);
        while ((Integer) Phone.field(MGW.scene, "selected") != chara) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Phone.awaitScene(StoryScreen.class);
    }

    @Test
    public void dayEightBringsTheConfessionWhoseAffinityPicksTheEndingThenTheCredits() throws Exception {
        Phone.newGame();
        Phone.readOn();
        // Day 7 at 20:00 offers 该睡觉了, and sleeping from day 7 leads to the confession on day 8.
        MGW.gameData.day = 7;
        MGW.gameData.hour = 20;
        MGW.gameData.changeAffinity(1, 95, 2);
        reopenTravel();
        Phone.travelTo("该睡觉了");
        Phone.awaitScene(ConfessScreen.class);
        assertEquals(8, MGW.gameData.day);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.awaitScene(StoryScreen.class);
        assertEquals("90 or more: ending 100", "1/100", MGW.stage.getCharaId() + "/" + MGW.stage.getEventId());
        Phone.fireUntil("the credits", () -> MGW.scene instanceof CreditsScreen);
        // The credits' finished field reaching 1 marks the end screen.
        Phone.await("the end screen", () -> (Integer) Phone.field(MGW.scene, "finished") == 1);

        reopenTravel();
        assertEquals("on day 8 the only choice", Arrays.asList("表白"), reachable());

        // The chosen chara's affinity picks the ending: 85 gives event 98 and 79 gives 99. Chara
        // 1's 95 is ignored both times, so only the chosen chara counts.
        confessTo(2, new int[] { 95, 85, 30, 10, 10 });
        assertEquals("80 to 89: ending 98", "2/98", MGW.stage.getCharaId() + "/" + MGW.stage.getEventId());
        confessTo(3, new int[] { 95, 85, 79, 10, 10 });
        assertEquals("below 80: ending 99", "3/99", MGW.stage.getCharaId() + "/" + MGW.stage.getEventId());
        assertEquals("the others drop to 0", "0 0 79 0 0", MGW.gameData.getAffinity(1) + " " + MGW.gameData.getAffinity(2) + " "
                + MGW.gameData.getAffinity(3) + " " + MGW.gameData.getAffinity(4) + " " + MGW.gameData.getAffinity(5));
    }

    @Test
    public void continueRestoresTheSavedDayTimePlaceAffinitiesAndEvents() throws Exception {
        Phone.newGame();
        Phone.readOn();
        Phone.travelTo("饭厅");
        Phone.readOn();
        Phone.toTitle();
        // With a save present, the title menu opens on item 1 rather than 0.
        assertEquals("the menu starts on 继续", 1, Phone.field(MGW.scene, "menuIndex"));
        Phone.press(Phone.FIRE);
        Phone.awaitScene(IntroScreen.class);
        GameState saved = MGW.gameData;
        // Day, clock, map/submap and chara 1's affinity, as the save left them after the 饭厅 scene.
        assertEquals("1 08:15 3/3 50", saved.day + " " + saved.getTimeText() + " " + saved.getCurrentMap() + "/" + saved.getCurrentSubmap() + " " + saved.getAffinity(1));
        assertTrue(saved.hasEvent(1, 1));
        Phone.awaitScene(TravelScreen.class);
    }

    /** Whether the love list's row, magenta (red in it) on blue, is on the screen. */
    private static boolean listRowDrawn(int row) {
        // Rows are 28 pixels apart from y 8 and 20 tall, clipped to the 140-pixel picture. Rows 0
        // to 4 start at 8, 36, 64, 92 and 120; row 5 would start at 148, so its loop never runs
        // and the row reads as absent.
        for (int y = 8 + row * 28; y < 8 + row * 28 + 20 && y < 140; y++) {
            for (int x = 10; x < 60; x++) {
                // A red channel above 0x60 marks the row's magenta or red, which the blue
                // background lacks.
                if (Phone.pixel(x, y) >> 16 > 0x60) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void loveListsTheFiveHeroinesAndFireReturnsToTheTitleMenu() throws Exception {
        Phone.toTitle();
        Phone.choose(3);
        Phone.awaitScene(InfoScreen.class);
        Phone.await("the list", () -> listRowDrawn(0));
        for (int row = 1; row < 6; row++) {
            assertEquals("row " + row, row < 5, listRowDrawn(row));
        }
        Object info = MGW.scene;
        Phone.press(Phone.FIRE);
        Phone.await("the title menu", () -> MGW.scene != info && MGW.scene instanceof MenuScreen);
    }

    /**
     * Opens the pause menu (state 1) with the given key, resumes from item 0 (state 0), reopens it
     * and picks item 1 for help (state 2). SOFT_LEFT then returns to the pause menu, where callers
     * carry on, with the scene unchanged throughout.
     */
    private static void pauseResumeAndHelp(int pauseKey) throws Exception {
        Object scene = MGW.scene;
        Phone.press(pauseKey);
        assertEquals(1, MGW.canvas.state);
        while (MGW.canvas.menuIndex > 0) {
            Phone.press(Phone.UP);
        }
        Phone.press(Phone.FIRE);
        assertEquals("继续游戏", 0, MGW.canvas.state);
        Phone.press(pauseKey);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals("游戏帮助", 2, MGW.canvas.state);
        Phone.press(Phone.SOFT_LEFT);
        assertEquals("back to the pause menu", 1, MGW.canvas.state);
        assertSame(scene, MGW.scene);
    }

    @Test
    public void thePauseMenuResumesHelpsAndReturnsToTheTitleMenu() throws Exception {
        Phone.newGame();
        pauseResumeAndHelp(Phone.SOFT_LEFT);
        // From the help item, DOWN and FIRE choose the return to the title menu.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.awaitScene(MenuScreen.class);

        Phone.newGame();
        Phone.readOn();
        pauseResumeAndHelp(Phone.SOFT_LEFT);
        // UP back to the first item resumes play.
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);

        MGW.changeScene(92);
        Phone.awaitScene(CreditsScreen.class);
        // On the credits, the pause menu also opens with SOFT_RIGHT.
        pauseResumeAndHelp(Phone.SOFT_RIGHT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.awaitScene(MenuScreen.class);
    }
}
