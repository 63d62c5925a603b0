/*
 * Moves the player sprite: applyInput turns key bits into a pending speed kick or a jump, and
 * advance applies gravity, speed easing, the floor and state timers. checkCollision picks a
 * contact side that onCollision uses to land, stop, bounce or send ServiceLocator messages. State
 * 1 is a 2500-unit blinking period after reset, 0 the normal state, 2 a fall with no floor, 4 a
 * held slide and 3 the end, always followed by message 0. Animation choices live in frameTable and
 * frameSequence and only reach the shared Animation when draw runs.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import selmelix.ServiceLocator;

/**
 * posY is the bottom edge, with Y growing upward, and 0 is the floor in states 0 and 1. speedX
 * serves as horizontal speed per step.
 */
public final class HeroElement extends Sprite {

    public int speedX;

    /**
     * Vertical speed per step, positive upward.
     */
    private int velocityY;

    /**
     * Set by applyInput, added to speedX on the next advance, then cleared.
     */
    private int pendingKick;

    /**
     * Set to -102 in advance and zeroed after use, so gravity is a constant 102 per step.
     */
    private int lift;

    private boolean inAir;

    /**
     * Time spent in state 1; draw also reads its bit 8 to blink.
     */
    private short stateTimer;

    /**
     * True from leaving state 1 until the next advance, whose else branch clears it; a kind 6
     * collision in that span restarts state 1.
     */
    private boolean justRecovered;

    public HeroElement() {
        kind = 0;
    }


    /**
     * The hero starts in state 1, airborne, at speed 204 with the looping run frames.
     */
    public final void reset() {
        super.reset();

        state = 1;

        speedX = 204;
        velocityY = 0;
        pendingKick = 0;
        lift = 0;

        inAir = true;
        justRecovered = false;

        stateTimer = 0;

        animation = GameWorld.heroSprite;
        frameTable = timesTwoHundred;
        frameSequence = framesRun;
        animation.setPlayMode((byte) 1);

        width = (animation.getFrameWidth() << 12) / 120;
        height = (animation.getFrameHeight() << 12) / 120;
    }


    public final void advance(int deltaTime) {
        super.advance(deltaTime);

        // apply forces
        lift -= 102;
        speedX += pendingKick;
        velocityY += lift;

        if(pendingKick == 0) {
            if(!inAir) {
                // apply speed smoothing
                int speedChange;
                // Eases speedX a quarter of the way to 204 and snaps once that quarter rounds to
                // 0: 300 becomes 276, while 206 steps to 205 and then 204 because the shift floors
                // negatives.
                if((speedChange = (204 - this.speedX) >> 2) == 0) this.speedX = 204; else this.speedX += speedChange;

                // apply jumping animation
                if(this.getState() != 2 && this.animation.getFrameIndices() != framesRun &&
                                    (this.animation.getFrameIndices() != framesThrow || this.animTime > this.animation.getTotalTime())) {
                    // Reached unless in state 2, already running, or mid-throw; the tests read the
                    // arrays the Animation last got in draw, not frameSequence.
                    this.frameTable = timesTwoHundred;
                    this.frameSequence = framesRun;
                    this.animation.setPlayMode((byte) 1);
                    this.animTime = 0;
                }
            }
        } else {
            // apply rotation animation
            if(pendingKick > 0 && this.animation.getFrameIndices() != framesFall) {
                // A positive kick shows frames 4 to 7 at 150 each, a negative one the run loop.
                this.frameTable = timesOneFifty;
                this.frameSequence = framesFall;
                this.animation.setPlayMode((byte) 1);
                this.animTime = 0;
            } else if(pendingKick < 0 && this.animation.getFrameIndices() != framesRun) {
                this.frameTable = timesTwoHundred;
                this.frameSequence = framesRun;
                this.animation.setPlayMode((byte) 1);
                this.animTime = 0;
            }

            pendingKick = 0;
        }

        // The clamp that follows holds speedX to 102..307 whatever the kick added.
        lift = 0;

        // clamp speed
        if(speedX < 102) speedX = 102; else if(speedX > 307) speedX = 307;

        // integrate motion
        posX += speedX;
        posY += velocityY;

        // ground/fall handling
        if((state == 0 || state == 1) && posY < 0) {
            // Only states 0 and 1 have this floor at posY 0; state 2 keeps falling.
            posY = 0;
            velocityY = 0;
            inAir = false;

        } else if(state == 2 && posY + height < GameWorld.screenBottom - 40960) {
            // fell out : dismiss and notify
            state = 3;
            // 40960 world units is 1200 pixels at the 120/4096 scale, so the hero must drop that
            // far under screenBottom first.
            ServiceLocator.getMessages().notifyListeners(0, null);

        } else if(state == 4) {
            // stop horizontal motion, clamp vertical position and wait until animation end
            posX -= speedX;

            // posX -= speedX cancels this step's move, so the hero stays put while the slide plays
            // once.
            if(posY < 0) posY = 0;
            // Frames 8 to 10 at 80 each give a total of 240.
            if(animTime > animation.getTotalTime()) {
                state = 3;
                ServiceLocator.getMessages().notifyListeners(0, null);
            }
        }

        // end of invincibility mode
        if(state == 1) {
            stateTimer += deltaTime;
            // stateTimer is a short, and 2500 fits; the return skips the else branch, so
            // justRecovered survives until the next advance.
            if(stateTimer >= 2500) {
                stateTimer = 0;
                state = 0;
                justRecovered = true;
                return;
            }
        } else justRecovered = false;
    }


    /**
     * Kinds without a case throw; landings on kinds 6, 7 and 11 rest the hero on the block's top
     * edge lowered by insetBottom, matching the box checkCollision used.
     */
    public final void onCollision(Sprite block, byte direction) {
        switch(block.kind) {
            case 6:
                // right after invincibility ended : short invincibility again
                if(justRecovered) {
                    // Restarting at 1875 leaves 625 more units in state 1 before advance returns
                    // to state 0.
                    this.state = 1;
                    this.stateTimer = 1875;
                    return;
                }

                if(direction == 3) {
                    inAir = false;
                    posY = (block.posY + block.height) - block.insetBottom;
                    velocityY = 0;

                } else if(direction == 1) {
                    // Undoes this step's horizontal move so the hero stops at the side; direction
                    // 2 has no effect on this kind.
                    posX -= speedX;

                } else if(direction == 4) {
                    // Hitting from below cuts speed by a quarter, 204 to 153, and pushes the top
                    // edge back down to block.posY.
                    speedX -= speedX >> 2;
                    posY -= (posY + height) - block.posY;
                }
                break;

            case 7:
                if(direction == 3) {
                    inAir = false;
                    posY = (block.posY + block.height) - block.insetBottom;
                    velocityY = 0;

                } else this.bounce();
                break;

            case 8:
                state         = 4;
                frameTable    = timesEighty;
                frameSequence = framesSlide;

                // Play mode 0 holds the last slide frame, which advance waits out before ending
                // the hero.
                animation.setPlayMode((byte) 0);
                animTime      = 0;
                break;

            case 9:
            case 10:
                bounce();
                break;

            case 11:
                // From below, this step's vertical move is undone only while velocityY is not
                // negative and the top edge is at or above block.posY + height/64; left hits do
                // nothing.
                if(direction == 4) {
                    // test if player position is underneath platform
                    if(velocityY >= 0 && posY + height >= block.posY + (block.height >> 6))
                        posY -= velocityY;

                } else if(direction == 1) {
                    // no particular effect for left side
                } else if(direction == 3) {
                    inAir = false;
                    posY = (block.posY + block.height) - block.insetBottom;
                    velocityY = 0;
                }
                break;

            case 12:
                // Kind 12 sends message 1 once, kind 17 twice.
                ServiceLocator.getMessages().notifyListeners(1, null);
                break;

            case 13:
                ServiceLocator.getMessages().notifyListeners(2, this);
                break;

            case 14:
            case 15:
            case 16:
                // Landing on top is harmless; any other side sends message 3 and starts the bounce
                // fall.
                if(direction != 3) {
                    // hurt player
                    ServiceLocator.getMessages().notifyListeners(3, this);
                    bounce();
                }
                break;

            case 17:
                ServiceLocator.getMessages().notifyListeners(1, null);
                ServiceLocator.getMessages().notifyListeners(1, null);
                break;

            case 18:
            case 19:
                // only hurt when not landing on top
                if(direction != 3) {
                    ServiceLocator.getMessages().notifyListeners(3, this);

                    // Launches at 384, weaker than bounce's 576, and then falls through the floor
                    // in state 2 the same way.
                    velocityY     = 384;

                    state         = 2;
                    inAir         = true;
                    frameTable    = timesOne;
                    frameSequence = framesLand;

                    animation.setPlayMode((byte) 1);
                    animTime      = 0;
                }
                break;

            case 21:
                // do nothing
                break;

            default:
                // Block kinds up to 5, 20 and 22 upward reach here.
                throw new RuntimeException("JJHero : wrong collision type!");
        }
    }


    /**
     * Returns 0 for no overlap, 1 or 2 for a side hit chosen by the sign of speedX, 3 when not
     * rising, and 4 when rising. The smaller overlap decides: 100 horizontal against 300 vertical
     * gives the side.
     */
    public final byte checkCollision(Sprite block) {
        // check if touching each other
        if(posX + width < block.posX + block.insetLeft ||
                posX >= block.posX + block.width - block.insetRight ||
                posY >= block.posY + block.height - block.insetBottom ||
                posY + height < block.posY) return 0;

        // Overlap depth is measured on the side the hero moves toward and on the bottom or top by
        // the sign of velocityY; equal depths pick the vertical side.
        int   axisDirection;
        int   verticalDirection;
        int   flatDirection;
        int movingDirection;

        // determine horizontal side to check
        if(speedX >= 0) {
              axisDirection = 1;
              flatDirection = (posX + width) - block.posX - block.insetLeft;
        } else {
              axisDirection = 2;
              flatDirection = (block.posX + block.width) - block.insetRight - posX;
        }

        // determine vertical side to check
        if(velocityY > 0) {
              verticalDirection = 4;
              movingDirection = (posY + height) - block.posY;
        } else {
              verticalDirection = 3;
              movingDirection = (block.posY + block.height) - block.insetBottom - posY;
        }

        // side with the smaller overlap wins
        return flatDirection < movingDirection ? (byte) axisDirection : (byte) verticalDirection;
    }


    /**
     * Only states 0 and 1 while not airborne take input, so kicks and jumps start from a surface.
     */
    public final void applyInput(int keyState) {
        byte state = this.getState();

        // no input when dead or animating
        if(state == 3 || state == 4 || state == 2)
            return;

        if(!inAir) {
            // Bit 4 kicks -25 and bit 0x20 kicks +25. The kick is added to speedX on the next
            // advance, before the clamp.
            if((keyState & 4) != 0) pendingKick = -25;
            else if((keyState & 0x20) != 0) pendingKick = 25;

            // jump key
            if((keyState & 2) != 0) {
                // apply 1st jump
                velocityY = 768 + (((this.speedX - 204) << 2) >> 2);
                // The launch speed is 768 plus (speedX - 204), since the shifts by 2 cancel: speed
                // 307 gives 871, 102 gives 666.
                inAir = true;

                // set animation frame sequence and time
                this.frameTable    = timesFourEqual;
                // Frames 12 to 15 at 150 each play once and hold until advance restores the run
                // loop after landing.
                this.frameSequence = framesHigh;
                this.animation.setPlayMode((byte) 0);
                this.animTime      = 0;
            }
        }
    }


    /**
     * In state 1 drawing is skipped while bit 8 of stateTimer is 0, so the hero alternates hidden
     * and shown every 256 units, starting hidden.
     */
    public final void draw(Graphics g, int ofx, int ofy) {
        // blink during invincibility
        if(state == 1 && ((stateTimer >> 8) & 1) == 0) return;

        int sx = ((posX - ofx) * 120) >> 12;
        int sy = (ofy - (posY + height) * 120) >> 12;

        // Applying the tables here is what lets advance's reference checks see a new sequence.
        if(animation.getFrameTimes() != frameTable || animation.getFrameIndices() != frameSequence)
            animation.setFrameTimes(this.frameTable, this.frameSequence);

        animation.drawAtTime(g, sx, sy, animTime);
    }


    public final byte getState() {
        // State 4 is reported as 2, so callers, applyInput included, treat a slide like a fall.
        if(state == 4) return 2; else return state;
    }


    private void bounce() {
        // State 2 skips the floor clamp, so the hero drops until advance sends message 0 below
        // screenBottom - 40960.
        velocityY     = 576;

        state         = 2;
        inAir         = true;
        frameTable    = timesOne;
        frameSequence = framesLand;

        animation.setPlayMode((byte) 1);
        animTime      = 0;
    }


    /**
     * Frame 11 for 300 units; advance restores the run loop once animTime passes that total.
     */
    public final void startThrow() {

        // Only applies while inAir is false.
        if(!inAir) {
            frameTable    = timesThreeHundred;
            frameSequence = framesThrow;
            animation.setPlayMode((byte) 1);
            animTime      = 0;
        }
    }


    /**
     * advance compares sequences by reference, so each must stay one shared array.
     */
    private static byte[] framesRun  = {0, 1, 2};

    private static int[] timesTwoHundred = {200};


    private static byte[] framesFall  = {4, 5, 6, 7};

    private static int[] timesOneFifty = {150};


    private static byte[] framesLand  = {3};

    private static int[] timesOne = {1};


    private static byte[] framesSlide = {8, 9, 10};

    private static int[] timesEighty = {80};

    private static byte[] framesHigh  = {12, 13, 14, 15};

    private static int[] timesFourEqual = {150, 150, 150, 150};


    private static byte[] framesThrow = {11};

    private static int[] timesThreeHundred = {300};

}
