/*
 * Shows a centred logo on white for a little over three seconds, then swaps the splash layers for
 * the menu layers. The Layer update() loads the logo, and enter zeroes the timer and stage.
 * update(int) adds the elapsed time and advances the stage once the total passes 3000; a soft key
 * press advances it at once. reset drops the logo so its memory can be reclaimed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.app.JJMidlet;

import selmelix.LayerCommand;
import selmelix.LayerSystem;
import selmelix.ServiceLocator;

/** Splash screen scene. */
public final class SplashScreen implements Scene, InputListener, Layer {
	/** Show the slides for some time. */
	private int timer;

	/** Current slide number. */
	private byte stage;

	/** The logo. */
	private Image logo;

	public final void update()
	{
		try {
			logo = Image.createImage("/xofto.png");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public final void enter(Object msg)
	{
		// Start with stage and reset timer
		timer = 0;
		stage = 0;
	}

	public final void accept(Object msg)
	{
	}

	public final void exit()
	{
	}

	public final void dispose()
	{
	}

	public final void reset()
	{
		// Free resources...
		logo = null;
		
		System.gc();
	}

	public final void render(Graphics g)
	{
		/** Before drawing, clear the screen. */
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());

		switch (stage) {
		// Only stage 0 draws, and it needs the logo already loaded by update().
		case 0:
			// Draw SplashScreen
			g.drawImage(logo,
					(g.getClipWidth()  - logo.getWidth())  / 2,
					(g.getClipHeight() - logo.getHeight()) / 2, 0);
			break;
		default:
			break;
		}
	}

	public final void update(int delta)
	{
		timer += delta;
		// The total must exceed 3000; for example, 16 frames of 200 make 3200 and advance the
		// stage.
		if (timer > 3000) {
			timer = 0;
			++stage;
		}
		// Layer commands are posted whenever stage is exactly 1, whether the timer or a key
		// advanced it.
		if (stage == 1) {
			LayerSystem lsys = ServiceLocator.getLayers();

			// Hide and suspend Splash Screen
			lsys.postCommand(LayerCommand.REMOVE,
					JJMidlet.idLayerSplashInput);
			lsys.postCommand(LayerCommand.REMOVE,
					JJMidlet.idLayerSplashVideo);
			lsys.postCommand(LayerCommand.REMOVE,
					JJMidlet.idLayerSplashLogic);

			// Start main menu
			lsys.postCommand(LayerCommand.ADD_FRONT,
					JJMidlet.idLayerMenuInput);
			lsys.postCommand(LayerCommand.ADD_FRONT,
					JJMidlet.idLayerMenuVideo);
			lsys.postCommand(LayerCommand.ADD_FRONT,
					JJMidlet.idLayerMenuLogic);
		}
	}

	public final void onKeyStates(int keyStates)
	{
	}

	public final void onSoftKey(int key)
	{
		// Stage is capped at 2, so extra presses stop incrementing it.
		if (stage < 2) ++stage;
	}
}
