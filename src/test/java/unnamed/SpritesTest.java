/*
 * Checks HeroElement and Walker against plain block Sprites: the side checkCollision reports, what
 * onCollision does for each block kind, how input changes speed and jump velocity, and how a hit
 * hero or a dead walker leaves play. A listener on the shared message system writes each posted id
 * into messages and keeps the latest data in lastData. clear() empties that record before each
 * test. number reads values such as velocityY, stateTimer and state by name.
 */
package unnamed;

import static game.Emulator.number;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import game.Emulator;
import selmelix.ServiceLocator;

/** The hero's and the walkers' rules: collision sides, what each kind does, turning and dying. */
public class SpritesTest
{
    /**
     * Static because the listener is added once and stays on the shared message system for every
     * test.
     */
    private static final StringBuffer messages = new StringBuffer();
    private static Object lastData;

    @BeforeClass
    public static void sheetsAndMessages() throws Exception
    {
        Emulator.start(false);
        // Blank sheets sized to give the hero 16 cells of 41 by 41 and each walker sheet 4 cells
        // of 49 by 67.
        GameWorld.heroSprite = new Animation(Image.createImage(164, 164), 41, 41);
        GameWorld.enemy1Sprite = new Animation(Image.createImage(196, 67), 49, 67);
        GameWorld.enemy1AltSprite = new Animation(Image.createImage(196, 67), 49, 67);
        ServiceLocator.getMessages().addListener((id, data) -> { messages.append(id).append(' '); lastData = data; });
    }

    @Before
    public void clear()
    {
        messages.setLength(0);
    }

    private static Sprite block(int kind, int x, int y, int width, int height)
    {
        Sprite s = new Sprite()
        {
            public void onCollision(Sprite other, byte direction) { }
        };
        s.kind = (byte) kind;
        s.posX = x;
        s.posY = y;
        s.width = width;
        s.height = height;
        return s;
    }

    /** A hero that has landed at x 0 and runs at the resting speed. */
    private static HeroElement landedHero()
    {
        HeroElement hero = new HeroElement();
        hero.reset();
        hero.advance(50);
        // With the hero at x 0, block x values read as distances from its left edge.
        hero.posX = 0;
        return hero;
    }

    @Test
    public void heroCollisionSideIsTheSmallerOverlap()
    {
        HeroElement hero = landedHero();
        assertEquals(1399, hero.width);
        assertEquals(0, hero.checkCollision(block(6, 1400, 0, 1000, 1000)));
        // Width 1399 leaves a block at 1400 untouched, while at 1300 the smaller overlap is
        // sideways, giving side 1; an insetLeft of 200 trims that block until it no longer
        // touches.
        assertEquals(1, hero.checkCollision(block(6, 1300, 0, 1000, 1000)));
        Sprite inset = block(6, 1300, 0, 1000, 1000);
        inset.insetLeft = 200;
        assertEquals(0, hero.checkCollision(inset));

        hero.posY = 950;
        // At posY 950 the vertical overlap is 50 against 1399 sideways, so side 3; an insetBottom
        // of 60 exceeds that overlap and leaves none.
        assertEquals(3, hero.checkCollision(block(6, 0, 0, 1399, 1000)));
        Sprite sunk = block(6, 0, 0, 1399, 1000);
        sunk.insetBottom = 60;
        assertEquals(0, hero.checkCollision(sunk));

        hero.posY = 0;
        hero.applyInput(2);
        assertEquals(4, hero.checkCollision(block(6, 0, 1300, 1399, 1000)));
        // rising into a block's side is a side hit
        assertEquals(1, hero.checkCollision(block(6, 1300, 0, 1000, 1000)));
    }

    @Test
    public void heroJumpsAndChangesSpeedOnlyFromTheGround() throws Exception
    {
        HeroElement hero = landedHero();
        hero.applyInput(0x20);
        hero.advance(50);
        // On the ground, applyInput(0x20) raises speedX from 204 to 229 in one step, and
        // applyInput(4) brings it back to 204.
        assertEquals(229, hero.speedX);
        hero.applyInput(4);
        hero.advance(50);
        assertEquals(204, hero.speedX);
        hero.applyInput(2);
        assertEquals(768, number(hero, "velocityY"));
        hero.advance(50);
        int rising = number(hero, "velocityY");
        hero.applyInput(2 | 0x20);
        hero.advance(50);
        // Mid-air the same bits leave speedX at 204, while velocityY falls by 102 in the step.
        assertEquals(rising - 102, number(hero, "velocityY"));
        assertEquals(204, hero.speedX);
        assertTrue(hero.posY > 0);
    }

    /** What a touch of a kind from a side does: the state, the messages and the moves. */
    private static String touch(int kind, int direction) throws Exception
    {
        HeroElement hero = landedHero();
        messages.setLength(0);
        Sprite block = block(kind, 1000, 0, 1000, 1000);
        block.insetBottom = 100;
        hero.onCollision(block, (byte) direction);
        // Gives the state, then each message id followed by a space, then posX and posY: "1 2 0 0"
        // is state 1, message 2, and no move.
        return hero.getState() + " " + messages + hero.posX + " " + hero.posY;
    }

    @Test
    public void whatEachKindDoesToTheHero() throws Exception
    {
        // Side 1 of kind 6 sets posX to -204, minus the resting speed; side 3 sets posY to 900,
        // the block's y plus height less its 100 inset.
        assertEquals("1 -204 0", touch(6, 1));
        assertEquals("1 0 900", touch(6, 3));
        assertEquals("1 0 900", touch(7, 3));
        // State 2 is the hit that the next test follows until state 3.
        assertEquals("2 0 0", touch(7, 1));
        assertEquals("2 0 0", touch(8, 1));
        assertEquals("2 0 0", touch(9, 3));
        assertEquals("2 0 0", touch(10, 3));
        assertEquals("1 0 0", touch(11, 1));
        assertEquals("1 0 900", touch(11, 3));
        assertEquals("1 1 0 0", touch(12, 1));
        assertEquals("1 2 0 0", touch(13, 1));
        // Kind 13's message carries the hero itself as its data.
        assertTrue(lastData instanceof HeroElement);
        assertEquals("2 3 0 0", touch(15, 1));
        assertEquals("1 0 0", touch(15, 3));
        // Kind 17 posts message 1 twice.
        assertEquals("1 1 1 0 0", touch(17, 1));
        assertEquals("2 3 0 0", touch(18, 4));
        assertEquals("1 0 0", touch(19, 3));
        assertEquals("1 0 0", touch(21, 1));
        try
        {
            touch(22, 1);
            fail("the hero took a hit mark");
        }
        catch (RuntimeException e)
        {
            assertTrue(e.getMessage().contains("wrong collision type"));
        }

        // just after the blinking ends, a block gives a short blink again
        HeroElement hero = landedHero();
        // With the step in landedHero, 50 steps of 50 bring the state back to 0.
        for (int i = 0; i < 49; i++) hero.advance(50);
        assertEquals(0, hero.getState());
        hero.onCollision(block(6, 1000, 0, 1000, 1000), (byte) 1);
        assertEquals(1, hero.getState());
        assertEquals(1875, number(hero, "stateTimer"));
    }

    @Test
    public void aHitHeroFallsOutOrSlidesThenLosesALife() throws Exception
    {
        HeroElement hero = landedHero();
        hero.onCollision(block(9, 1000, 0, 1000, 1000), (byte) 1);
        int steps = 0;
        while (hero.getState() == 2 && steps++ < 200) hero.advance(50);
        assertEquals(3, hero.getState());
        // Message 0 has been posted exactly once by the time the state reaches 3.
        assertTrue(hero.posY + hero.height < GameWorld.screenBottom - 40960);
        assertEquals("0 ", messages.toString());

        messages.setLength(0);
        hero = landedHero();
        hero.onCollision(block(8, 1000, 0, 1000, 1000), (byte) 1);
        // Kind 8 keeps the field state at 4 while getState reports 2, and the first step leaves
        // posX at 0.
        assertEquals(4, number(hero, "state"));
        hero.advance(50);
        assertEquals(0, hero.posX);
        while (hero.getState() == 2 && steps++ < 400) hero.advance(50);
        assertEquals(3, hero.getState());
        assertEquals("0 ", messages.toString());
    }

    private static Walker walker(int x)
    {
        Walker walker = new Walker();
        walker.kind = 15;
        walker.reset();
        walker.posX = walker.limitX = x;
        return walker;
    }

    @Test
    public void walkerWalksLeftTurnsAtObstaclesAndAtItsLimit() throws Exception
    {
        Walker walker = walker(1000);
        walker.advance(50);
        // Each step of 50 moves the walker 128 to the left.
        assertEquals(872, walker.posX);
        assertEquals(0, walker.posY);
        walker.onCollision(block(11, 0, 0, 100, 100), (byte) 1);
        walker.advance(50);
        // Kind 11 does not turn it: 872 - 128 = 744.
        assertEquals(744, walker.posX);
        walker.onCollision(block(7, 0, 0, 100, 100), (byte) 1);
        assertSame(GameWorld.enemy1AltSprite, walker.animation);
        walker.advance(50);
        walker.advance(50);
        // Kind 7 turns it onto the alt sheet; two steps right give 744 + 256 = 1000, its limit,
        // where the next step holds, restores the first sheet and turns it back.
        assertEquals(1000, walker.posX);
        walker.advance(50);
        assertEquals(1000, walker.posX);
        assertSame(GameWorld.enemy1Sprite, walker.animation);
        walker.advance(50);
        assertEquals(872, walker.posX);
    }

    @Test
    public void walkerDiesStompedOrHitByABottleAndFallsAway() throws Exception
    {
        Walker walker = walker(1000);
        // Side 1 of kind 0 does nothing; side 3 kills it and posts 7, then 1 five times.
        walker.onCollision(block(0, 0, 0, 100, 100), (byte) 1);
        assertEquals(0, walker.getState());
        assertEquals("", messages.toString());
        walker.onCollision(block(0, 0, 0, 100, 100), (byte) 3);
        assertEquals(2, walker.getState());
        assertEquals("7 1 1 1 1 1 ", messages.toString());
        // the world draws the dead walker with a mark attached to it, until it falls out of sight
        AnimatedElement mark = new AnimatedElement();
        mark.kind = 25;
        mark.reset();
        mark.attachTo(walker, 0, 0, 3000);
        // The dead walker's posY goes above 0 in the first step and below 0 after 40 more, when
        // the attached mark has reached state 3.
        walker.advance(50);
        assertTrue(walker.posY > 0);
        for (int i = 0; i < 40; i++)
        {
            walker.advance(50);
            mark.advance(50);
        }
        assertTrue(walker.posY < 0);
        assertEquals(3, mark.getState());

        messages.setLength(0);
        walker = walker(1000);
        walker.onCollision(block(21, 0, 0, 100, 100), (byte) 1);
        assertEquals(2, walker.getState());
        assertTrue(messages.toString().startsWith("7 "));
    }
}
