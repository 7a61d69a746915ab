/*
 * Gathers static state and helpers shared across the game: a random source, the mapping from
 * device key codes to input bits, the fixed 240x320 screen size and a small font, and two call
 * counters used as timers. keyToMask picks a table by keyMode for soft, fire and direction keys
 * and otherwise falls back to the standard number, star and pound keys, so every key becomes one
 * mask that callers test with bitwise AND. frameElapsed and timerElapsed each keep a static
 * counter, so their timing is global rather than per caller.
 */
package app;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

public final class GameUtils
{
    public static Random random = new Random();
    /**
     * Selects the device key-code table keyToMask uses, 1, 2 or 3; any other value leaves only the
     * number, star and pound keys mapped.
     */
    public static byte keyMode = 1;
    public static boolean directMode = true;

    /**
     * The fire and direction masks each hold a bit of their own and the FLAG bit of the number key
     * that does the same (5, 8, 2, 4 or 6), so a test for either bit takes both keys. The soft keys
     * have a bit alone.
     */
    public static final int MASK_FIRE = 0x4020;
    public static final int MASK_LEFT_SOFT = 0x8000;
    public static final int MASK_RIGHT_SOFT = 0x10000;
    public static final int MASK_DOWN = 0x900;
    public static final int MASK_UP = 0x404;
    public static final int MASK_LEFT = 0x1010;
    public static final int MASK_RIGHT = 0x2040;

    /**
     * Each number-key flag is one bit from 0x1 to 0x200, below the direction keys' own bits that
     * start at 0x400, and star and pound sit above the right soft key at 0x40000 and 0x80000, so
     * no two keys share a bit.
     */
    public static final int FLAG_NUM0 = 0x1;
    public static final int FLAG_NUM1 = 0x2;
    public static final int FLAG_NUM2 = 0x4;
    public static final int FLAG_NUM3 = 0x8;
    public static final int FLAG_NUM4 = 0x10;
    public static final int FLAG_NUM5 = 0x20;
    public static final int FLAG_NUM6 = 0x40;
    public static final int FLAG_NUM7 = 0x80;
    public static final int FLAG_NUM8 = 0x100;
    public static final int FLAG_NUM9 = 0x200;
    public static final int FLAG_STAR = 0x040000;
    public static final int FLAG_POUND = 0x80000;

    public static final int ACTION_0 = 0;
    public static final int ACTION_1 = 1;
    public static final int ACTION_2 = 2;
    public static final int ACTION_3 = 3;
    public static final int ACTION_4 = 4;
    public static final int ACTION_5 = 5;
    public static final int ACTION_6 = 6;
    public static final int ACTION_7 = 7;
    public static final int ACTION_8 = 8;
    public static final int ACTION_9 = 9;
    public static final int ACTION_10 = 10;
    public static final int ACTION_11 = 11;
    public static final int ACTION_12 = 12;
    public static final int ACTION_16 = 16;
    public static final int ACTION_17 = 17;

    /**
     * The full-screen clip resets and fills in ScreenEffects and the map view size in TileMap are
     * built from these two sizes.
     */
    public static final int SCREEN_WIDTH = 240;
    public static final int SCREEN_HEIGHT = 320;
    public static Font font = Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL );
    /**
     * Shared by every frameElapsed caller, so interleaved calls with different periods advance and
     * reset the same count.
     */
    static int frameCounter = 0;
    static int secondaryCounter = 0;
    
    public GameUtils()
    {
    }

    // Returns a random integer from 0 up to bound - 1.
    public static int randomInt( int bound )
    {
        // The remainder keeps the sign of nextInt, so abs folds -3 and 3 into the same result; a
        // bound of zero throws ArithmeticException.
        return Math.abs( random.nextInt() % bound );
    }

    public static final int keyToMask( int key )
    {
        // A key matched in the keyMode table returns here; unmatched keys, and every key when
        // keyMode is outside 1 to 3, fall through to the number-key switch below.
        switch( keyMode )
        {
            case 1:
                switch(key)
                {
                    case -7:
                        return MASK_RIGHT_SOFT;
                    case -6:
                        return MASK_LEFT_SOFT;
                    // Example: in mode 1 key -5 gives 0x4020, which also holds FLAG_NUM5, so a
                    // fire test passes for both the select key and key 5.
                    case -5:
                        return MASK_FIRE;
                    case -4:
                        return MASK_RIGHT;
                    case -3:
                        return MASK_LEFT;
                    case -2:
                        return MASK_DOWN;
                    case -1:
                        return MASK_UP;
                }
                break;
            case 2:
                
                // This table compares absolute values, so a code and its negation, such as 5 and
                // -5, map to the same mask.
                switch(Math.abs(key))
                {
                    case 22:
                        return MASK_RIGHT_SOFT;
                    case 21:
                        return MASK_LEFT_SOFT;
                    case 20:
                        return MASK_FIRE;
                    case 5:
                        return MASK_RIGHT;
                    case 2:
                        return MASK_LEFT;
                    case 6:
                        return MASK_DOWN;
                    case 1:
                        return MASK_UP;
                }
                break;
            case 3:
                switch(key)
                {
                    case -22:
                        return MASK_RIGHT_SOFT;
                    case -21:
                        return MASK_LEFT_SOFT;
                    case -5:
                        return MASK_FIRE;
                    case -4:
                        return MASK_RIGHT;
                    case -3:
                        return MASK_LEFT;
                    case -2:
                        return MASK_DOWN;
                    case -1:
                        return MASK_UP;
                }
                break;
        }

        // These standard codes are positive character codes (48 to 57, 35 and 42), which none of
        // the three tables above match; any other unmatched key gives 0.
        switch( key )
        {
            case Canvas.KEY_POUND:
                return FLAG_POUND;
            case Canvas.KEY_STAR:
                return FLAG_STAR;
            case Canvas.KEY_NUM0:
                return FLAG_NUM0;
            case Canvas.KEY_NUM1:
                return FLAG_NUM1;
            case Canvas.KEY_NUM2:
                return FLAG_NUM2;
            case Canvas.KEY_NUM3:
                return FLAG_NUM3;
            case Canvas.KEY_NUM4:
                return FLAG_NUM4;
            case Canvas.KEY_NUM5:
                return FLAG_NUM5;
            case Canvas.KEY_NUM6:
                return FLAG_NUM6;
            case Canvas.KEY_NUM7:
                return FLAG_NUM7;
            case Canvas.KEY_NUM8:
                return FLAG_NUM8;
            case Canvas.KEY_NUM9:
                return FLAG_NUM9;

            default :
                return 0;
        }

    }

    public static final short getFontHeight()
    {
        return (short)font.getHeight();
    }

    // Returns true once every given number of calls.
    public static boolean frameElapsed( int frames )
    {
        // The counter resets on reaching frames, so with frames 6 the calls 6, 12 and 18 return
        // true; frames of 1 or less makes every call return true.
        frameCounter++;
        if( frameCounter >= frames )
        {
            frameCounter = 0;
            return true;
        }
        return false;
    }

    public static boolean timerElapsed( int interval )
    {
        // Works like frameElapsed but with its own counter, so the two timers never disturb each
        // other.
        secondaryCounter++;
        if( secondaryCounter >= interval )
        {
            secondaryCounter = 0;
            return true;
        }
        return false;
    }


    // Returns an array of strings equivalent to an integer array.
    public static String[] toStrings( int array[] )
    {
        String result[] = new String[array.length];
        for( int i=0; i<array.length; i++ )
        {
            result[i] = String.valueOf(array[i]);
        }
        return result;
    }

}
