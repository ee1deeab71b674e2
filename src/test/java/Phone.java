import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.microemu.app.Headless;

/**
 * Runs the game in MicroEmulator inside this JVM, as NOTES.md shows, and plays it through the
 * canvas's keys. Everything the game and the server stand-in print is kept in {@link #log}.
 */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_RIGHT = -6, SOFT_LEFT = -7;
    static final ByteArrayOutputStream log = new ByteArrayOutputStream();
    /** The loading steps MGW.run showed while the game started, in order. */
    static final StringBuffer splash = new StringBuffer();

    interface Condition {
        boolean holds() throws Exception;
    }

    /** Starts the server stand-in on a free port of this machine and returns its address. */
    static String startServer() throws Exception {
        int port = freePort();
        server.GameServer.main(new String[] { Integer.toString(port) });
        return "http://127.0.0.1:" + port;
    }

    /** A port on this machine that nothing listens on. */
    static int freePort() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }

    /** Launches MGW with its JAD attribute Game-Server set, and waits for the title menu. */
    static void launch(String server) throws Exception {
        final PrintStream console = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                console.write(b);
                synchronized (log) {
                    log.write(b);
                }
            }
        }, true, "UTF-8"));
        File jad = File.createTempFile("mgw", ".jad");
        jad.deleteOnExit();
        FileOutputStream out = new FileOutputStream(jad);
        out.write(("Game-Server: " + server + "\n").getBytes("UTF-8"));
        out.close();
        Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "MGW", "--propertiesjad", jad.getPath() });
        await("the title menu", new Condition() {
            public boolean holds() {
                if (splash.length() == 0 || splash.charAt(splash.length() - 1) != (char) ('0' + MGW.loadStep)) {
                    splash.append(MGW.loadStep);
                }
                return MGW.scene instanceof MenuScreen && MGW.canvas.state == 0;
            }
        });
    }

    /** Back to the title menu, as 返回主菜单 does, and waits until it takes keys. */
    static void toTitle() throws Exception {
        final Object old = MGW.scene;
        MGW.changeScene(11);
        await("the title menu", new Condition() {
            public boolean holds() {
                return MGW.scene != old && MGW.scene instanceof MenuScreen && MGW.canvas.state == 0
                        && (Boolean) field(MGW.scene, "initialized") && MGW.checkDone;
            }
        });
    }

    /** Moves the title menu to the item and chooses it. */
    static void choose(int item) throws Exception {
        while ((Integer) field(MGW.scene, "menuIndex") != item) {
            press(RIGHT);
        }
        press(FIRE);
    }

    /** 开始 on a phone with no saved game, then the day intro up to the first scene. */
    static void newGame() throws Exception {
        try {
            RecordStore.deleteRecordStore("name");
        } catch (RecordStoreException e) {
        }
        toTitle();
        press(FIRE);
        await("the first scene", new Condition() {
            public boolean holds() {
                return MGW.scene instanceof StoryScreen || MGW.scene instanceof TravelScreen;
            }
        });
    }

    /** Reads the current story scene to its end, when the travel menu comes. */
    static void readOn() throws Exception {
        fireUntil("the travel menu", new Condition() {
            public boolean holds() {
                return MGW.scene instanceof TravelScreen && MGW.canvas.state == 0;
            }
        });
    }

    /** A travel menu row as the player reads it, its padding folded. */
    static String row(String label) {
        return label == null ? "" : label.trim().replaceAll(" +", " ");
    }

    /** Moves the travel menu's cursor to the row that reads so and chooses it. */
    static void travelTo(String place) throws Exception {
        String[] labels = (String[]) field(MGW.scene, "labels");
        int row = 0;
        while (!row(labels[row]).equals(place)) {
            row++;
        }
        while ((Integer) field(MGW.scene, "cursor") != row) {
            press((Integer) field(MGW.scene, "cursor") < row ? DOWN : UP);
        }
        final Object travel = MGW.scene;
        press(FIRE);
        await("the scene after travel", new Condition() {
            public boolean holds() {
                return MGW.scene != travel && MGW.scene != null;
            }
        });
    }

    static String log() throws Exception {
        synchronized (log) {
            return log.toString("UTF-8");
        }
    }

    static void clearLog() {
        synchronized (log) {
            log.reset();
        }
    }

    /** Holds the key for a little longer than a frame, as a thumb does. */
    static void press(int key) throws Exception {
        GameCanvas canvas = MGW.canvas;
        canvas.keyPressed(key);
        Thread.sleep(150);
        canvas.keyReleased(key);
        Thread.sleep(100);
    }

    static void await(String what, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    static void awaitScene(final Class<?> type) throws Exception {
        await(type.getName(), new Condition() {
            public boolean holds() {
                return type.isInstance(MGW.scene) && MGW.canvas.state == 0;
            }
        });
    }

    /** Presses FIRE until the condition holds, as a player reads on. */
    static void fireUntil(String what, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out reading on to " + what);
            }
            press(FIRE);
        }
    }

    /** A private field of a scene, for what the screen shows but no method tells. */
    static Object field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The colour of a pixel of the scene's 130x140 picture as the canvas paints it now, centred
     * on (88, 104).
     */
    static int pixel(int x, int y) {
        Image shot = Image.createImage(MGW.canvas.getWidth(), MGW.canvas.getHeight());
        MGW.canvas.paint(shot.getGraphics());
        int[] rgb = new int[1];
        shot.getRGB(rgb, 0, 1, 88 - 65 + x, 104 - 70 + y, 1, 1);
        return rgb[0] & 0xffffff;
    }
}
