/*
 * Runs short-lived elements that drift, fall, arc or follow another sprite, with behaviour chosen
 * by the inherited kind. reset binds a kind to one of the shared GameWorld animations, its frame
 * timing and its collision insets. advance moves the element each step and sets state 3 when it
 * expires or leaves the screen, and onCollision sets state 3 for kinds 12, 13 and 17 on contact
 * with kind 0 and for kind 21 on kinds 14 to 16. attachTo makes draw place the element relative to
 * another sprite until its timer runs out, so it must come after reset, which clears the
 * attachment.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import selmelix.ServiceLocator;

public final class AnimatedElement extends Sprite {

    /**
     * Every instance shares these tables, and they are compared by reference, not content, against
     * the arrays held by the shared Animation; frameThree and frameThreeAlt hold the same value
     * but are different arrays, so they are not interchangeable in those checks.
     */
    private static int[] timesOne = {1};
    private static int[] timesHundred = {100};
    private static int[] timesHundredAlt = {100};
    private static byte[] framesRun = {0, 1, 2};
    private static byte[] frameThree = {3};
    private static byte[] frameZero = {0};
    private static byte[] frameOne = {1};
    private static byte[] frameTwo = {2};
    private static byte[] frameThreeAlt = {3};
    private static int[] timesOneFifty = {150};
    private static int[] timesHundredBeta = {100};
    private static byte[] frameThreeEnd = {3};

    // attach params
    private Sprite target;
    private int offsetX;
    private int offsetY;
    /**
     * Remaining attachment time; advance subtracts each deltaTime and drops the target once it
     * goes negative.
     */
    private int timer;

    /**
     * Static, so the every-other-contact alternation for kind 12 runs across all elements of that
     * kind rather than per element.
     */
    private static boolean flagFlash = false;


    /**
     * The kind must already be set: kinds outside 1 to 13 and 17 to 26 throw, and kinds 1 to 5
     * keep only the cleared fields and state 0.
     */
    public final void reset() {
        super.reset();

        state = 0;

        target = null;
        offsetX = offsetY = 0;
        timer = 0;

        switch(kind) {
            case 1:
                break;

            case 2:
                break;

            case 3:
                break;

            case 4:
                break;

            case 5:
                break;

            case 6:
                animation = GameWorld.interSprite1;
                frameTable = timesOne;
                frameSequence = null;

                // Frame size in pixels becomes world units through 4096/120, the inverse of the
                // *120 >> 12 used when drawing; a 30-pixel frame gives 1024, which draws back as
                // 30.
                width = (animation.getFrameWidth() << 12) / 120;
                height = (animation.getFrameHeight() << 12) / 120;

                // Insets shrink the box HeroElement.checkCollision tests against: insetLeft and
                // insetRight trim the sides and insetBottom is taken off the top edge.
                insetBottom = height / 4;
                insetLeft = width / 4;
                insetRight = 0;
                break;

            case 7:
                animation = GameWorld.interSprite2;
                frameTable = timesOne;
                frameSequence = null;

                width = (animation.getFrameWidth() << 12) / 120;
                height = (animation.getFrameHeight() << 12) / 120;

                insetBottom = height * 3/10;
                insetLeft = width / 2;
                insetRight = width / 2;
                break;

            case 8:
                animation = GameWorld.interSprite3;
                frameTable = timesOne;
                frameSequence = null;

                width = (animation.getFrameWidth() << 12) / 120;
                height = (animation.getFrameHeight() << 12) / 120;

                insetBottom = height / 3;
                insetLeft = width * 7/10;
                insetRight = width * 4/5;
                break;

            case 9:
                animation = GameWorld.interSprite4;
                frameTable = timesOne;
                frameSequence = null;

                width = (animation.getFrameWidth() << 12) / 120;
                height = (animation.getFrameHeight() << 12) / 120;

                insetBottom = height / 8;
                insetLeft = width / 2;
                insetRight = (width << 1) / 3;
                break;

            case 10:
                animation = GameWorld.interSprite5;
                frameTable = timesOne;
                frameSequence = null;

                width = (animation.getFrameWidth() << 12) / 120;
                height = (animation.getFrameHeight() << 12) / 120;

                insetBottom = height / 3;
                insetLeft = width * 2/3;
                insetRight = width * 55/100;
                break;

            case 11:
                animation = GameWorld.interSprite6;
                frameTable = timesOne;
                frameSequence = null;

                width = (animation.getFrameWidth() << 12) / 120;
                height = (animation.getFrameHeight() << 12) / 120;

                insetBottom = height / 4;
                insetLeft = width / 4;
                insetRight = 0;
                break;

            case 12:
                animation = GameWorld.coinSprite;
                frameTable = timesHundred;
                frameSequence = null;

                width = (animation.getFrameWidth() << 12) / 120;
                height = (animation.getFrameHeight() << 12) / 120;

                insetBottom = height / 4;
                insetLeft = width / 4;
                insetRight = width / 4;
                break;

            case 13:
                animation = GameWorld.lifeSprite;
                frameTable = timesHundred;
                frameSequence = null;

                width = (animation.getFrameWidth() << 12) / 120;
                height = (animation.getFrameHeight() << 12) / 120;

                insetBottom = height / 4;
                insetLeft = width / 4;
                insetRight = width / 4;
                break;

            case 17:
                animation = GameWorld.cashSprite;
                frameTable = timesOneFifty;
                frameSequence = null;

                width = (animation.getFrameWidth() << 12) / 120;
                height = (animation.getFrameHeight() << 12) / 120;

                insetBottom = height / 4;
                insetLeft = width / 4;
                insetRight = width / 4;
                break;

            case 18:
                animation = GameWorld.fallBottleSprite;
                frameTable = timesOneFifty;
                frameSequence = null;

                width = (animation.getFrameWidth() << 12) / 120;
                height = (animation.getFrameHeight() << 12) / 120;

                insetBottom = (height << 1) / 3;
                insetLeft = (width << 1) / 3;
                insetRight = (width << 1) / 3;
                break;

            case 19:
                animation = GameWorld.flowerPotSprite;
                frameTable = timesOneFifty;
                frameSequence = null;

                width = (animation.getFrameWidth() << 12) / 120;
                height = (animation.getFrameHeight() << 12) / 120;

                insetBottom = (height << 1) / 3;
                insetLeft = (width << 1) / 3;
                insetRight = (width << 1) / 3;
                break;

            case 20:
                animation = GameWorld.hitMarksSprite;
                // The sequence is picked from the one the shared hit-mark Animation last received:
                // frameOne leads to frameTwo, frameTwo to frameThreeAlt, and anything else,
                // including kind 22's frameZero or null, back to frameOne.
                frameTable = timesOne;

                // cycle through the hit mark sequences
                if(animation.getFrameIndices() == frameOne) frameSequence = frameTwo;
                else if(animation.getFrameIndices() == frameTwo) frameSequence = frameThreeAlt;
                else frameSequence = frameOne;

                width = (animation.getFrameWidth() << 12) / 120;
                height = (animation.getFrameHeight() << 12) / 120;

                // With insets equal to the full size, a hero box only registers if it spans the
                // element's whole width and straddles its posY.
                insetBottom = height;
                insetLeft = width;
                insetRight = width;

                state = 1;
                break;

            case 21:
                animation = GameWorld.throwBottleSprite;
                frameTable = timesHundredAlt;
                // Frames 0 to 2 at 100 each, the single time being reused for every index; advance
                // switches to frameThree once the arc lands.
                frameSequence = framesRun;

                width = (animation.getFrameWidth() << 12) / 120;
                height = (animation.getFrameHeight() << 12) / 120;

                insetBottom = height / 4;
                insetLeft = width / 4;
                insetRight = width / 4;
                break;

            case 22:
                animation = GameWorld.hitMarksSprite;
                frameTable = timesOne;
                frameSequence = frameZero;

                width = (animation.getFrameWidth() << 12) / 120;
                height = (animation.getFrameHeight() << 12) / 120;

                insetBottom = height;
                insetLeft = width;
                insetRight = width;

                state = 1;
                break;

            case 23:
                animation = GameWorld.dollarSprite;
                frameTable = timesOne;
                frameSequence = null;

                width = (animation.getFrameWidth() << 12) / 120;
                height = (animation.getFrameHeight() << 12) / 120;

                insetBottom = height;
                insetLeft = width;
                insetRight = width;

                state = 1;
                break;

            case 24:
                animation = GameWorld.enemy2Sprite;
                frameTable = timesHundredBeta;
                // Zero insets with frame 3 held; these only follow a target given by attachTo, and
                // advance ends them as soon as it is gone.
                frameSequence = frameThreeEnd;

                width = (animation.getFrameWidth() << 12) / 120;
                height = (animation.getFrameHeight() << 12) / 120;

                insetBottom = 0;
                insetLeft = 0;
                insetRight = 0;

                state = 2;
                break;

            case 25:
                animation = GameWorld.enemy1Sprite;
                frameTable = timesHundredBeta;
                frameSequence = frameThreeEnd;

                width = (animation.getFrameWidth() << 12) / 120;
                height = (animation.getFrameHeight() << 12) / 120;

                insetBottom = 0;
                insetLeft = 0;
                insetRight = 0;

                state = 2;
                break;

            case 26:
                animation = GameWorld.enemy3Sprite;
                frameTable = timesHundredBeta;
                frameSequence = frameThreeEnd;

                width = (animation.getFrameWidth() << 12) / 120;
                height = (animation.getFrameHeight() << 12) / 120;

                insetBottom = 0;
                insetLeft = 0;
                insetRight = 0;

                state = 2;
                break;

            default:
                throw new RuntimeException("JJElement : wrong type!");
        }
    }


    /**
     * The attachment timer runs before the per-kind moves, so a target dropped here already counts
     * as gone for kinds 22 and 24 to 26 in this same step.
     */
    public final void advance(int deltaTime) {
        super.advance(deltaTime);

        // timers
        timer -= deltaTime;
        // timer is 0 after reset, so any positive deltaTime detaches a target unless attachTo gave
        // a longer time.
        if(timer < 0) {
            target = null;
            timer = 0;
        }

        switch(this.kind) {
            case 17:
            case 18:
            case 19:
                // World Y grows upward, so taking 256 per step makes these fall; they end once
                // their top edge, posY + height, is below GameWorld.screenBottom.
                posY -= 256;

                // if outside of the screen
                if(posY + height < GameWorld.screenBottom)
                    state = 3;
                break;

            case 20:
                posX += 128;

                int rise;
                // The upward step is 256 - animTime/8 but never under 64: 256 at animTime 0, 131
                // at 1000, and from about 1536 the floor of 64 holds, while x drifts 128 right.
                if((rise = -256 + (animTime >> 3)) > - 64) rise = -64;

                posY -= rise;

                // deactivation
                if(animTime > 1800)
                    state = 3;
                break;

            case 21:
                if(this.state == 0) {
                    // Arc: 512 right per step and 512 - 2*animTime vertically, so it climbs while
                    // animTime is under 256 and then falls; at animTime 400 it drops 288.
                    posX += 512;
                    posY += 512 - (animTime << 1);

                    // change state
                    if(posY < -height >> 1) {
                        // (-height) >> 1 floors, so it rests half its height below 0; animTime
                        // restarts so the 1500 wait in state 2 counts from landing, with frame 3
                        // held.
                        posY = -height >> 1;
                        state = 2;
                        animTime = 0;

                        // change animation sequence
                        frameTable = timesOne;
                        frameSequence = frameThree;
                    }
                } else if(this.state == 2) {
                    if(this.animTime > 1500)
                        this.state = 3;
                }
                break;

            case 22:
                // Drifts upward relative to the target only; it lives exactly as long as
                // attachTo's timer keeps target set, and one never attached ends on its first
                // advance.
                offsetY += 128;

                // deactivation
                if(target == null)
                    state = 3;
                break;

            case 23:
                // Moves 256 right and 128 up each step until animTime passes 2000.
                posX += 256;
                posY += 128;

                // deactivation
                if(animTime > 2000)
                    state = 3;
                break;

            case 24:
            case 25:
            case 26:
                // if detached, or the target it is drawn at is outside of the screen
                if(target == null || target.posY + height < GameWorld.screenBottom) {
                    // The test adds this element's own height to the target's posY, not the
                    // target's height.
                    state = 3;
                    target = null;
                }
                break;
        }
    }


    /**
     * Block kind 0 is the kind HeroElement sets in its constructor.
     */
    public final void onCollision(Sprite block, byte direction) {
        switch(kind) {
            case 12:
                if(block.kind == 0) {
                    // message only on every other hit
                    if(!flagFlash) ServiceLocator.getMessages().notifyListeners(4, this);

                    // flagFlash flips after the test, so message 4 goes out on the 1st, 3rd, 5th
                    // contact across all kind-12 elements; every contact with kind 0 still sets
                    // state 3, while other blocks break out first.
                    flagFlash = !flagFlash;
                } else break; this.state = 3;
                break;

            case 17:
                // No break: after message 4, kind 17 falls into the kind 13 case, which sets state
                // 3 on the same contact.
                if(block.kind == 0)
                    ServiceLocator.getMessages().notifyListeners(4, this);
            case 13:
                if(block.kind != 0) break; else this.state = 3;
                break;

            case 21:
                // Kind 21 ends only on contact with block kinds 14, 15 or 16.
                if(block.kind == 15 || block.kind == 14 || block.kind == 16)
                    this.state = 3;
                break;
        }
    }


    /**
     * Attached elements draw at the target's position plus the offsets, converted by *120 >> 12; y
     * is taken from the top edge because world Y grows upward while screen Y grows down.
     */
    public final void draw(Graphics g, int ofx, int ofy) {
        if(target == null) {
            super.draw(g, ofx, ofy);
            return;
        }

        int sx = (((target.posX+offsetX) - ofx) * 120) >> 12;
        int sy = (ofy - (target.posY+offsetY+this.height) * 120) >> 12;

        // Several elements share one GameWorld Animation, so each draw reapplies its own arrays;
        // the reference check skips setFrameTimes, which recomputes totalTime, when they are
        // already in place.
        if(animation.getFrameTimes() != frameTable || animation.getFrameIndices() != frameSequence)
            animation.setFrameTimes(frameTable, frameSequence);

        animation.drawAtTime(g, sx, sy, animTime);
    }


    /**
     * Offsets are world units added to the target's position, and time is counted down by advance
     * in deltaTime units.
     */
    public final void attachTo(Sprite target, int offsetX, int offsetY, int time) {
        this.target = target;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.timer = time;
    }

}
