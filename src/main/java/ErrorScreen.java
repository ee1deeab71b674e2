/*
 * Shows a fixed-layout network-failure notice with a highlighted exit label, and ends the MIDlet
 * when fire or the right soft key is pressed.
 */
import javax.microedition.lcdui.Graphics;

public final class ErrorScreen extends TimedAnimation {
	MGW midlet;

	public ErrorScreen(MGW midlet) {
		this.midlet = midlet;
	}

	public final void update(KeyState keyState) {
		if (keyState.fire || keyState.softRight) {
			midlet.notifyDestroyed();
		}
	}

	private void drawFailure(Graphics g) {
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, 255, 255);

		g.setColor(0, 0, 255);
		// The blue box spans x 25 to 97 behind the exit label drawn in white at y 80.
		g.fillRect(25, 80, 72, 18);

		g.drawString("真人恋爱", 62, 2, Graphics.TOP | Graphics.HCENTER);
		g.drawString("连接网络失败", 62, 20, Graphics.TOP | Graphics.HCENTER);
		g.drawString("稍后再试", 62, 40, Graphics.TOP | Graphics.HCENTER);
		g.setColor(255, 255, 255);
		g.drawString("退出游戏", 62, 80, Graphics.TOP | Graphics.HCENTER);
	}

	public final void render(Graphics g, KeyState ks) {
		try {
			g.setClip(0, 0, 176, 220);
			drawFailure(g);
		} catch (Exception ex) {
		}
	}
}
