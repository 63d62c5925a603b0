/*
 * Plays a short scene before each level, or after the last one, then starts the level or moves on
 * to name entry or the menu. The step codes in storyScript are walked one index at a time. Each
 * step animates transition from 0 to 4096 in 512 ms, then waits its storyDelays entry in
 * pauseTimer. render draws by step code: 0 slides the backdrop and title in, 1 slides them out, 2
 * blinks a continue prompt, and 3 draws nothing. At step 2 a key starts the level, and any key
 * cuts a pause short.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.app.FontHolder;
import game.app.JJMidlet;
import selmelix.LayerCommand;
import selmelix.LayerSystem;
import selmelix.ServiceLocator;

public final class StoryScreen implements Scene, InputListener, Layer
{
	/**
	 * Played in order: blank, slide in, slide out, prompt. Each delay is the pause in milliseconds
	 * after that step's transition completes.
	 */
	private static byte[] storyScript = new byte[] { 3, 0, 1, 2, };
	private static int[] storyDelays = new int[] { 200, 2500, 1000, 0, };
	
	// 12-bit fixed point, 4096 == 1.0
	private int transition;
	private int pauseTimer;
	private int elapsed;
	private int blinkTimer;
	private byte scriptIndex;
	private byte[] scriptSteps;
	private int[] stepDelays;
	
	private static Image[] storyImages;
	private StringBuffer storyText;
	
	public StoryScreen()
	{
		storyImages = new Image[6];
	}
	
	public void update()
	{
		try
		{
			if(storyImages[0] == null) storyImages[0] = Image.createImage("/story0.png");
			if(storyImages[1] == null) storyImages[1] = Image.createImage("/story1.png");
			if(storyImages[2] == null) storyImages[2] = Image.createImage("/story2.png");
			if(storyImages[3] == null) storyImages[3] = Image.createImage("/story3.png");
			if(storyImages[4] == null) storyImages[4] = Image.createImage("/story4.png");
			if(storyImages[5] == null) storyImages[5] = Image.createImage("/story5.png");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void reset()
	{
	}
	
	public void dispose()
	{
	}
	
	public void accept(Object param)
	{
	}
	
	public void enter(Object param)
	{
		scriptSteps = storyScript;
		stepDelays = storyDelays;
		
		scriptIndex = 0;
		pauseTimer = 0;
		transition = 0;
		elapsed = 0;
		blinkTimer = 0;
		
		// A level equal to the number of level names means every level is done, so the completion
		// text replaces the level title.
		if(JJMidlet.currentLevel == JJMidlet.LEVEL_NAMES.length)
		{
			storyText = JJMidlet.STR_GAME_COMPLETE;
		}
		else
		{
			storyText = JJMidlet.STR_LEVEL_NAME;
			// Writes into the STR_LEVEL_NAME buffer itself: its last character becomes the 1-based
			// level digit, so level 2 gives '3'.
			storyText.setCharAt(storyText.length() - 1, (char)('1' + JJMidlet.currentLevel));
		}
	}
	
	public void update(int dt)
	{
		elapsed += dt;
		blinkTimer += dt;
		
		// During a pause only the pause counts down, while elapsed and blinkTimer keep running.
		if(pauseTimer > 0)
		{
			pauseTimer -= dt;
			return;
		}
		
		// Once a full transition's pause has run out, the script moves to the next index. The last
		// index is held, so step 2 repeats every 512 ms.
		if(transition == 4096)
		{
			scriptIndex++;
			if(scriptIndex == scriptSteps.length) scriptIndex = (byte)(scriptSteps.length - 1);
			
			if(scriptSteps[scriptIndex] != 2)
			{
				// blinkTimer restarts for each animated step; for step 2 it keeps running so the
				// prompt blink is not reset.
				blinkTimer = 0;
			}
			else
			{
				if(storyText == JJMidlet.STR_GAME_COMPLETE)
				{
					LayerSystem ls = ServiceLocator.getLayers();
					
					ls.postCommand(LayerCommand.REMOVE, JJMidlet.idLayerStoryLogic);
					ls.postCommand(LayerCommand.REMOVE, JJMidlet.idLayerStoryVideo);
					ls.postCommand(LayerCommand.REMOVE, JJMidlet.idLayerStoryInput);
					
					// A score at or above the fifth stored high score qualifies for name entry;
					// otherwise the menu returns.
					if(JJMidlet.currentScore >= JJMidlet.highscoresPoints[4])
					{
						ls.postCommand(LayerCommand.ADD_FRONT, JJMidlet.idLayerEnterNameVideo);
						ls.postCommand(LayerCommand.ADD_FRONT, JJMidlet.idLayerEnterNameInput);
						ls.postCommand(LayerCommand.ADD_FRONT, JJMidlet.idLayerEnterNameLogic);
					}
					else
					{
						ls.postCommand(LayerCommand.ADD_FRONT, JJMidlet.idLayerMenuVideo);
						ls.postCommand(LayerCommand.ADD_FRONT, JJMidlet.idLayerMenuInput);
						ls.postCommand(LayerCommand.ADD_FRONT, JJMidlet.idLayerMenuLogic);
					}
					
					// With bit 8 set, render's step-2 case hides the prompt.
					blinkTimer = 256;
				}
			}
			
			transition = 0;
		}
		
		// Eight units per millisecond, so dt 16 adds 128 and the full 0 to 4096 takes 512 ms. The
		// overshoot is clamped, and this index's pause begins.
		transition += (dt << 3);
		
		if(transition >= 4096)
		{
			transition = 4096;
			pauseTimer = stepDelays[scriptIndex];
		}
	}
	
	public void exit()
	{
		// After the completion scene, the level counter returns to 0 for a new game.
		if(JJMidlet.currentLevel == JJMidlet.LEVEL_NAMES.length)
			JJMidlet.currentLevel = 0;
	}
	
	public void render(Graphics g)
	{
		g.setColor(0);
		g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
		
		g.translate(JJMidlet.SCREEN_OFFSET_X, JJMidlet.SCREEN_OFFSET_Y);
		g.setClip(0, 0, JJMidlet.RESOLUTION_WIDTH, JJMidlet.RESOLUTION_HEIGHT);
		
		int width = g.getClipWidth();
		int height = g.getClipHeight();
		
		TextRenderer font = FontHolder.getFont();
		int textHeight = font.getCellHeight();
		
		Image backdrop = storyImages[JJMidlet.currentLevel];
		
		switch(scriptSteps[scriptIndex])
		{
			case 0:
			{
				// In step 0, with backdrop width bw, x moves from 2*width - bw - 1 to width - bw -
				// 1, ending flush right with a 1-pixel margin. The title drops from -textHeight to
				// (height - textHeight) / 3.
				g.drawImage(backdrop, ((4096 - transition) * width + 4096 * (width - backdrop.getWidth() - 1)) >> 12, height - backdrop.getHeight() - 1, 0);
				font.drawTextCentered(g, width, (((height - textHeight) / 3) * transition - ((4096 - transition) * textHeight)) >> 12, storyText);
			} break;
			
			case 1:
			{
				// Step 1 reverses this: the backdrop moves from width - bw - 1 out to width, and
				// the title falls from a third of the height to the bottom edge.
				g.drawImage(backdrop, (transition * width + ((4096 - transition) * (width - backdrop.getWidth() - 1))) >> 12, height - backdrop.getHeight() - 1, 0);
				font.drawTextCentered(g, width, ((((height - textHeight) / 3) * (4096 - transition)) + (transition * height)) >> 12, storyText);
			} break;
			
			case 2:
			{
				if(((blinkTimer >> 8) & 1) == 0)
				{
					font.drawTextCentered(g, width, (height / 2) - textHeight, JJMidlet.STR_BUFF_CONTINUE);
				}
			} break;
		}
		
		g.translate(-JJMidlet.SCREEN_OFFSET_X, -JJMidlet.SCREEN_OFFSET_Y);
		g.setClip(0, 0, JJMidlet.SCREEN_WIDTH, JJMidlet.SCREEN_HEIGHT);
	}
	
	public void onKeyStates(int keyStates)
	{
	}
	
	public void onSoftKey(int keyCode)
	{
		// Only the prompt step reacts to a key, and only once more than 250 ms have passed since
		// enter or the last start.
		if(scriptSteps[scriptIndex] == 2 && elapsed > 250)
		{
			LayerSystem ls = ServiceLocator.getLayers();
			
			ls.postCommand(LayerCommand.REMOVE, JJMidlet.idLayerStoryLogic);
			ls.postCommand(LayerCommand.REMOVE, JJMidlet.idLayerStoryVideo);
			ls.postCommand(LayerCommand.REMOVE, JJMidlet.idLayerStoryInput);
			
			ls.postCommand(LayerCommand.ADD_FRONT, JJMidlet.idLayerGameVideo);
			ls.postCommand(LayerCommand.ADD_FRONT, JJMidlet.idLayerGameInput);
			ls.postCommandTargeted(LayerCommand.ADD_FRONT, JJMidlet.idLayerGameLogic, "LoadLevel");
			
			elapsed = 0;
		}
		
		// Any key ends the current pause, so the next update moves the script on.
		pauseTimer = 0;
	}
}
