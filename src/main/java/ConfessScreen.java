/*
 * Lets the player pick the character to confess to. The constructor loads portraits for characters
 * 1 to 6 and ignores load failures. update moves the selection and sets chosen on fire. The next
 * render call acts on that choice once: it records the confession according to the character's
 * affinity level and switches to scene 22. After that, render returns without drawing.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ConfessScreen extends TimedAnimation {
    public boolean chosen = false;
    private boolean finished = false;
    private Image[] portraits;
    MGW game;
    /**
     * Character number under the cursor; it starts at 2, and the arrow keys keep it between 1 and
     * 5.
     */
    private int selected = 2;

    public ConfessScreen(MGW midlet) {
        this.game = midlet;
        try {
            // Seven slots let the character number be the index directly; slot 0 is never filled.
            this.portraits = new Image[7];
            for (int i = 1; i <= 6; i++) {
                // If a load throws, the loop stops and the remaining slots stay null; render
                // checks for null before drawing.
                this.portraits[i] = MGW.gameData.loadCharaImage(i, 9, 1);
            }
        } catch (Exception e) {
        }
    }

    public final void update(KeyState keyState) {
        // Up and left step back and wrap from 1 to 5; down and right step forward and wrap from 5
        // to 1 (5 + 1 < 6 is false, so 5 goes to 1).
        if (keyState.up || keyState.left) {
            if (this.selected > 1) {
                this.selected--;
            } else {
                this.selected = 5;
            }
        } else if (keyState.down || keyState.right) {
            if (this.selected + 1 < 6) {
                this.selected++;
            } else {
                this.selected = 1;
            }
        } else if (keyState.fire && this.selected <= 6) {
            this.chosen = true;
        }
    }

    public final void render(Graphics graphics, KeyState keyState) {
        if (this.finished) {
            return;
        }
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, MGW.getViewWidth(), MGW.getViewHeight());
        // The choice is consumed here, and finished makes every later render call return at once,
        // so the outcome is applied only once.
        if (this.chosen) {
            this.finished = true;
            this.chosen = false;
            int i = MGW.gameData.getAffinityLevel(this.selected);
            // Result -1 also sets every other character's affinity to 0; 1 and 2 pick other
            // follow-up scenes, and any other result changes only the scene.
            if (i == -1) {
                MGW.confessedChara = this.selected;
                MGW.endingEvent = 99;
                MGW.confessed = true;
                for (int other = 1; other <= 6; other++) {
                    if (other != this.selected) {
                        MGW.gameData.changeAffinity(other, 0, 2);
                    }
                }
            } else if (i == 1) {
                MGW.confessedChara = this.selected;
                MGW.endingEvent = 98;
                MGW.confessed = true;
            } else if (i == 2) {
                MGW.confessedChara = this.selected;
                MGW.endingEvent = 100;
                MGW.confessed = true;
            }
            MGW.changeScene(22);
            return;
        }
        // The portrait is drawn 3 pixels inside the panel's top-left corner.
        graphics.drawImage(MGW.panelImage, 35, 15, 20);
        if (this.portraits[this.selected] != null) {
            graphics.drawImage(this.portraits[this.selected], 38, 18, 20);
        }
        graphics.setColor(255, 255, 255);
        graphics.drawString("向谁表白？", MGW.getViewCenterX(), 94, Graphics.TOP | Graphics.HCENTER);
        graphics.drawString(MGW.gameData.getCharaName(this.selected), MGW.getViewCenterX(), 94 + MGW.getFontHeightOffset(4), Graphics.TOP | Graphics.HCENTER);
    }
}
