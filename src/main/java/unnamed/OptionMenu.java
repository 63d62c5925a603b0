/*
 * Shows a yes/no question chosen by a string message and acts on the soft key answer. accept maps
 * "Music", "Exit" or "Restart" to one of JJMidlet's shared prompt buffers. onSoftKey compares
 * selection by reference against those same buffers to pick a branch, so selection must be one of
 * those exact objects. Key -6 takes the affirmative action and -7 the other.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import game.app.FontHolder;
import game.app.JJMidlet;

import selmelix.LayerCommand;
import selmelix.LayerSystem;
import selmelix.ServiceLocator;

/** Option box. */
public final class OptionMenu implements InputListener, Layer {
	private StringBuffer selection;

	public final void update()
	{
	}

	public final void accept(Object msg)
	{
		// A non-String message throws ClassCastException, and a null one throws
		// NullPointerException at compareTo. An unknown string leaves the previous selection in
		// place.
		String msgs = (String) msg;
		if (msgs.compareTo("Music") == 0)
			selection = JJMidlet.STR_BUFF_MUSIC;
		else if (msgs.compareTo("Exit") == 0)
			selection = JJMidlet.STR_BUFF_EXIT;
		else if (msgs.compareTo("Restart") == 0)
			selection = JJMidlet.STR_BUFF_RESTART;
	}

	public final void dispose()
	{
		// While selection is null, onSoftKey matches no branch until accept sets it again.
		selection = null;
	}

	public final void reset()
	{
	}

	public final void render(Graphics g)
	{
		int width = g.getClipWidth();
		int height = g.getClipHeight();
		
		// Black
		g.setColor(0x000000);
		g.fillRect(0, 0, width, height);
		
		// Text renderer
		TextRenderer text = FontHolder.getFont();
		// The question is centred two text cells above mid-height.
		text.drawTextCentered(g, width, height/2 - (text.getCellHeight() << 1), selection);
		text.drawText(g, 2,
				height - text.getCellHeight() - 2,
				JJMidlet.STR_BUFF_YES);
		// The no label is right-aligned using its character count times the cell width, 2 pixels
		// in from the edge, which assumes fixed-width cells.
		text.drawText(g, width - text.getCellWidth() * JJMidlet.STR_BUFF_NO.length() - 2,
				height - text.getCellHeight() - 2,
				JJMidlet.STR_BUFF_NO);
	}

	public final void onKeyStates(int keyStates)
	{
	}

	public final void onSoftKey(int key)
	{
		// Music resume
		if (selection == JJMidlet.STR_BUFF_MUSIC) {
			// Both keys leave the question and go to the splash screen; only -6 loads and starts
			// music first.
			boolean yes = false;
			if (key == -6)  {
				yes = true;
				JJMidlet.midlet.loadMusic();
				JJMidlet.midlet.startMusic();
			} else if (key == -7) {
				yes = true;
			}

			if (yes) {
				LayerSystem lsys = ServiceLocator.getLayers();

				// Go to splash screen
				lsys.postCommand(LayerCommand.REMOVE,
						JJMidlet.idLayerQuestionVideo);
				lsys.postCommand(LayerCommand.REMOVE,
						JJMidlet.idLayerQuestionInput);
				lsys.postCommand(LayerCommand.ADD_FRONT,
						JJMidlet.idLayerSplashInput);
				lsys.postCommand(LayerCommand.ADD_FRONT,
						JJMidlet.idLayerSplashVideo);
				lsys.postCommand(LayerCommand.ADD_FRONT,
						JJMidlet.idLayerSplashLogic);
			}
		// Shutdown application
		} else if (selection == JJMidlet.STR_BUFF_EXIT) {
			// Key -6 quits without any layer changes, and -7 puts the menu layers back in front.
			if (key == -6) {
				JJMidlet.midlet.quitApplication();
			} else if (key == -7) {
				LayerSystem lsys = ServiceLocator.getLayers();
				
				// Return menu
				lsys.postCommand(LayerCommand.REMOVE,
						JJMidlet.idLayerQuestionVideo);
				lsys.postCommand(LayerCommand.REMOVE,
						JJMidlet.idLayerQuestionInput);
				lsys.postCommand(LayerCommand.ADD_FRONT,
						JJMidlet.idLayerMenuVideo);
				lsys.postCommand(LayerCommand.ADD_FRONT,
						JJMidlet.idLayerMenuLogic);
				lsys.postCommand(LayerCommand.ADD_FRONT,
						JJMidlet.idLayerMenuInput);
			}

		// Restart game
		} else if (selection == JJMidlet.STR_BUFF_RESTART) {
			if (key == -6) {
				// Clears progress in memory and deletes the saved state before the story layers
				// come to the front.
				JJMidlet.gameOn = false;
				JJMidlet.currentLevel = 0;
				JJMidlet.currentScore = 0;
				JJMidlet.midlet.deleteStateFromRMS();

				LayerSystem lsys = ServiceLocator.getLayers();
				
				// Start story
				lsys.postCommand(LayerCommand.REMOVE,
						JJMidlet.idLayerQuestionVideo);
				lsys.postCommand(LayerCommand.REMOVE,
						JJMidlet.idLayerQuestionInput);
				lsys.postCommand(LayerCommand.ADD_FRONT,
						JJMidlet.idLayerStoryVideo);
				lsys.postCommand(LayerCommand.ADD_FRONT,
						JJMidlet.idLayerStoryLogic);
				lsys.postCommand(LayerCommand.ADD_FRONT,
						JJMidlet.idLayerStoryInput);
			} else if (key == -7) {
				// Declining a restart returns to the menu the same way as declining exit.
				LayerSystem lsys = ServiceLocator.getLayers();
				
				// Return menu
				lsys.postCommand(LayerCommand.REMOVE,
						JJMidlet.idLayerQuestionVideo);
				lsys.postCommand(LayerCommand.REMOVE,
						JJMidlet.idLayerQuestionInput);
				lsys.postCommand(LayerCommand.ADD_FRONT,
						JJMidlet.idLayerMenuVideo);
				lsys.postCommand(LayerCommand.ADD_FRONT,
						JJMidlet.idLayerMenuLogic);
				lsys.postCommand(LayerCommand.ADD_FRONT,
						JJMidlet.idLayerMenuInput);
			}
		}
	}
}
