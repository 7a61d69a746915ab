package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: only the call that
 * TileMap makes. DirectUtils hands out the working one.
 */
public interface DirectGraphics
{
    /**
     * Draws the whole image turned by manipulation: 8192 mirrors it left to right, 16384 top to
     * bottom and 180 turns it half round; anything else draws it as it is.
     */
    void drawImage( Image image, int x, int y, int anchor, int manipulation );
}
