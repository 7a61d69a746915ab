/*
 * Drawing helpers for the fixed 240x320 screen: clipped drawing of image regions and digit strips,
 * ARGB rectangle fills, two transitions stepped once per call, and a loader that recolours a
 * paletted PNG before decoding it. Region drawing clips to the target rectangle and offsets the
 * whole image so the wanted part falls inside the clip; drawSubImage, drawImageAt and drawNumber
 * then restore the full-screen clip. fadeTransition and animatePanel keep their progress in static
 * fields, advance through GameUtils.frameElapsed and return true once when done, after resetting
 * that progress.
 */
package app;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScreenEffects
{
    /**
     * Current fadeTransition stage, added to the transition argument to pick the case; reset to 0
     * whenever fadeTransition returns true.
     */
    static int fadePhase = 0;
    static int fadeStep = 0;
    static int transitionStep;

    public ScreenEffects()
    {
    }

    public static final void drawSubImage( Graphics g, Image object, int x, int y, int w, int h, int srcX, int srcY )
    {
        g.setClip( x, y, w, h );
        
        // Anchor 20 is TOP|LEFT. Example: srcX 32 and x 10 draw the image at -22, so image column
        // 32 lands on screen column 10, the clip's left edge.
        g.drawImage( object, x - srcX, y - srcY, 20 );
        setClipRect( g, 0, 0, GameUtils.SCREEN_WIDTH, GameUtils.SCREEN_HEIGHT );
    }

    public static final void drawImageAt( Graphics g, Image object, int x, int y )
    {
        g.setClip( x, y, object.getWidth(), object.getHeight() );
        g.drawImage( object, x, y, 20 );
        setClipRect( g, 0, 0, GameUtils.SCREEN_WIDTH, GameUtils.SCREEN_HEIGHT );
    }

    public static final void drawNumber( Graphics g, Image object, int value, int x, int y, int charWidth, int charHeight, int drawMode )
    {
        int drawX;
        int baseX;
        int baseY;

        // Only 0 to 99999999 fits the eight digit slots; anything else, negatives included, is
        // shown as 0.
        if( value > 99999999 || value < 0 )
        {
            value = 0;
        }
        baseY = y;
        drawX = 0;
        int digits[] = new int[8];

        // Digits are stored least significant first: 407 gives digits[0]=7, digits[1]=0,
        // digits[2]=4 and zeros above.
        digits[7] = value / 10000000 % 10;
        digits[6] = value / 1000000 % 10;
        digits[5] = value / 100000 % 10;
        digits[4] = value / 10000 % 10;
        digits[3] = value / 1000 % 10;
        digits[2] = value / 100 % 10;
        digits[1] = value / 10 % 10;
        digits[0] = value % 10;

        int digitCount = digits.length;

        // Skip leading zeros, keeping at least one digit
        while( digitCount > 1 && digits[digitCount-1] <= 0 )
        {
            digitCount--;
        }

        // drawMode 1 makes x the right edge, 2 the centre, and any other value the left edge.
        // Example: 407 with charWidth 8 has 3 digits, so mode 1 moves x from 100 to 76 and mode 2
        // to 88.
        if( drawMode == 1 )
        {
            x -= digitCount * charWidth;
        }
        else if( drawMode == 2 )
        {
            x -= digitCount * charWidth/2;
        }

        baseX = x;
        for( drawX=0; drawX<digitCount; drawX++ )
        {   
            x = baseX + drawX * charWidth;

            g.setClip( x, y, charWidth, charHeight );
            // The glyph strip holds digits 0 to 9 side by side, each charWidth wide, so shifting
            // the image left by digit * charWidth brings that glyph under the clip; digits are
            // taken from the most significant end.
            g.drawImage( object, x - charWidth * digits[digitCount-1-drawX], baseY, 20 );
        }
        setClipRect( g, 0, 0, GameUtils.SCREEN_WIDTH, GameUtils.SCREEN_HEIGHT );
    }

    // Draws a filled rectangle with the specified color.
    public static final void fillRectAlpha( Graphics g, int x, int y, int width, int height, int color )
    {
        // color is 0xAARRGGBB. Empty sizes and an alpha of 0 draw nothing; alpha 0xFF uses a plain
        // fill, and any other alpha goes through drawRGB with alpha processing so the rectangle
        // blends with what lies beneath.
        if( width <= 0 || height <= 0 )
        {
            return;
        }
        if( (color & 0xFF000000) == 0xFF000000 )
        {
            g.setColor( color );
            g.fillRect( x, y, width, height );
        }
        else if( (color & 0xFF000000) != 0 )
        {
            int buffer[] = new int[width * height];
            buffer[0] = color;
            // Fills the buffer by doubling: each pass copies the filled prefix after itself, so 1,
            // 2, 4, 8 elements are filled in turn and the last pass copies only what remains.
            // Example: 5 pixels take copies of 1, 2 and then 1.
            for( int bufferPos=1; bufferPos<buffer.length; bufferPos+=bufferPos )
            {
                int elementCount = bufferPos;
                if( bufferPos+elementCount > buffer.length )
                {
                    elementCount = buffer.length - bufferPos;
                }
                System.arraycopy( buffer, 0, buffer, bufferPos, elementCount );
            }
            g.drawRGB( buffer, 0, width, x, y, width, height, true );
        }
    }

    public static final boolean fadeTransition( Graphics g, boolean enter, int transition )
    {
        // The cases run in order fade-in (0), hold (1), fade-out (2) and final frame (3);
        // transition picks the starting case and fadePhase counts stages from it, so 0 with enter
        // true runs all four, 0 with enter false stops after the hold, and 2 runs only the
        // fade-out and final frame.
        switch( transition + fadePhase )
        {
            case 0:
                // Black with alpha (15 - fadeStep) * 0x11, so the overlay clears from opaque to
                // fully transparent over 16 calls; fadeStep 5 gives 0xAA000000.
                fillRectAlpha( g, 0, 0, GameUtils.SCREEN_WIDTH, GameUtils.SCREEN_HEIGHT, (0xF - fadeStep) << 0x1C
                                                                   | (0xF - fadeStep) << 0x18 | 0 );
                if( fadeStep >= 0xF )
                {
                    fadeStep = 0;
                    fadePhase++;
                    return false;
                }
                fadeStep++;
                break;
            case 1:

                // The hold ends when the shared frame counter reaches 6, normally six calls;
                // without enter the transition finishes here.
                if( GameUtils.frameElapsed( 6 ) )
                {
                    if( !enter )
                    {
                        fadePhase = 0;
                        return true;
                    }
                    fadePhase++;
                }

                return false;
            case 2:
                fillRectAlpha( g, 0, 0, GameUtils.SCREEN_WIDTH, GameUtils.SCREEN_HEIGHT, fadeStep << 0x1C 
                                                                                        | fadeStep << 0x18 | 0 );
                if( fadeStep >= 0xF )
                {
                    fadeStep = 0;
                    fadePhase++;
                    return false;
                }
                fadeStep++;
                break;
            case 3:

                // fadeStep is 0 here after the fade-out reset, so this draws one fully opaque
                // black frame before finishing.
                fillRectAlpha( g, 0, 0, GameUtils.SCREEN_WIDTH, GameUtils.SCREEN_HEIGHT, (0xF - fadeStep) << 0x1C 
                                                                                        | (0xF - fadeStep) << 0x18 | 0 );

                fadePhase = 0;

                return true;



            default:
                break;
        }
        return false;
    }

    public static final boolean animatePanel( Graphics g, Image o )
    {
        fillScreen( g, 15395305 );
        int x = 69;
        int y = 138;

        // Each case clips a rectangle placed relative to (69, 138) and offsets the sheet o so one
        // region shows in it. Example: in case 3 the clip starts at x 41 and the sheet at -26,
        // showing sheet columns from 67; case 4 shows columns from 135. The clip is left set on
        // return.
        switch( transitionStep )
        {
            case 1:
                g.setClip( x - 79, y - 29, 67, 69 );
                g.drawImage( o, x - 79, y - 29, 20 );
                break;
            case 2:
                g.setClip( x - 37, y - 29, 67, 69 );
                g.drawImage( o, x - 37, y - 29, 20 );
                break;
            case 3:

                g.setClip( x - 28, y - 30, 67, 69 );
                g.drawImage( o, x - 28 - 67, y - 30, 20 );
                break;
            case 4:

                g.setClip( x - 28, y - 30, 67, 69 );
                g.drawImage( o, x - 28 - 135, y - 30, 20 );
                break;
            case 5:
                g.setClip( x - 16, y - 20, 48, 47 );
                g.drawImage( o, x - 16, y - 20 - 70, 20 );
                break; 
            case 6:
                g.setClip( x - 6, y - 8, 108, 53 );
                g.drawImage( o, x - 6 - 48, y - 8 - 70, 20 );
                break;
            case 7:
                g.setClip( x - 2, y - 2, 104, 46 );
                g.drawImage( o, x - 2, y - 2 - 122, 20 );
                break;
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
                g.setClip( x, y, 102, 44 );
                g.drawImage( o, x - 104, y - 122, 20 );
                break;
            case 13:
                g.setClip( x, y, 102, 44 );
                g.drawImage( o, x - 104, y - 122, 20 );
                transitionStep = 0;
                return true;
            default:
                break;
        }
        // Steps advance once per two counts of the shared frame counter, so a run from step 0 to
        // 13 takes roughly two calls per step; step 0 draws only the background.
        if( GameUtils.frameElapsed( 2 ) )
        {
            transitionStep++;
        }
        return false;
    }


    // Fills the whole screen with the specified color.
    public static final void fillScreen( Graphics graphics, int color )
    {
        graphics.setClip( 0, 0, GameUtils.SCREEN_WIDTH, GameUtils.SCREEN_HEIGHT );
        graphics.setColor( color );
        graphics.fillRect( 0, 0, GameUtils.SCREEN_WIDTH, GameUtils.SCREEN_HEIGHT );
    }

    // Sets the clip area of the graphics context to the given rectangle.
    public static final void setClipRect( Graphics graphics, int x, int y,                                          int width, int height )
    {
        graphics.setClip( x, y, width, height );
    }

    // Resets the clip area of this graphics context to the whole screen.
    public static final void resetClip( Graphics graphics )
    {
        graphics.setClip( 0, 0, GameUtils.SCREEN_WIDTH, GameUtils.SCREEN_HEIGHT );
    }

    public static final void drawFramedRect( Graphics g, int x, int y, int width, int height, int color1, int color2 )
    {
        // Fills color1 over the whole rectangle and color2 one pixel inside it, leaving a 1-pixel
        // color1 border; the clip stays on the rectangle afterwards.
        g.setClip( x, y, width, height );
        g.setColor( color1 );
        g.fillRect( x, y, width, height );
        g.setColor( color2 );
        g.fillRect( x + 1, y + 1, width - 2, height - 2 );
    }

    public static Image loadPalettedImage( String imageName, int fileSize, int wantedColors[], int withColors[] )
    {
        // fileSize must be the resource's byte count, and wantedColors and withColors pair up by
        // index as 0xRRGGBB values.
        byte image[] = readResourceBytes( imageName, fileSize );

        byte imageData[] = new byte[image.length];
        System.arraycopy( image, 0, imageData, 0, image.length );
        Image tmpImage = null;
        
        int paletteDetails[] = { 0, 0, 0 };
        findPaletteChunk( imageData, paletteDetails );
        
        for( int n=0; n<wantedColors.length; n++ )
        {
            replacePaletteColor( imageData, paletteDetails, wantedColors[n], withColors[n] );
        }
        
        writePaletteCrc( imageData, paletteDetails );
        
        try
        {
            tmpImage = Image.createImage( imageData, 0, image.length );
        }
        catch ( Exception e )
        {
            System.out.println( "getPalettedImage  &&  " + e.toString() );
        }
        
        return tmpImage;
    }

    public static byte[] readResourceBytes( String name, int fileSize )
    {
        try
        {
            byte data[] = new byte[fileSize];
            // The name gets a leading slash and .png, so it is looked up from the resource root;
            // any exception returns null.
            InputStream stream = "s".getClass().getResourceAsStream( "/" + name + ".png" );
            StreamReader.readFully( stream, data, 0, fileSize );
            stream.close();
            return data;
        }
        catch ( Exception e )
        {
        }
        return null;
    }

    private static void findPaletteChunk( byte imageData[], int paletteDetails[] )
    {
        // PNG data starts with an 8-byte signature, so the first chunk is at 8; each chunk is a
        // 4-byte length, a 4-byte type, the data and a 4-byte CRC, which is why the loop steps by
        // 8 + length + 4.
        int chunkOffset = 8;
        int chunkLength = 0;
        // Skip chunks until the one of type 'P','L','T','E'
        while( !(imageData[chunkOffset + 4] == 80 &&
                imageData[chunkOffset + 5] == 76 &&
                imageData[chunkOffset + 6] == 84 &&
                imageData[chunkOffset + 7] == 69) )
        {
            chunkOffset += 8 + readInt32BE(imageData, chunkOffset) + 4;
        }
        // paletteDetails gets [0] the palette data start, [1] the data end where the CRC sits and
        // [2] the entry count. Example: a PLTE at 33 with length 48 gives 41, 89 and 16.
        paletteDetails[2] = (chunkLength = readInt32BE(imageData, chunkOffset)) / 3;
        paletteDetails[0] = chunkOffset + 8;
        paletteDetails[1] = chunkOffset + 8 + chunkLength;
    }

    private static int readInt32BE( byte imageData[], int offset )
    {
        return ( imageData[offset] & 255 ) << 24 | ( imageData[offset + 1] & 255 ) << 16 |
            ( imageData[offset + 2] & 255 ) << 8 | imageData[offset + 3] & 255;
    }

    private static void replacePaletteColor( byte imageData[], int paletteDetails[], int wantedColor, int withColor )
    {
        int colorOffset = paletteDetails[0];
        int loopIndex = 0;

        for( byte wR = (byte)(wantedColor >> 16 & 255),
                wG = (byte)(wantedColor >> 8 & 255),
                wB = (byte)(wantedColor & 255);
            loopIndex < paletteDetails[2]; loopIndex++, colorOffset += 3 )
        {
            // Both sides are compared as signed bytes, so components above 127 still match; only
            // the first matching entry is replaced.
            if( wR == imageData[colorOffset] && 
                wG == imageData[colorOffset + 1] && 
                wB == imageData[colorOffset + 2] )
            {
                imageData[colorOffset] = (byte)(withColor >> 16 & 255);
                imageData[colorOffset + 1] = (byte)(withColor >> 8 & 255);
                imageData[colorOffset + 2] = (byte)(withColor & 255);
                return;
            }
        }
    }

    private static void writePaletteCrc( byte imageData[], int paletteDetails[] )
    {
        // A PNG chunk CRC covers the type field and the data but not the length, so it starts 4
        // bytes before the data and spans the data length plus 4; the result is written big-endian
        // at the data end.
        int crcChecksum = crc32( imageData, paletteDetails[0] - 4, paletteDetails[2] * 3 + 4 );
        imageData[paletteDetails[1]] = (byte)(crcChecksum >> 24 & 255);
        imageData[paletteDetails[1] + 1] = (byte)(crcChecksum >> 16 & 255);
        imageData[paletteDetails[1] + 2] = (byte)(crcChecksum >> 8 & 255);
        imageData[paletteDetails[1] + 3] = (byte)(crcChecksum & 255);
    }

    private static int crc32( byte imageData[], int offset, int length )
    {
        // Standard CRC-32: start from all ones, update per byte through the table, invert at the
        // end; the 256-entry table is rebuilt on every call.
        int checkSum = -1;
        int table[] = new int[256];
        int i = 0;
        int j = 0;
        for(i=0; i<256; i++)
        {
            j = i;
            for( byte bit=0; bit<8; bit++ )
            {
                // The reflected CRC-32 polynomial
                j = (j & 1) == 1 ? 0xEDB88320 ^ j >>> 1 : j >>> 1;
            }

            table[i] = j;
        }

        for( i=offset; i<length+offset; i++ )
        {
            checkSum = table[( checkSum ^ imageData[i] ) & 255] ^ checkSum >>> 8;
        }
        return ~checkSum;
    }
}
