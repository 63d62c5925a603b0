package selmelix;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * JMGameCanvas
 */
public final class GameLoopCanvas extends GameCanvas implements Runnable
{
	/*
	 * private members.
	 */
	private JMMidlet midlet;
	protected boolean paused;
	private volatile boolean stopped;			//will be set to true only when exiting midlet
	
	/**
	 * ctor
	 * turn input supression to false
	 */
	public GameLoopCanvas(JMMidlet argMidlet) 
	{
		// false lets key events still reach keyPressed() as well as getKeyStates().
		super(false);
		midlet = argMidlet;
		setFullScreenMode(true);			//we want full screen(no title)
		
		stopped = false;
		paused = false;
	}
	
	/**
	 * main loop of the application.
	 */
	public final void run()
	{
		// The GameCanvas off-screen buffer. Nothing reaches the screen until flushGraphics().
		Graphics g = getGraphics();							//get a buffered graphics to render to.
		LayerSystem layerMan = ServiceLocator.getLayers();	//get access to the layers system.
		
		long currentTime = System.currentTimeMillis();	//time of the previous frame, used to compute the elapsed time every frame
		long pauseTime = 0;
		int elapsedSinceLastFrame = 0;					//will be used to update current scene every frame

		try
		{
			while(!stopped)								//will run till we set stopped to true ( we call stop() inside the main midlet when exiting app.)
			{
				long currentlyTime = System.currentTimeMillis();				//to avoid same values of currentTime
				// Previous frame at 1000 ms and now 1033 ms gives 33 ms elapsed.
				elapsedSinceLastFrame = (int)(currentlyTime - currentTime); //milliseconds since the previous frame
				currentTime = currentlyTime;							//backup new values as the current time.
				
				// Commands go first so that update, draw and input in one frame all see the same
				// set of active layers.
				layerMan.applyCommands();				//apply any commands posted to the system
				layerMan.updateLogic(elapsedSinceLastFrame);	//update current scene
				layerMan.drawVideo(g);						//render current scene
				layerMan.updateInput(getKeyStates());		//pass key states to the input layers
							
				flushGraphics();					//actually update our buffered rendering to screen.
				Thread.yield();						//give processor power to other threads. (does not gurantee that other threads will run).
				
				// Checked once per frame after the flush, so a pause takes effect only after the
				// current frame is finished.
				while(paused && !stopped)			//when thread is paused do some stuff till thread is resumed or stopped
				{
					//we are in OnPause state
					//keep applying posted layer commands while paused
					if(layerMan.getCommandCount() != 0)
						layerMan.applyCommands();

					try 
					{
						Thread.sleep(100);			//let this thread sleep for 100ms to allow to run other threads.
					}
					catch (Exception e)
					{
						System.out.println("JMGameCanvas Pause : " + e.toString());
						// An interrupted sleep ends the pause.
						paused = false;
					}
					finally
					{
						// Reset on every sleep so the first frame after resuming does not count
						// the paused time as elapsed.
						currentTime = System.currentTimeMillis();
					}
				}//while(Pause)
			}//while(!stopped)
		}//try
		catch(Exception e)
		{
			// Any exception thrown by a layer ends the loop thread for good.
			System.out.println("JMGameCanvas : " + e.toString());
			e.printStackTrace();
		}
	}//run()
	
	/**
	 * Canvas Methods 
	 */
	
	/**
	 * Canvas::keyPressed(int argKeyCode)
	 */
	protected final void keyPressed(int argKeyCode)
	{
		// Runs on the event thread, not the loop thread. LayerSystem's synchronized methods keep
		// the two apart.
		ServiceLocator.getLayers().onKeyPressed(argKeyCode);
	}
	
	/**
	 * Canvas::keyReleased(int argKeyCode)
	 */
	protected final void keyReleased(int argKeyCode)
	{
	}

	//GameCanvas pausing and resuming methods.
	//paused contains a boolean value indicating that game is paused or running.
	
	protected final synchronized void setPaused(boolean argNewPausedState) //set the paused state
	{
		paused = argNewPausedState;
	}

	protected final void stop()
	{
		stopped = true;
	}
	
	/**
	 * Canvas::hideNotify()
	 */
	protected final void hideNotify()
	{
		//general midlet Pause function
		synchronized(this)				//now we are sure that no other thread is trying to pause/resume our gameloop thread.
		{
			// Same check and set as pauseApp(), so onPause() fires once per pause whichever caller
			// comes first.
			if(paused == false)			//if thread has not been paused before
			{
				setPaused(true);		//pause the thread
				midlet.onPause(); 		//notify midlet that application has paused.
			}
		}//synchronized(this)
	}

	/**
	 * Canvas::showNotify()
	 */
	protected final void showNotify()
	{
		//general midlet Resume function
		synchronized(this)	//now we are sure that no other thread is trying to pause/resume our gameloop thread.
		{
			// Mirrors startApp(): onStart() fires once per resume.
			if (paused == true)			//call onStart() only if the thread has been paused.
			{
				midlet.onStart(); 	//notify midlet that application has started.
				setPaused(false);			//resume(unpause) the thread
			}
		}//synchronized(this)
	}
}
