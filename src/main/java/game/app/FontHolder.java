/*
 * Keeps one shared TextRenderer in a static field that getFont returns.
 */
package game.app;

import selmelix.ServiceLocator;

import unnamed.TextRenderer;

// holds the shared font renderer
public final class FontHolder extends ServiceLocator
{
    private static TextRenderer font = new TextRenderer();

    public static TextRenderer getFont()
    {
    	return font;
    }
}
