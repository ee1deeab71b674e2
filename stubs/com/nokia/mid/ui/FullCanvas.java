/*
 * Stand-in for com.nokia.mid.ui.FullCanvas of the Nokia UI API, which no package registry serves.
 * It is only a Canvas that asks for full-screen mode; the game calls nothing else of it.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
