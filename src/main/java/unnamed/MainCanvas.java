package unnamed;

import app.GameUtils;
import app.MusicPlayer;
import app.ScreenEffects;
import app.TileMap;
import app.UiHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * The full-screen canvas. Its loop draws a frame about every 50 ms: the purchase flow while one is
 * open, else the map, which the direction keys scroll a tile at a time. It also holds the game
 * state that purchases grant, kept in the "save" record store.
 */
public class MainCanvas extends Canvas implements Runnable
{
    static final int FRAME_MILLIS = 50;
    static final int ITEM_COUNT = 20;

    // Graphics of the frame being drawn; PurchaseFlow draws on it too.
    public static Graphics graphics;
    // Key masks that went down before this frame, and those gathered for the next one
    static int pressedKeys;
    /**
     * keyPressed adds to it; paint moves it to pressedKeys and clears it, so each press counts in
     * one frame only.
     */
    static int nextKeys;

    // The four upgrade limits
    public static int[] maxLevels = { 5, 5, 5, 5 };
    public static int bonusPoints;
    public static boolean armorUnlocked;
    public static boolean bonusUnlocked;
    public static boolean attackHeld;
    public static boolean bowUnlocked;
    public static int[] materialCounts = new int[5];
    // The four attributes; the first is life
    public static int[] attributes = new int[4];
    public static int currentHp = 100;
    public static int maxRage = 100;
    public static int rage;
    public static int progress;
    public static int expMultiplier = 1;
    // Six values an item; the sixth is how many are held.
    public static int[] itemData = new int[18 * 6];
    public static int lastDialog;

    boolean running = true;
    boolean fading = true;
    MusicPlayer music = new MusicPlayer();
    // Top left of the view, in map pixels
    int viewX;
    int viewY;
    // The item that # offers; * steps it.
    int chosenItem;

    public MainCanvas()
    {
        setFullScreenMode( true );
        loadGame();
        new PurchaseFlow();
        music.playMusic( "bgm", true, 1 );
        TileMap.loadMap( "/map.bin" );
        TileMap.loadTileImages( "/tiles0.png", "/tiles1.png" );
        TileMap.firstFrame = true;
    }

    public void run()
    {
        while( running )
        {
            long start = System.currentTimeMillis();
            repaint();
            serviceRepaints();
            // A frame that took 30 ms sleeps 20; one that took 60 sleeps 1, so the loop always
            // yields.
            long rest = FRAME_MILLIS - (System.currentTimeMillis() - start);
            try
            {
                Thread.sleep( rest > 0 ? rest : 1 );
            }
            catch( InterruptedException e )
            {
            }
        }
    }

    // One frame: the keys that went down since the last one count for this one alone.
    protected void paint( Graphics g )
    {
        graphics = g;
        pressedKeys = nextKeys;
        nextKeys = 0;
        // While a purchase is open, the map neither scrolls nor draws, and this frame's keys
        // neither move the view nor change the item.
        if( PurchaseFlow.isActive() )
        {
            return;
        }

        if( isKeyPressed( GameUtils.MASK_UP ) )
        {
            viewY -= TileMap.tileHeight;
        }
        if( isKeyPressed( GameUtils.MASK_DOWN ) )
        {
            viewY += TileMap.tileHeight;
        }
        if( isKeyPressed( GameUtils.MASK_LEFT ) )
        {
            viewX -= TileMap.tileWidth;
        }
        if( isKeyPressed( GameUtils.MASK_RIGHT ) )
        {
            viewX += TileMap.tileWidth;
        }
        // The min comes first, so a map smaller than the screen still gives 0. With 32 tiles of 16
        // pixels on a 240-pixel-wide screen, viewX stays within 0 to 272.
        viewX = Math.max( 0, Math.min( viewX, TileMap.mapWidth * TileMap.tileWidth - GameUtils.SCREEN_WIDTH ) );
        viewY = Math.max( 0, Math.min( viewY, TileMap.mapHeight * TileMap.tileHeight - GameUtils.SCREEN_HEIGHT ) );
        if( isKeyPressed( GameUtils.FLAG_STAR ) )
        {
            // Wraps from 19 back to 0.
            chosenItem = (chosenItem + 1) % ITEM_COUNT;
        }
        if( isKeyPressed( GameUtils.FLAG_POUND ) )
        {
            PurchaseFlow.begin( chosenItem );
        }

        TileMap.drawMap( viewX, viewY, g );
        ScreenEffects.resetClip( g );
        if( fading )
        {
            // Called each frame until it reports the fade finished, then never again.
            fading = !ScreenEffects.fadeTransition( g, false, 0 );
        }
    }

    protected void keyPressed( int keyCode )
    {
        // Only presses are recorded, so a held key moves the view once; codes that map to 0 add
        // nothing.
        nextKeys |= GameUtils.keyToMask( keyCode );
    }

    // True in the frame after a key with any of the mask's bits went down.
    public static boolean isKeyPressed( int mask )
    {
        return (pressedKeys & mask) != 0;
    }

    // Draws the message panel on this frame; see UiHelper.drawPanel.
    public static void drawPanel( String text, int width, int height, int y )
    {
        // Any key that went down this frame acknowledges the panel.
        UiHelper.drawPanel( graphics, text, width, height, y, pressedKeys != 0 );
    }

    // Full health: 100, and 10 more for each point of the life attribute.
    public static int maxHp()
    {
        // A life attribute of 3 gives 130.
        return 100 + attributes[0] * 10;
    }

    public static boolean hasItem( int id )
    {
        // Item 16's count is at 16 * 6 + 5 = 101.
        return itemData[id * 6 + 5] > 0;
    }

    // Keeps the game state in the "save" record store, from which a new canvas loads it.
    public void saveGame()
    {
        try
        {
            // The write order here must match the read order in loadGame exactly; the array
            // lengths are part of the layout too.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream( baos );
            writeInts( dos, maxLevels );
            dos.writeInt( bonusPoints );
            dos.writeBoolean( armorUnlocked );
            dos.writeBoolean( bonusUnlocked );
            dos.writeBoolean( attackHeld );
            dos.writeBoolean( bowUnlocked );
            writeInts( dos, materialCounts );
            writeInts( dos, attributes );
            dos.writeInt( currentHp );
            dos.writeInt( maxRage );
            dos.writeInt( rage );
            dos.writeInt( progress );
            dos.writeInt( expMultiplier );
            writeInts( dos, itemData );
            dos.writeInt( lastDialog );
            byte data[] = baos.toByteArray();
            RecordStore rs = RecordStore.openRecordStore( "save", true );
            // The state always lives in record 1.
            if( rs.getNumRecords() > 0 )
            {
                rs.setRecord( 1, data, 0, data.length );
            }
            else
            {
                rs.addRecord( data, 0, data.length );
            }
            rs.closeRecordStore();
        }
        catch( Exception e )
        {
        }
    }

    void loadGame()
    {
        try
        {
            // The store is created when missing, so a first run finds no records and keeps the
            // defaults.
            RecordStore rs = RecordStore.openRecordStore( "save", true );
            if( rs.getNumRecords() > 0 )
            {
                // A record shorter than this layout ends the reading partway: fields read before
                // that point take the saved values, and the rest keep what they had.
                DataInputStream dis = new DataInputStream( new ByteArrayInputStream( rs.getRecord( 1 ) ) );
                readInts( dis, maxLevels );
                bonusPoints = dis.readInt();
                armorUnlocked = dis.readBoolean();
                bonusUnlocked = dis.readBoolean();
                attackHeld = dis.readBoolean();
                bowUnlocked = dis.readBoolean();
                readInts( dis, materialCounts );
                readInts( dis, attributes );
                currentHp = dis.readInt();
                maxRage = dis.readInt();
                rage = dis.readInt();
                progress = dis.readInt();
                expMultiplier = dis.readInt();
                readInts( dis, itemData );
                lastDialog = dis.readInt();
            }
            rs.closeRecordStore();
        }
        catch( Exception e )
        {
        }
    }

    static void writeInts( DataOutputStream dos, int values[] ) throws IOException
    {
        for( int i=0; i<values.length; i++ )
        {
            dos.writeInt( values[i] );
        }
    }

    static void readInts( DataInputStream dis, int values[] ) throws IOException
    {
        // Fills the given array in place, reading as many ints as the array is long.
        for( int i=0; i<values.length; i++ )
        {
            values[i] = dis.readInt();
        }
    }
}
