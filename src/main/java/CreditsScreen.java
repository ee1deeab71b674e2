/*
 * Scrolls a list of colour-coded credit lines upward over a centred emblem, then switches to an
 * end screen showing the emblem and a closing caption. render chooses between the two through the
 * finished flag, which drawCredits sets once the list has scrolled through, and the right soft key
 * hands control to the canvas menu state at any time.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CreditsScreen extends TimedAnimation {
	/**
	 * Each entry pairs a colour code with its text: "1" draws pink, "3" green and anything else
	 * white; the empty entries serve as spacing lines.
	 */
	private static final String[][] creditLines = new String[][] { { "0", "" }, { "0", "" }, { "0", "" }, { "0", "" },
			{ "1", "真人恋爱" }, { "1", "－梦境传说－" }, { "0", "" }, { "0", "" }, { "0", "出品" }, { "0", "蓝湖工作室" }, { "0", "" }, { "0", "" }, { "0", "" }, { "0", "" },
			{ "0", "" }, { "3", "特此感谢" }, { "3", "您参与到游戏中" }, { "0", "" } };
	MGW midlet;

	private int finished = 0;

	private int scrollY = 0;

	private int lineIndex = 0;

	private Image emblemImage;

	public CreditsScreen(MGW midlet) {
		this.midlet = midlet;
		finished = 0;
		lineIndex = 0;
		scrollY = MGW.getFontHeightOffset(2);

		try {
			emblemImage = Image.createImage("/emblem.png");
		} catch (Exception ex) {
		}

	}

	public final void update(KeyState keyState) {
		if (keyState.softRight) {
			MGW.canvas.state = 1;
			MGW.canvas.refresh();
		}
	}

	private void drawEndScreen(Graphics g) {
		g.setFont(MGW.font);
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, MGW.getViewWidth(), MGW.getViewHeight());
		// The shift puts the emblem's top-left corner 30 pixels left of and 40 above the view
		// centre; translating back restores the origin.
		g.translate(-30, -40);
		g.drawImage(emblemImage, MGW.getViewCenterX(), MGW.getViewCenterY(),
				Graphics.TOP | Graphics.LEFT);
		g.setColor(0xC0, 0xC0, 0xC0);
		g.drawString("* 结束 *", MGW.getViewWidth() - 10, MGW.getViewHeight() - 10,
				Graphics.BOTTOM | Graphics.RIGHT);
		g.translate(30, 40);
	}

	private void drawCredits(Graphics g) {
		g.setFont(MGW.font);
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, MGW.getViewWidth(), MGW.getViewHeight());
		g.drawImage(emblemImage, MGW.getViewCenterX(), MGW.getViewCenterY(),
				Graphics.VCENTER | Graphics.HCENTER);

		int y = scrollY - MGW.getFontHeightOffset(2);
		int i = lineIndex;

		while (y < MGW.getViewHeight()) {
			if (creditLines[i][0].equals("1")) {
				g.setColor(255, 128, 128);
			} else if (creditLines[i][0].equals("3")) {
				g.setColor(64, 192, 64);
			} else {
				g.setColor(255, 255, 255);
			}

			g.drawString(creditLines[i++][1], MGW.getViewCenterX(), y, Graphics.TOP | Graphics.HCENTER);
			y += MGW.getFontHeightOffset(2);

			// Stopping at length - 1 leaves the final entry undrawn.
			if (i >= creditLines.length - 1) {
				break;
			}
		}

		// With a line step of 14, the text rises one pixel per call for 14 calls, then scrollY
		// resets to 14 and lineIndex moves on one entry; finished is set when lineIndex reaches
		// 17.
		if (--scrollY < 0) {
			scrollY = MGW.getFontHeightOffset(2);
			if (++lineIndex >= creditLines.length - 1) {
				finished = 1;
			}
		}

	}

	public final void render(Graphics g, KeyState ks) {
		if (this.isRunning()) {
			return;
		}
		if (finished == 0) {
			drawCredits(g);
		} else {
			drawEndScreen(g);
		}
	}
}
