package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Stand-in for the Nokia UI API's DirectUtils, which no registry serves: its DirectGraphics draws
 * through MIDP's Graphics.drawRegion.
 */
public class DirectUtils
{
    public static DirectGraphics getDirectGraphics( final Graphics graphics )
    {
        return new DirectGraphics()
        {
            public void drawImage( Image image, int x, int y, int anchor, int manipulation )
            {
                graphics.drawRegion( image, 0, 0, image.getWidth(), image.getHeight(), toTransform( manipulation ), x, y, anchor );
            }
        };
    }

    // The MIDP transform that gives the same picture as a Nokia manipulation value.
    static int toTransform( int manipulation )
    {
        switch( manipulation )
        {
            case DirectGraphics.FLIP_HORIZONTAL:
                return Sprite.TRANS_MIRROR;
            case DirectGraphics.FLIP_VERTICAL:
                return Sprite.TRANS_MIRROR_ROT180;
            case DirectGraphics.ROTATE_180:
                return Sprite.TRANS_ROT180;
            // Combined values such as FLIP_HORIZONTAL | FLIP_VERTICAL draw unturned here; Nokia's
            // combines them.
            default:
                return Sprite.TRANS_NONE;
        }
    }
}
