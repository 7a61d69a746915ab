package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: only the call that
 * TileMap makes. DirectUtils hands out the working one.
 */
public interface DirectGraphics
{
    int FLIP_HORIZONTAL = 0x2000;
    int FLIP_VERTICAL = 0x4000;
    int ROTATE_180 = 180;

    /**
     * Draws the whole image turned by manipulation: FLIP_HORIZONTAL mirrors it left to right,
     * FLIP_VERTICAL top to bottom and ROTATE_180 turns it half round; anything else draws it as it
     * is.
     */
    void drawImage( Image image, int x, int y, int anchor, int manipulation );
}
