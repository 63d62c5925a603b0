/*
 * Draws frames cut from a sprite sheet of equal cells, choosing the frame from an elapsed time.
 * setFrameTimes must be called before drawAtTime: it stores the per-frame durations and an
 * optional index sequence and precomputes totalTime, which drawAtTime uses to wrap time in loop
 * mode. Callers tell whether their tables are already applied by comparing getFrameTimes and
 * getFrameIndices by reference.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Animation {

    private Image sheet;

    private int frameWidth;

    private int frameHeight;

    private byte columns;

    private byte frameCount;

    private int totalTime;

    private int[] frameTimes;

    private byte[] frameIndices;


    // 1 : loop
    private byte playMode = 1;


    public Animation() {

    }


    public Animation(Image image, int frameWidth, int frameHeight) {
        if(image == null) throw new RuntimeException("JMAnimation : image cannot be NULL!");
        this.sheet = image;
        // Cells are numbered row by row: columns is the whole number of cells per row and
        // frameCount the sheet area over the cell area, both stored as bytes.
        this.columns = (byte) (this.sheet.getWidth() / frameWidth);
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;

        frameCount = (byte) ((this.sheet.getWidth() * this.sheet.getHeight()) / (this.frameWidth * this.frameHeight));
    }


    public final void setFrameTimes(int[] frameTimes, byte[] frameIndices) {
        if(frameTimes == null || frameTimes.length == 0)
            throw new RuntimeException("JMAnimation : framesTime cannot be NULL or zero-length!");

        int time;

        // Each index takes frameTimes[i], or the last time once i passes the end: times {100} with
        // indices {0,1,2} total 300.
        if(frameIndices != null) {
            totalTime = 0;
            for(int i = 0; i < frameIndices.length; i++) {
                time = (frameTimes.length <= i) ? (frameTimes[(frameTimes.length - 1)])
                                                : frameTimes[i];

                totalTime += time;
            }
        } else {
            totalTime = 0;
            for(int i = 0; i < frameTimes.length; i++)
                totalTime += frameTimes[i];
            // Without indices every one of the frameCount cells plays, the last listed time
            // covering those past the list: a 4-frame sheet with times {1} totals 1 + 1*3 = 4.
            totalTime += frameTimes[frameTimes.length - 1] * (this.frameCount - frameTimes.length);
        }

        this.frameTimes = frameTimes;
        this.frameIndices = frameIndices;
    }


    public final void setPlayMode(byte mode) {
        this.playMode = mode;
    }


    public final void drawAtTime(Graphics g, int x, int y, int time) {
        // play mode loop, indicate that current time >= totalTime(full animation time)
        if(this.playMode == 1 && time >= this.totalTime)
            time %= this.totalTime;

        byte i = 0;
        int frametime;
        byte frameIndex;

        if(this.frameIndices == null) {
            // Subtracts durations until time turns negative, so a boundary belongs to the next
            // frame: at 200 per frame, time 200 draws the second frame and 450 the third; without
            // looping, a later time stops at the last frame.
            while(i < this.frameCount && time >= 0) {
                frametime = (this.frameTimes.length <= i) ? (this.frameTimes[(this.frameTimes.length - 1)])
                                                          : this.frameTimes[i];
                time -= frametime;
                i++;
            }
            frameIndex = (byte) (i - 1);
        } else {
            while(i < this.frameIndices.length && time >= 0) {
                frametime = (this.frameTimes.length <= i) ? (this.frameTimes[(this.frameTimes.length - 1)])
                                                          : this.frameTimes[i];
                time -= frametime;
                i++;
            }
            frameIndex = this.frameIndices[i - 1];
        }

        this.drawFrame(g, x, y, frameIndex);
    }


    public final void drawFrame(Graphics g, int x, int y, byte frameIndex) {
        // With 4 columns, frame 6 is column 2, row 1; transform 0 draws it unchanged and anchor 0
        // puts its top-left corner at (x, y).
        int sx = (frameIndex % this.columns) * this.frameWidth;
        int sy = (frameIndex / this.columns) * this.frameHeight;
        g.drawRegion(this.sheet, sx, sy, this.frameWidth, this.frameHeight, 0, x, y, 0);
    }


    public final int getFrameWidth() {
        return this.frameWidth;
    }

    public final int getFrameHeight() {
        return this.frameHeight;
    }

    public final byte[] getFrameIndices() {
        return this.frameIndices;
    }

    public final int[] getFrameTimes() {
        return this.frameTimes;
    }

    public final int getTotalTime() {
        return this.totalTime;
    }

}
