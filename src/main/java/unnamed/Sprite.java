package unnamed;

import javax.microedition.lcdui.Graphics;

/** A displayable object in the game. */
public abstract class Sprite {
	/** The sprite type ID. */
	public byte kind;

	/** The position. */
	public int posX, posY;

	/** The size. */
	public int width, height;

	/** Inset from left. */
	public int insetLeft;

	/** Inset from right. */
	public int insetRight;

	/** Inset from top. */
	public int insetBottom;

	/** The animation. */
	public Animation animation;

	/** Animation time. */
	public int animTime;

	/** Animation frame table. */
	public int[] frameTable;
	
	/** The custom frame sequence. */
	public byte[] frameSequence;

	/** The state. */
	protected byte state;

	/** Reset function. */
	public void reset()
	{
		// Kind, state and animation are kept; Walker reads kind right after this call, so kind
		// must be set before reset.
		posX = posY = 0;
		width = height = 0;
		animTime = 0;
		frameTable = null;
		frameSequence = null;
		insetLeft = insetRight = insetBottom = 0;
	}

	/** Code to run each frame.
	 * @param delta the elapsed time
	 */
	public void advance(int delta)
	{
		animTime += delta;
	}

	/** Draw the sprite.
	 * @param g the graphics context
	 * @param camx camera x
	 * @param camy camera y
	 */
	public void draw(Graphics g, int camx, int camy)
	{
		// Convert world units to pixels
		int rx = ((posX * 120) & -0x1000)
			- ((camx * 120) & -0x1000);
		// Each term is cut to whole pixels before the difference is taken. 4096 world units are
		// 120 pixels, so posX 1024 maps to 30.
		rx >>= 12;
		int ry = camy    - ((posY + height) * 120);
		ry >>= 12;
		
		// An animation object can be shared by several sprites, so this sprite's own tables are
		// applied again whenever another sprite left different ones.
		if ((animation.getFrameTimes() != frameTable)
				|| (animation.getFrameIndices() != frameSequence))
			animation.setFrameTimes(frameTable, frameSequence);
		animation.drawAtTime(g, rx, ry, animTime);
	}

	/** Check collision with another sprite.
	 * @param other the other sprite
	 * @return 5 on overlap, 0 otherwise
	 */
	public byte checkCollision(Sprite other)
	{
		// Insets shrink only the other sprite's box, and its bottom edge has none.
		if ( (posX   + width)     >= (other.posX   + other.insetLeft ) &&
			 posX                 <  (other.posX   + other.width     - other.insetRight) &&
			 posY                 <  (other.posY   + other.height    - other.insetBottom) &&
			 (posY+ height)       >= (other.posY) )
			return 5;
		else
			return 0;
	}

	/** Callback when collides.
	 * @param other the other sprite
	 * @param dir the collision direction
	 */
	public abstract void onCollision(Sprite other, byte dir);

	/** Get the current state.
	 * @return the state
	 */
	public byte getState()
	{
		return state;
	}
}
