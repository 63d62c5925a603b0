package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.app.JJMidlet;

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
		// update holds back the transition until run sets this.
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
		// Once loaded, the transition is posted on every update. The question layer receives
		// "Music", which OptionMenu.accept maps to the music prompt.
		if (loaded) {
			LayerSystem ls = ServiceLocator.getLayers();
			
			// Hide and suspend loading screen
			ls.postCommand((byte) 2,
					JJMidlet.idLayerLoadresLogic);
			ls.postCommand((byte) 2,
					JJMidlet.idLayerLoadresVideo);

			// Ask about music
			ls.postCommandTargeted((byte) 1,
					JJMidlet.idLayerQuestionInput, "Music");
			ls.postCommand((byte) 1,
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
			ex.printStackTrace();
		}

		// Image failures are only printed, so resources still load and loaded still becomes true.
		JJMidlet.gameMain.loadAssets("/res.jma");

		loaded = true;
	}
}
