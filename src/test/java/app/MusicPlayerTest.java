/*
 * Checks that playMusic leaves a running player alone when the same track is asked for again, and
 * builds a new Player once stopPlayer has ended the old one.
 */
package app;

import javax.microedition.media.Player;

import junit.framework.TestCase;

import org.junit.runner.RunWith;

@RunWith( EmulatorRunner.class )
public class MusicPlayerTest extends TestCase
{
    public void testSameTrackKeepsPlayingAndStartsAnewAfterStop()
    {
        MusicPlayer music = new MusicPlayer();
        music.playMusic( "bgm", true, 1 );
        Player first = music.player;
        assertTrue( music.isPlaying() );

        music.playMusic( "bgm", true, 1 );
        // It is the same object, so the track was not restarted.
        assertSame( first, music.player );

        music.stopPlayer();
        assertFalse( music.isPlaying() );
        music.playMusic( "bgm", true, 1 );
        assertNotSame( first, music.player );
        assertTrue( music.isPlaying() );
        music.stopPlayer();
    }
}
