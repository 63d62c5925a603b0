/*
 * Checks rules of the game's own classes by calling them directly by reflection inside one MIDlet,
 * started once at the menu for the whole class: image-archive lookup and flipping, the world's
 * numbered messages and its projectile pool, level loading, highscore insertion and the
 * saved-state record. All tests share that MIDlet and its static fields, so each test sets the
 * fields it depends on before calling in. Exceptions thrown inside called methods arrive wrapped
 * in InvocationTargetException, which errorOf unwraps to compare their messages.
 */
package game;

import static game.Emulator.*;
import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.lang.reflect.InvocationTargetException;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** Rules of the archive, the world's messages, the highscores and the saved state, in the MIDlet. */
public class RulesTest
{
    private static final String MIDLET = "game.app.JJMidlet";

    /**
     * Runs once for the class; no test restarts the MIDlet, so stores and static fields carry over
     * between tests.
     */
    @BeforeClass
    public static void midletAtTheMenu() throws Exception
    {
        startToMenu(false);
    }

    /**
     * Returns the message of the exception the called method threw, or "no error" when it returned
     * normally; failures of the lookup itself, such as a missing method, are passed on to the
     * caller.
     */
    private static String errorOf(Object target, String method, Object... args) throws Exception
    {
        try
        {
            call(target, method, args);
        }
        catch (InvocationTargetException e)
        {
            return e.getCause().getMessage();
        }
        return "no error";
    }

    @Test
    public void archiveFindsItsImagesByNameAndOnlyOneIsOpen() throws Exception
    {
        String archive = "selmelix.ImageArchive";
        call(archive, "loadArchive", "/res.jma");
        try
        {
            Image hero = (Image) call(archive, "getArchiveImage", "hero.png");
            assertEquals(164, hero.getWidth());
            assertEquals(240, ((Image) call(archive, "getArchiveImage", "tiles.png")).getHeight());
            assertEquals(132, ((Image) call(archive, "getArchiveImage", "hud_digits.png")).getWidth());
            // Lookup needs the exact stored name, extension included.
            assertEquals("archiveGetImage : image not found hero", errorOf(archive, "getArchiveImage", "hero"));
            assertTrue(errorOf(archive, "loadArchive", "/res.jma").contains("close previously opened archive"));
        }
        finally
        {
            call(archive, "unloadArchive");
        }

        // A 2x2 image with rows red, blue and green, white; flipImage with 2 swaps each row left
        // to right, giving blue, red and white, green.
        Image pair = Image.createRGBImage(new int[] { 0xFF0000, 0x0000FF, 0x00FF00, 0xFFFFFF }, 2, 2, false);
        Image flipped = (Image) call(archive, "flipImage", pair, 2);
        int[] rgb = new int[4];
        flipped.getRGB(rgb, 0, 2, 0, 0, 2, 2);
        // getRGB returns alpha in the top byte, so each pixel is masked to its 24 colour bits
        // before comparing.
        assertArrayEquals(new int[] { 0x0000FF, 0xFF0000, 0xFFFFFF, 0x00FF00 }, new int[] { rgb[0] & 0xFFFFFF, rgb[1] & 0xFFFFFF, rgb[2] & 0xFFFFFF, rgb[3] & 0xFFFFFF });
    }

    @Test
    public void worldMessagesScoreLivesAndSpawnIntoAPoolOfSixteen() throws Exception
    {
        set(MIDLET, "currentLevel", (byte) 0);
        set(MIDLET, "currentScore", (short) 0);
        Object world = get(MIDLET, "gameMain");
        call(world, "restart");
        Object hero = get(world, "hero");
        Object[] pool = (Object[]) get(world, "projectiles");

        // Message 1 adds 10 points, and the HUD text is padded to four digits.
        call(world, "onMessage", 1, null);
        assertEquals(10, number(MIDLET, "currentScore"));
        assertEquals("0010", get(world, "scoreText").toString());

        // an extra life at three lives adds none, but still shows its mark
        call(world, "onMessage", 2, hero);
        assertEquals(3, number(world, "livesLeft"));
        assertEquals(22, number(pool[0], "kind"));
        // Message 0 takes a life and puts the hero back 1024 units left of the view's left edge,
        // at height 8192.
        call(world, "onMessage", 0, null);
        assertEquals(2, number(world, "livesLeft"));
        assertEquals(number(world, "viewLeft") - 1024, number(hero, "posX"));
        assertEquals(8192, number(hero, "posY"));
        call(world, "onMessage", 2, hero);
        assertEquals(3, number(world, "livesLeft"));

        // Messages 3, 4 and 7 spawn kinds 20, 23 and 25 into the next free pool slots; kind 20
        // starts at the hero's x.
        call(world, "onMessage", 3, hero);
        assertEquals(20, number(pool[2], "kind"));
        assertEquals(number(hero, "posX"), number(pool[2], "posX"));
        call(world, "onMessage", 4, hero);
        assertEquals(23, number(pool[3], "kind"));
        Object walker = ((Object[]) get(world, "walkers"))[0];
        assertEquals(15, number(walker, "kind"));
        call(world, "onMessage", 7, walker);
        assertEquals(25, number(pool[4], "kind"));

        // Eleven more spawns fill slots 5 to 15, giving 16 in all; the 17th is dropped, so the
        // count stays 16 and the last slot keeps its kind 20.
        for (int i = 5; i < 16; i++) call(world, "onMessage", 3, hero);
        assertEquals(16, number(world, "projectileCount"));
        call(world, "onMessage", 4, hero);
        assertEquals(16, number(world, "projectileCount"));
        assertEquals(20, number(pool[15], "kind"));

        // the last life lost tells the game layer: game over
        call(world, "onMessage", 0, null);
        call(world, "onMessage", 0, null);
        call(world, "onMessage", 0, null);
        assertEquals(0, number(world, "livesLeft"));
        assertEquals(-4096, number(hero, "posY"));
        assertTrue((Boolean) get(get(world, "parent"), "gameOver"));
        assertFalse((Boolean) get(MIDLET, "gameOn"));
    }

    @Test
    public void everyLevelLoadsWithItsThingsSortedByX() throws Exception
    {
        Object world = get(MIDLET, "gameMain");
        String[] levels = (String[]) get(MIDLET, "LEVEL_NAMES");
        // Width of each level in columns, in the order of LEVEL_NAMES; each is multiplied by 4096
        // units per column.
        int[] columns = { 14, 16, 16, 18, 20 };
        for (int level = 0; level < levels.length; level++)
        {
            call(world, "loadLevel", levels[level]);
            assertEquals(columns[level] * 4096, number(world, "levelWidth"));
            String[][] lists = { { "enemies", "enemyCount" }, { "walkers", "walkerCount" } };
            for (String[] list : lists)
            {
                Object[] things = (Object[]) get(world, list[0]);
                assertTrue(levels[level], number(world, list[1]) > 0);
                // Only the first enemyCount or walkerCount entries are compared, and each x must
                // be no smaller than the one before it.
                for (int i = 1; i < number(world, list[1]); i++)
                    assertTrue(levels[level], number(things[i - 1], "posX") <= number(things[i], "posX"));
            }
        }
    }

    @Test
    public void highscoreInsertSortsTheNewEntryInAndSavesTheTable() throws Exception
    {
        short[] points = { 500, 400, 300, 200, 100 };
        StringBuffer[] names = new StringBuffer[5];
        for (int i = 0; i < 5; i++) names[i] = new StringBuffer((i + 1) + ". " + (char) ('a' + i) + "-----");
        set(MIDLET, "highscoresPoints", points);
        set(MIDLET, "highscoresNames", names);
        Object table = type("unnamed.HighscoreScreen").newInstance();

        set(MIDLET, "currentScore", (short) 400);
        call(table, "accept", new StringBuffer("zz----"));
        // The points array is changed in place. A new 400 goes ahead of the existing 400 (b), and
        // the last entry (e, 100) drops off.
        assertArrayEquals(new short[] { 500, 400, 400, 300, 200 }, points);
        // Read back because the rank prefixes are rewritten: zz becomes "2. " and b moves to "3.
        // ".
        names = (StringBuffer[]) get(MIDLET, "highscoresNames");
        assertEquals("1. a----- 2. zz---- 3. b----- 4. c----- 5. d-----",
                names[0] + " " + names[1] + " " + names[2] + " " + names[3] + " " + names[4]);
        // Accepting a name uses up the current score.
        assertEquals(0, number(MIDLET, "currentScore"));

        set(MIDLET, "currentScore", (short) 12000);
        call(table, "accept", (Object) null);
        // The score is capped at 9999; a null name inserts nothing, since afterwards the fifth
        // name is still c, and the score is kept for the next call.
        assertEquals(9999, number(MIDLET, "currentScore"));
        call(table, "accept", new StringBuffer("top---"));
        assertEquals(9999, points[0]);
        assertEquals("1. top---", names[0].toString());
        assertEquals("5. c-----", names[4].toString());

        // The table is saved as five pairs of a UTF name and a short score; skipping three pairs
        // reaches the fifth, c with 300.
        DataInputStream stored = readRecord("Highscores");
        assertEquals("1. top---", stored.readUTF());
        assertEquals(9999, stored.readShort());
        for (int i = 0; i < 3; i++)
        {
            stored.readUTF();
            stored.readShort();
        }
        assertEquals("5. c-----", stored.readUTF());
        assertEquals(300, stored.readShort());
    }

    @Test
    public void gameStateRecordIsWrittenReadBackAndDeleted() throws Exception
    {
        Object midlet = get(MIDLET, "midlet");
        set(MIDLET, "currentLevel", (byte) 3);
        set(MIDLET, "currentScore", (short) 1234);
        call(midlet, "saveStateToRMS");
        set(MIDLET, "currentLevel", (byte) 4);
        // The second save replaces the first, so the record holds level 4 with the unchanged score
        // 1234.
        call(midlet, "saveStateToRMS");
        DataInputStream stored = readRecord("JezJerzy");
        assertEquals(4, stored.readByte());
        assertEquals(1234, stored.readShort());

        set(MIDLET, "currentLevel", (byte) 0);
        set(MIDLET, "currentScore", (short) 0);
        // loadFromRMS returns true and puts the saved level and score back into the static fields
        // zeroed just before it.
        assertTrue((Boolean) call(midlet, "loadFromRMS"));
        assertEquals(4, number(MIDLET, "currentLevel"));
        assertEquals(1234, number(MIDLET, "currentScore"));
        assertTrue((Boolean) get(MIDLET, "gameInRMS"));

        call(midlet, "deleteStateFromRMS");
        assertFalse(hasRecordStore("JezJerzy"));
        // Once the store is deleted, loading fails and gameInRMS is cleared.
        assertFalse((Boolean) call(midlet, "loadFromRMS"));
        assertFalse((Boolean) get(MIDLET, "gameInRMS"));
    }
}
