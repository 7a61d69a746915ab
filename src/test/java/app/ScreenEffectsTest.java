package app;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import junit.framework.TestCase;

import org.junit.runner.RunWith;

@RunWith( EmulatorRunner.class )
public class ScreenEffectsTest extends TestCase
{
    static int pixel( Image image, int x, int y )
    {
        int rgb[] = new int[1];
        image.getRGB( rgb, 0, 1, x, y, 1, 1 );
        // Drops the alpha byte.
        return rgb[0] & 0xFFFFFF;
    }

    // Calls fadeTransition once a frame and returns the call that finished it.
    static int framesUntilDone( Graphics g, boolean enter, int transition )
    {
        // Gives -1 when 99 calls do not finish it.
        for( int frame=1; frame<100; frame++ )
        {
            if( ScreenEffects.fadeTransition( g, enter, transition ) )
            {
                return frame;
            }
        }
        return -1;
    }

    public void testFadeTransitionPhases()
    {
        Image screen = Image.createImage( GameUtils.SCREEN_WIDTH, GameUtils.SCREEN_HEIGHT );
        Graphics g = screen.getGraphics();
        // The fade state is static; it is reset so that earlier tests do not shift the frame
        // counts.
        ScreenEffects.fadePhase = 0;
        ScreenEffects.fadeStep = 0;
        GameUtils.frameCounter = 0;

        // The fade in starts from an opaque dark screen.
        assertFalse( ScreenEffects.fadeTransition( g, false, 0 ) );
        // 0 is black.
        assertEquals( 0, pixel( screen, 10, 10 ) );
        // 15 more frames of fading in, then 6 of waiting, end it when enter is false.
        assertEquals( 21, framesUntilDone( g, false, 0 ) );
        // With enter, it fades out again (16) and finishes in phase 3 (1).
        assertEquals( 16 + 6 + 16 + 1, framesUntilDone( g, true, 0 ) );
        // Starting at phase 2 only fades out.
        assertEquals( 17, framesUntilDone( g, false, 2 ) );
        assertEquals( 0, ScreenEffects.fadePhase );
    }

    public void testDrawNumberAlignments()
    {
        // A strip of ten 4x5 glyphs, glyph d filled with colour d+1.
        Image digits = Image.createImage( 40, 5 );
        Graphics dg = digits.getGraphics();
        for( int d=0; d<10; d++ )
        {
            // Colour d+1 keeps glyph 0 apart from black.
            dg.setColor( d + 1 );
            dg.fillRect( d * 4, 0, 4, 5 );
        }
        // 305 is three glyphs, 12 pixels wide: drawn starting at x 50, ending at 50, and centred
        // on 50.
        int starts[] = { 50, 50 - 12, 50 - 6 };
        for( int mode=0; mode<3; mode++ )
        {
            Image target = Image.createImage( 100, 5 );
            ScreenEffects.drawNumber( target.getGraphics(), digits, 305, 50, 0, 4, 5, mode );
            int x = starts[mode];
            // A new mutable image is white, so white means nothing was drawn there.
            assertEquals( 0xFFFFFF, pixel( target, x - 1, 2 ) );
            // The digits 3, 0 and 5 start at offsets 0, 4 and 8; offset 11 is the last column of
            // the 5, and 12 is past it.
            assertEquals( 3 + 1, pixel( target, x, 2 ) );
            assertEquals( 0 + 1, pixel( target, x + 4, 2 ) );
            assertEquals( 5 + 1, pixel( target, x + 11, 2 ) );
            assertEquals( 0xFFFFFF, pixel( target, x + 12, 2 ) );
        }
    }

    public void testLoadPalettedImageSwapsColour()
    {
        // palette.png: 2x2, palette red and blue, the top left pixel red
        Image image = ScreenEffects.loadPalettedImage( "palette", 87, new int[] { 0xFF0000 }, new int[] { 0x00FF00 } );
        // The red pixel takes the new colour; the blue one is unchanged.
        assertEquals( 0x00FF00, pixel( image, 0, 0 ) );
        assertEquals( 0x0000FF, pixel( image, 1, 0 ) );
    }
}
