/*
 * Runs a MIDlet game. The constructor sets up the canvas, queues the menu scene and starts a
 * thread whose run loop renders the current scene about every 60 ms. changeScene only records the
 * target scene; the loop applies it after the current frame, drops the previous scene's images and
 * builds the next scene along with any images it draws on. All game state lives in static fields,
 * so scenes and helpers reach it through the class. Record-store helpers keep one record per
 * store, and downloadBytes fetches a URL built by buildUrl and switches to the error scene on
 * failure.
 */
import com.fourthpass.billing.midp.TrialOnLaunches;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

/**
 * 应用程序入口
 */
public class MGW extends MIDlet
    implements Runnable
{
	/**
	 * Static, so the trial check runs once per process even if the platform calls startApp again
	 * after a pause.
	 */
	private static boolean isMasTrialStarted = false;
	protected void startApp()
	throws MIDletStateChangeException
	{
		// When TrialOnLaunches.expirationOnLaunches returns true, startApp returns at once: the
		// flag stays false, setIsCheckedExpiration is skipped and resumeApp is never reached.
		if(! isMasTrialStarted)
		{			
			if(TrialOnLaunches.expirationOnLaunches(this) ) return;
			isMasTrialStarted = true;
			TrialOnLaunches.setIsCheckedExpiration();
		}
		resumeApp();
	}
	
	/**
	 * Concatenates a to itself len times; for example repeat("0", 3) gives "000", and any len of
	 * zero or less gives "".
	 */
	public static final String repeat( String a, int len)
	{
		String b = "";
		for( int i=1; i<=len; i++)  b += a;
		return b;
	}

    public MGW()
    {
        // The font must exist before any scene builds its images, because getFontHeightOffset
        // reads its height.
        font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN
            , Font.SIZE_SMALL);
        // The JAD attribute Game-Server, when set, replaces the server address buildUrl uses.
        String server = getAppProperty("Game-Server");
        if (server != null)
            serverBase = server;
        // canvas and display must be assigned before changeScene, which reads both; the thread
        // starts last so its first frame sees the queued menu scene.
        canvas = new GameCanvas();
        display = Display.getDisplay(this);
        display.setCurrent(canvas);
        changeScene(SCREEN_MENU);
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * Called when MIDlet is paused.
     *
     */
    public final void pauseApp()
    {
        // Only marks the pause for resumeApp; the render thread does not read this flag and keeps
        // drawing.
        paused = true;
    }

    /**
     * Called to signal the MIDlet to terminate.
     *
     * @param unconditional if true, then the MIDlet has to be unconditionally
     * terminated and all resources has to be released.
     */
    public final void destroyApp(boolean unconditional)
    {
    }

    /**
     * Called to resume a paused MIDlet.
     */
    public final void resumeApp()
    {
        // Acts only after a pauseApp, so the first startApp after construction leaves the display
        // as the constructor set it.
        if (paused)
        {
            display.setCurrent(canvas);
            paused = false;
        }
    }

    /**
     * Switches to the error scene.
     */
    public final static void showErrorScene()
    {
        // Static so download and check helpers can call it from any thread; the switch takes
        // effect on the loop's next frame.
        changeScene(SCREEN_ERROR);
    }

    /******************************************************************************
        记录操作
     ******************************************************************************/

    public final static void saveStringRecord(String recordName, String value)
    {
        try
        {
            // Always targets record ID 1. getBytes uses the platform default encoding, so reading
            // it back must use the same encoding. Any failure is printed and dropped, so callers
            // cannot tell that the save failed.
            writeRecord(recordName, 1, value.getBytes());
        }
        catch (Exception e)
        {
            System.out.println("setStorageData123 e = " + e);
            return;
        }
    }

    /**
     * Opens the store, creating it if needed. An empty store gets data as a new record and
     * recordId is ignored in that case. Otherwise the record with recordId is overwritten.
     */
    public final static void writeRecord(String name, int recordId, byte data[])
    {
        RecordStore recordStore = null;

        try
        {
            recordStore = RecordStore.openRecordStore(name, true);
            if(recordStore.getNumRecords() < 1)
            {
                recordStore.addRecord(data, 0, data.length);
            }
            else
            {
                recordStore.setRecord(recordId, data, 0, data.length);
            }
        }
        catch (Exception e)
        {
            System.out.println("setStorageData e = " + e);
        }

        // Closing runs whether or not the write succeeded, so the store is not left open.
        try
        {
            recordStore.closeRecordStore();
        }
        catch (Exception exception)
        {
        }

        System.gc();
    }

    public final void run()
    {
        // Only the first run shows the three loading steps, one second apart, by setting loadStep
        // and repainting; loadStep returns to 0 before the main loop.
        if( firstRun){
        	firstRun =false;
        	try{
        		loadStep =1;
                canvas.refresh();
                Thread.sleep(1000);
                loadStep =2;
                canvas.refresh();
                Thread.sleep(1000);
                loadStep =3;
                canvas.refresh();
                Thread.sleep(1000);
        	} 
        	catch (Exception e){
        	}
        }
        loadStep=0;

        while (true)
        {
            try
            {
                // Each frame hands the current scene the back-buffer graphics and the key state,
                // then repaints. An exception in a frame is printed and the loop goes on, so a
                // pending scene change is still applied.
                scene.render(canvas.getBufferGraphics(), canvas.getKeyState());
                canvas.refresh();
                Thread.sleep(60);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            System.gc();

            // Scene changes are applied only here, between frames, so a scene is never swapped
            // while it is rendering. If changeScene ran twice since the last frame, only the last
            // target is used.
            if (sceneChangePending)
            {
                sceneChangePending = false;

                currentScene = nextScene;
                scene = null;

//	Unload Scene
                bgMoveImage = null;
                bgEventImage = null;
                panelImage = null;
                pillarImage = null;
                arrowImage = null;
                redBarImage = null;
                tickImage = null;
                greenBarImage = null;
                // Clears the key state so keys pressed in the old scene do not reach the new one.
                canvas.getKeyState().reset();
                switch (nextScene)
                {
                case SCREEN_MENU:
                    scene = new MenuScreen(this);
                    break;

                case SCREEN_INFO:
                    scene = new InfoScreen(this);
                    break;

                case SCREEN_TRAVEL:
                    try
                    {
                        // A missing or unreadable image leaves bgMoveImage null without any
                        // report.
                        bgMoveImage = Image.createImage("/bg_move.png");
                    }
                    catch (Exception e)
                    {
                    }
//	Prepare the images for bar
//	Green Bar
                    greenBarImage = Image.createImage(108
                        , getFontHeightOffset(2));
                    // The green bar is 108 wide and two pixels taller than the font, with a dark
                    // green frame. The light inner fill starts at x 2, y 1, so the frame is two
                    // pixels at the sides and one at the top and bottom.
                    Graphics graphics = greenBarImage.getGraphics();
                    graphics.setFont(font);
//	Bg
                    graphics.setColor(0, 150, 49);
                    graphics.fillRect(0, 0, 109
                        , getFontHeightOffset(2));
//	Rect
                    graphics.setColor(204, 255, 221);
                    graphics.fillRect(2, 1, 104
                        , getFontHeight());
//	Tick
                    tickImage = Image.createImage(4
                        , 8);
                    graphics = tickImage.getGraphics();
                    graphics.setFont(font);
//	Bg
                    graphics.setColor(0, 150, 49);
                    graphics.fillRect(0, 0, 4
                        , 8);
//	Rect
                    graphics.setColor(255, 255, 255);
                    // Four white vertical lines of lengths 8, 6, 4 and 2, each one row lower than
                    // the last, form a triangle pointing right inside the 4 by 8 tick.
                    graphics.drawLine(0
                        , 0
                        , 0
                        , 7);
                    graphics.drawLine(1
                        , 1
                        , 1
                        , 6);
                    graphics.drawLine(2
                        , 2
                        , 2
                        , 5);
                    graphics.drawLine(3
                        , 3
                        , 3
                        , 4);
//	Red Bar
                    redBarImage = Image.createImage(108
                        , getFontHeightOffset(2));
                    // Same layout as the green bar, in red with a pale inner fill.
                    graphics = redBarImage.getGraphics();
                    graphics.setFont(font);
//	Bg
                    graphics.setColor(150, 0, 18);
                    graphics.fillRect(0, 0, 109
                        , getFontHeightOffset(2));
//	Rect
                    graphics.setColor(255, 226, 177);
                    graphics.fillRect(2, 1, 104
                        , getFontHeight());
//	Arrow
                    arrowImage = Image.createImage(7
                        , 8);
                    graphics = arrowImage.getGraphics();
                    graphics.setFont(font);
//	Bg
                    graphics.setColor(97, 64, 18);
                    graphics.fillRect(0, 0, 7, 8);
//	Rect
                    graphics.setColor(255, 128, 64);
                    // Two pairs of parallel diagonals, each two pixels thick, cross to draw an X
                    // on the 7 by 8 arrow image.
                    graphics.drawLine(0
                        , 0
                        , 5
                        , 7);
                    graphics.drawLine(1
                        , 0
                        , 6
                        , 7);
                    graphics.drawLine(5
                        , 0
                        , 0
                        , 7);
                    graphics.drawLine(6
                        , 0
                        , 1
                        , 7);
//	Pillar
                    pillarImage = Image.createImage(3
                        , 15);
                    graphics = pillarImage.getGraphics();
                    graphics.setFont(font);
//	Bg
                    graphics.setColor(225, 255, 107);
                    graphics.fillRect(0, 0, 3
                        , 15);
//	Rect
                    graphics.setColor(0, 0, 0);
                    // Black lines at rows 0, 3, 11 and 14, plus single pixels at rows 2 and 12,
                    // mark the ends of the 3 by 15 pillar.
                    graphics.drawLine(0, 0, 2, 0);
                    graphics.drawLine(0, 14, 2
                        , 14);
                    graphics.drawLine(1
                        , 2
                        , 1
                        , 2);
                    graphics.drawLine(0
                        , 3
                        , 2
                        , 3);
                    graphics.drawLine(0
                        , 11
                        , 2
                        , 11);
                    graphics.drawLine(1
                        , 12
                        , 1
                        , 12);
                    scene = new TravelScreen(this);
                    break;

                case SCREEN_STORY:
//	Load story background
                    try
                    {
                        bgEventImage = Image.createImage("/bg_event.png");
                    }
                    catch (Exception e)
                    {
                    }

                    scene = new StoryScreen(this);
                    break;

                case SCREEN_CONFESS:
//	Prepare the image for panel
                    panelImage = Image.createImage(63, 67);
                    graphics = panelImage.getGraphics();
                    graphics.setFont(font);
//	Bg
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(0, 0, 63, 67);
//	Top-Left
                    graphics.setColor(255, 198, 107);
                    graphics.drawLine(0, 0, 0, 0);
                    graphics.drawLine(1, 1, 61, 1);
//	Top-Right
                    graphics.setColor(185, 122, 0);
                    graphics.drawLine(62, 0, 62
                        , 0);
                    graphics.drawLine(61, 1, 61
                        , 65);
//	Bottom-Left
                    graphics.setColor(255, 170, 0);
                    graphics.drawLine(0, 66, 0, 66);
                    graphics.drawLine(1, 1, 1, 65);
//	Bottom-Right
                    graphics.setColor(150, 98, 0);
                    graphics.drawLine(62, 66, 62
                        , 66);
                    graphics.drawLine(1, 65, 61
                        , 65);

                    scene = new ConfessScreen(this);
                    break;

                case SCREEN_INTRO:
                    // Unlike the other scenes, IntroScreen is built without a reference to this
                    // MIDlet.
                    scene = new IntroScreen();
                    break;

                case SCREEN_ERROR:
                    scene = new ErrorScreen(this);
                    break;

                case SCREEN_CREDITS:
                    scene = new CreditsScreen(this);
                    break;

                case SCREEN_EXIT:
                    // Ends the thread by returning from run after telling the platform the MIDlet
                    // is finished; destroyApp does nothing, so this is the only cleanup.
                    canvas = null;
                    System.gc();
                    notifyDestroyed();
                    return;

                }
            }
        }
    }

    public final static int getFigureSize()
    {
        // Returns 2 when displayLevel is above 1, else 0. With the initial displayLevel of 3 this
        // returns 2.
        return (displayLevel > 1 ? 2 : 0);
    }

    public final static boolean isBackgroundShown(int level)
    {
        // The level argument is not used; the result depends only on displayLevel being 3.
        return (displayLevel == 3);
    }

    /**
     * Opens without creating, so a missing store throws and gives false. A store that exists but
     * has no records also gives false.
     */
    public final static boolean recordStoreExists(String recordName)
    {
        try
        {
            RecordStore recordStore = RecordStore.openRecordStore(recordName, false);
            int totalRecords = recordStore.getNumRecords();
            recordStore.closeRecordStore();
            if(totalRecords > 0)
                return true;
            else
                return false;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    public final static boolean hasSavedGame()
    {
        // A saved game counts as present when the store named "name" holds at least one record.
        return recordStoreExists("name");
    }

    /**
     * Pads with leading zeros or keeps only the first width characters. For example
     * formatNumber(7, 3) gives "007", and formatNumber(12345, 3) gives "123".
     */
    public final static String formatNumber(int num, int width)
    {
        String buffer = "";
        buffer = Integer.toString(num);
        if(buffer.length() > width)
            buffer = buffer.substring(0, width);
        else
            buffer = repeat("0", width - buffer.length())
                + buffer;
        return buffer;
    }

    public final static void initGame()
    {
    	System.out.println("initgame");
        gameData = null;
        // Replaces any earlier state with a fresh GameState. downloadImage is called only when the
        // "rlove" store has no records, and it only prints a message.
        gameData = new GameState();
        if(!recordStoreExists("rlove"))
        {
            downloadImage();
        }
    }

    public final static void changeScene(int sceneId)
    {
        // Brings the canvas back if another displayable is current, so the scene being queued will
        // actually be visible.
        if(display.getCurrent() != canvas)
            display.setCurrent(canvas);
        sceneChangePending = true;
        nextScene = sceneId;
    }

    public final static int getViewWidth()
    {
        // The logical view is 130 by 140, and the center methods return half of each: 65 and 70.
        return 130;
    }

    public final static int getViewCenterY()
    {
        return 70;
    }
    
    /**
     * Adds the fixed win and ver parameters with '?' or '&' as needed, then prefixes the server
     * address. For example, "/a?x=1" becomes "/a?x=1&win=0&ver=2". The path should begin with '/'.
     */
    public final static String buildUrl(String path)
    {
    	String newpath;
    	if(path.indexOf('?')>=0){
    		newpath = path+"&win=0"+ "&ver=2";
    	}else{
    		newpath = path+"?win=0"+ "&ver=2";
    	}
    	newpath = (serverBase + newpath);
    	return newpath;
    }
    /**
     * Opens with creation enabled, so reading a name that does not exist creates an empty store.
     * It returns null when the store is empty or cannot be opened, and otherwise returns only
     * record 1.
     */
    public final static byte[] readRecord(String recordName)
    {
        RecordStore recordStore = null;
        byte bytes[] = null;
        boolean haveRecord = true;
        try
        {
            recordStore = RecordStore.openRecordStore(recordName, true);
        }
        catch (Exception exception1)
        {
            haveRecord = false;
        }
        if(haveRecord)
        {
            try
            {
                // A failure while reading leaves bytes null. The store is then closed whether or
                // not the read worked.
                if(recordStore.getNumRecords() > 0)
                {
                    bytes = recordStore.getRecord(1);
                }
                else
                {
                    bytes = null;
                }
            }
            catch (Exception exception2) { }
            try
            {
                recordStore.closeRecordStore();
            }
            catch (Exception exception3)
            {
            }
        }
        else
        {
            bytes = null;
        }
        System.gc();
        return bytes;
    }

    public final static int getFontHeight()
    {
        return getFontHeightOffset(0);
    }

    /**
     * For example, with a font height of 12, getFontHeightOffset(2) gives 14, the height of the
     * bar images.
     */
    public final static int getFontHeightOffset(int offset)
    {
        return font.getHeight() + offset;
    }

    public final static int getViewHeight()
    {
        return 140;
    }

    public final static int getViewCenterX()
    {
        return 65;
    }
    
    /**
     * Both branches clear needDownload, so the loop makes one attempt. On failure it shows the
     * error scene and returns null, because bytes is set only after the whole body has been read.
     */
    public final static byte[] downloadBytes(String filename)
    {
        HttpConnection httpConnection = null;
        DataInputStream dataInputStream = null;
        ByteArrayOutputStream baos = null;
        byte bytes[] = null;
        boolean needDownload = true;
        int retry = 0;
        while(needDownload)
        {
            try
            {
            	httpConnection = (HttpConnection) (Connector.open(filename));
                httpConnection.setRequestMethod("GET");
                dataInputStream = httpConnection.openDataInputStream();
                int b = 0;
                baos = new ByteArrayOutputStream();
                // Copies the response one byte at a time until read returns -1 at the end of the
                // stream.
                while((b = dataInputStream.read()) > -1)
                    baos.write(b);
                bytes = baos.toByteArray();
                needDownload = false;
            }
            catch (Exception exception1)
            {
                System.out.println("http error!");

                needDownload = false;
                showErrorScene();
            }
        }
        // Each close has its own try, so a failure, or a resource never opened, does not stop the
        // later closes.
        try
        {
            dataInputStream.close();
        }
        catch (Exception exception2)
        {
        }
        try
        {
            httpConnection.close();
        }
        catch (Exception exception3)
        {
        }
        try
        {
            baos.close();
        }
        catch (Exception exception4)
        {
        }
        System.gc();
        return bytes;
    }
    
    public final static void checkMemory()
    {
        // The checking flag makes a nested or concurrent call return at once. checkDone is false
        // while the check runs and true once it finishes.
        if(checking)
            return;
        checking = true;
        checkDone = false;
        if(!"/rlove/appif/memcheck_dl.php?auth=1".equals(""))
        {
            try
            {
                String memcheckdl = new String("1010");

                // Only the first character of the string is parsed; any digit other than 1, or a
                // parse failure, switches to the error scene.
                int num = Integer.parseInt(memcheckdl.substring(0, 1));
                if(num != 1)
                    showErrorScene();
            }
            catch (Exception e)
            {
                showErrorScene();
            }
        }
        checking = false;
        checkDone = true;
    }

    public final static void downloadImage()
    {
        System.out.println("downImage");
    }

    /**
     * Scene IDs for changeScene; run's switch decides what each one builds.
     */
    private static final int SCREEN_MENU = 11;
    private static final int SCREEN_INFO = 12;
    private static final int SCREEN_TRAVEL = 21;
    private static final int SCREEN_STORY = 22;
    private static final int SCREEN_INTRO = 23;
    private static final int SCREEN_CONFESS = 91;
    private static final int SCREEN_CREDITS = 92;
    private static final int SCREEN_EXIT = 100;
    private static final int SCREEN_ERROR = 102;

    /**
     * Read by getFigureSize and isBackgroundShown; at 3 both the larger figure size and the
     * background are on.
     */
    public static int displayLevel = 3;
    /**
     * Twelve colors as 0xRRGGBB values.
     */
    public static final int palette[] =
    {
        0x0f15ff, 0xa800a8, 0xff8feb, 0x20b7ff, 0x65ca00
        , 0xfd971a, 0x24c4a8, 0x999999, 0xd5aa00, 0x93100d
        , 0x000000, 0xffffff
    };
    public static boolean afterPanorama = false;
    public static boolean saving;
    public static GameState gameData;
    public static Font font;
    public static Image bgMoveImage;
    public static Image bgEventImage;
    public static Image greenBarImage;
    public static Image redBarImage;
    public static Image tickImage;
    public static Image arrowImage;
    public static Image pillarImage;
    public static Image panelImage;
    public static boolean checking;
    public static boolean checkDone;
    /**
     * The scene run draws each frame. run sets it to null during a switch and assigns it again in
     * the same pass.
     */
    public static TimedAnimation scene;
    /**
     * Shared with changeScene and resumeApp. run sets it to null only on exit.
     */
    public static GameCanvas canvas;
    public static Display display;
    public static Thread gameThread;
    public static boolean confessed = false;
    public static boolean firstRun = true;
    public static int confessedChara = 0;
    public static int endingEvent = 98;
    public static String serverBase = "http://203.0.113.10";
    
    public static boolean loadingImages = false;
    public static int loadStep = 0;
    public static Stage stage;

    /**
     * An instance field set by pauseApp and cleared by resumeApp.
     */
    boolean paused = false;
    private static int nextScene;
    private static int currentScene;
    /**
     * Written by changeScene, possibly from another thread, and read and cleared by the render
     * loop.
     */
    private static boolean sceneChangePending;

    static
    {
        new String("<\u5f20\u4e09>");
    }
}
