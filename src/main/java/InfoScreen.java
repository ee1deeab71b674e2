import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Info screen listing the affinity of charas 1 to 5 on a blue full-screen background; any fire
 * or back press returns to scene 11.
 */
public final class InfoScreen extends TimedAnimation {

    MGW game;

    public InfoScreen(MGW midlet) {
        this.game = midlet;
    }

    public final void update(KeyState keyState) {
        if (keyState.fire || keyState.softLeft) {
            MGW.changeScene(11);
        }
    }

    private void drawStatusLines(Graphics g) {
        String[] lines = null;
        try {
            lines = new String[6];
            // Charas start at 1, so chara i fills slot i - 1; one not unlocked shows its name
            // followed by 0.
            for (int i = 1; i <= MGW.gameData.charaCount - 1; i++) {
                if (MGW.gameData.isUnlocked(i)) {
                    lines[i - 1] = "" + MGW.gameData.getCharaName(i) + MGW.gameData.getAffinity(i);
                } else {
                    lines[i - 1] = MGW.gameData.getCharaName(i) + "0";
                }
            }
            g.setColor(0, 0, 255);
            g.fillRect(0, 0, 176, 220);
            g.setColor(0xff00ff);
            g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_LARGE));
            // Rows are 28 pixels apart from y = 8, so the five rows land at 8, 36, 64, 92 and 120.
            for (int i = 0; i < 5; i++) {
                g.drawString(lines[i], 10, 8 + i * 28, Graphics.TOP | Graphics.LEFT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void render(Graphics g, KeyState keyState) {
        g.setClip(0, 0, 176, 220);
        drawStatusLines(g);
    }
}
