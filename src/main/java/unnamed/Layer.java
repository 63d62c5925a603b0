/*
 * Contract for a layer: per-frame update, reset, and drawing onto a Graphics.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Layer {

    public void update();

    public void reset();

    public void render(Graphics graphics);
}
