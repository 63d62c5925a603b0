/*
 * Runs the main menu: a slide-in animation, a blinking selected entry and the action behind each
 * entry. enter sets slideOffset to 4096, and update(int) counts it down to 0, after which the
 * background stops moving. Choosing entry 1 reverses the slide; once the offset passes 4096,
 * update(int) hands over to either the restart question or the story. accept decides whether entry
 * 0 is offered, based on whether a game is running or stored. Every screen change posts
 * LayerSystem commands that remove the three menu layers and add the target's layers.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.app.FontHolder;
import game.app.JJMidlet;
import selmelix.LayerCommand;
import selmelix.LayerSystem;
import selmelix.ServiceLocator;

public final class MenuScreen implements Scene, InputListener, Layer
{
	/**
	 * Index into STR_MENU_LABELS; it stays at 1 or above whenever hasGame is false.
	 */
	private byte selectedItem;
	/**
	 * When false, entry 0 is neither drawn nor reachable with the keys.
	 */
	private boolean hasGame;
	
	/**
	 * Drives the blink of the selected label. The key handlers zero it so that a newly selected
	 * label appears at once.
	 */
	private int timer;
	
	// 12-bit fixed point, 4096 == 1.0
	private int slideOffset;
	/**
	 * Fixed-point units per millisecond: +8 slides in, -8 slides out, and 0 means the slide has
	 * stopped.
	 */
	private int slideSpeed;
	
	private Image arrowImage;
	
	/**
	 * While true, the background is drawn at a position interpolated from slideOffset; otherwise
	 * it sits flush right.
	 */
	private boolean showBackground = true;
	
	public MenuScreen()
	{
	}
	
	public void update()
	{
		try
		{
			// Loaded on the first call. On failure the stack trace is printed and the field stays
			// null, so the next call tries again.
			if(arrowImage == null) arrowImage = Image.createImage("/menu_arrow.png");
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
	
	public void enter(Object param)
	{
		timer = 0;
		slideOffset = 4096;
		slideSpeed = 8;
	}
	
	public void update(int dt)
	{
		timer += dt;
		
		// At 8 units per millisecond, the offset falls from 4096 to 0 in 512 ms. The clamp below
		// absorbs the last frame's overshoot.
		slideOffset -= slideSpeed * dt;
		
		if(slideSpeed > 0 && slideOffset < 0)
		{
			slideOffset = 0;
			slideSpeed = 0;
			showBackground = false;
		}
		
		// sliding out after "new game" was chosen
		if(slideSpeed < 0 && slideOffset > 4096)
		{
			// With a game running or stored, the player is asked before restarting. Otherwise the
			// level resets to 0 and the story screen is shown.
			if(JJMidlet.gameOn || JJMidlet.gameInRMS)
			{
				LayerSystem ls = ServiceLocator.getLayers();
				
				ls.postCommand(LayerCommand.REMOVE, JJMidlet.idLayerMenuLogic);
				ls.postCommand(LayerCommand.REMOVE, JJMidlet.idLayerMenuVideo);
				ls.postCommand(LayerCommand.REMOVE, JJMidlet.idLayerMenuInput);
				
				ls.postCommandTargeted(LayerCommand.ADD_FRONT, JJMidlet.idLayerQuestionInput, "Restart");
				ls.postCommand(LayerCommand.ADD_FRONT, JJMidlet.idLayerQuestionVideo);
			}
			else
			{
				JJMidlet.currentLevel = 0;
			
				LayerSystem ls = ServiceLocator.getLayers();
				
				ls.postCommand(LayerCommand.REMOVE, JJMidlet.idLayerMenuLogic);
				ls.postCommand(LayerCommand.REMOVE, JJMidlet.idLayerMenuVideo);
				ls.postCommand(LayerCommand.REMOVE, JJMidlet.idLayerMenuInput);
				
				ls.postCommand(LayerCommand.ADD_FRONT, JJMidlet.idLayerStoryInput);
				ls.postCommand(LayerCommand.ADD_FRONT, JJMidlet.idLayerStoryVideo);
				ls.postCommand(LayerCommand.ADD_FRONT, JJMidlet.idLayerStoryLogic);
			}
		}
	}
	
	public void accept(Object param)
	{
		if(JJMidlet.gameOn || JJMidlet.gameInRMS)
		{
			// Entry 0 is selected and offered only when there is a game to return to; otherwise
			// the selection starts at entry 1.
			selectedItem = 0;
			hasGame = true;
		}
		else
		{
			selectedItem = 1;
			hasGame = false;
		}
	}
	
	public void exit()
	{
		showBackground = false;
	}
	
	public void render(Graphics g)
	{
		g.setColor(0);
		g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
		
		g.translate(JJMidlet.SCREEN_OFFSET_X, JJMidlet.SCREEN_OFFSET_Y);
		g.setClip(0, 0, JJMidlet.RESOLUTION_WIDTH, JJMidlet.RESOLUTION_HEIGHT);
		
		int titleWidth = JJMidlet.animMenuTitles.getFrameWidth();
		int titleHeight = JJMidlet.animMenuTitles.getFrameHeight();
		
		JJMidlet.animMenuTitles.drawFrame(g, (g.getClipWidth() - titleWidth) / 2, 0, (byte)0);
		
		// Blends two x positions by slideOffset. At 4096 the image starts at the clip's right
		// edge, out of view; at 0 it is flush right. With a width of 176 and an image width of
		// 100, offset 2048 gives (176*2048 + 76*2048) >> 12 = 126.
		if(showBackground)
			g.drawImage(JJMidlet.imgMenuBackground, (((g.getClipWidth()) * slideOffset) + ((g.getClipWidth() - JJMidlet.imgMenuBackground.getWidth()) * (4096 - slideOffset))) >> 12, titleHeight, 0);
		else g.drawImage(JJMidlet.imgMenuBackground, (g.getClipWidth() - JJMidlet.imgMenuBackground.getWidth()), titleHeight, 0);
		
		TextRenderer font = FontHolder.getFont();
		
		// At offset 0, x is clipWidth / 16. At 4096, x is -16 cell widths, left of the visible
		// area, so the labels slide in from the left.
		int x = (((g.getClipWidth() >> 4) * (4096 - slideOffset)) - ((slideOffset * font.getCellWidth()) << 4)) >> 12;
		// Rows are two cells apart. When entry 0 is skipped, y starts two cells lower so the
		// remaining entries keep their places.
		int y = (g.getClipHeight() / 3) + font.getCellHeight() + (hasGame ? 0 : (font.getCellHeight() << 1));
		
		for(byte i = hasGame ? (byte)0 : (byte)1; i < JJMidlet.STR_MENU_LABELS.length; i++)
		{
			if(selectedItem == i)
			{
				g.drawImage(arrowImage, x, y, 0);
				// The selected label sits two arrow widths right of the arrow. Once the slide
				// stops, it is hidden for 256 ms out of every 512.
				if(slideSpeed != 0 || ((timer >> 8) & 1) == 0) font.drawText(g, x + (arrowImage.getWidth() << 1), y, JJMidlet.STR_MENU_LABELS[i]);
			}
			else font.drawText(g, x, y, JJMidlet.STR_MENU_LABELS[i]);
			
			y += (font.getCellHeight() << 1);
		}
		
		g.translate(-JJMidlet.SCREEN_OFFSET_X, -JJMidlet.SCREEN_OFFSET_Y);
		g.setClip(0, 0, JJMidlet.SCREEN_WIDTH, JJMidlet.SCREEN_HEIGHT);
	}
	
	public void onKeyStates(int keyStates)
	{
	}
	
	public void onSoftKey(int keyCode)
	{
		if(keyCode == -2)
		{
			selectedItem++;
			// Past the last label, the selection wraps to 0 with a game or to 1 without one.
			if(selectedItem >= JJMidlet.STR_MENU_LABELS.length) selectedItem = hasGame ? (byte)0 : (byte)1;
			timer = 0;
		}
		else if(keyCode == -1)
		{
			selectedItem--;
			// Without a game, stepping up from entry 1 reaches 0 and wraps to the last label. With
			// a game, wrapping happens only below 0.
			if(selectedItem <= 0 && !hasGame) selectedItem = (byte)(JJMidlet.STR_MENU_LABELS.length - 1);
			else if(selectedItem < 0 && hasGame) selectedItem = (byte)(JJMidlet.STR_MENU_LABELS.length - 1);
			timer = 0;
		}
		else if(keyCode == -5 || keyCode == Canvas.KEY_NUM5 || keyCode == -6)
		{
			LayerSystem ls = ServiceLocator.getLayers();
			
			// Entries 0, 2, 3 and 4 switch screens at once. Entry 1 only starts the slide-out, and
			// update(int) makes the switch when it ends.
			switch(selectedItem)
			{
				case 0:
				{
					ls.postCommand(LayerCommand.REMOVE, JJMidlet.idLayerMenuLogic);
					ls.postCommand(LayerCommand.REMOVE, JJMidlet.idLayerMenuVideo);
					ls.postCommand(LayerCommand.REMOVE, JJMidlet.idLayerMenuInput);
					
					ls.postCommand(LayerCommand.ADD_FRONT, JJMidlet.idLayerGameVideo);
					ls.postCommand(LayerCommand.ADD_FRONT, JJMidlet.idLayerGameInput);
					
					// A running game gets its logic layer back as it is, while a stored game's
					// logic layer is targeted with "LoadLevel".
					if(JJMidlet.gameOn) ls.postCommand(LayerCommand.ADD_FRONT, JJMidlet.idLayerGameLogic);
					else if(JJMidlet.gameInRMS) ls.postCommandTargeted(LayerCommand.ADD_FRONT, JJMidlet.idLayerGameLogic, "LoadLevel");
				} break;
				
				case 1:
				{
					slideSpeed = -8;
					showBackground = true;
				} break;
				
				case 2:
				{
					ls.postCommand(LayerCommand.REMOVE, JJMidlet.idLayerMenuLogic);
					ls.postCommand(LayerCommand.REMOVE, JJMidlet.idLayerMenuVideo);
					ls.postCommand(LayerCommand.REMOVE, JJMidlet.idLayerMenuInput);
					
					ls.postCommand(LayerCommand.ADD_FRONT, JJMidlet.idLayerHighscoresInput);
					ls.postCommand(LayerCommand.ADD_FRONT, JJMidlet.idLayerHighscoresVideo);
				} break;
				
				case 3:
				{
					ls.postCommand(LayerCommand.REMOVE, JJMidlet.idLayerMenuLogic);
					ls.postCommand(LayerCommand.REMOVE, JJMidlet.idLayerMenuVideo);
					ls.postCommand(LayerCommand.REMOVE, JJMidlet.idLayerMenuInput);
					
					ls.postCommand(LayerCommand.ADD_FRONT, JJMidlet.idLayerCreditsInput);
					ls.postCommand(LayerCommand.ADD_FRONT, JJMidlet.idLayerCreditsVideo);
				} break;
				
				case 4:
				{
					ls.postCommand(LayerCommand.REMOVE, JJMidlet.idLayerMenuLogic);
					ls.postCommand(LayerCommand.REMOVE, JJMidlet.idLayerMenuVideo);
					ls.postCommand(LayerCommand.REMOVE, JJMidlet.idLayerMenuInput);
					
					ls.postCommand(LayerCommand.ADD_FRONT, JJMidlet.idLayerQuestionVideo);
					// The question input layer is targeted with "Exit" here, while the restart
					// path in update(int) targets it with "Restart".
					ls.postCommandTargeted(LayerCommand.ADD_FRONT, JJMidlet.idLayerQuestionInput, "Exit");
				} break;
			}
		}
	}
}
