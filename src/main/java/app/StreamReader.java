package app;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the map file's values from a stream. Shorts are big-endian, high byte first, the order
 * the shipped map is written in.
 */
public final class StreamReader
{
    public static short readShort( InputStream stream ) throws IOException
    {
        int high = stream.read();
        int low = stream.read();
        // read gives -1 at the end and 0 to 255 otherwise, so the OR is negative only when a byte
        // is missing.
        if( (high | low) < 0 )
        {
            throw new EOFException();
        }
        // Bytes 0x01, 0x02 give 258; bytes 0xFF, 0xFE give -2 after the cast.
        return (short)( high << 8 | low );
    }

    /**
     * Reads until len bytes have come, since a stream may give fewer at a time, or until the
     * stream ends. Returns how many it read.
     */
    public static int readFully( InputStream stream, byte data[], int offset, int len ) throws IOException
    {
        int total = 0;
        while( total < len )
        {
            int count = stream.read( data, offset + total, len - total );
            if( count < 0 )
            {
                break;
            }
            total += count;
        }
        // Less than len only when the stream ended first.
        return total;
    }
}
