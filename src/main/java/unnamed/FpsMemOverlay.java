/*
 * Measures frame rate and free heap as fixed-width text, and toggles music on the '#' key. render
 * only counts frames. About every half second, update(int) turns that count into frames per
 * second. It overwrites the digits of fpsText and memText in place, so no new strings are made per
 * frame. enter zeroes the counters.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import game.app.JJMidlet;

public final class FpsMemOverlay implements Scene, InputListener, Layer
{
	private boolean visible;
	
	private StringBuffer fpsText = new StringBuffer("fps 000");
	private StringBuffer memText = new StringBuffer("mem 0000");
	private int frameTimer;
	private int fps;
	private int frameCount;
	
	public FpsMemOverlay()
	{
	}
	
	public void update()
	{
		visible = false;
	}
	
	public void reset()
	{
	}
	
	public void dispose()
	{
	}
	
	public void enter(Object param)
	{
		frameTimer = 0;
		fps = 0;
		frameCount = 0;
	}
	
	public void update(int dt)
	{
		frameTimer += dt;
		
		if(frameTimer > 500)
		{
			// Gives the rate over the window just ended. For example, 15 frames in 520 ms gives
			// 15000 / 520 = 28, shown as "fps 028". The 20 ms beyond 500 carry into the next
			// window.
			fps = (1000 * frameCount) / frameTimer;
			frameTimer -= 500;
			frameCount = 0;
			
			int d = (fps / 100);
			fpsText.setCharAt(4, (char)('0' + d));
			fps -= (d * 100);
			
			d = (fps / 10);
			fpsText.setCharAt(5, (char)('0' + d));
			fps -= (d * 10);
			
			fpsText.setCharAt(6, (char)('0' + fps));
		}
		
		// free memory in kilobytes
		int mem = ((int)Runtime.getRuntime().freeMemory()) / 1024;
		
		// Four decimal digits are written from thousands down to units into positions 4 to 7; 1234
		// KB yields 1, 2, 3, 4.
		int d = (mem / 1000);
		memText.setCharAt(4, (char)('0' + d));
		mem -= d * 1000;
		
		d = (mem / 100);
		memText.setCharAt(5, (char)('0' + d));
		mem -= d * 100;
		
		d = (mem / 10);
		memText.setCharAt(6, (char)('0' + d));
		mem -= d * 10;
		
		memText.setCharAt(7, (char)('0' + mem));
	}
	
	public void accept(Object param)
	{
	}
	
	public void exit()
	{
	}
	
	public void render(Graphics g)
	{
		// Each render call counts as one frame for the rate that update(int) computes.
		frameCount++;
	}
	
	public void onKeyStates(int keyStates)
	{
	}
	
	public void onSoftKey(int keyCode)
	{
		// '#' toggles the music
		if(keyCode == Canvas.KEY_POUND)
		{
			JJMidlet.musicOn = !JJMidlet.musicOn;
			
			if(JJMidlet.musicOn)
			{
				JJMidlet.midlet.startMusic();
				
			}
			else
			{
				JJMidlet.midlet.stopMusic();
				JJMidlet.musicOn = false;
			}
		}
	}
}
