/*
 * Waits about half a second while yielding, then, unless cancel was called during the wait, loads
 * the midlet's looping MIDI player, starts it and sets musicOn.
 */
package game.app;

import javax.microedition.media.MediaException;

final class MusicStarter extends Thread
{
    private final JJMidlet midlet;
    
    private boolean        cancelled;
    
    public MusicStarter( final JJMidlet midlet ) 
    { 
        this.midlet = midlet;
        cancelled   = false;
    }

    public final void run()
    { 
        long time = System.currentTimeMillis();
        while ( System.currentTimeMillis() - time < 500 ) Thread.yield(); // wait half a second
        // The flag is reset before returning so the object starts clean.
        if ( cancelled ) { cancelled = false; return; }
        
        midlet.loadMusic();
        // Guards against a player that was dropped before start could be called.
        if ( JJMidlet.musicPlayer == null ) return;
        
        try
        {
            JJMidlet.musicPlayer.start();
            JJMidlet.musicOn = true;
        }
        catch ( MediaException e ) { e.printStackTrace(); }
    }
    
    public final void cancel() { cancelled = true; }  
}
