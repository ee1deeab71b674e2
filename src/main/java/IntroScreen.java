/*
 * Fades in the weekday heading and the day's titles, then starts the day's stage. Each render pass
 * runs only when isRunning() is false. It draws one fade step and calls setDeadline for the next,
 * 50 ms between steps and 500 ms after the last. The pass after the last step builds a Stage for
 * the current day. It then goes to the event scene, or to travel or the confession if no event is
 * pending.
 */
import javax.microedition.lcdui.Graphics;

public final class IntroScreen extends TimedAnimation {
    private boolean done = false;
    private int[] colors;
    private int step;
    private String[] lines;

    public IntroScreen() {
        this.step = 0;
        // Fifteen entries, so the fade has fifteen drawn frames; the array length also decides
        // when the stage starts.
        this.colors = new int[]{1118481, 2236962, 3355443, 4473924, 5592405, 6710886, 7829367, 8947848, 10066329, 11184810, 12303291, 13421772, 14540253, 15658734, 16777215};
        this.lines = MGW.gameData.getDayTitles();
    }

    public final void update(KeyState keyState) {
    }

    public final void render(Graphics graphics, KeyState keyState) {
        graphics.setClip(0, 0, 176, 220);
        // done keeps the stage from being built twice if render is called again before the scene
        // changes.
        if (!this.done && !isRunning()) {
            if (this.step >= this.colors.length) {
                this.done = true;
                MGW.stage = new Stage(MGW.gameData.day);
                if (MGW.stage == null) {
                    MGW.showErrorScene();
                }
                int chara = MGW.stage.findNextChara();
                int event = MGW.stage.findNextEvent();
                // With no event here the player goes to travel (21), or to the confession (91) once
                // the ending time has come; otherwise the event plays in scene 22.
                if (chara <= 0 || event <= 0) {
                    if (MGW.gameData.isEndingTime()) {
                        MGW.changeScene(91);
                    } else {
                        MGW.changeScene(21);
                    }
                } else {
                    MGW.changeScene(22);
                }
                System.gc();
                return;
            }
            graphics.setColor(255);
            graphics.fillRect(0, 0, MGW.getViewWidth(), MGW.getViewHeight());
            // Fade the text in from dark to white
            graphics.setColor(this.colors[this.step]);
            // Day 8 is labelled as weekday 1 instead of 8.
            if (MGW.gameData.day == 8) {
                graphics.drawString("星期1", MGW.getViewCenterX(), 40, Graphics.TOP | Graphics.HCENTER);
            } else {
                graphics.drawString(new StringBuffer().append("星期").append(Integer.toString(MGW.gameData.day)).toString(), MGW.getViewCenterX(), 40, Graphics.TOP | Graphics.HCENTER);
            }
            int i = 0;
            while (i < this.lines.length) {
                // Title lines stack downward from y = 70, one font-height step apart.
                graphics.drawString(this.lines[i], MGW.getViewCenterX(), (i * MGW.getFontHeightOffset(2)) + 70, Graphics.TOP | Graphics.HCENTER);
                i++;
            }
            this.step++;
            // Once the last color has been drawn, the longer 500 ms hold lets the white text stay
            // on screen. The pass after it takes the branch at the top.
            if (this.step >= this.colors.length) {
                setDeadline(500);
            } else {
                setDeadline(50);
            }
        }
    }
}
