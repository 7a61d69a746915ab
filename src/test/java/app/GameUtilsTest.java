/*
 * Checks GameUtils.keyToMask against its three key tables, chosen by keyMode. Each table maps its
 * own device codes and ignores codes from the others. The digit, star and pound keys give their
 * flag in every mode. keyMode is static, so tearDown sets it back to 1 for whatever runs next in
 * the same emulator class loader.
 */
package app;

import javax.microedition.lcdui.Canvas;

import junit.framework.TestCase;

import org.junit.runner.RunWith;

@RunWith( EmulatorRunner.class )
public class GameUtilsTest extends TestCase
{
    protected void tearDown()
    {
        GameUtils.keyMode = 1;
    }

    /**
     * Each table gets a code it knows and a code from another table, which must map to nothing.
     */
    public void testEachDeviceTableMapsItsOwnCodes()
    {
        GameUtils.keyMode = 1;
        assertEquals( GameUtils.MASK_RIGHT_SOFT, GameUtils.keyToMask( -7 ) );
        assertEquals( GameUtils.MASK_UP, GameUtils.keyToMask( -1 ) );
        // -22 is in the second table, so the first table gives no mask for it.
        assertEquals( 0, GameUtils.keyToMask( -22 ) );

        // The second table takes a code of either sign.
        GameUtils.keyMode = 2;
        assertEquals( GameUtils.MASK_RIGHT_SOFT, GameUtils.keyToMask( 22 ) );
        assertEquals( GameUtils.MASK_RIGHT_SOFT, GameUtils.keyToMask( -22 ) );
        assertEquals( GameUtils.MASK_DOWN, GameUtils.keyToMask( -6 ) );
        // -7 is right soft in the first table but nothing in the second.
        assertEquals( 0, GameUtils.keyToMask( -7 ) );

        GameUtils.keyMode = 3;
        assertEquals( GameUtils.MASK_LEFT_SOFT, GameUtils.keyToMask( -21 ) );
        assertEquals( GameUtils.MASK_FIRE, GameUtils.keyToMask( -5 ) );
        // -6 is down in the second table but unmapped in the third.
        assertEquals( 0, GameUtils.keyToMask( -6 ) );
    }

    /**
     * These are the standard Canvas codes, so they must give the same flag whichever device table
     * is chosen.
     */
    public void testNumberKeysGiveOneBitInEveryMode()
    {
        for( byte mode=1; mode<=3; mode++ )
        {
            GameUtils.keyMode = mode;
            assertEquals( GameUtils.FLAG_NUM0, GameUtils.keyToMask( Canvas.KEY_NUM0 ) );
            assertEquals( GameUtils.FLAG_NUM5, GameUtils.keyToMask( Canvas.KEY_NUM5 ) );
            assertEquals( GameUtils.FLAG_NUM9, GameUtils.keyToMask( Canvas.KEY_NUM9 ) );
            assertEquals( GameUtils.FLAG_STAR, GameUtils.keyToMask( Canvas.KEY_STAR ) );
            assertEquals( GameUtils.FLAG_POUND, GameUtils.keyToMask( Canvas.KEY_POUND ) );
        }
    }
}
