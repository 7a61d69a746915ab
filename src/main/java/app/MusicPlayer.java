/*
 * Plays one sound resource at a time through a single MMAPI Player. startTrack does nothing when
 * the requested name is already current; otherwise it stops and closes the old player, builds a
 * new one with createPlayer, then prefetches and starts it and records the name. stopPlayer clears
 * currentTrack, so a stopped track can be started again.
 */
package app;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MusicPlayer
{
    Player player;
    String[] mimeTypes = { "audio/x-tone-seq", "audio/midi", "audio/x-wav" };
    String currentTrack = "";
    ByteArrayInputStream dataStream;
    boolean failed;

    public MusicPlayer()
    {
    }


    public void playMusic( String s, boolean loop, int mimeIndex )
    {
        startTrack( s, loop, mimeIndex );
    }

    public void createPlayer( String s, boolean loop, int mimeIndex )
    {
        try
        {
            // The extension is always .mid; mimeIndex, 0 to 2 into mimeTypes, only sets the
            // content type given to Manager.
            InputStream inputstream = getClass().getResourceAsStream( "/" + s + ".mid" );
            if( inputstream != null )
            {
                player = Manager.createPlayer( inputstream, mimeTypes[mimeIndex] );
                player.realize();
                if( loop )
                {
                    // A loop count of -1 repeats the track until it is stopped.
                    player.setLoopCount( -1 );
                }
            }
            System.gc();
        }
        catch( Exception exception )
        {
            exception.printStackTrace();
        }
    }

    public void startTrack( String s, boolean loop, int mimeIndex )
    {
        if( currentTrack.equals( s ) )
        {
            return;
        }
        stopPlayer();
        
        createPlayer( s, loop, mimeIndex );
        try
        {
            if( player != null )
            {
                player.realize();
                player.prefetch();
                player.start();
                // Recorded only after start succeeds; if the resource is missing or any step
                // throws, currentTrack stays empty, so the next call with the same name tries
                // again.
                currentTrack = s;
            }
        }
        catch( Exception exception )
        {
            failed = true;
            exception.printStackTrace();
        }
    }

    public boolean isPlaying()
    {
        if( player != null && player.getState() == Player.STARTED )
        {
            return true;
        }
        return false;
    }

    public void stopPlayer()
    {
        try
        {
            if( player != null )
            {
                player.stop();
                player.deallocate();
                player.close();
                player = null;
                currentTrack = "";
                System.gc();
            }
        }
        catch( Exception exception )
        {
        }
    }
}
