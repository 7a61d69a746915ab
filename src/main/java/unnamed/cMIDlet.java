package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows the game's one canvas and keeps its frame loop going.
 */
public class cMIDlet extends MIDlet
{
    // The game's canvas, made once; PurchaseFlow saves the game through it.
    public static MainCanvas canvas;

    protected void startApp()
    {
        // startApp runs again after a pause; the canvas and its loop thread are made only the
        // first time.
        if( canvas == null )
        {
            canvas = new MainCanvas();
            new Thread( canvas ).start();
        }
        Display.getDisplay( this ).setCurrent( canvas );
    }

    protected void pauseApp()
    {
    }

    // Ends the frame loop and the music.
    protected void destroyApp( boolean unconditional )
    {
        // The loop ends after its current frame.
        canvas.running = false;
        canvas.music.stopPlayer();
    }
}
