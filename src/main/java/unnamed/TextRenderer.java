/*
 * Draws text from a bitmap font of 13 by 14 pixel glyph cells in row-major order: digits, then
 * lowercase letters, then the characters of a caller-supplied charset. setFont must run first; it
 * precomputes each glyph's source position, so drawText and drawTextCentered only map characters
 * through glyphIndex and blit the cell with ImageArchive.drawArchiveRegion.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import selmelix.ImageArchive;

public final class TextRenderer {

    private Image image;

    private int width;

    private int height;

    /**
     * Source x and y of glyph i at positions 2i and 2i+1.
     */
    private short[] framePos;

    private char[] charset;


    public final void setFont(Image image, int totalWidth, int totalHeight, char[] charset) {
        // checks
        if(image == null || (charset == null))
            throw new RuntimeException("TextRenderer : setFont failed!");

        this.image = image;

        // This fixed cell size sets both the source grid and the advance between characters.
        this.width = 13;
        this.height = 14;

        this.charset = charset;

        // letters & numbers : 36 + custom charset
        this.framePos = new short[(36 + this.charset.length) << 1];

        // source position of every glyph cell in the image
        int wFrameCount = this.image.getWidth() / this.width;
        for(byte i = 0; i < (this.framePos.length >>> 1); i++) {
            // With a 130-pixel-wide image there are 10 cells per row, so glyph 12, 'c', sits at
            // (26, 14).
            this.framePos[(i << 1)] = (short) ((i % wFrameCount) * this.width);
            this.framePos[(i << 1) + 1] = (short) ((i / wFrameCount) * this.height);
        }
    }


    public final void drawText(Graphics g, int x, int y, StringBuffer text) {
        final int originX = x;

        for(int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);

            // new line, space : skip
            if(c == '\n') {
                // Newline returns to the starting x and moves down one cell; a space advances one
                // cell without drawing.
                x = originX;
                y += this.height;
                continue;
            }

            if(c == ' ') {
                x += this.width;
                continue;
            }

            // draw char
            byte id = this.glyphIndex(c);
            ImageArchive.drawArchiveRegion(g, this.image, this.framePos[(id << 1)], this.framePos[(id << 1) + 1],
                                     this.width, this.height, x, y);

            x += this.width;
        }
    }


    public final void drawTextCentered(Graphics g, int x, int y, StringBuffer text) {
        int xStart = this.width;

        // calculate 1st start coordinate
        byte size = 0;
        while(size < text.length() && text.charAt(size) != '\n')
            size++;
        // x is the width to center within: a line starts at (x - 13 * length) / 2, so 6 characters
        // in 176 start at 49, spaces counting toward the length.
        xStart = (x - xStart * size) >> 1;

        for(int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);

            // new line, space : skip
            if(c == '\n') {
                // Measures the next line, up to the following newline or the end, before moving
                // down.
                size = 0;
                while(i + size + 1 < text.length() && text.charAt(i + size + 1) != '\n')
                    size++;

                xStart = (x - this.width * size) >> 1;
                y += this.height;
                continue;
            }

            if(c == ' ') {
                xStart += this.width;
                continue;
            }

            // draw char
            byte id = glyphIndex(c);
            ImageArchive.drawArchiveRegion(g, this.image, this.framePos[(id << 1)], this.framePos[(id << 1) + 1],
                                    this.width, this.height, xStart, y);

            xStart += this.width;
        }
    }


    public final int getCellWidth() {
        return this.width;
    }


    public final int getCellHeight() {
        return this.height;
    }


    /**
     * Uppercase letters and anything not in the charset throw; a duplicate in the charset resolves
     * to its first position.
     */
    private byte glyphIndex(char c) {
        byte index;

        // lower case letter : [10, 35]
        if(c >= 'a' && c <= 'z') return (byte) (10 + (c - 'a'));

        // number : [0, 9]
        if(c >= '0' && c <= '9') return (byte) (c - '0');

        // custom charset : [36, ...]
        for(index = 0; index < this.charset.length && charset[index] != c; index++) ;
        if(index == this.charset.length)
            throw new RuntimeException("TextRenderer : no such character " + c);

        return (byte) (36 + index);
    }
}
