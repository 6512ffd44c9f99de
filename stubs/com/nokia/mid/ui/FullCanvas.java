/*
 * Stand-in for FullCanvas of Nokia's UI API, which no package registry serves: a plain MIDP 2.0
 * Canvas that puts itself in full-screen mode. It holds only what GameCanvas uses of it.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
