/*
 * The constructor fills five parallel arrays (kinds, maps, subIndices, labels, selectable),
 * indexed by menu row, from MGW.gameData. update only flags a choice. render moves the cursor and
 * scroll window while nothing is chosen. Once a row is chosen, later render calls draw the tile
 * transition frame by frame, then apply the row's action and change scene. updateStatus rebuilds
 * the time line under the menu from the cursor row; the constructor calls it once the starting
 * cursor is known, and render calls it after each move.
 */
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Destination menu: one row per reachable map or submap, then "pass time" and optionally
 * "sleep"; choosing a row plays a tile transition before acting on it.
 */
public final class TravelScreen extends TimedAnimation {
    public boolean chosen = false;
    /**
     * Row kind: 1 place, 3 pass time, 4 sleep, 6 confess; render and updateStatus branch on it.
     */
    private int[] kinds;
    private int cursor = 0;
    private String statusText;
    /**
     * Index of the first of the three rows drawn.
     */
    private int scrollTop = 0;
    private int blinkCounter;
    private Image tileImage;
    private int tileIndex;
    private boolean finished;
    /**
     * Transition frames shown so far; a tile is drawn once its pattern value is at or below this.
     */
    private int introFrame;
    MGW game;
    // Reveal order of each tile in the 7x7 transition grid, one table per pattern
    private int[][][] patterns;
    private boolean[] selectable;
    private int[] subIndices;
    private int[] maps;
    private String[] labels;
    private int frameCounter;
    private boolean blink = false;
    /**
     * Row of the player's present location; render uses it to choose the "already here" header
     * when that row is under the cursor.
     */
    private int currentIndex;
    private boolean introPlaying;
    /**
     * Number of menu rows; every per-row array is allocated with this length.
     */
    private int itemCount = 1;

    public TravelScreen(MGW midlet) {
        this.statusText = "";
        this.currentIndex = 1;
        this.finished = false;
        this.introPlaying = true;
        this.patterns = new int[][][]{
            {{1, 2, 3, 4, 5, 6, 7}, {2, 3, 4, 5, 6, 7, 8}, {3, 4, 5, 6, 7, 8, 9}, {4, 5, 6, 7, 8, 9, 10}, {5, 6, 7, 8, 9, 10, 11}, {6, 7, 8, 9, 10, 11, 12}, {7, 8, 9, 10, 11, 12, 13}},
            {{1, 2, 3, 4, 4, 5, 5}, {11, 11, 12, 12, 12, 13, 6}, {11, 16, 16, 16, 16, 13, 6}, {10, 15, 18, 18, 17, 13, 6}, {10, 15, 17, 17, 17, 13, 7}, {10, 15, 14, 14, 14, 14, 7}, {9, 9, 9, 8, 8, 8, 7}},
            {{1, 2, 3, 4, 5, 6, 7}, {14, 13, 12, 11, 10, 9, 8}, {7, 6, 5, 4, 3, 2, 1}, {8, 9, 10, 11, 12, 13, 14}, {1, 2, 3, 4, 5, 6, 7}, {14, 13, 12, 11, 10, 9, 8}, {7, 6, 5, 4, 3, 2, 1}},
            {{1, 2, 2, 3, 3, 3, 4}, {5, 5, 5, 5, 4, 4, 4}, {6, 6, 6, 6, 7, 7, 7}, {7, 8, 8, 9, 8, 8, 7}, {7, 7, 7, 6, 6, 6, 6}, {4, 4, 4, 5, 5, 5, 5}, {4, 3, 3, 3, 2, 2, 1}},
            {{1, 3, 5, 7, 3, 7, 3}, {2, 6, 8, 2, 7, 1, 8}, {5, 8, 4, 5, 8, 5, 8}, {7, 6, 1, 8, 3, 9, 7}, {6, 5, 9, 5, 6, 4, 8}, {1, 9, 4, 9, 1, 5, 9}, {3, 4, 9, 6, 2, 9, 2}},
            {{1, 2, 3, 4, 3, 2, 1}, {2, 3, 4, 5, 4, 3, 2}, {3, 4, 5, 6, 5, 4, 3}, {4, 5, 6, 7, 6, 5, 4}, {3, 4, 5, 6, 5, 4, 3}, {2, 3, 4, 5, 4, 3, 2}, {1, 2, 3, 4, 3, 2, 1}},
            {{4, 4, 5, 1, 2, 3, 4}, {3, 3, 3, 1, 2, 3, 4}, {2, 2, 2, 1, 2, 3, 5}, {1, 1, 1, 1, 1, 1, 1}, {5, 3, 2, 1, 2, 2, 2}, {4, 3, 2, 1, 3, 3, 3}, {4, 3, 2, 1, 5, 4, 4}},
            {{1, 1, 1, 1, 1, 1, 1}, {1, 2, 1, 2, 1, 2, 2}, {2, 2, 2, 3, 2, 3, 3}, {2, 3, 2, 3, 2, 3, 3}, {3, 3, 3, 4, 3, 4, 4}, {3, 4, 3, 4, 3, 4, 4}, {4, 4, 4, 5, 4, 4, 5}},
            {{1, 1, 2, 3, 2, 1, 1}, {1, 1, 2, 3, 2, 1, 1}, {1, 2, 2, 4, 2, 2, 1}, {2, 2, 3, 5, 3, 2, 2}, {2, 3, 4, 5, 4, 3, 2}, {3, 3, 4, 6, 4, 3, 3}, {3, 4, 6, 6, 6, 4, 3}},
            {{3, 2, 1, 1, 1, 2, 3}, {2, 3, 2, 1, 2, 3, 2}, {1, 2, 4, 2, 4, 2, 1}, {1, 1, 2, 4, 2, 1, 1}, {1, 2, 4, 2, 4, 2, 1}, {2, 3, 2, 1, 2, 3, 2}, {3, 2, 1, 1, 1, 2, 3}},
            {{1, 1, 1, 1, 1, 1, 1}, {1, 2, 2, 1, 2, 2, 1}, {2, 2, 3, 2, 3, 2, 2}, {2, 2, 4, 4, 4, 2, 2}, {1, 1, 3, 4, 3, 1, 1}, {1, 1, 1, 3, 1, 1, 1}, {1, 1, 1, 2, 1, 1, 1}}
        };
        this.game = midlet;
        try {
            this.tileImage = Image.createImage("/tile.png");
            // The remainder is in -10..10, so abs cannot overflow and the result indexes one of
            // the 11 patterns. For example, -25 % 11 = -3, which becomes pattern 3.
            this.tileIndex = Math.abs(new Random().nextInt() % this.patterns.length);
        } catch (Exception e) {
        }
        // Ending time is checked first, so the lone sleep row appears only when it is past
        // midnight and not yet ending time.
        if (MGW.gameData.isEndingTime()) {
            this.currentIndex = 2;
            this.itemCount = 1;
            this.kinds = new int[this.itemCount];
            this.maps = new int[this.itemCount];
            this.subIndices = new int[this.itemCount];
            this.labels = new String[this.itemCount];
            this.selectable = new boolean[this.itemCount];
            this.selectable[0] = true;
            this.kinds[0] = 6;
            this.maps[0] = 0;
            this.subIndices[0] = 0;
            this.labels[0] = "表白";
        } else if (MGW.gameData.isPastMidnight()) {
            this.currentIndex = 2;
            this.itemCount = 1;
            this.kinds = new int[this.itemCount];
            this.maps = new int[this.itemCount];
            this.subIndices = new int[this.itemCount];
            this.labels = new String[this.itemCount];
            this.selectable = new boolean[this.itemCount];
            this.selectable[0] = true;
            this.kinds[0] = 4;
            this.maps[0] = 0;
            this.subIndices[0] = 0;
            this.labels[0] = "该睡觉了";
        } else {
            // One slot per place plus one for "pass time", and one more for "sleep"; the loop
            // below must not produce more than placeCount rows or the extra entries overflow.
            this.itemCount = MGW.gameData.placeCount + 1;
            if (MGW.gameData.isEvening()) {
                this.itemCount++;
            }
            this.kinds = new int[this.itemCount];
            this.maps = new int[this.itemCount];
            this.subIndices = new int[this.itemCount];
            this.labels = new String[this.itemCount];
            this.selectable = new boolean[this.itemCount];
            int j = 0;
            int i = 0;
            int d = 0;
            // Maps are numbered from 1; slot 0 of the per-map tables is not read here.
            for (int map = 1; map <= MGW.gameData.mapCount; map++) {
                if (MGW.gameData.submapCounts[map] > 0) {
                    for (int sub = 1; sub <= MGW.gameData.submapCounts[map]; sub++) {
                        // When phase is not 1, every submap of the current map is
                        // selectable; otherwise only the first submap of another map, and
                        // never in phase 2.
                        this.selectable[j] = (MGW.gameData.getStoryStage() == 1 || MGW.gameData.getCurrentMap() != map) ? MGW.gameData.getStoryStage() != 2 && MGW.gameData.getCurrentMap() != map && sub == 1 : true;
                        if (sub == 1) {
                            // A first submap carries its map name, and later submaps are indented
                            // with blanks to sit under it; the last and middle submaps get the
                            // same label form.
                            this.labels[j] = new StringBuffer().append(MGW.gameData.mapNames[map]).append("     ").append(MGW.gameData.submapNames[map][sub]).toString();
                        } else if (sub == MGW.gameData.submapCounts[map]) {
                            this.labels[j] = new StringBuffer().append(MGW.repeat("           ", 1)).append(MGW.gameData.submapNames[map][sub]).toString();
                        } else {
                            this.labels[j] = new StringBuffer().append(MGW.repeat("           ", 1)).append(MGW.gameData.submapNames[map][sub]).toString();
                        }
                        this.maps[j] = map;
                        this.subIndices[j] = sub;
                        this.kinds[j] = 1;
                        // The player's own location stays listed but cannot be chosen;
                        // currentIndex remembers it for the header text.
                        if (MGW.gameData.getCurrentMap() == map && MGW.gameData.getCurrentSubmap() == sub) {
                            this.currentIndex = j;
                            this.selectable[j] = false;
                        }
                        // The menu opens scrolled to the current map's first row.
                        if (MGW.gameData.getCurrentMap() == map && sub == 1) {
                            this.cursor = j;
                            this.scrollTop = j;
                        }
                        j++;
                    }
                } else {
                    // A map without submaps gets a single row with sub index 0.
                    this.labels[j] = MGW.gameData.mapNames[map];
                    this.maps[j] = map;
                    this.subIndices[j] = 0;
                    this.kinds[j] = 1;
                    // A map without submaps is selectable in any story stage except 2; the
                    // player's current map is cleared just below.
                    this.selectable[j] = MGW.gameData.getStoryStage() != 2;
                    if (MGW.gameData.getCurrentMap() == map) {
                        this.currentIndex = j;
                        this.cursor = j;
                        this.scrollTop = j;
                        this.selectable[j] = false;
                    }
                    j++;
                }
            }
            // "Pass time" always sits right after the place rows, and "sleep" follows it only
            // when allowed.
            int sleepIndex = j + 1;
            // j is now the number of place rows, so this is the first slot after them.
            this.kinds[j] = 3;
            this.maps[j] = 0;
            this.subIndices[j] = 0;
            this.labels[j] = "消磨一些时间";
            this.selectable[j] = true;
            if (MGW.gameData.isEvening()) {
                this.kinds[sleepIndex] = 4;
                this.maps[sleepIndex] = 0;
                this.subIndices[sleepIndex] = 0;
                this.labels[sleepIndex] = "该睡觉了";
                this.selectable[sleepIndex] = true;
            }
        }
        updateStatus();
    }

    public final void update(KeyState keyState) {
        // Fire only flags the choice when the row is selectable; the move itself happens on later
        // render calls.
        if (keyState.fire && this.cursor >= 0 && this.cursor <= this.itemCount && this.selectable[this.cursor]) {
            this.chosen = true;
        }
        // This leaves chosen, cursor and the rows untouched, so the menu is unchanged if this
        // screen is shown again.
        if (keyState.softLeft) {
            MGW.canvas.state = 1;
            MGW.canvas.refresh();
        }
    }

    public final void render(Graphics graphics, KeyState keyState) {
        if (this.finished) {
            return;
        }
        this.frameCounter++;
        // The shared blink flag flips every 5 frames. Resetting at 10000, a multiple of 5, keeps
        // the counter bounded without changing that rhythm.
        if (this.frameCounter % 5 == 0) {
            TimedAnimation.blinkOn = !TimedAnimation.blinkOn;
        }
        if (this.frameCounter == 10000) {
            this.frameCounter = 0;
        }
        graphics.setFont(MGW.font);
        if (this.chosen) {
            // Each call advances introFrame by one and draws every tile whose value in the chosen
            // 7x7 pattern has been reached. The largest value in any pattern is 18, so by frame 19
            // every tile has been drawn.
            if (this.introPlaying) {
                int nextRow = 0;
                this.introFrame++;
                if (this.introFrame < 20) {
                    while (true) {
                        int row = nextRow;
                        if (row >= 7) {
                            break;
                        }
                        for (int col = 0; col < 7; col++) {
                            if (this.patterns[this.tileIndex][row][col] <= this.introFrame) {
                                graphics.drawImage(this.tileImage, col * this.tileImage.getWidth(), row * this.tileImage.getHeight(), 20);
                            }
                        }
                        nextRow = row + 1;
                    }
                } else {
                    graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_LARGE));
                    graphics.setColor(15667760);
                    graphics.drawString("移动中...", MGW.getViewCenterX() - 20, MGW.getViewCenterY(), 20);
                    // The next render call takes the else branch below and applies the chosen row.
                    this.introPlaying = false;
                }
            } else {
                // finished makes all later render calls return at once, so the action below runs
                // only once.
                this.finished = true;
                if (this.kinds[this.cursor] == 3) {
                    // The same 30 that updateStatus passes to getTimeAfter for this row.
                    MGW.gameData.addMinutes(30);
                    MGW.changeScene(22);
                } else if (this.kinds[this.cursor] == 4) {
                    MGW.gameData.nextDay();
                    // Sleeping starts the next day at map 3, submap 2 before scene 23 is entered.
                    MGW.gameData.moveTo(3, 2);
                    MGW.changeScene(23);
                } else if (this.kinds[this.cursor] == 6) {
                    MGW.changeScene(91);
                } else {
                    // The move time is read before moveTo changes the location, with the same
                    // arguments updateStatus used, so the time added matches the range shown to
                    // the player.
                    int moveTime = MGW.gameData.getMoveTime(this.maps[this.cursor], this.subIndices[this.cursor]);
                    MGW.gameData.moveTo(this.maps[this.cursor], this.subIndices[this.cursor]);
                    MGW.gameData.addMinutes(moveTime);
                    MGW.changeScene(22);
                }
                System.gc();
            }
        } else {
            boolean moved = false;
            // Only the first pass can move the cursor, so each render call moves at most one row.
            // The three 20 ms sleeps hold the frame for about 60 ms either way.
            for (int k = 0; k < 3; k++) {
                if (!moved) {
                    if (keyState.up) {
                        if (this.cursor > 0) {
                            int previous = this.cursor - 1;
                            if (previous >= 0) {
                                this.cursor = previous;
                            }
                            // Moving above the window makes the new cursor row the top visible
                            // row.
                            if (this.scrollTop > this.cursor) {
                                this.scrollTop = this.cursor;
                            }
                            updateStatus();
                            moved = true;
                        }
                    } else if (keyState.down && this.cursor < this.itemCount - 1) {
                        int next = this.cursor + 1;
                        if (next < this.itemCount) {
                            this.cursor = next;
                        }
                        // Keep the cursor inside the three visible rows
                        if (this.scrollTop - 1 <= this.cursor - 3 && this.cursor - 3 >= 0) {
                            this.scrollTop = (this.cursor - 3) + 1;
                        }
                        updateStatus();
                        moved = true;
                    }
                    // The key state is consumed on each pass until a move is made, so a held key
                    // does not repeat within this call.
                    keyState.consume();
                }
                try {
                    Thread.sleep(20);
                } catch (Exception e) {
                }
            }
            graphics.setColor(0);
            graphics.fillRect(0, 0, MGW.getViewWidth(), MGW.getViewHeight());
            graphics.drawImage(MGW.bgMoveImage, 0, 0, 20);
            graphics.setColor(255, 255, 255);
            graphics.drawString(new StringBuffer().append("剩余").append(Integer.toString(MGW.gameData.getDaysLeft())).append("天").toString(), 6, 101, 20);
            graphics.drawString(this.statusText, 6, 121, 20);
            // The header reads "where to go?" for a selectable row, "already here" for the
            // player's own row, and "can't go there" for any other blocked row.
            if (this.selectable[this.cursor]) {
                graphics.drawString("打算去哪?", 18, 76, 20);
            } else if (this.cursor == this.currentIndex) {
                graphics.drawString("在这里了!", 18, 76, 20);
            } else {
                graphics.drawString("不能去那!", 18, 76, 20);
            }
            int lineY = 15;
            // At most three rows are drawn, starting at scrollTop and stopping early at the end of
            // the list. Blocked rows are drawn in a khaki tone instead of black.
            for (int row = 0; row < 3 && row + this.scrollTop < this.itemCount; row++) {
                if (this.selectable[row + this.scrollTop]) {
                    graphics.setColor(0, 0, 0);
                } else {
                    graphics.setColor(192, 192, 128);
                }
                // The cursor row gets a green bar behind it when it can be chosen and a red bar
                // when it cannot.
                if (row + this.scrollTop == this.cursor) {
                    if (this.selectable[row + this.scrollTop]) {
                        graphics.drawImage(MGW.greenBarImage, 12, lineY - 1, 20);
                    } else {
                        graphics.drawImage(MGW.redBarImage, 12, lineY - 1, 20);
                    }
                    this.blinkCounter++;
                    if (this.blinkCounter > 5) {
                        this.blinkCounter = 0;
                        this.blink = !this.blink;
                    }
                    graphics.drawString(this.labels[row + this.scrollTop], 18, lineY, 20);
                } else if (row + this.scrollTop == this.currentIndex) {
                    graphics.drawString(this.labels[row + this.scrollTop], 18, lineY, 20);
                } else {
                    graphics.drawString(this.labels[row + this.scrollTop], 18, lineY, 20);
                }
                lineY += MGW.getFontHeightOffset(2);
            }
        }
    }

    /**
     * Must run after any cursor change. Pass time shows the current time through 30 minutes later,
     * sleep and confession show only the current time, and a selectable place shows the current
     * time through the arrival time from getMoveTime. An unselectable place shows the current time
     * alone.
     */
    private void updateStatus() {
        if (this.kinds[this.cursor] == 3) {
            this.statusText = new StringBuffer().append(MGW.gameData.getTimeText()).append("至").append(MGW.gameData.getTimeAfter(30)).toString();
        } else if (this.kinds[this.cursor] == 4 || this.kinds[this.cursor] == 6) {
            this.statusText = MGW.gameData.getTimeText();
        } else if (this.selectable[this.cursor]) {
            this.statusText = new StringBuffer().append(MGW.gameData.getTimeText()).append("至").append(MGW.gameData.getTimeAfter(MGW.gameData.getMoveTime(this.maps[this.cursor], this.subIndices[this.cursor]))).toString();
        } else {
            this.statusText = MGW.gameData.getTimeText();
        }
    }
}
