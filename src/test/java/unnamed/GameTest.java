/*
 * Every test starts from deleted "buylike", "save" and "smspay" stores, the starting owned counts,
 * purchase state 0 closed, no credits and an empty stub sent list. It then drives the MIDlet with
 * key presses and polls the static fields of PurchaseFlow, MainCanvas and GameStore. The polling
 * is needed because the frame loop and the sending run on threads of their own. As the tests show,
 * Connection.accept sets how many messages the stub takes before a send fails.
 */
package unnamed;

import app.EmulatorRunner;
import app.GameStore;
import app.TileMap;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import junit.framework.TestCase;

import org.junit.runner.RunWith;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.cldc.sms.Connection;

/**
 * Starts the MIDlet in the emulator as it starts any MIDlet, and plays it through its keys.
 */
@RunWith( EmulatorRunner.class )
public class GameTest extends TestCase
{
    static final int FIRE = -5;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT_SOFT = -7;
    /**
     * Copied once when the class loads, so that setUp can restore these counts after a test
     * changes them.
     */
    static final int OWNED[] = (int[])PurchaseFlow.owned.clone();

    cMIDlet midlet;
    MainCanvas canvas;
    DisplayAccess display;

    protected void setUp() throws Exception
    {
        String stores[] = { "buylike", "save", "smspay" };
        for( int i=0; i<stores.length; i++ )
        {
            try
            {
                RecordStore.deleteRecordStore( stores[i] );
            }
            catch( Exception e )
            {
            }
        }
        System.arraycopy( OWNED, 0, PurchaseFlow.owned, 0, OWNED.length );
        // PurchaseFlow's state is static, so it would otherwise carry over from the previous test.
        PurchaseFlow.state = 0;
        PurchaseFlow.active = false;
        GameStore.credits = 0;
        // Zero means the first send fails unless a test raises it.
        Connection.accept( 0 );
        Connection.sent.removeAllElements();

        // Cleared so that startApp builds a fresh canvas and frame thread instead of reusing the
        // last test's.
        cMIDlet.canvas = null;
        // startApp runs under a MIDletContext set on this thread, as it would when the emulator
        // starts a MIDlet, and the context is cleared afterwards.
        MIDletBridge.setThreadMIDletContext( new MIDletContext() );
        midlet = new cMIDlet();
        MIDletBridge.getMIDletAccess( midlet ).startApp();
        MIDletBridge.setThreadMIDletContext( null );
        canvas = cMIDlet.canvas;
        display = MIDletBridge.getMIDletAccess( midlet ).getDisplayAccess();
    }

    protected void tearDown() throws Exception
    {
        MIDletBridge.getMIDletAccess( midlet ).destroyApp( true );
        // destroyApp only clears running, so this sleep gives the frame thread time to leave its
        // loop before the next setUp.
        Thread.sleep( 2 * MainCanvas.FRAME_MILLIS );
    }

    // Presses a key and leaves the frames time to take it.
    void press( int key ) throws InterruptedException
    {
        display.keyPressed( key );
        display.keyReleased( key );
        // paint only takes keys gathered before a frame, so two frames are allowed for the key to
        // count.
        Thread.sleep( 2 * MainCanvas.FRAME_MILLIS );
    }

    static void waitState( int state, boolean active ) throws InterruptedException
    {
        // Polls every 10 ms and fails after 300 tries, about 3 seconds.
        for( int i=0; PurchaseFlow.state != state || PurchaseFlow.active != active; i++ )
        {
            assertTrue( "purchase state " + state, i < 300 );
            Thread.sleep( 10 );
        }
    }

    // Opens the chosen item's purchase with # and acknowledges its confirmation.
    void openChoices() throws InterruptedException
    {
        press( Canvas.KEY_POUND );
        // State 0 while active is the item's confirmation panel, and acknowledging it leads to
        // state 1, the yes and no choices.
        waitState( 0, true );
        press( FIRE );
        waitState( 1, true );
    }

    // Says yes, acknowledges the sending panel and waits for its outcome.
    void pay( int outcome ) throws InterruptedException
    {
        // Yes leads to state 2 while sending. After the panel is acknowledged, the tests expect
        // state 3 when the item is paid and 4 when the sending failed.
        press( FIRE );
        waitState( 2, true );
        press( FIRE );
        waitState( outcome, true );
    }

    public void testStartsAndDirectionKeysMoveTheMap() throws Exception
    {
        for( int i=0; !canvas.isShown(); i++ )
        {
            assertTrue( "canvas shown", i < 100 );
            Thread.sleep( 10 );
        }
        assertEquals( 32, TileMap.mapWidth );
        // Left at the map's edge is kept inside it.
        press( LEFT );
        press( DOWN );
        waitViewY( TileMap.tileHeight );
        assertEquals( 0, canvas.viewX );
        press( Canvas.KEY_NUM8 );
        waitViewY( 2 * TileMap.tileHeight );
    }

    void waitViewY( int y ) throws InterruptedException
    {
        for( int i=0; canvas.viewY != y; i++ )
        {
            assertTrue( "view at " + y, i < 300 );
            Thread.sleep( 10 );
        }
    }

    public void testPurchaseRefusedThenPaid() throws Exception
    {
        int levels = MainCanvas.maxLevels[0];
        int bonus = MainCanvas.bonusPoints;
        openChoices();
        // With accept(0) the first send fails, giving outcome 4, and acknowledging it returns to
        // the confirmation.
        pay( 4 );
        press( FIRE );
        waitState( 0, true );
        assertEquals( levels, MainCanvas.maxLevels[0] );
        assertEquals( 0, Connection.sent.size() );
        assertEquals( 0, GameStore.loadCredits() );

        // The confirmation is back; this time the service takes the message.
        Connection.accept( 1 );
        press( FIRE );
        waitState( 1, true );
        pay( 3 );
        press( FIRE );
        waitState( 0, false );
        // Item 0 grants a first limit of 15 and 3 bonus points, and its single credit is spent, so
        // no credit remains saved.
        assertEquals( 15, MainCanvas.maxLevels[0] );
        assertEquals( bonus + 3, MainCanvas.bonusPoints );
        assertEquals( 0, GameStore.credits );
        assertEquals( 0, GameStore.loadCredits() );
        assertEquals( 1, Connection.sent.size() );
        // The stub records each message as its address, a space and its text.
        assertEquals( "sms://106600000 PRODUCT_CODE", Connection.sent.elementAt( 0 ) );
        RecordStore rs = RecordStore.openRecordStore( "buylike", false );
        assertEquals( 0, rs.getRecord( 1 )[3] );
        rs.closeRecordStore();
    }

    public void testItemWithNoneLeftSaysSoAndSendsNothing() throws Exception
    {
        // With none of item 5 left, acknowledging its panel closes the flow without sending
        // anything.
        PurchaseFlow.owned[5] = 0;
        canvas.chosenItem = 5;
        press( Canvas.KEY_POUND );
        waitState( 0, true );
        press( FIRE );
        waitState( 0, false );
        assertFalse( GameStore.isSending() );
        assertEquals( 0, Connection.sent.size() );
    }

    public void testRightSoftKeyCancels() throws Exception
    {
        int levels = MainCanvas.maxLevels[0];
        openChoices();
        // Right soft answers no to the choices and closes the flow without paying.
        press( RIGHT_SOFT );
        waitState( 0, false );
        assertFalse( GameStore.isSending() );
        assertEquals( levels, MainCanvas.maxLevels[0] );
    }

    public void testFailurePartwayKeepsCreditsForTheNextTry() throws Exception
    {
        canvas.chosenItem = 11;
        Connection.accept( 2 );
        openChoices();
        pay( 4 );
        // Only two messages got through before the failure, and they stay both in memory and in
        // the store as credits.
        assertEquals( 2, GameStore.credits );
        assertEquals( 2, GameStore.loadCredits() );

        // Four more sends finish the purchase, six messages in all, after which no saved credit
        // remains.
        Connection.accept( 4 );
        press( FIRE );
        waitState( 0, true );
        press( FIRE );
        waitState( 1, true );
        pay( 3 );
        press( FIRE );
        waitState( 0, false );
        assertTrue( MainCanvas.attackHeld );
        assertEquals( 6, Connection.sent.size() );
        assertEquals( 0, GameStore.loadCredits() );
        assertEquals( 0, PurchaseFlow.owned[19] );
    }

    public void testSavedStateComesBackInANewCanvas()
    {
        MainCanvas.bonusPoints = 7;
        MainCanvas.bowUnlocked = true;
        MainCanvas.attributes[3] = 4;
        // The sixth of item 16's six values is how many are held.
        MainCanvas.itemData[16 * 6 + 5] = 1;
        MainCanvas.expMultiplier = 2;
        canvas.saveGame();
        MainCanvas.bonusPoints = 0;
        MainCanvas.bowUnlocked = false;
        MainCanvas.attributes[3] = 0;
        MainCanvas.itemData[16 * 6 + 5] = 0;
        MainCanvas.expMultiplier = 1;

        // The constructor's loadGame reads the save back into the static fields cleared above.
        MainCanvas loaded = new MainCanvas();
        // This canvas has no MIDlet to stop its music, so the test stops it.
        loaded.music.stopPlayer();
        assertEquals( 7, MainCanvas.bonusPoints );
        assertTrue( MainCanvas.bowUnlocked );
        assertEquals( 4, MainCanvas.attributes[3] );
        assertTrue( MainCanvas.hasItem( 16 ) );
        assertEquals( 2, MainCanvas.expMultiplier );
    }
}
