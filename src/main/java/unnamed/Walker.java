package unnamed;

import javax.microedition.lcdui.Graphics;

import selmelix.ServiceLocator;

/** A walking thing. */
public final class Walker extends Sprite {
	/** Sprite animation: walk. */
	private static byte[] runFrames  = {0,1,2};

	/** Sprite animation: turn. */
	private static byte[] turnFrames = {1,2,3};

	/** Sprite animation: die. */
	private static byte[] deathFrames = {3};

	/** Default animation frame table. */
	private static int[] defaultFrameTable = {200};

	/** Death animation frame table. */
	private static int[] deathFrameTable = {100};

	/** Animation: running. */
	private Animation runAnimation;

	/** Animation: turning. */
	private Animation turnAnimation;

	/** The limit (to go back). */
	public int limitX;

	/** Velocity. */
	private int velocityX, velocityY;

	/** Lives. */
	private byte lives;

	/**
	 * kind must already hold 14, 15 or 16; any other value keeps the run and turn animations from
	 * an earlier use.
	 */
	public final void reset()
	{
		super.reset();
		state = 0;
		limitX = 0;
		velocityX = velocityY = 0;
		lives = 0;

		// Select walker animation
		switch (kind) {
		case 14:
			runAnimation = GameWorld.enemy2Sprite;
			turnAnimation = GameWorld.enemy2AltSprite;
			break;
		case 15:
			runAnimation = GameWorld.enemy1Sprite;
			turnAnimation = GameWorld.enemy1AltSprite;
			break;
		case 16:
			runAnimation = GameWorld.enemy3Sprite;
			turnAnimation = GameWorld.enemy3AltSprite;
			break;
		default:
			break;
		}
		animation = runAnimation;

		// Enemy is alive
		lives = 1;

		// Leftwards
		velocityX = -128;

		// Running animation
		frameTable = defaultFrameTable;
		frameSequence = runFrames;

		// Initial size from animation
		width = animation.getFrameWidth() * 4096 / 120;
		// Frame size goes from pixels to world units, the inverse of Sprite.draw: a 30 pixel frame
		// gives 1024.
		height = animation.getFrameHeight() * 4096 / 120;
		insetBottom = height / 4;
		insetLeft = width / 3;
		// These narrow the hit box; width 1024 gives insetLeft 341 and insetRight 256.
		insetRight = width / 4;
	}

	public final void advance(int delta)
	{
		super.advance(delta);
		// Fall down
		velocityY -= 64;
		// Integer movement
		posX += velocityX;
		// Movement is per call and not scaled by delta; gravity adds -64 on each call.
		posY += velocityY;
		// Stop at ground level
		if (posY < 0) {
			// Only a living walker is held at ground level; after die() it keeps falling.
			if (getState() == 0) {
				posY = 0;
				velocityY = 0;
			}
		}
		// Turn around when past the limit
		if (getState() == 0 && posX > limitX) {
			posX = limitX;
			velocityX = -velocityX;
			// Turn enemy around
			animation = runAnimation;
			frameSequence = runFrames;
			animTime = 0;
		}
	}

	public final void onCollision(Sprite with, byte dir)
	{
		// Interact with the other player
		switch (with.kind) {
		case 0:
			// Check collision direction
			if (dir == 3) {
				die();
				// Bounce upwards
				velocityY = 512;
			}
			break;
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
			// Turn around
			velocityX = -velocityX;
			// Pick animation for the new direction
			if (velocityX < 0) {
				animation = runAnimation;
				frameSequence = runFrames;
			}
			else {
				animation = turnAnimation;
				frameSequence = turnFrames;
			}
			animTime = 0;
			break;
		// reset sets lives to 1, so a single kind 21 hit kills.
		case 21:
			// Decrement counter
			--lives;
			// Die only when lives counter reaches zero
			if (lives == 0)
				die();
			break;
		default:
			break;
		}
	}

	public final void draw(Graphics g, int camx, int camy)
	{
		if (getState() != 2)
			super.draw(g, camx, camy);
	}

	/** Die. */
	private void die()
	{
		velocityX = -velocityX;
		velocityY = 256;
		state = 2;
		animation = runAnimation;
		frameTable = deathFrameTable;
		frameSequence = deathFrames;
		animTime = 0;
		// Communicate that one thing is dead
		ServiceLocator.getMessages().notifyListeners(7, this);
		// Message 1 is sent five times for each death.
		ServiceLocator.getMessages().notifyListeners(1, null);
		ServiceLocator.getMessages().notifyListeners(1, null);
		ServiceLocator.getMessages().notifyListeners(1, null);
		ServiceLocator.getMessages().notifyListeners(1, null);
		ServiceLocator.getMessages().notifyListeners(1, null);
	}
}
