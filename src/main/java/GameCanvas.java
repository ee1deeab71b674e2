/*
 * Full-screen canvas that turns key events into the shared KeyState and paints whichever of four
 * states is active: 0 forwards keys to the current MGW scene and shows the off-screen buffer, 1 is
 * a four-row in-game menu, 2 a scrolling help text, 3 a please-wait screen. Other classes switch
 * screens by setting state, and sometimes pendingExit, then calling refresh. MGW.loadStep values 1
 * to 3 override all of this with splash images.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends FullCanvas {
	/**
	 * Counts paints while MGW is saving or loading images and wraps from 8 back to 0.
	 */
	public int animFrame = 0;

	private Image loadFrame0;

	private Image loadFrame1;

	private Image loadFrame2;

	private Image loadFrame3;

	/**
	 * 130x140 off-screen image prepared in the constructor with a yellow fill and a loading
	 * caption; getBufferGraphics hands out its Graphics and state 0 paints it centred at (88,
	 * 104).
	 */
	private Image bufferImage;

	public Image titleImage;

	public Image copyrightImage;

	private Graphics bufferGraphics;

	private KeyState keyState;

	/**
	 * 0 passes keys to MGW.scene, 1 shows the in-game menu, 2 the help text and 3 the please-wait
	 * screen; construction starts in 3.
	 */
	public int state;

	/**
	 * Selected menu row from 0 to 3; the highlight bar sits at y = menuIndex * 20 + 60, so row 2
	 * is at 100.
	 */
	public int menuIndex = 0;

	/**
	 * First help line shown, from 0 to 26: eight rows fit and 26 + 8 = 34 lines.
	 */
	public int scrollOffset = 0;

	String[] helpText;

	/**
	 * Set when help is opened from the title menu, so the left soft key leaves help through scene
	 * 11 instead of the in-game menu.
	 */
	public boolean pendingExit;

	/**
	 * serviceRepaints blocks until the pending paint finishes, so a caller that sets state and
	 * refreshes has that screen drawn before its next step.
	 */
	public final void refresh() {
		repaint();
		serviceRepaints();
	}

	/**
	 * White triangle 6 pixels wide at y narrowing to 2 at y + 4, so it points down; the previous
	 * colour is restored.
	 */
	public final void drawUpArrow(Graphics g, int x, int y) {
		int col = g.getColor();
		g.setColor(0xffffff);
		g.fillRect(x, y, 6, 3);
		g.fillRect(x + 1, y + 3, 4, 1);
		g.fillRect(x + 2, y + 4, 2, 1);
		g.setColor(col);
	}

	public final void drawDownArrow(Graphics g, int x, int y) {
		int col = g.getColor();
		g.setColor(0xffffff);
		g.fillRect(x, y, 2, 1);
		g.fillRect(x - 1, y + 1, 4, 1);
		g.fillRect(x - 2, y + 2, 6, 3);
		g.setColor(col);
	}

	public final void drawHelp(Graphics g) {
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, 255, 255);

		g.setColor(255, 255, 255);
		for (int i = scrollOffset; i < 8 + scrollOffset; i++) {
			g.drawString(helpText[i], 8, 1 + (i + 1) * 18 - scrollOffset * 18, 20);
		}

		// The top shape marks earlier lines; the bottom one disappears at offset 26, where the
		// last line is shown.
		if (scrollOffset != 0) {
			drawDownArrow(g, 80, 5);
		}
		if (scrollOffset != 26) {
			drawUpArrow(g, 80, 170);
		}
	}

	public GameCanvas() {
		state = 3;
		scrollOffset = 0;
		pendingExit = false;
		helpText = new String[] { "【游戏介绍】", "奇特的梦境之旅，浪", "漫的爱情生活，与五", "位性格各异的美女，", "擦出爱情的火花，品", "尝香唇美体。", "", "【游戏规则】", "众多由网络选秀选出",
				"的漂亮美女作为真人", "女主角，7日之内，", "通过各种方法增加女", "主角对自己的好感度，", "追求成功则游戏通关，", "还有可能得到女主角",
				"的联系方式呦！", "", "【操作说明】", "方向键和数字键2，4，6，", "8选择选项，确定键和数", "字键5确认选项，左软键", "呼出系统菜单", "",
				"【关于】", "星海无线代理发行", "发行网站：", "mbox.publisher.example", "Tel:010-00000000 ", "EMAIL:", "support@publisher.example",
				"", "【内容提供】", "开发商: 蓝湖工作室", "www.developer.example" };
		keyState = new KeyState();

		try {
			titleImage = Image.createImage("/4.png");
			copyrightImage = Image.createImage("/5.png");
			loadFrame0 = Image.createImage("/loading0.png");
			loadFrame1 = Image.createImage("/loading1.png");
			loadFrame2 = Image.createImage("/loading2.png");
			loadFrame3 = Image.createImage("/loading3.png");
			bufferImage = Image.createImage(130, 140);
			bufferGraphics = bufferImage.getGraphics();
			bufferGraphics.setColor(0xf7d54f);
			bufferGraphics.fillRect(0, 0, 130, 140);
			bufferGraphics.setColor(96, 57, 19);
			bufferGraphics.drawString("加载中...", 40, 60, 20);
		} catch (Exception ex) {
		}

	}

	public final Graphics getBufferGraphics() {
		return bufferGraphics;
	}

	public final KeyState getKeyState() {
		return keyState;
	}

	protected final void keyPressed(int keyCode) {
		switch (state) {
		// Number keys map by code and other keys through getGameAction; flags stay set until
		// keyReleased clears them.
		case 0: {
			switch (keyCode) {
			case -6: {
				keyState.softRight = true;
				break;
			}
			case -7: {
				keyState.softLeft = true;
				break;
			}
			case Canvas.KEY_NUM2: {
				keyState.up = true;
				break;
			}
			case Canvas.KEY_NUM4: {
				keyState.left = true;
				break;
			}
			case Canvas.KEY_NUM5: {
				keyState.fire = true;
				break;
			}
			case Canvas.KEY_NUM6: {
				keyState.right = true;
				break;
			}
			case Canvas.KEY_NUM8: {
				keyState.down = true;
				break;
			}
			default: {
				int gameAction = 0;

				try {
					gameAction = getGameAction(keyCode);
				} catch (Exception ex1) {
				}

				switch (gameAction) {
				case Canvas.FIRE: {
					keyState.fire = true;
					break;
				}
				case Canvas.UP: {
					keyState.up = true;
					break;
				}
				case Canvas.DOWN: {
					keyState.down = true;
					break;
				}
				case Canvas.LEFT: {
					keyState.left = true;
					break;
				}
				case Canvas.RIGHT: {
					keyState.right = true;
					break;
				}
				}
			}
			}

			// The scene sees the flags on the key event itself, and state 0 never reaches the
			// shared handling below.
			if (MGW.scene != null) {
				MGW.scene.update(keyState);
			}

			return;
		}

		case 1: {
			switch (keyCode) {
			case -6:
			case Canvas.KEY_NUM5: {
				// Switching to state 3 and painting at once shows the please-wait screen before
				// the chosen action runs; resume and help then replace it with states 0 and 2.
				state = 3;
				refresh();

				switch (menuIndex) {
				case 0: {
					state = 0;
					refresh();
					break;
				}
				case 1: {
					state = 2;
					refresh();
					break;
				}
				case 2: {
					MGW.changeScene(11);
					break;
				}
				case 3: {
					MGW.changeScene(100);
					break;
				}
				}
				break;
			}
			case -7: {
				break;
			}
			case Canvas.KEY_NUM2: {
				if (menuIndex > 0) {
					menuIndex--;
				}

				refresh();
				break;
			}
			case Canvas.KEY_NUM8: {
				if (menuIndex < 3) {
					menuIndex++;
				}

				refresh();
				break;
			}
			default: {
				int gameAction = 0;

				try {
					gameAction = getGameAction(keyCode);
				} catch (Exception ex2) {
				}

				switch (gameAction) {
				case Canvas.FIRE: {
					state = 3;
					refresh();

					switch (menuIndex) {
					case 0: {
						state = 0;
						refresh();
						break;
					}
					case 1: {
						state = 2;
						refresh();
						break;
					}
					case 2: {
						MGW.changeScene(11);
						break;
					}
					case 3: {
						MGW.changeScene(100);
						break;
					}
					}
					break;
				}
				case Canvas.UP: {
					if (menuIndex > 0) {
						menuIndex--;
					}

					refresh();
					break;
				}
				case Canvas.DOWN: {
					if (menuIndex < 3) {
						menuIndex++;
					}

					refresh();
					break;
				}
				}

				break;
			}
			}
		}

		// State 1 falls through the end of its block to here, so menu and help both continue into
		// the shared handling; state 3 and any other value ignore keys.
		case 2: {
			break;
		}

		default:
			return;
		}

		// menu and help states continue with the shared soft-key and scrolling handling
		switch (keyCode) {
		case -7: {
			keyState.softLeft = true;

			// Clearing pendingExit makes the next help visit from the in-game menu return to the
			// menu.
			if (pendingExit) {
				state = 0;
				pendingExit = false;
				MGW.changeScene(11);
			} else {
				state = 1;
			}

			refresh();
			return;
		}
		case Canvas.KEY_NUM2: {
			// Scrolling also applies in state 1 because both states share this handling; the
			// bounds keep drawHelp within the 34 lines.
			if (scrollOffset > 0) {
				scrollOffset--;
			}

			refresh();
			return;
		}
		case Canvas.KEY_NUM8: {
			if (scrollOffset < 26) {
				scrollOffset++;
			}

			refresh();
			return;
		}
		default: {
			int gameAction = 0;

			try {
				gameAction = getGameAction(keyCode);
			} catch (Exception ex3) {
			}

			switch (gameAction) {
			case Canvas.UP: {
				if (scrollOffset > 0) {
					scrollOffset--;
				}

				refresh();
				break;
			}
			case Canvas.DOWN: {
				if (scrollOffset < 26) {
					scrollOffset++;
				}

				refresh();
				break;
			}
			}
		}
		}

	}

	/**
	 * Releasing a key clears the flag its press set.
	 */
	protected final void keyReleased(int keyCode) {
		// Flags are cleared whatever the state, so a key released after a state change still
		// resets.
		switch (keyCode) {
		case -6: {
			keyState.softRight = false;
			break;
		}
		case -7: {
			keyState.softLeft = false;
			break;
		}
		case Canvas.KEY_NUM2: {
			keyState.up = false;
			break;
		}
		case Canvas.KEY_NUM4: {
			keyState.left = false;
			break;
		}
		case Canvas.KEY_NUM5: {
			keyState.fire = false;
			break;
		}
		case Canvas.KEY_NUM6: {
			keyState.right = false;
			break;
		}
		case Canvas.KEY_NUM8: {
			keyState.down = false;
			break;
		}
		default: {
			int gameAction = 0;

			try {
				gameAction = getGameAction(keyCode);
			} catch (Exception ex4) {
			}

			switch (gameAction) {
			case Canvas.DOWN: {
				keyState.down = false;
				break;
			}
			case Canvas.FIRE: {
				keyState.fire = false;
				break;
			}
			case Canvas.LEFT: {
				keyState.left = false;
				break;
			}
			case Canvas.RIGHT: {
				keyState.right = false;
				break;
			}
			case Canvas.UP: {
				keyState.up = false;
				break;
			}
			}
		}
		}

	}

	public final void paint(Graphics g) {

		Image image = null;
		// begin to load
		// 动画

		if (MGW.saving || MGW.loadingImages) {
			// animFrame rises before the test, so the buffer changes on values 2, 4, 6 and 8,
			// showing loadFrame1, 2, 3 and then 0, after which it resets.
			animFrame++;
			if (animFrame % 8 == 0)
				bufferGraphics.drawImage(loadFrame0, MGW.getViewCenterX(), MGW.getViewHeight(),
						javax.microedition.lcdui.Graphics.BOTTOM | javax.microedition.lcdui.Graphics.HCENTER);
			else if (animFrame % 8 == 2)
				bufferGraphics.drawImage(loadFrame1, MGW.getViewCenterX(), MGW.getViewHeight(),
						javax.microedition.lcdui.Graphics.BOTTOM | javax.microedition.lcdui.Graphics.HCENTER);
			else if (animFrame % 8 == 4)
				bufferGraphics.drawImage(loadFrame2, MGW.getViewCenterX(), MGW.getViewHeight(),
						javax.microedition.lcdui.Graphics.BOTTOM | javax.microedition.lcdui.Graphics.HCENTER);
			else if (animFrame % 8 == 6)
				bufferGraphics.drawImage(loadFrame3, MGW.getViewCenterX(), MGW.getViewHeight(),
						javax.microedition.lcdui.Graphics.BOTTOM | javax.microedition.lcdui.Graphics.HCENTER);

			if (animFrame == 8)
				animFrame = 0;
		}
		// end
		switch (MGW.loadStep) {
		case 1:
			g.setColor(0xffffff);
			g.fillRect(0, -10, 176, 220);
			try {
				image = Image.createImage("/sp.png");
			} catch (Exception ex) {
			}

			g.drawImage(image, 0, 5, Graphics.TOP | Graphics.LEFT);
			break;
		case 2:
			g.setColor(0xffffff);
			g.fillRect(0, -10, 176, 220);

			try {
				image = Image.createImage("/COTA.png");
			} catch (Exception ex) {
			}

			g.drawImage(image, 5, 15, Graphics.TOP | Graphics.LEFT);
			break;
		case 3:
			g.setColor(0xffffff);
			g.fillRect(0, -10, 176, 220);

			try {
				image = Image.createImage("/cp.png");
			} catch (Exception ex) {
			}

			g.drawImage(image, 1, 0, Graphics.TOP | Graphics.LEFT);
			break;
		default:
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, getWidth(), getHeight());
			switch (state) {
			case 0: {
				g.drawImage(bufferImage, 88, 104, Graphics.VCENTER | Graphics.HCENTER);
				// blinkOn chooses which of the two images is drawn over the top-left corner.
				if (TimedAnimation.blinkOn) {
					g.drawImage(titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				} else {
					g.drawImage(copyrightImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				}

				return;
			}
			case 1: {
				// draw menu
				g.setColor(0, 0, 255);
				g.fillRect(50, menuIndex * 20 + 60, 80, 18);
				g.setColor(255, 255, 255);
				g.drawString("继续游戏", 58, 60, 20);
				g.drawString("游戏帮助", 58, 80, 20);
				g.drawString("返回主菜单", 50, 100, 20);
				g.drawString("退出游戏", 58, 120, 20);
				if (TimedAnimation.blinkOn) {
					g.drawImage(titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				} else {
					g.drawImage(copyrightImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				}
				return;
			}
			case 2: {
				// draw help
				drawHelp(g);
				return;
			}
			case 3: {
				// draw loading screen
				drawLoading(g);
				if (TimedAnimation.blinkOn) {
					g.drawImage(titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				} else {
					g.drawImage(copyrightImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				}

				return;
			}
			}
		}
	}

	public final void drawLoading(Graphics g) {
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE));
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, 255, 255);
		g.setColor(255, 255, 255);
		g.drawString("请稍候,", 66, 70, 20);
		g.drawString("数据处理中...", 53, 95, 20);
	}
}
