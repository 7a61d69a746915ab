/*
 * Draws a scrolling two-layer tile map through an off-screen buffer that wraps around in both
 * axes. loadMap reads the map size, tile size and cell data, and loadTileImages then sizes the
 * buffer from that tile size and loads the two tile sheets; both must run before drawMap. drawMap
 * keeps the tile range already in the buffer in lastTileX, lastTileY and their ends, redraws only
 * the columns and rows that scrolled into view, and copies the view to the screen in up to four
 * pieces split where the buffer wraps.
 */
package app;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class TileMap
{
    // Tile data of both layers
    public static byte[] tileData;
    // Map size in number of tiles
    public static int mapWidth;
    public static int mapHeight;

    // Images
    public static int[] tilesPerRow = new int[2];
    /**
     * Byte offset of the second layer in tileData, equal to one layer's size.
     */
    public static int layerOffset;
    public static Image buffer;
    public static Image cacheImage;
    public static Graphics bufferGraphics;
    public static DirectGraphics directGraphics;
    // Image size
    public static int bufferWidth;
    public static int bufferHeight;
    // Tile size
    public static int tileWidth = 16;
    public static int tileHeight = 16;

    /**
     * Inclusive tile range currently drawn into the buffer, compared with the new view by drawMap.
     */
    public static int lastTileX;
    public static int lastTileXEnd;
    public static int lastTileY;
    public static int lastTileYEnd;
    public static boolean frozen = false;
    /**
     * Starts true so the first drawMap fills the buffer with the whole view before any incremental
     * update.
     */
    public static boolean firstFrame = true;
    public static Image[] tileImages = new Image[2];

    /**
     * Pixels at the bottom of the screen left out of the map view; the view height is
     * SCREEN_HEIGHT minus this.
     */
    static int bottomMargin = 0;
    int spareOffsetY;
    int spareOffsetX;
    /**
     * Source position of the tile being drawn, static so computeFlipFlags can rewrite it for a
     * flipped sheet.
     */
    static int drawOffsetX;
    static int drawOffsetY;

    public static void loadTileImages(String firstImagePath, String secondImagePath)
    {
        // Screen size plus two tiles, rounded down to a tile multiple by masking, which assumes a
        // power-of-two tile size; with 16-pixel tiles this gives 272 by 352, or 17 by 22 tiles,
        // matching the 17 columns and 22 rows drawMap keeps in view. The tile size in force at
        // this call is used, so loadMap must run first when the map sets another.
        bufferWidth = ( GameUtils.SCREEN_WIDTH+(tileWidth<<1)) & ~( tileWidth-1 );

        bufferHeight = (GameUtils.SCREEN_HEIGHT-bottomMargin+(tileHeight<<1)) & ~( tileHeight-1 );
        buffer = Image.createImage(bufferWidth, bufferHeight);

        bufferGraphics = buffer.getGraphics();
        directGraphics = DirectUtils.getDirectGraphics( bufferGraphics );
        try {
            tileImages[0] = Image.createImage(firstImagePath);
            tileImages[1] = Image.createImage(secondImagePath);

            tilesPerRow[0] = tileImages[0].getWidth() / tileWidth;
            tilesPerRow[1] = tileImages[1].getWidth() / tileWidth;
        } catch (IOException ignored) {
        }

    }

    /**
     * Drops the buffer and both sheets so they can be collected; loadTileImages must run again
     * before drawMap.
     */
    public static void unloadImages() {
        buffer = null;
        tileImages[0] = null;
        tileImages[1] = null;
        System.gc();
    }

    public static int loadMap(String path) {
        int bytesRead = 0;

        try {
            InputStream stream = "a".getClass().getResourceAsStream(path);
            mapWidth = StreamReader.readShort(stream);
            mapHeight = StreamReader.readShort(stream);
            tileWidth = StreamReader.readShort(stream);
            tileHeight = StreamReader.readShort(stream);
            bytesRead = bytesRead + 8;
            // Each cell takes 2 bytes per layer and there are two layers; a 50 by 40 map gives
            // 4000 bytes per layer, 8000 in all, and layerOffset 4000.
            int layerSize = mapHeight * mapWidth * 2;
            int dataSize = layerSize * 2;
            layerOffset = layerSize;
            tileData = new byte[dataSize];
            bytesRead += StreamReader.readFully(stream, tileData, 0, dataSize);
            stream.close();

            stream = null;
        } catch (Exception ignored) {
            // Any read failure returns -1 and may leave the size fields already updated.
            bytesRead = -1;
            System.out.println("Map_err");
            return bytesRead;
        }
        return bytesRead;
    }

    // Draws the visible part of the map at the specified location.
    public static void drawMap(int x, int y, Graphics graphics) {
        if( frozen )
        {
            return;
        }

        // With 16-pixel tiles the view spans columns start to start + 16 and rows start to start +
        // 21, both inclusive.
        int startTileX = x / tileWidth;
        int endTileX = startTileX + GameUtils.SCREEN_WIDTH / tileWidth + 1;
        int startTileY = y / tileHeight;
        int endTileY = startTileY + (GameUtils.SCREEN_HEIGHT - bottomMargin) / tileHeight + 1;
        if(firstFrame) {
            firstFrame = false;
            drawTiles(bufferGraphics, startTileX, startTileY, endTileX, endTileY);
            lastTileX = startTileX;
            lastTileXEnd = endTileX;
            lastTileY = startTileY;
            lastTileYEnd = endTileY;
        }

        int first;
        int second;
        // Only newly exposed columns are drawn. Example: x going from 0 to 20 moves startTileX
        // from 0 to 1 and endTileX from 16 to 17, so only column 17 is drawn, into the buffer slot
        // column 0 used.
        if(lastTileX != startTileX) {
            if(lastTileX < startTileX) {
                first = lastTileXEnd + 1;
                second = endTileX;
            } else {
                first = startTileX;
                second = lastTileX - 1;
            }

            drawTiles(bufferGraphics, first, startTileY, second, endTileY);
            lastTileX = startTileX;
            lastTileXEnd = endTileX;
        }

        // Rows are filled the same way across the updated column range, so a diagonal move also
        // covers the corner.
        if(lastTileY != startTileY) {
            if(lastTileY < startTileY) {
                first = lastTileYEnd + 1;
                second = endTileY;
            } else {
                first = startTileY;
                second = lastTileY - 1;
            }

            drawTiles(bufferGraphics, startTileX, first, endTileX, second);
            lastTileY = startTileY;
            lastTileYEnd = endTileY;
        }

        // Source position of the view inside the wrapping buffer
        first = x % bufferWidth;
        second = y % bufferHeight;
        int wrapEndX = (x + GameUtils.SCREEN_WIDTH) % bufferWidth;
        int wrapEndY = (y + (GameUtils.SCREEN_HEIGHT-bottomMargin)) % bufferHeight;
        // wrapEndX > first means the view's right edge stays inside the buffer; otherwise it is
        // split. Example: x 100 gives first 100 and wrapEndX 68, so buffer columns 100 to 271 go
        // to screen 0 and columns 0 to 67 to screen 172.
        if(wrapEndX > first) {
            if(wrapEndY > second) {
                blitRegion(graphics, first, second, GameUtils.SCREEN_WIDTH, GameUtils.SCREEN_HEIGHT-bottomMargin, 0, 0);
            } else {
                blitRegion(graphics, first, second, GameUtils.SCREEN_WIDTH, GameUtils.SCREEN_HEIGHT-bottomMargin-wrapEndY, 0, 0);
                blitRegion(graphics, first, 0, GameUtils.SCREEN_WIDTH, wrapEndY, 0, GameUtils.SCREEN_HEIGHT-bottomMargin - wrapEndY);
            }
        } else if(wrapEndY > second) {
            blitRegion(graphics, first, second, GameUtils.SCREEN_WIDTH - wrapEndX, GameUtils.SCREEN_HEIGHT-bottomMargin, 0, 0);
            blitRegion(graphics, 0, second, wrapEndX, GameUtils.SCREEN_HEIGHT-bottomMargin, GameUtils.SCREEN_WIDTH - wrapEndX, 0);
        } else {
            blitRegion(graphics, first, second, GameUtils.SCREEN_WIDTH - wrapEndX, GameUtils.SCREEN_HEIGHT-bottomMargin - wrapEndY, 0, 0);
            blitRegion(graphics, first, 0, GameUtils.SCREEN_WIDTH - wrapEndX, wrapEndY, 0, GameUtils.SCREEN_HEIGHT-bottomMargin - wrapEndY);
            blitRegion(graphics, 0, second, wrapEndX, GameUtils.SCREEN_HEIGHT-bottomMargin - wrapEndY, GameUtils.SCREEN_WIDTH - wrapEndX, 0);
            blitRegion(graphics, 0, 0, wrapEndX, wrapEndY, GameUtils.SCREEN_WIDTH - wrapEndX, GameUtils.SCREEN_HEIGHT-bottomMargin - wrapEndY);
        }
    }

    public static void blitRegion(Graphics graphics, int x, int y, int width, int height, int destX, int destY) {
        graphics.setClip(destX, destY, width, height);
        graphics.clipRect(destX, destY, width, height);
        graphics.drawImage(buffer, destX - x, destY - y, 20);
    }

    // Renders the required region of cached tiles to the buffer.
    private static void drawTiles(Graphics graphics, int fromX, int fromY, int toX, int toY) {
        DirectGraphics direct = directGraphics;

        // The buffer is addressed modulo its size, so tile row fromY lands at (fromY * tileHeight)
        // mod bufferHeight and later rows wrap to the top.
        int destY = fromY * tileHeight % bufferHeight;

        for(int tileY = fromY; tileY <= toY; ++tileY) {
            int destX = fromX * tileWidth % bufferWidth;

            for(int tileX = fromX; tileX <= toX; ++tileX) {
                int index = tileIndex(tileX, tileY);
                // Each cell is clipped to its slot; cells outside the map draw nothing and keep
                // the slot's previous pixels.
                graphics.setClip(destX, destY, tileWidth, tileHeight);
                if(index != -1) {
                    // Layer 0 reads the second half of tileData with sheet 1 and is drawn first;
                    // layer 1 reads the first half with sheet 0 and is drawn over it.
                    for(byte layer = 0; layer <= 1; ++layer) {
                        int offset = 0;
                        if(layer < 1) {
                            offset = layerOffset;
                        }

                        byte flags;
                        // A flag byte of -1 marks an empty cell in that layer.
                        if((flags = tileData[index + offset]) != -1) {
                            int perRow = layer == 1 ? tilesPerRow[0] : tilesPerRow[1];
                            // The tile number has 9 bits: the next byte plus flag bit 0 as bit 8.
                            // Example: tile 19 on a sheet 8 tiles wide is at column 3, row 2, so
                            // source (48, 32).
                            int tile = (tileData[index + offset + 1] & 255) + ((flags & 1) << 8);
                            int srcY = tile / perRow * tileHeight;
                            int srcX = tile % perRow * tileWidth;
                            drawOffsetX = srcX;
                            drawOffsetY = srcY;
                            if(layer > 0) {
                                // Flag bits 6 and 7 (mask 192) request a flip; without them a
                                // plain drawImage is used.
                                if((flags & 192) == 0) {
                                    graphics.drawImage(tileImages[0], destX - srcX, destY - srcY, 20);
                                } else {
                                    int transform = computeFlipFlags(flags, tileImages[0].getWidth(), tileImages[0].getHeight());
                                    direct.drawImage(tileImages[0], destX - drawOffsetX, destY - drawOffsetY, 20, transform);
                                }
                            } else if((flags & 192) == 0) {
                                graphics.drawImage(tileImages[1], destX - srcX, destY - srcY, 20);
                            } else {
                                int transform = computeFlipFlags(flags, tileImages[1].getWidth(), tileImages[1].getHeight());
                                direct.drawImage(tileImages[1], destX - drawOffsetX, destY - drawOffsetY, 20, transform);
                            }
                        }
                    }
                }

                destX += tileWidth;
                if(destX >= bufferWidth) {
                    destX -= bufferWidth;
                }
            }

            destY += tileHeight;
            if(destY >= bufferHeight) {
                destY -= bufferHeight;
            }
        }

    }

    /**
     * Bit 6 alone flips horizontally, bit 7 alone vertically, and both rotate 180. The transform
     * applies to the whole sheet, so the tile's source position is mirrored: on a 128-wide sheet,
     * srcX 48 becomes 128 - 48 - 16 = 64.
     */
    private static int computeFlipFlags( int flags, int imgWidth, int imgHeight )
    {
        int result = 0;

        if( (flags & 0x40) != 0 )
        {
            if( (flags & 0x80) != 0 )
            {
                // directMode selects Nokia's DirectGraphics manipulations over MIDP's Sprite
                // transforms.
                result |= GameUtils.directMode ? DirectGraphics.ROTATE_180 : Sprite.TRANS_ROT180;
                drawOffsetX = imgWidth - drawOffsetX - tileWidth;
                drawOffsetY = imgHeight - drawOffsetY - tileHeight;
            }
            else
            {
                result |= GameUtils.directMode ? DirectGraphics.FLIP_HORIZONTAL : Sprite.TRANS_MIRROR;
                drawOffsetX = imgWidth - drawOffsetX - tileWidth;
            }
        }
        else if( (flags & 0x80) != 0 )
        {
            result |= GameUtils.directMode ? DirectGraphics.FLIP_VERTICAL : Sprite.TRANS_MIRROR_ROT180;
            drawOffsetY = imgHeight - drawOffsetY - tileHeight;
        }

        return result;
    }

    // Returns the byte index of a tile in the map data, or -1 if the coordinate is outside the map.
    public static int tileIndex(int tileX, int tileY) {
        if(tileX >= 0 && tileX < mapWidth && tileY >= 0 && tileY < mapHeight) {

            // + binds tighter than <<, so this is (tileY * mapWidth + tileX) * 2; on a 50-wide
            // map, tile (3, 2) gives 206.
            return tileY * mapWidth + tileX << 1;
        } else {
            return -1;
        }
    }

    /**
     * Reads bits 1 to 5 of the flag byte in the first layer and swaps types 1 and 2. Out-of-range
     * X returns 1, the same value as mapped type 2, and out-of-range Y returns 3.
     */
    public static byte getTileType(int tileX, int tileY) {
        if(tileX >= 0 && tileX < mapWidth) {
            if(tileY >= 0 && tileY < mapHeight) {
                // Mask 62 keeps bits 1 to 5; flag 0x05 gives 4 >> 1 = 2, which is returned as 1.
                byte type = (byte)((tileData[(tileY * mapWidth + tileX) * 2] & 62) >> 1);

                if(type == 2) {
                    return 1;
                } else if(type == 1) {
                    return 2;
                } else {
                    return type;
                }
            } else {
                return 3;
            }
        } else {
            return 1;
        }
    }

}
