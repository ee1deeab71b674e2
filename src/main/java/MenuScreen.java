/*
 * Runs the title screen: mode 0 cycles through six option icons and mode 1 adjusts a display level
 * from 1 to 3 on a bar. update only moves the selection or sets confirmed, and the next draw acts
 * on the confirmation, starting or loading a game through MGW, opening settings or help, or
 * changing to the exit scene. render waits while isRunning() is true, skips its first call, then
 * calls MGW.checkMemory on each call until MGW.checkDone is set.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen extends TimedAnimation {
	MGW midlet;

	private int menuIndex = 0;

	private int mode = 0;

	private int level = 1;

	/**
	 * Last selectable index; stays 0 if any of the six icons fails to load, so the selection
	 * cannot move.
	 */
	private int maxIndex;

	/**
	 * Set once an option is carried out so render stops drawing; opening settings clears it again.
	 */
	private boolean started = false;

	/**
	 * Set by update and consumed by the next drawMenu or drawSettings call.
	 */
	public boolean confirmed = false;

	private Image[] headerImages;
	private String[][] settingTexts;
	private Image[] menuIcons;
	private boolean initialized = false;

	public MenuScreen(MGW midlet) {
		this.midlet = midlet;
		MGW.confessed = false;
		maxIndex = 0;

		try {
			menuIcons = new Image[6];
			menuIcons[0] = Image.createImage("/kaishi.png");
			menuIcons[1] = Image.createImage("/jixu.png");
			menuIcons[2] = Image.createImage("/sheding.png");
			menuIcons[3] = Image.createImage("/aiqing.png");
			menuIcons[4] = Image.createImage("/bangzhu.png");
			menuIcons[5] = Image.createImage("/tuichu.png");
			maxIndex = menuIcons.length - 1;
		} catch (Exception ex) {
		}

		// Rows are indexed by level; row 0 is left empty.
		settingTexts = new String[6][2];
		settingTexts[1][0] = "显示人物：否";
		settingTexts[1][1] = "背景：无";
		settingTexts[2][0] = "显示人物：是";
		settingTexts[2][1] = "背景：事件才有";
		settingTexts[3][0] = "显示人物：是";
		settingTexts[3][1] = "背景:一直都有";
		settingTexts[4][0] = "登场人物：大";
		settingTexts[4][1] = "布景:有事才有";
		settingTexts[5][0] = "登场人物：大";
		settingTexts[5][1] = "布景:一直都有";

		// Index 1 can only be chosen when a saved game exists, so the menu starts on it in that
		// case.
		if (MGW.hasSavedGame()) {
			menuIndex = 1;
		}

		headerImages = new Image[3];

		try {
			headerImages[0] = Image.createImage("/title.png");
			headerImages[1] = Image.createImage("/copyright.png");
			headerImages[2] = Image.createImage("/x.png");
		} catch (Exception ex) {
			// A missing header image switches to the error scene.
			MGW.showErrorScene();
		}

	}

	public final void update(KeyState keyState) {
		if (mode == 0) {
			// Left and right wrap around and skip index 1 when there is no saved game. Without
			// one, left from 2 lands on 0.
			if (keyState.left) {
				if (menuIndex > 0) {
					menuIndex--;
					if (menuIndex == 1 && !MGW.hasSavedGame()) {
						menuIndex--;
					}
				} else {
					menuIndex = maxIndex;
				}
				return;
			}
			// Right wraps from maxIndex to 0; from 0 without a saved game it passes 1 and lands on
			// 2.
			if (keyState.right) {
				if (menuIndex + 1 <= maxIndex) {
					menuIndex++;
					if (menuIndex == 1 && !MGW.hasSavedGame()) {
						menuIndex++;
					}
				} else {
					menuIndex = 0;
				}
			} else if (!keyState.fire && (!keyState.softRight || menuIndex > maxIndex)) {
			} else {
				// Reached on fire, or on the right soft key while menuIndex is within maxIndex;
				// right pressed together with fire moves instead.
				confirmed = true;
			}

			return;
		}
		
		// Down or left lowers the level and up or right raises it, keeping it within 1 to 3.
		if ((keyState.down || keyState.left) && level > 1) {
			level--;
		} else if ((keyState.up || keyState.right) && level < 3) {
			level++;
		} else if ((keyState.fire || keyState.softLeft || keyState.softRight) && level >= 1 && level <= 5) {
			confirmed = true;
		}
	}

	private void drawSettings(Graphics g) {

		g.setColor(0, 0, 102);
		g.fillRect(0, 0, MGW.getViewWidth(), MGW.getViewHeight());
		g.setFont(MGW.font);
		// A confirmation is applied on the next draw: level goes to MGW.displayLevel and the title
		// menu returns.
		if (confirmed) {
			confirmed = false;
			mode = 0;
			MGW.displayLevel = level;
			return;
		}
		try {
			if (level == 3) {
				g.drawImage(Image.createImage("/31-1.png"), 0, 0, 20);
			}

			g.setColor(0xC0, 0xC0, 0xFF);
			g.translate(0, -8);
			g.fillRoundRect(15, 9, MGW.getViewWidth() - 28, MGW.getFontHeightOffset(4), 6, 6);
			g.setColor(0x40, 0x40, 0xFF);
			g.fillRoundRect(14, 8, MGW.getViewWidth() - 28, MGW.getFontHeightOffset(4), 6, 6);
			g.setColor(0xFF, 0xFF, 0xFF);
			g.drawString("设定", MGW.getViewCenterX(), 10, Graphics.TOP | Graphics.HCENTER);
			g.translate(0, 8);

			if (level != 1) {
				g.drawImage(Image.createImage("/02-1.png"), MGW.getViewCenterX(), 0, Graphics.TOP | Graphics.LEFT);
			}

			// Colours are indexed by level, so level 2 draws 0xFF4444.
			g.setColor(new int[] { 0x000000, 0x44FFFF, 0xFF4444, 0xFF44FF, 0xFFFF44, 0x44FF44 }[level]);

			// The width minus 10-pixel margins on each side is split into three blocks. The 130-wide
			// view gives 36 pixels each, so level 2 fills 72.
			int levelBlockWidth = (MGW.getViewWidth() - 20) / 3;
			g.fillRect(10, 60, levelBlockWidth * level, 15);

			g.setColor(0xFFFFFF);
			g.drawRect(9, 59, levelBlockWidth * 3 + 2, 17);
			g.drawRect(10, 60, levelBlockWidth * 3, 15);

			// Dividers at i = 1 and 2 split the bar; with 36-pixel blocks they fall at x 46 and
			// 82.
			for (int i = 1; i < 3; i++) {
				g.drawLine(10 + i * levelBlockWidth, 60, 10 + i * levelBlockWidth, 75);
			}
			g.drawString(Integer.toString(level), MGW.getViewCenterX(), 63, Graphics.TOP | Graphics.HCENTER);

			g.setColor(0xC0, 0xC0, 0xFF);
			g.drawRoundRect(11, 81, MGW.getViewWidth() - 20, 55, 6, 6);
			g.setColor(0x40, 0x40, 0xFF);
			g.fillRoundRect(10, 80, MGW.getViewWidth() - 20, 55, 6, 6);
			g.setColor(255, 255, 255);
			g.drawRoundRect(10, 80, MGW.getViewWidth() - 20, 55, 6, 6);

			for (int i = 0; i < settingTexts[level].length; ++i) {
				g.drawString(settingTexts[level][i], 15, 86 + i * MGW.getFontHeightOffset(2), Graphics.TOP | Graphics.LEFT);
			}
		}

		catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void drawMenu(Graphics g) {
		g.setColor(0x1683c1);
		g.fillRect(0, 0, MGW.getViewWidth(), MGW.getViewHeight());
		g.setFont(MGW.font);
		if (confirmed) {
			started = true;
			confirmed = false;
			switch (menuIndex) {
			case 0:
				// Continue also starts from initGame before loading the saved state; the selection
				// skips it when MGW.hasSavedGame() is false.
				MGW.initGame();
				MGW.changeScene(23);
				break;

			case 1:
				MGW.initGame();
				MGW.gameData.loadState();
				MGW.changeScene(23);
				break;

			case 2:
				mode = 1;
				level = MGW.displayLevel;
				started = false;
				break;

			case 3:
				MGW.initGame();
				if(MGW.hasSavedGame()) {
					MGW.gameData.loadState();
				}
				MGW.changeScene(12);
				break;

			case 4:
				// Help runs on the canvas with pendingExit set, so leaving it goes back through
				// scene 11.
				MGW.canvas.state = 2;
				MGW.canvas.pendingExit = true;
				MGW.canvas.refresh();
				break;

			case 5:
				MGW.changeScene(100);
				break;
			}


		} else {

			g.drawImage(headerImages[0], MGW.getViewCenterX(), 4, Graphics.TOP | Graphics.HCENTER);
			g.drawImage(headerImages[2], MGW.getViewCenterX(), 90, Graphics.TOP | Graphics.HCENTER);
			g.drawImage(headerImages[1], MGW.getViewCenterX(), 120, Graphics.TOP | Graphics.HCENTER);
			g.setColor(0x000000);
			g.drawImage(menuIcons[menuIndex], MGW.getViewCenterX(), 89, Graphics.TOP | Graphics.HCENTER);
		}

		// Leaves the help state from case 4 in place; otherwise the canvas shows its state 0
		// screen.
		if (MGW.canvas.state != 2) {
			MGW.canvas.state = 0;
		}

	}

	public final void render(Graphics g, KeyState ks) {
		if (started || this.isRunning()) {
			return;
		}

		// The first render after construction draws nothing.
		if (!initialized) {
			initialized = true;
			return;
		}

		if (!MGW.checkDone) {
			MGW.checkMemory();
			return;
		}

		if (mode == 0) {
			drawMenu(g);
		} else {
			drawSettings(g);
		}
	}
}
