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

    public void testEachDeviceTableMapsItsOwnCodes()
    {
        GameUtils.keyMode = 1;
        assertEquals( GameUtils.MASK_GROUP_C, GameUtils.keyToMask( -7 ) );
        assertEquals( GameUtils.MASK_GROUP_E, GameUtils.keyToMask( -1 ) );
        assertEquals( 0, GameUtils.keyToMask( -22 ) );

        // The second table takes a code of either sign.
        GameUtils.keyMode = 2;
        assertEquals( GameUtils.MASK_GROUP_C, GameUtils.keyToMask( 22 ) );
        assertEquals( GameUtils.MASK_GROUP_C, GameUtils.keyToMask( -22 ) );
        assertEquals( GameUtils.MASK_GROUP_D, GameUtils.keyToMask( -6 ) );
        assertEquals( 0, GameUtils.keyToMask( -7 ) );

        GameUtils.keyMode = 3;
        assertEquals( GameUtils.MASK_GROUP_B, GameUtils.keyToMask( -21 ) );
        assertEquals( GameUtils.MASK_GROUP_A, GameUtils.keyToMask( -5 ) );
        assertEquals( 0, GameUtils.keyToMask( -6 ) );
    }

    public void testNumberKeysGiveOneBitInEveryMode()
    {
        for( byte mode=1; mode<=3; mode++ )
        {
            GameUtils.keyMode = mode;
            assertEquals( GameUtils.FLAG_1, GameUtils.keyToMask( Canvas.KEY_NUM0 ) );
            assertEquals( GameUtils.FLAG_32, GameUtils.keyToMask( Canvas.KEY_NUM5 ) );
            assertEquals( GameUtils.FLAG_512, GameUtils.keyToMask( Canvas.KEY_NUM9 ) );
            assertEquals( GameUtils.FLAG_262144, GameUtils.keyToMask( Canvas.KEY_STAR ) );
            assertEquals( GameUtils.FLAG_524288, GameUtils.keyToMask( Canvas.KEY_POUND ) );
        }
    }
}
