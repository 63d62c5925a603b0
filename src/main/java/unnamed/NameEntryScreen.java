/*
 * Lets the player spell a name of up to six lowercase letters for the high-score table, with '-'
 * marking an empty slot. accept clears the name and cursor before each use. onSoftKey edits the
 * slot under the cursor and then recomputes nameValid. nameValid gates both the ok label in render
 * and submission on key code -6. Submission hands the name buffer to the high-score input layer as
 * its target parameter.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import game.app.FontHolder;
import game.app.JJMidlet;
import selmelix.LayerCommand;
import selmelix.LayerSystem;
import selmelix.ServiceLocator;

public final class NameEntryScreen implements Scene, InputListener, Layer
{
	private static StringBuffer okLabel = new StringBuffer("ok");
	private static StringBuffer backLabel = new StringBuffer("kas");
	
	private StringBuffer nameChars;
	private byte cursor;
	private int blinkTimer;
	
	private boolean nameValid;
	
	public NameEntryScreen()
	{
		// Always exactly six characters: render centres it as six cells, and the edit code indexes
		// slots 0 to 5.
		nameChars = new StringBuffer("------");
	}
	
	public void update()
	{
	}
	
	public void reset()
	{
	}
	
	public void dispose()
	{
	}
	
	public void accept(Object param)
	{
		for(byte i = 0; i < 6; i++) nameChars.setCharAt(i, '-');
		cursor = 0;
		blinkTimer = 0;
		nameValid = false;
	}
	
	public void enter(Object param)
	{
	}
	
	public void update(int dt)
	{
		blinkTimer += dt;
	}
	
	public void exit()
	{
	}
	
	public void render(Graphics g)
	{
		g.setColor(0);
		g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
		
		TextRenderer font = FontHolder.getFont();
		font.drawTextCentered(g, g.getClipWidth(), g.getClipHeight() / 3, JJMidlet.STR_BUFF_ENTER_NAME);
		
		int x = (g.getClipWidth() - (6 * font.getCellWidth())) / 2;
		int y = g.getClipHeight() / 2;
		
		font.drawText(g, x, y, nameChars);
		
		// The cursor block shows while bit 8 of blinkTimer is set, 256 ms on and 256 ms off. It
		// starts hidden after accept.
		if(((blinkTimer >> 8) & 1) == 1)
		{
			g.fillRect(x + cursor * font.getCellWidth(), y, font.getCellWidth(), font.getCellHeight());
		}
		
		font.drawTextCentered(g, g.getClipWidth(), (g.getClipHeight() << 1) / 3, JJMidlet.STR_BUFF_ENTER_NAME_HINT);
		
		if(nameValid) font.drawText(g, 2, g.getClipHeight() - font.getCellHeight() - 2, okLabel);
		font.drawText(g, g.getClipWidth() - (font.getCellWidth() * backLabel.length()) - 2, g.getClipHeight() - font.getCellHeight() - 2, backLabel);
	}
	
	public void onKeyStates(int keyStates)
	{
	}
	
	public void onSoftKey(int keyCode)
	{
		// move the cursor right
		if(keyCode == -4)
		{
			cursor++;
			if(cursor == 6) cursor = 0;
		}
		// move the cursor left
		else if(keyCode == -3)
		{
			cursor--;
			if(cursor < 0) cursor = 5;
		}
		// next letter
		else if(keyCode == -1)
		{
			// An empty slot starts at 'a', and letters wrap around, so 'z' becomes 'a'.
			char c = nameChars.charAt(cursor);
			
			if(c == '-') c = 'a';
			else
			{
				c++;
				if(c > 'z') c = 'a';
			}
			
			nameChars.setCharAt(cursor, c);
		}
		// previous letter
		else if(keyCode == -2)
		{
			char c = nameChars.charAt(cursor);
			
			if(c == '-') c = 'z';
			else
			{
				c--;
				if(c < 'a') c = 'z';
			}
			
			nameChars.setCharAt(cursor, c);
		}
		// erase and step back
		else if(keyCode == -7)
		{
			nameChars.setCharAt(cursor, '-');
			cursor--;
			// Erasing at slot 0 clears that slot and leaves the cursor at 0.
			if(cursor < 0) cursor = 0;
		}
		else if(nameValid && keyCode == -6)
		{
			LayerSystem ls = ServiceLocator.getLayers();
			
			ls.postCommand(LayerCommand.REMOVE, JJMidlet.idLayerEnterNameLogic);
			ls.postCommand(LayerCommand.REMOVE, JJMidlet.idLayerEnterNameVideo);
			ls.postCommand(LayerCommand.REMOVE, JJMidlet.idLayerEnterNameInput);
			
			ls.postCommandTargeted(LayerCommand.ADD_FRONT, JJMidlet.idLayerHighscoresInput, nameChars);
			ls.postCommand(LayerCommand.ADD_FRONT, JJMidlet.idLayerHighscoresVideo);
		}
		
		// Recomputed after every key, including a submission. The name is valid as soon as any
		// slot holds a letter, e.g. "--b---".
		nameValid = false;
		
		for(byte i = 0; !nameValid && i < 6; i++)
		{
			if(nameChars.charAt(i) != '-') nameValid = true;
		}
	}
}
