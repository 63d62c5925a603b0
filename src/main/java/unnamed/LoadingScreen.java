/*
 * Loads shared images and the game asset pack on a background thread while update(int) polls for
 * completion. enter clears the volatile loaded flag and starts the thread. run fills JJMidlet's
 * image and animation fields, loads the assets and then sets the flag. After that, every
 * update(int) posts commands that remove the loading layers and show the music question.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.app.JJMidlet;

import selmelix.LayerCommand;
import selmelix.LayerSystem;
import selmelix.ServiceLocator;

/** Loading scene. */
public final class LoadingScreen implements Scene, Runnable, Layer {

	/** Loading complete. */
	private volatile boolean loaded;

	public final void update()
	{
	}

	public final void enter(Object msg)
	{
		// Clearing the flag before the thread starts keeps a true value from an earlier load from
		// being seen.
		loaded = false;

		// New loading process
		Thread t = new Thread(this);
		t.start();
	}

	public final void exit()
	{
	}

	public final void reset()
	{
	}

	public final void render(Graphics g)
	{
	}

	public final void update(int delta)
	{
		if (loaded) {
			LayerSystem ls = ServiceLocator.getLayers();
			
			// Hide and suspend loading screen
			ls.postCommand(LayerCommand.REMOVE,
					JJMidlet.idLayerLoadresLogic);
			ls.postCommand(LayerCommand.REMOVE,
					JJMidlet.idLayerLoadresVideo);

			// Ask about music
			ls.postCommandTargeted(LayerCommand.ADD_FRONT,
					JJMidlet.idLayerQuestionInput, "Music");
			ls.postCommand(LayerCommand.ADD_FRONT,
					JJMidlet.idLayerQuestionVideo);
		}
	}

	public final void run()
	{
		try {
			JJMidlet.imgBackButton = Image.createImage("/back_sign.png");
			JJMidlet.imgMenuBackground = Image.createImage("/menu_jerry.png");
			JJMidlet.animMenuTitles = new Animation(
					Image.createImage("/menu_titles.png"), 240, 90);
		} catch (IOException ex) {
			// A failed image is only printed; the asset load still runs and loaded still becomes
			// true.
			ex.printStackTrace();
		}

		JJMidlet.gameMain.loadAssets("/res.jma");

		loaded = true;
	}
}
