/*
 * Shows the credits page and goes back to the menu on key code -7. render blacks out the whole
 * clip, then draws title frame 2 and the credits text inside a RESOLUTION_WIDTH by
 * RESOLUTION_HEIGHT area shifted by the screen offsets. It then undoes that shift so the back
 * button sits against the real screen corner.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import game.app.FontHolder;
import game.app.JJMidlet;
import selmelix.LayerCommand;
import selmelix.LayerSystem;
import selmelix.ServiceLocator;

public final class CreditsScreen implements InputListener, Layer
{
	public CreditsScreen()
	{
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
	}
	
	public void render(Graphics g)
	{
		g.setColor(0);
		g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
		
		// Graphics translation accumulates, so it is undone with the negated offsets before the
		// back button is drawn. The clip set here makes getClipWidth and getClipHeight below
		// report the logical resolution.
		g.translate(JJMidlet.SCREEN_OFFSET_X, JJMidlet.SCREEN_OFFSET_Y);
		g.setClip(0, 0, JJMidlet.RESOLUTION_WIDTH, JJMidlet.RESOLUTION_HEIGHT);
		
		int titleWidth = JJMidlet.animMenuTitles.getFrameWidth();
		
		JJMidlet.animMenuTitles.drawFrame(g, (g.getClipWidth() - titleWidth) / 2, 0, (byte)2);
		
		TextRenderer font = FontHolder.getFont();
		// (h << 2) / 10 places the text at 40% of the logical height; a height of 128 gives 51.
		font.drawTextCentered(g, g.getClipWidth(), (g.getClipHeight() << 2) / 10, JJMidlet.STR_BUFF_CREDITS);
		
		g.translate(-JJMidlet.SCREEN_OFFSET_X, -JJMidlet.SCREEN_OFFSET_Y);
		g.setClip(0, 0, JJMidlet.SCREEN_WIDTH, JJMidlet.SCREEN_HEIGHT);
		
		g.drawImage(JJMidlet.imgBackButton, JJMidlet.SCREEN_WIDTH - JJMidlet.imgBackButton.getWidth() - 1, JJMidlet.SCREEN_HEIGHT - JJMidlet.imgBackButton.getHeight() - 1, 0);
	}
	
	public void onKeyStates(int keyStates)
	{
	}
	
	public void onSoftKey(int keyCode)
	{
		if(keyCode == -7)
		{
			LayerSystem ls = ServiceLocator.getLayers();
			// The two credits layers are removed and the three menu layers are added, so the menu
			// becomes the active screen again.
			ls.postCommand(LayerCommand.REMOVE, JJMidlet.idLayerCreditsVideo);
			ls.postCommand(LayerCommand.REMOVE, JJMidlet.idLayerCreditsInput);
			ls.postCommand(LayerCommand.ADD_FRONT, JJMidlet.idLayerMenuInput);
			ls.postCommand(LayerCommand.ADD_FRONT, JJMidlet.idLayerMenuVideo);
			ls.postCommand(LayerCommand.ADD_FRONT, JJMidlet.idLayerMenuLogic);
		}
	}
}
