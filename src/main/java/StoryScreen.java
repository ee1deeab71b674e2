/*
 * Plays one scripted event as a paced sequence of scenario entries, each shown as typed text, a
 * two-way choice or a scrolling three-part panorama. The constructor picks the start path and
 * calls start, and update only turns keys into flags. Render works as a state machine: while the
 * timer runs it returns at once; otherwise it does one step, chosen in order from finishRequested,
 * startNext, textPending and optionChosen, or else draws the current style. Typing calls
 * setDeadline after each frame to pace the next one. When the entries run out, the finish step may
 * save, then picks the next scene.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Panel images are drawn at (1,18) in a 128x116 area, which is why the scroll clamps subtract 116
 * from heights and 128 from widths.
 */
public final class StoryScreen extends TimedAnimation {

    MGW game;
    /**
     * Cleared while a panorama auto-scrolls so fire or down cannot request a skip, and set again
     * when the reader confirms the panorama in phase 3.
     */
    private boolean acceptInput = true;
    private ScenarioEntry entry;
    /**
     * Index into lines of the line being typed; -1 means none yet, because the textPending step
     * pre-increments it.
     */
    private int currentIndex;
    /**
     * Set by update and consumed by drawTypedText as if fire were held.
     */
    private boolean skipRequested = false;
    /**
     * Wrapped row currently being typed; firstLine is the first row still drawn.
     */
    private int lineIndex;
    private String[] lines;
    private int firstLine;
    private String[] wrappedLines;
    /**
     * Characters of row lineIndex shown so far; 0 right after a row change.
     */
    private int charCount;
    /**
     * True once the last wrapped row is fully typed; it gates the cursor, skipping and the next
     * line.
     */
    private boolean pageDone;
    private int lineCount;
    /**
     * Entries consumed so far, against total; starting at -1 lets the first pre-increment load
     * entry 0.
     */
    private int index;
    private int total;
    /**
     * Asks the next render to wrap and begin the next line of lines.
     */
    private boolean textPending;
    private boolean optionChosen;
    /**
     * Highlighted choice, kept at 0 or 1 by drawChoices.
     */
    private int optionIndex;
    private boolean showingReply;
    /**
     * 0 for the intro text, 1 for a regular event and 2 for the confession ending; used by the
     * finish step.
     */
    private int mode;
    private boolean startNext;
    private boolean finishRequested;
    /**
     * Once set, render returns at once, so the finish step runs only once.
     */
    private boolean busy;
    private boolean showingChoices;
    private String title;
    /**
     * 2 is a centered screen, 3 a title box, 4 a choice, 5 to 8 panoramas, and any other value a
     * plain text box.
     */
    private int style;
    private Graphics imageGraphics;
    private int textColor;
    private int optionColor;
    private Image panelBuffer;
    /**
     * Slot 0 is the background map, 1 a figure and 2 an event image that covers the other two.
     */
    private Image[] images = new Image[3];
    private Image partTop = null;
    private Image partMiddle = null;
    private Image partBottom = null;
    private boolean scrolling;
    private int widthTotal;
    private int heightTotal;
    private int offsetX;
    private int offsetY;
    private int speedX;
    private int speedY;
    /**
     * Panorama state: 1 auto-scrolls, 2 has stopped and shows text, 3 lets the reader scroll by
     * hand; direction 1 is vertical and 2 horizontal.
     */
    private int phase;
    private int direction;

    public StoryScreen(MGW midlet) {
        // Off-screen buffer that drawScene fills with the three panorama parts before copying it
        // to the screen.
        this.panelBuffer = Image.createImage(128, 116);
        this.imageGraphics = this.panelBuffer.getGraphics();
        this.mode = 0;
        this.finishRequested = false;
        this.startNext = false;
        this.total = 0;
        this.index = 0;
        this.busy = false;
        // Default box and text colors, replaced per entry from MGW.palette; 16777215 is 0xFFFFFF,
        // white.
        this.textColor = 10050101;
        this.optionColor = 16777215;
        this.lines = new String[0];
        this.currentIndex = 0;
        this.lineCount = 0;
        this.textPending = false;
        this.pageDone = false;
        this.style = 0;
        this.wrappedLines = new String[0];
        this.title = "";
        this.game = midlet;
        try {
            this.partBottom = null;
            this.partMiddle = null;
            this.partTop = null;
            this.images[2] = null;
            this.images[1] = null;
            this.images[0] = null;
        } catch (Exception e) {
            MGW.showErrorScene();
        }
        // Ten empty slots give reset something to clear before the scene's own lines replace them.
        this.lines = new String[10];
        reset();
        // Looked up before branching, but used only when no confession is pending.
        int chara = MGW.stage.findNextChara();
        int event = MGW.stage.findNextEvent();
        // Three start paths: the confession's ending (mode 2), no next chara or event (intro text,
        // mode 0), or the next event (mode 1).
        if (MGW.confessed) {
            MGW.gameData.moveTo(2, 1);
            if (MGW.isBackgroundShown(1)) {
                this.partBottom = null;
                this.partMiddle = null;
                this.partTop = null;
                this.images[0] = MGW.gameData.loadMapImage();
            }
            MGW.stage.setEvent(MGW.confessedChara, MGW.endingEvent);
            this.mode = 2;
            // Every entry of the ending event is played; index -1 with startNext makes the first
            // render load entry 0.
            this.total = MGW.stage.getTextCount();
            this.index = -1;
            this.startNext = true;
        } else {
            if (chara <= 0 || event <= 0) {
                this.mode = 0;
                this.title = new String("<亚瑟斯>");
                this.lines = MGW.gameData.getSceneLines();
                this.lineCount = this.lines.length;
                this.style = 0;
                this.total = 1;
                this.index = 0;
                this.startNext = false;
                this.currentIndex = -1;
                this.textPending = true;
                if (MGW.isBackgroundShown(0)) {
                    this.partBottom = null;
                    this.partMiddle = null;
                    this.partTop = null;
                    this.images[0] = MGW.gameData.loadMapImage();
                }
            } else {
                MGW.stage.setEvent(chara, event);
                this.mode = 1;
                this.total = MGW.stage.getTextCount();
                this.index = -1;
                this.startNext = true;
                if (MGW.isBackgroundShown(1)) {
                    this.partBottom = null;
                    this.partMiddle = null;
                    this.partTop = null;
                    this.images[0] = MGW.gameData.loadMapImage();
                }
            }
        }
        // Render does nothing while this timer runs.
        start(100);
    }

    public final void update(KeyState keyState) {
        // Skipping only counts once the page is fully typed, and not while a panorama
        // auto-scrolls.
        if ((keyState.fire || keyState.down) && this.pageDone && this.acceptInput) {
            this.skipRequested = true;
        }
        if (keyState.softLeft) {
            // Hands control to canvas state 1 and redraws at once; the scene's own flags are left
            // as they are.
            MGW.canvas.state = 1;
            MGW.canvas.refresh();
        }
    }

    /**
     * Clears the entries of lines in place rather than making a new array. It also rewinds the
     * typing state, so any caller that wants text typed must set lineCount and textPending
     * afterwards.
     */
    public final void reset() {
        for (int i = 0; i < this.lines.length; i++) {
            this.lines[i] = "";
        }
        this.charCount = 1;
        this.firstLine = 0;
        this.lineCount = 0;
        this.currentIndex = -1;
        this.textPending = false;
        this.pageDone = false;
    }

    /**
     * Plain text box at (4,106), 122x26, over the scene, with one visible row of typed text.
     */
    public final void drawTextBox(Graphics g, KeyState keyState) {
        drawScene(g);
        g.setColor(this.textColor);
        g.fillRoundRect(4, 106, 122, 26, 10, 10);
        g.setColor(this.optionColor);
        drawTypedText(g, 5, 108, 1, keyState);
        if (this.pageDone) {
            drawCursor(g);
        }
    }

    /**
     * Phase 1 moves the offset by the speed on each frame and clamps it to the panorama's range,
     * e.g. heightTotal 300 allows offsetY 0 to 184. Reaching either end stops scrolling and
     * switches to phase 2. The vertical case returns without drawing that frame, while the
     * horizontal case still falls through to drawScene. Phase 3 takes one key per frame and moves
     * 10 pixels along the panorama's axis.
     */
    public final void moveScrolling(Graphics g, KeyState keyState) {
        if (this.phase == 1) {
            if (this.direction == 1) {
                this.offsetY += this.speedY;
                if (this.offsetY < 0) {
                    this.offsetY = 0;
                    this.phase = 2;
                    this.scrolling = false;
                    return;
                } else if (this.offsetY > this.heightTotal - 116) {
                    this.offsetY = this.heightTotal - 116;
                    this.phase = 2;
                    this.scrolling = false;
                    return;
                }
            } else if (this.direction == 2) {
                this.offsetX += this.speedX;
                if (this.offsetX < 0) {
                    this.offsetX = 0;
                    this.phase = 2;
                    this.scrolling = false;
                } else if (this.offsetX > this.widthTotal - 128) {
                    this.offsetX = this.widthTotal - 128;
                    this.phase = 2;
                    this.scrolling = false;
                }
            }
        } else if (this.phase == 3) {
            if (keyState.up && this.direction == 1) {
                this.offsetY -= 10;
                if (this.offsetY < 0) {
                    this.offsetY = 0;
                }
            } else if (keyState.down && this.direction == 1) {
                this.offsetY += 10;
                if (this.offsetY > this.heightTotal - 116) {
                    this.offsetY = this.heightTotal - 116;
                }
            } else if (keyState.left && this.direction == 2) {
                this.offsetX -= 10;
                if (this.offsetX < 0) {
                    this.offsetX = 0;
                }
            } else if (keyState.right && this.direction == 2) {
                this.offsetX += 10;
                if (this.offsetX > this.widthTotal - 128) {
                    this.offsetX = this.widthTotal - 128;
                }
            } else if (keyState.fire) {
                // Fire ends the panorama and queues the next entry; clearing keyState.fire keeps
                // the same press from also counting as a skip.
                this.scrolling = false;
                this.startNext = true;
                keyState.fire = false;
                this.acceptInput = true;
                return;
            }
        }
        drawScene(g);
    }

    /**
     * Choice layout: a 127x31 strip at y 103 with the two options drawn over it.
     */
    public final void drawSlide(Graphics g, KeyState keyState) {
        drawScene(g);
        g.setColor(this.textColor);
        g.fillRect(2, 103, 127, 31);
        drawChoices(g, 5, 105, keyState);
    }

    /**
     * Fills the upper part of the view, down to its center line, with black and types up to four
     * rows starting at (3,35).
     */
    public final void drawCenteredScreen(Graphics g, KeyState keyState) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, MGW.getViewWidth(), MGW.getViewCenterY());
        g.setColor(this.textColor);
        drawTypedText(g, 3, 35, 4, keyState);
        if (this.pageDone) {
            drawCursor(g);
        }
    }

    public final void drawTitleScreen(Graphics g, KeyState keyState) {
        drawScene(g);
        g.setColor(this.textColor);
        g.fillRoundRect(4, 106, 122, 26, 10, 10);
        g.setColor(this.optionColor);
        drawTypedText(g, 5, 108, 1, keyState);
        if (this.pageDone) {
            drawCursor(g);
        }
    }

    /**
     * While busy, or while the timer started by start or by setDeadline is still running, nothing
     * happens. So each call does one step.
     */
    public final void render(Graphics g, KeyState keyState) {
        if (this.busy || isRunning()) {
            return;
        }
        g.setFont(MGW.font);
        if (this.finishRequested) {
            // stop comes first, so later renders pass the running check and then return because
            // busy is set.
            this.busy = true;
            stop();
            // Mode 1 unlocks the finished event; mode 2 leaves at once, and mode 0
            // falls through to the save below.
            switch (this.mode) {
                case 1:
                    // Finishing a regular event moves the clock on and unlocks the event the stage
                    // just played.
                    MGW.gameData.addFifteenMinutes();
                    MGW.gameData.unlockEvent(MGW.stage.getCharaId(), MGW.stage.getEventId());
                    break;
                case 2:
                    // Event 97 leads to scene 22, and any other ending to scene 92, without
                    // saving.
                    if (MGW.stage.getEventId() == 97) {
                        MGW.changeScene(22);
                        return;
                    } else {
                        MGW.changeScene(92);
                        return;
                    }
            }
            // saving is raised only around the refresh and save, followed by a half-second pause.
            MGW.saving = true;
            MGW.canvas.refresh();
            MGW.gameData.saveState();
            MGW.saving = false;
            try {
                Thread.sleep(500L);
            } catch (Exception e) {
            }
            // After saving, the scene to go to is chosen in order: past midnight gives 21, then no
            // next event gives 91 or 21, and otherwise 22.
            if (MGW.gameData.isPastMidnight()) {
                MGW.changeScene(21);
                return;
            }
            int chara = MGW.stage.findNextChara();
            int event = MGW.stage.findNextEvent();
            // With no next event here the game goes to scene 91 once the ending time has come,
            // otherwise to scene 21.
            if (chara <= 0 || event <= 0) {
                if (MGW.gameData.isEndingTime()) {
                    MGW.changeScene(91);
                    return;
                } else {
                    MGW.changeScene(21);
                    return;
                }
            }
            MGW.changeScene(22);
            return;
        }
        if (this.startNext) {
            this.startNext = false;
            reset();
            // Pre-increment: with total 3, index goes -1 to 0, 1 and 2, each loading an entry, and
            // the fourth step gives 3 and sets finishRequested.
            if (this.total > ++this.index) {
                this.title = "";
                this.entry = MGW.stage.nextScenario();
                this.currentIndex = MGW.stage.getTextCursor();
                // showErrorScene is called for a missing entry, and the entry's fields are read
                // right after it.
                if (this.entry == null) {
                    MGW.showErrorScene();
                }
                this.title = this.entry.title;
                this.lineCount = this.entry.itemCount;
                this.style = this.entry.style;
                this.textColor = MGW.palette[this.entry.colorIndex];
                // The centered style sits on a black fill, so white text elsewhere turns black,
                // and black text in style 2 turns white.
                if (this.textColor == 16777215 && this.style != 2) {
                    this.textColor = 0;
                }
                if (this.textColor == 0 && this.style == 2) {
                    this.textColor = 16777215;
                }
                // The entry's items become the lines typed one by one, lineCount of them.
                this.lines = this.entry.splitItems();
                // Styles 5 to 8 are panoramas made of three image parts; loadingImages stays true only
                // while the parts load.
                if (this.style == 5 || this.style == 6 || this.style == 7 || this.style == 8) {
                    // The flag is raised and a refresh drawn before the loads, so the canvas can
                    // draw a loading state while they block.
                    MGW.loadingImages = true;
                    MGW.canvas.refresh();
                    this.scrolling = true;
                    this.pageDone = false;
                    this.phase = 1;
                    this.speedY = 0;
                    this.speedX = 0;
                    this.offsetY = 0;
                    this.offsetX = 0;
                    this.images[2] = null;
                    this.images[1] = null;
                    this.acceptInput = false;
                    // Only this pair loads from resource files, e.g. charaId 3 and eventId 1
                    // give "/03-1-1.png" to "/03-1-3.png"; a failed load is ignored here and the
                    // entry is dropped below.
                    if (this.entry.charaId == 3 && this.entry.eventId == 1) {
                        try {
                            this.partTop = Image.createImage("/0" + this.entry.charaId + "-" + this.entry.eventId + "-1.png");
                            this.partMiddle = Image.createImage("/0" + this.entry.charaId + "-" + this.entry.eventId + "-2.png");
                            this.partBottom = Image.createImage("/0" + this.entry.charaId + "-" + this.entry.eventId + "-3.png");
                        } catch (Exception e2) {
                        }
                    } else {
                        // Other pairs take each part's bytes from gameData, numbered 1 to 3.
                        byte[] ds2 = MGW.gameData.loadScrollImage(this.entry.charaId, this.entry.eventId, 1);
                        this.partTop = Image.createImage(ds2, 0, ds2.length);
                        byte[] ds3 = MGW.gameData.loadScrollImage(this.entry.charaId, this.entry.eventId, 2);
                        this.partMiddle = Image.createImage(ds3, 0, ds3.length);
                        byte[] ds4 = MGW.gameData.loadScrollImage(this.entry.charaId, this.entry.eventId, 3);
                        this.partBottom = Image.createImage(ds4, 0, ds4.length);
                    }
                    MGW.loadingImages = false;
                    // Styles 5 and 6 stack the parts vertically: three 128x100 parts give
                    // widthTotal 128 and heightTotal 300. Styles 7 and 8 place them side by side,
                    // adding the widths.
                    if (this.partTop != null && this.partMiddle != null && this.partBottom != null) {
                        if (this.style == 5 || this.style == 6) {
                            this.widthTotal = this.partTop.getWidth();
                            this.heightTotal = this.partTop.getHeight() + this.partMiddle.getHeight() + this.partBottom.getHeight();
                            this.direction = 1;
                        } else {
                            this.widthTotal = this.partTop.getWidth() + this.partMiddle.getWidth() + this.partBottom.getWidth();
                            this.heightTotal = this.partTop.getHeight();
                            this.direction = 2;
                        }
                    }
                } else {
                    // Image mode 0 clears both overlays, 2 loads a figure into images[1], and 3
                    // loads an event image into images[2], which then hides the background and
                    // figure.
                    switch (this.entry.imageMode) {
                        case 0:
                            this.images[2] = null;
                            this.images[1] = null;
                            break;
                        case 2:
                            // A refresh shows the loading flag first; clearing the panorama parts
                            // leaves the figure and background to drawScene.
                            MGW.loadingImages = true;
                            MGW.canvas.refresh();
                            this.partBottom = null;
                            this.partMiddle = null;
                            this.partTop = null;
                            this.images[1] = MGW.gameData.loadPartnerImage(this.entry.charaId, this.entry.eventId);
                            MGW.loadingImages = false;
                            this.images[2] = null;
                            break;
                        case 3:
                            MGW.loadingImages = true;
                            MGW.canvas.refresh();
                            this.images[1] = null;
                            this.partBottom = null;
                            this.partMiddle = null;
                            this.partTop = null;
                            this.images[2] = MGW.gameData.loadSpecialImage(this.entry.charaId, this.entry.eventId);
                            MGW.loadingImages = false;
                            break;
                        default:
                            break;
                    }
                }
                switch (this.style) {
                    case 4:
                        // A choice entry starts with option 0 highlighted and hides the title
                        // while the options are shown.
                        this.showingChoices = true;
                        this.showingReply = false;
                        this.optionChosen = false;
                        this.optionIndex = 0;
                        break;
                    case 5:
                        // Scrolls down from offset 0. images[2] becomes a 128x64 preview with the
                        // bottom part anchored top-right (24) at x 127 and y 116 minus its height,
                        // shown once scrolling stops.
                        this.speedY = 2;
                        this.images[2] = Image.createImage(128, 64);
                        if (this.partBottom != null) {
                            this.images[2].getGraphics().drawImage(this.partBottom, 127, 116 - this.partBottom.getHeight(), 24);
                        }
                        break;
                    case 6:
                        // Starts at the far end and moves up 2 pixels a frame: heightTotal 300
                        // starts at 184 and reaches 0 after 92 frames.
                        this.speedY = -2;
                        this.offsetY = this.heightTotal - 116;
                        this.images[2] = Image.createImage(128, 64);
                        if (this.partTop != null) {
                            this.images[2].getGraphics().drawImage(this.partTop, 0, 0, 20);
                        }
                        break;
                    case 7:
                        this.speedX = 2;
                        this.images[2] = Image.createImage(128, 64);
                        if (this.partBottom != null) {
                            // Anchor 40 is bottom-right, so the bottom part's corner lands at
                            // (127,63) in the preview.
                            this.images[2].getGraphics().drawImage(this.partBottom, 127, 63, 40);
                        }
                        break;
                    case 8:
                        this.speedX = -2;
                        // Starts at the right end and scrolls left, the horizontal twin of style
                        // 6.
                        this.offsetX = this.widthTotal - 128;
                        this.images[2] = Image.createImage(128, 64);
                        if (this.partTop != null) {
                            this.images[2].getGraphics().drawImage(this.partTop, 0, 0, 20);
                        }
                        break;
                }
                // a scrolling panorama without all three parts is skipped
                if (this.scrolling && (this.partTop == null || this.partMiddle == null || this.partBottom == null)) {
                    this.scrolling = false;
                    this.startNext = true;
                }
                this.currentIndex = -1;
                this.textPending = true;
                return;
            }
            this.finishRequested = true;
            return;
        } else if (this.textPending) {
            this.textPending = false;
            // Wrapping takes two passes over the same rule: the first counts breaks to size the
            // array, the second fills it. A break happens when characters start to p-1 exceed 126
            // pixels; the row then ends before character p-1, which starts the next row. With
            // 10-pixel characters and 15 of them, p 13 gives 130 pixels, so the first row is
            // characters 0 to 11 and the second row 12 to 14.
            if (this.lineCount > ++this.currentIndex) {
                this.charCount = 1;
                this.firstLine = 0;
                this.textPending = false;
                this.firstLine = 0;
                this.lineIndex = 0;
                this.pageDone = false;
                // wrap the current line into rows no wider than 126 pixels
                int tmpLines2 = 0;
                int start = 0;
                for (int p = 1; p <= this.lines[this.currentIndex].length(); p++) {
                    if (MGW.font.stringWidth(this.lines[this.currentIndex].substring(start, p)) > 126) {
                        tmpLines2++;
                        start = p - 1;
                    }
                }
                this.wrappedLines = new String[tmpLines2 + 1];
                int rowIndex = 0;
                int start2 = 0;
                for (int p2 = 1; p2 <= this.lines[this.currentIndex].length(); p2++) {
                    if (MGW.font.stringWidth(this.lines[this.currentIndex].substring(start2, p2)) > 126) {
                        this.wrappedLines[rowIndex++] = this.lines[this.currentIndex].substring(start2, p2 - 1);
                        this.wrappedLines[rowIndex] = "";
                        start2 = p2 - 1;
                    }
                }
                this.wrappedLines[rowIndex] = this.lines[this.currentIndex].substring(start2, this.lines[this.currentIndex].length());
                return;
            } else if (this.style == 5 || this.style == 6 || this.style == 7 || this.style == 8) {
                this.scrolling = true;
                this.pageDone = true;
                this.phase = 3;
                return;
            } else {
                this.startNext = true;
                return;
            }
        } else if (this.optionChosen) {
            // Applies codeA or codeB for option 0 or 1, then types the option's reply as a single
            // line. showingReply makes style 4 draw a text box from now on. lines[0] is written,
            // so lines must have at least one slot.
            this.optionChosen = false;
            this.showingReply = true;
            if (this.optionIndex == 0) {
                this.entry.applyCode(this.entry.codeA);
            } else {
                this.entry.applyCode(this.entry.codeB);
            }
            reset();
            this.lineCount = 1;
            this.lines[0] = this.entry.getOption(this.optionIndex);
            this.textPending = true;
            return;
        } else {
            // No step was pending, so the current style is drawn; the text drawers also advance
            // typing and read keys.
            switch (this.style) {
                case 2:
                    drawCenteredScreen(g, keyState);
                    return;
                case 3:
                    drawTitleScreen(g, keyState);
                    return;
                case 4:
                    if (this.showingReply) {
                        drawTextBox(g, keyState);
                        return;
                    } else {
                        drawSlide(g, keyState);
                        return;
                    }
                case 5:
                case 6:
                case 7:
                case 8:
                    if (this.phase == 2) {
                        drawTitleScreen(g, keyState);
                        return;
                    } else {
                        moveScrolling(g, keyState);
                        return;
                    }
                default:
                    drawTextBox(g, keyState);
                    return;
            }
        }
    }

    /**
     * Clears a 128x128 area and draws the event background at the origin. Location and time show
     * only for events below 96. The title shows only when no panorama or choice is on screen.
     */
    public final void drawScene(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 128, 128);
        g.drawImage(MGW.bgEventImage, 0, 0, 20);
        g.setColor(255, 255, 255);
        if (MGW.stage.getEventId() < 96) {
            g.drawString(MGW.gameData.getLocationName() + "   " + MGW.gameData.getTimeText(), (MGW.getViewWidth() / 2) - 30, 3, 20);
        }
        if (!this.scrolling && !this.showingChoices && !this.title.equals("")) {
            g.setColor(0, 0, 0);
            g.drawString(this.title, 12, 86, 20);
        }
        if (this.scrolling) {
            this.imageGraphics.setColor(0);
            this.imageGraphics.fillRect(0, 0, 128, 116);
            // The parts are drawn shifted by the negated offsets, so the panelBuffer shows the
            // 128x116 window at (offsetX, offsetY) of the joined panorama.
            if (this.direction == 1) {
                this.imageGraphics.drawImage(this.partTop, 0 - this.offsetX, 0 - this.offsetY + 0, 20);
                int y = 0 + this.partTop.getHeight();
                this.imageGraphics.drawImage(this.partMiddle, 0 - this.offsetX, 0 - this.offsetY + y, 20);
                this.imageGraphics.drawImage(this.partBottom, 0 - this.offsetX, 0 - this.offsetY + (y + this.partTop.getHeight()), 20);
            } else {
                this.imageGraphics.drawImage(this.partTop, 0 - this.offsetX + 0, 0 - this.offsetY, 20);
                int x = 0 + this.partTop.getWidth();
                this.imageGraphics.drawImage(this.partMiddle, 0 - this.offsetX + x, 0 - this.offsetY, 20);
                this.imageGraphics.drawImage(this.partBottom, 0 - this.offsetX + (x + this.partTop.getWidth()), 0 - this.offsetY, 20);
            }
            g.drawImage(this.panelBuffer, 1, 18, 20);
            return;
        }
        // An event image covers the background and the figure, so they are not drawn.
        Image img = this.images[2];
        if (img != null) {
            g.drawImage(img, 1, 18, 20);
            return;
        }
        if (this.images[0] != null) {
            g.drawImage(this.images[0], 1, 18, 20);
        }
        if (this.images[1] != null) {
            // The figure is anchored bottom-right (40) at the view's right edge, with its bottom
            // at y 84.
            if (MGW.getFigureSize() == 2) {
                g.drawImage(this.images[1], MGW.getViewWidth() - 1, 84, 40);
            } else {
                g.drawImage(this.images[1], MGW.getViewWidth() - 1, 84, 40);
            }
        }
    }

    /**
     * Blinks with the timer, as an up arrow just above and left of the view center.
     */
    public final void drawCursor(Graphics g) {
        if (isBlinkOn()) {
            MGW.canvas.drawUpArrow(g, MGW.getViewCenterX() - 10, MGW.getViewCenterY() - 15);
        }
    }

    /**
     * Reads keys while drawing: up moves from 1 to 0, down from 0 to 1, and fire confirms, so the
     * next render's optionChosen step applies it. Each row is getFontHeightOffset(2) tall, and the
     * highlighted row gets a filled and outlined rounded box.
     */
    public final void drawChoices(Graphics g, int x, int y, KeyState keyState) {
        if (keyState.up && this.optionIndex == 1) {
            this.optionIndex--;
        } else if (keyState.down && this.optionIndex == 0) {
            this.optionIndex++;
        } else if (keyState.fire && this.optionIndex >= 0 && this.optionIndex <= 1) {
            this.optionChosen = true;
            this.showingChoices = false;
        }
        for (int i = 0; i <= 1; i++) {
            if (i == this.optionIndex) {
                g.setColor(255, 226, 177);
                g.fillRoundRect(4, y + (MGW.getFontHeightOffset(2) * i) - 1, (MGW.getViewWidth() - 4) - 4, MGW.getFontHeightOffset(2), 6, 6);
                g.setColor(97, 64, 18);
                g.drawRoundRect(4, y + (MGW.getFontHeightOffset(2) * i) - 1, (MGW.getViewWidth() - 4) - 4, MGW.getFontHeightOffset(2), 6, 6);
                g.drawString(this.entry.getChoice(i), 6, y + (MGW.getFontHeightOffset(2) * i), 20);
            } else {
                g.setColor(this.optionColor);
                g.drawString(this.entry.getChoice(i), 6, y + (MGW.getFontHeightOffset(2) * i), 20);
            }
        }
    }

    public final void drawTypedText(Graphics g, int x, int y, int visibleRows, KeyState keyState) {
        try {
            int keyInterval = 100;
            // A key or skip shows the whole current row at once and slows the next frame to 200;
            // on a finished page it also requests the next line.
            if (keyState.fire || this.skipRequested) {
                if (this.pageDone) {
                    this.skipRequested = false;
                    this.textPending = true;
                }
                if (this.wrappedLines != null && this.lineIndex < this.wrappedLines.length) {
                    this.charCount = this.wrappedLines[this.lineIndex].length();
                }
                keyInterval = 200;
            }
            // One step per frame: a full row moves to the next row, with charCount 0 and the
            // window shifted once rows exceed visibleRows, or else marks the page done; an
            // unfinished row shows one more character.
            if (this.charCount >= this.wrappedLines[this.lineIndex].length()) {
                if (this.lineIndex + 1 < this.wrappedLines.length) {
                    this.lineIndex++;
                    this.charCount = 0;
                    if (this.lineIndex - this.firstLine >= visibleRows) {
                        this.firstLine++;
                    }
                } else {
                    this.pageDone = true;
                }
            } else {
                this.charCount++;
            }
            g.setFont(MGW.font);
            int drawY = y;
            // On the frame a new row starts, the rows just before the shifted window are drawn.
            // For example, with one visible row, moving to row 1 sets firstLine to 1, so row 0
            // stays on screen until row 1 gets its first character.
            if (this.charCount == 0) {
                for (int i = this.firstLine - 1; i < this.lineIndex; i++) {
                    if (i >= 0) {
                        g.drawString(this.wrappedLines[i], x, drawY, 20);
                        drawY += MGW.getFontHeightOffset(1);
                    }
                }
            } else {
                for (int i2 = this.firstLine; i2 <= this.lineIndex; i2++) {
                    if (i2 == this.lineIndex) {
                        g.drawString(this.wrappedLines[i2].substring(0, this.charCount), x, drawY, 20);
                    } else {
                        g.drawString(this.wrappedLines[i2], x, drawY, 20);
                    }
                    drawY += MGW.getFontHeightOffset(1);
                }
            }
            // 100 normally and 200 after a key, so render skips frames until this deadline passes.
            setDeadline(keyInterval);
        } catch (Exception e) {
        }
    }
}
