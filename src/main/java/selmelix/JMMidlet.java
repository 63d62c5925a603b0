package selmelix;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * JMMidlet
 * The main class of the game.
 * holds the Canvas where all the rendering occures
 */

public abstract class JMMidlet extends MIDlet
{
	/* private members */
	
	private Display display;			//display instance.
	
	private GameLoopCanvas gameCanvas;	//the main canvas.
	private Thread loopThread;			//the thread which runs the loop of the game.

	
	public JMMidlet()
	{
		display = Display.getDisplay(this);
		
		gameCanvas = new GameLoopCanvas(this);	//all the rendering will go through this canvas.
		// The thread is created here but started only by the first startApp(). Until then
		// isAlive() is false.
		loopThread = new Thread(gameCanvas);	//create GameLoop thread

		display.setCurrent(gameCanvas);			//set this as the current displayable.
		gameCanvas.repaint();
	}

	public void initializeApp()
	{
		
	}
	
	public void onStart()
	{
		
	}

	public void onPause()
	{
		
	}
	

	public void onDestroy()
	{
		
	}
	
	/**
	 * gracefully quit the application.
	 */
	public void quitApplication()
	{
		// stop() only sets a flag. The loop leaves after finishing its current frame, or after the
		// current sleep when paused.
		gameCanvas.stop();		//request the loop thread to quit.
	
		destroyApp(true);		//notifyDestroyed() does not call destroyApp(), so clean up here.
		this.notifyDestroyed();	
	}
	
	public void vibrate(int millisecs)
	{
		if(display != null)
			display.vibrate(millisecs);
	}
	
	/**
	 * MIDlet::startApp()
	 * the first call initializes the application and starts the loop thread,
	 * later calls resume the loop thread if it has been paused.
	 */
	protected void startApp()
	{
		// False before the first start, so initializeApp() and the first onStart() run before the
		// loop thread exists.
		if(loopThread.isAlive() == false)
		{
			initializeApp();
			onStart();
			loopThread.start();					//start the game loop thread.
		}
		else
		{//loop thread has been started and paused before(paused earlier in pauseApp() )
			// Same monitor as setPaused(), hideNotify() and showNotify(), so a canvas pause or
			// resume cannot interleave with this check and set.
			synchronized(gameCanvas)			//try to resume(unpause) the thread
			{
				if(gameCanvas.paused == true)	//call onStart() only if the thread has been paused.
				{
					onStart(); 					//notify midlet that application has started.
					gameCanvas.setPaused(false);//resume(unpause) the thread
				}
			}
		}
	}

	/**
	 * MIDlet::destroyApp()
	 */
	protected void destroyApp(boolean unconditional)
	{
		gameCanvas.stop();		//request the loop thread to quit.
		onDestroy();
	}

	/**
	 * MIDlet::pauseApp()
	 */
	protected void pauseApp()
	{
		// onPause() fires only on the running-to-paused change, so pauseApp() and hideNotify()
		// together call it once.
		synchronized(gameCanvas)				//try to pause the loop thread
		{
			if(gameCanvas.paused == false)		//if thread has not been paused before
			{
				gameCanvas.setPaused(true);		//pause the thread
				onPause(); 						//notify midlet that application has paused.
			}
		}
	}
}
