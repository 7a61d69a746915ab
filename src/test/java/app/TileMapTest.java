/*
 * Checks TileMap in the emulator: how many bytes loadMap reads and its -1 for a missing file; how
 * getTileType reads the first layer's flag byte and what it returns past the map's edges; and how
 * drawMap places flipped tiles from an atlas, shows the second layer under empty cells and wraps
 * columns in its buffer. The later tests set TileMap's static fields directly instead of taking
 * them from the loaded map.
 */
package app;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import junit.framework.TestCase;

import org.junit.runner.RunWith;

@RunWith( EmulatorRunner.class )
public class TileMapTest extends TestCase
{
    static final int RED = 0xFF0000;
    static final int BLUE = 0x0000FF;
    static final int YELLOW = 0xFFFF00;
    static final int WHITE = 0xFFFFFF;
    static final int GREY = 0x808080;

    public void testLoadMapCountsBytesAndFailsWhenMissing()
    {
        // Two layers of 32 by 40 cells at two bytes each, plus 8 more: 8 + 5120 = 5128.
        assertEquals( 8 + 32 * 40 * 2 * 2, TileMap.loadMap( "/map.bin" ) );
        assertEquals( 32, TileMap.mapWidth );
        assertEquals( 40, TileMap.mapHeight );
        // The second layer starts after the first layer's 2560 bytes.
        assertEquals( 32 * 40 * 2, TileMap.layerOffset );
        assertEquals( -1, TileMap.loadMap( "/missing.bin" ) );
    }

    public void testTileTypesSwapOneAndTwoAndEdges()
    {
        // Cells are flag and tile byte pairs, so this 4 by 1 map takes 8 bytes, and only the even
        // flag bytes matter here.
        TileMap.mapWidth = 4;
        TileMap.mapHeight = 1;
        // First-layer flag bytes of types 0 to 3; bit 0 and the flip bits are not the type.
        TileMap.tileData = new byte[] { (byte)0xC1, 0, 1 << 1, 0, 2 << 1, 0, 3 << 1, 0 };
        assertEquals( 0, TileMap.getTileType( 0, 0 ) );
        // Stored type 1 reads back as 2 and stored 2 reads back as 1, while 0 and 3 come back
        // unchanged.
        assertEquals( 2, TileMap.getTileType( 1, 0 ) );
        assertEquals( 1, TileMap.getTileType( 2, 0 ) );
        assertEquals( 3, TileMap.getTileType( 3, 0 ) );
        // Left or right of the map counts as type 1, and above or below counts as type 3.
        assertEquals( 1, TileMap.getTileType( -1, 0 ) );
        assertEquals( 1, TileMap.getTileType( 4, 0 ) );
        assertEquals( 3, TileMap.getTileType( 0, -1 ) );
        assertEquals( 3, TileMap.getTileType( 0, 1 ) );
    }

    static int pixel( Image image, int x, int y )
    {
        int rgb[] = new int[1];
        image.getRGB( rgb, 0, 1, x, y, 1, 1 );
        return rgb[0] & 0xFFFFFF;
    }

    /**
     * tileIndex gives the cell's byte position within a layer. Pass 0 for the first layer or
     * TileMap.layerOffset for the second.
     */
    static void setTile( int layerOffset, int x, int y, int flags, int tile )
    {
        int index = TileMap.tileIndex( x, y ) + layerOffset;
        TileMap.tileData[index] = (byte)flags;
        TileMap.tileData[index + 1] = (byte)tile;
    }

    public void testDrawMapPutsFlippedTilesInPlaceAcrossTheWrap()
    {
        TileMap.loadMap( "/map.bin" );
        TileMap.loadTileImages( "/tiles0.png", "/tiles1.png" );
        // First-layer atlas: tile 0 grey, tile 1 in quarters red, blue / yellow, white.
        Image atlas = Image.createImage( 32, 16 );
        Graphics ag = atlas.getGraphics();
        // Two rows of four 8-pixel squares. Tile 0 is the left 16 columns, all grey. Tile 1 is the
        // right 16 columns: red and blue on top, yellow and white below.
        int quarters[] = { GREY, GREY, RED, BLUE, GREY, GREY, YELLOW, WHITE };
        for( int i=0; i<8; i++ )
        {
            ag.setColor( quarters[i] );
            ag.fillRect( i % 4 * 8, i / 4 * 8, 8, 8 );
        }
        TileMap.tileImages[0] = atlas;
        // The 32-pixel atlas holds two 16-pixel tiles per row.
        TileMap.tilesPerRow[0] = 2;
        TileMap.mapWidth = 20;
        TileMap.mapHeight = 21;
        TileMap.layerOffset = 20 * 21 * 2;
        TileMap.tileData = new byte[TileMap.layerOffset * 2];
        // Every first-layer cell gets flag byte -1, the empty value under which the second layer
        // shows at cells such as (1,1) and (17,0).
        for( int i=0; i<TileMap.layerOffset; i+=2 )
        {
            TileMap.tileData[i] = -1;
        }
        // Column 17 lies past the buffer's 17 columns, so it wraps to the buffer's start.
        setTile( 0, 17, 1, 0, 1 );
        // 0x40 mirrors the tile left to right, so blue reaches the top left. 0x80 mirrors it top
        // to bottom, bringing yellow. 0xC0 does both, bringing white.
        setTile( 0, 17, 2, 0x40, 1 );
        setTile( 0, 17, 3, 0x80, 1 );
        setTile( 0, 17, 4, 0xC0, 1 );
        setTile( 0, 3, 1, 0, 0 );

        Image screen = Image.createImage( GameUtils.SCREEN_WIDTH, GameUtils.SCREEN_HEIGHT );
        // firstFrame is set before the first draw, as the canvas does after loading. The second
        // draw moves the view right by 48 pixels, three 16-pixel tiles.
        TileMap.firstFrame = true;
        TileMap.drawMap( 0, 0, screen.getGraphics() );
        TileMap.drawMap( 48, 0, screen.getGraphics() );

        // Column 17 is drawn at 17 * 16 - 48 = 224; each tile's top left quarter shows the flip.
        assertEquals( RED, pixel( screen, 226, 18 ) );
        assertEquals( BLUE, pixel( screen, 226, 34 ) );
        assertEquals( YELLOW, pixel( screen, 226, 50 ) );
        assertEquals( WHITE, pixel( screen, 226, 66 ) );
        // x 234 lies in the right half of the unflipped tile at row 1, which is blue.
        assertEquals( BLUE, pixel( screen, 234, 18 ) );
        // Column 3 holds grey tile 0 and is drawn at 3 * 16 - 48 = 0.
        assertEquals( GREY, pixel( screen, 2, 18 ) );
        // The second layer shows where the first is empty.
        int ground = pixel( TileMap.tileImages[1], 0, 0 );
        assertEquals( ground, pixel( screen, 18, 18 ) );
        assertEquals( ground, pixel( screen, 226, 2 ) );
    }
}
