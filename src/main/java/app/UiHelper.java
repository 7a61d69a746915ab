package app;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The message panel's state and drawing, and the two answer labels shown once it is shut.
 */
public final class UiHelper
{
    // Frames the box takes to shrink away after the player has acknowledged it
    static final int CLOSE_FRAMES = 4;
    static final int FRAME_COLOR = 0xFFFFFF;
    static final int FILL_COLOR = 0x203060;
    static final int MARGIN = 4;

    static String panelText;
    static boolean panelDone;
    static int closeStep;

    /**
     * false opens the panel again, even with the same text; true counts it as acknowledged and
     * already shut.
     */
    public static void setPanelDone( boolean done )
    {
        panelDone = done;
        // With done true and no steps left, the panel counts as already shut and is not drawn.
        closeStep = 0;
    }

    // True once a key has acknowledged the panel.
    public static boolean isPanelDone()
    {
        return panelDone;
    }

    // True while the acknowledged box is still shrinking away.
    public static boolean isPanelClosing()
    {
        return closeStep > 0;
    }

    /**
     * Draws a width by height box with its top at y, centred across the screen, with text
     * word-wrapped inside. A text other than the one shown opens a new panel. While the panel is
     * open, keyDown acknowledges it; the box then shrinks over CLOSE_FRAMES frames and, once
     * shut, is no longer drawn.
     */
    public static void drawPanel( Graphics g, String text, int width, int height, int y, boolean keyDown )
    {
        // panelText starts null, so the first text always opens a panel; text itself must not be
        // null.
        if( !text.equals( panelText ) )
        {
            panelText = text;
            setPanelDone( false );
        }

        if( panelDone )
        {
            if( closeStep > 0 )
            {
                // With width 200 the shrinking frames draw the box 150, 100 and 50 wide, each kept
                // centred on the box's middle.
                int w = width * closeStep / CLOSE_FRAMES;
                int h = height * closeStep / CLOSE_FRAMES;
                ScreenEffects.drawFramedRect( g, (GameUtils.SCREEN_WIDTH - w) / 2, y + (height - h) / 2, w, h, FRAME_COLOR, FILL_COLOR );
                closeStep--;
            }
            // Every way out resets the clip, so drawing after the panel is not cut to the box.
            ScreenEffects.resetClip( g );
            return;
        }

        if( keyDown )
        {
            panelDone = true;
            // This frame still draws the full box, so with the three shrinking frames the close
            // takes CLOSE_FRAMES frames in all.
            closeStep = CLOSE_FRAMES - 1;
        }
        int x = (GameUtils.SCREEN_WIDTH - width) / 2;
        ScreenEffects.drawFramedRect( g, x, y, width, height, FRAME_COLOR, FILL_COLOR );
        // The clip stays on the box, so lines that do not fit in its height are cut off.
        g.setColor( FRAME_COLOR );
        g.setFont( GameUtils.font );
        drawWrapped( g, text, x + MARGIN, y + MARGIN, width - MARGIN * 2 );
        ScreenEffects.resetClip( g );
    }

    // Writes text from (x,y) down, breaking lines at spaces so that each line fits the width.
    static void drawWrapped( Graphics g, String text, int x, int y, int width )
    {
        Font font = GameUtils.font;
        int start = 0;
        while( start < text.length() )
        {
            int end = text.indexOf( ' ', start );
            if( end < 0 )
            {
                end = text.length();
            }
            // A word wider than the line is left whole; every further word is taken while the
            // line still fits.
            while( end < text.length() )
            {
                int next = text.indexOf( ' ', end + 1 );
                if( next < 0 )
                {
                    next = text.length();
                }
                // For "ab cd ef" where only "ab cd" fits, end moves from 2 to 5 and the line drawn
                // is "ab cd".
                if( font.substringWidth( text, start, next - start ) > width )
                {
                    break;
                }
                end = next;
            }
            g.drawSubstring( text, start, end - start, x, y, Graphics.TOP | Graphics.LEFT );
            y += font.getHeight();
            // Skips the space the line broke at; after the last word this ends the loop.
            start = end + 1;
        }
    }

    /**
     * Writes the two answers in the bottom corners: yes on the left, taken by fire, 5 or the left
     * soft key, and no on the right, taken by the right soft key.
     */
    public static void drawChoices( Graphics g, String yes, String no )
    {
        ScreenEffects.resetClip( g );
        g.setColor( FRAME_COLOR );
        g.setFont( GameUtils.font );
        g.drawString( yes, 2, GameUtils.SCREEN_HEIGHT - 2, Graphics.BOTTOM | Graphics.LEFT );
        g.drawString( no, GameUtils.SCREEN_WIDTH - 2, GameUtils.SCREEN_HEIGHT - 2, Graphics.BOTTOM | Graphics.RIGHT );
    }
}
