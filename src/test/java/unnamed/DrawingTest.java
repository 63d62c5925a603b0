/*
 * Draws Animation frames and TextRenderer glyphs into images and reads single pixels back. sheet
 * fills each cell with a solid colour equal to its index plus one, so cellAt maps a pixel to the
 * cell drawn there, with 0 left for the black background.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import game.Emulator;

/** Animation and TextRenderer, drawn into images of the emulator's device. */
public class DrawingTest
{
    @BeforeClass
    public static void device() throws Exception
    {
        Emulator.start(false);
    }

    /** A sheet of cells in columns x rows, each cell filled with its index + 1. */
    private static Image sheet(int cellWidth, int cellHeight, int columns, int rows)
    {
        int width = cellWidth * columns;
        int[] rgb = new int[width * cellHeight * rows];
        for (int i = 0; i < rgb.length; i++)
            rgb[i] = 0xFF000000 | (1 + (i % width) / cellWidth + columns * (i / width / cellHeight));
        return Image.createRGBImage(rgb, width, cellHeight * rows, false);
    }

    /** The cell drawn at a point: its index + 1, or 0 where nothing was drawn. */
    private static int cellAt(Image target, int x, int y)
    {
        int[] pixel = new int[1];
        target.getRGB(pixel, 0, 1, x, y, 1, 1);
        return pixel[0] & 0xFFFFFF;
    }

    private static int frameAt(Animation animation, int time)
    {
        Image target = Image.createImage(2, 2);
        animation.drawAtTime(target.getGraphics(), 0, 0, time);
        // Subtracting 1 turns the colour into a frame index, or -1 if nothing was drawn.
        return cellAt(target, 0, 0) - 1;
    }

    @Test
    public void animationPicksTheFrameByTimeThenLoopsOrHolds()
    {
        // One time applies to all four frames, 400 in all; time then loops, so 450 is 50 in, frame
        // 0, and 1320 is 120 in, frame 1.
        Animation animation = new Animation(sheet(2, 2, 2, 2), 2, 2);
        animation.setFrameTimes(new int[] { 100 }, null);
        assertEquals(400, animation.getTotalTime());
        assertEquals(0, frameAt(animation, 99));
        assertEquals(1, frameAt(animation, 100));
        assertEquals(3, frameAt(animation, 399));
        assertEquals(0, frameAt(animation, 450));
        assertEquals(1, frameAt(animation, 1320));

        // The last time covers the remaining frames: 50 + 3 times 100 = 350, and frame 1 spans 50
        // to 150, so 150 is already frame 2.
        animation.setFrameTimes(new int[] { 50, 100 }, null);
        assertEquals(350, animation.getTotalTime());
        assertEquals(1, frameAt(animation, 50));
        assertEquals(2, frameAt(animation, 150));

        // The sequence plays frame 3 then frame 1, 200 in all, so 250 loops back to frame 3; play
        // mode 0 holds frame 1 instead.
        animation.setFrameTimes(new int[] { 100 }, new byte[] { 3, 1 });
        assertEquals(200, animation.getTotalTime());
        assertEquals(3, frameAt(animation, 50));
        assertEquals(1, frameAt(animation, 150));
        assertEquals(3, frameAt(animation, 250));
        animation.setPlayMode((byte) 0);
        assertEquals(1, frameAt(animation, 250));
        assertEquals(1, frameAt(animation, 5000));

        try
        {
            animation.setFrameTimes(new int[0], null);
            fail("no frame times taken");
        }
        catch (RuntimeException e)
        {
            assertTrue(e.getMessage().contains("cannot be NULL or zero-length"));
        }
    }

    @Test
    public void anAttachedElementIsDrawnAtItsTargetMovedByTheOffsets()
    {
        GameWorld.hitMarksSprite = new Animation(sheet(2, 2, 4, 1), 2, 2);
        AnimatedElement mark = new AnimatedElement();
        mark.kind = 22;
        mark.reset();
        mark.attachTo(new HeroElement(), 4096, 0, 1000);
        Image target = Image.createImage(240, 2);
        Graphics g = target.getGraphics();
        g.setColor(0);
        // Mutable images start white; filling with black makes undrawn pixels read 0.
        g.fillRect(0, 0, 240, 2);
        // a camera at x 0, with the mark's top on the image's first row
        mark.draw(g, 0, mark.height * 120);
        assertEquals(0, cellAt(target, 0, 0));
        assertEquals(1, cellAt(target, 120, 0));
    }

    @Test
    public void textRendererDrawsGlyphsSpacesNewLinesAndRefusesUnknownCharacters()
    {
        TextRenderer font = new TextRenderer();
        font.setFont(sheet(13, 14, 10, 4), 13, 14, new char[] { '.', '?' });
        Image target = Image.createImage(240, 60);
        Graphics g = target.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 240, 60);

        font.drawText(g, 5, 0, new StringBuffer("a9 ?\nz."));
        // 'a' reads 11 and '9' reads 10, so digits take cells 0 to 9, letters follow, and '.' and
        // '?' take cells 36 and 37. Glyphs advance 13 pixels from x 5, and the space at x 31 draws
        // nothing.
        assertEquals(11, cellAt(target, 5, 0));
        assertEquals(10, cellAt(target, 18, 13));
        assertEquals(0, cellAt(target, 31, 0));
        assertEquals(38, cellAt(target, 44, 0));
        assertEquals(36, cellAt(target, 5, 14));
        assertEquals(37, cellAt(target, 18, 14));

        font.drawTextCentered(g, 240, 30, new StringBuffer("ab\nc"));
        assertEquals(0, cellAt(target, 106, 30));
        // Each line is centred on its own: "ab" is 26 wide, (240 - 26) / 2 = 107; "c" is 13 wide,
        // (240 - 13) / 2 = 113, one line down at y 44.
        assertEquals(11, cellAt(target, 107, 30));
        assertEquals(12, cellAt(target, 120, 30));
        assertEquals(13, cellAt(target, 113, 44));

        try
        {
            font.drawText(g, 0, 0, new StringBuffer("Q"));
            fail("drew Q");
        }
        catch (RuntimeException e)
        {
            assertTrue(e.getMessage().contains("no such character Q"));
        }
    }
}
