package game;

import static game.Emulator.*;
import static org.junit.Assert.*;

import java.io.DataInputStream;

import org.junit.Test;

/** One test for each job of the game, played in MicroEmulator as a player would. */
public class JobsTest
{
    private static final String MIDLET = "game.app.JJMidlet";
    private static final int STARTED = 400; // Player.STARTED

    private static Object world() throws Exception
    {
        return get(MIDLET, "gameMain");
    }

    private static Object hero() throws Exception
    {
        return get(world(), "hero");
    }

    /** The hero's x in pixels. */
    private static int heroX() throws Exception
    {
        return number(hero(), "posX") * 120 / 4096;
    }

    private static boolean musicPlaying() throws Exception
    {
        Object player = get(MIDLET, "musicPlayer");
        return (Boolean) get(MIDLET, "musicOn") && player != null && (Integer) call(player, "getState") == STARTED;
    }

    /** The active screen object of a class. */
    private static Object screen(String name) throws Exception
    {
        Object layers = call("selmelix.ServiceLocator", "getLayers");
        Object[] active = ((Object[][]) get(layers, "videoLayers"))[0];
        for (int i = 0; i < number(layers, "videoCount"); i++)
            if (active[i].getClass().getSimpleName().equals(name)) return active[i];
        throw new AssertionError(name + " is not showing");
    }

    private static void fiveHighscores(int points) throws Exception
    {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
        for (int i = 0; i < 5; i++)
        {
            out.writeUTF((i + 1) + ". abcdef");
            out.writeShort(points - i);
        }
        saveRecord("Highscores", bytes.toByteArray());
    }

    @Test
    public void startLoadsTheResourcesThenAsksAboutMusic() throws Exception
    {
        start(false);
        waitFor("OptionMenu");
        assertFalse(showing("LoadingScreen"));
        assertSame(get(MIDLET, "STR_BUFF_MUSIC"), get(screen("OptionMenu"), "selection"));
        assertNotNull(get(MIDLET, "imgBackButton"));
        assertNotNull(get(MIDLET, "animMenuTitles"));
        assertNotNull(get(call("game.app.FontHolder", "getFont"), "image"));
        assertNotNull(get("unnamed.GameWorld", "heroSprite"));
        assertNotNull(get("unnamed.GameWorld", "digitSprite"));
    }

    @Test
    public void musicQuestionYesPlaysTheMusicNoLeavesItOff() throws Exception
    {
        start(false);
        waitFor("OptionMenu");
        press(YES);
        waitFor("SplashScreen");
        waitUntil("music did not start", 5000, JobsTest::musicPlaying);
        assertEquals(-1, number(get(MIDLET, "musicPlayer"), "iLoopCount"));

        start(false);
        waitFor("OptionMenu");
        press(BACK);
        waitFor("SplashScreen");
        Thread.sleep(700);
        assertFalse((Boolean) get(MIDLET, "musicOn"));
        assertNull(get(MIDLET, "musicPlayer"));
    }

    @Test
    public void splashMovesToTheMenuAfterThreeSecondsOrOnASoftKey() throws Exception
    {
        start(false);
        waitFor("OptionMenu");
        press(BACK);
        waitFor("SplashScreen");
        long shown = System.currentTimeMillis();
        waitFor("MenuScreen");
        assertTrue(System.currentTimeMillis() - shown > 2800);
        assertFalse(showing("SplashScreen"));

        start(false);
        waitFor("OptionMenu");
        press(BACK);
        waitFor("SplashScreen");
        shown = System.currentTimeMillis();
        press(BACK);
        waitFor("MenuScreen");
        assertTrue(System.currentTimeMillis() - shown < 1500);
    }

    @Test
    public void menuSelectionMovesAndWrapsAndOffersContinueOnlyWithAGame() throws Exception
    {
        startToMenu(false);
        Object menu = screen("MenuScreen");
        assertFalse((Boolean) get(menu, "hasGame"));
        assertEquals(1, number(menu, "selectedItem"));
        press(DOWN);
        assertEquals(2, number(menu, "selectedItem"));
        press(UP);
        press(UP);
        assertEquals(4, number(menu, "selectedItem"));
        press(DOWN);
        assertEquals(1, number(menu, "selectedItem"));

        saveGame(1, 0);
        startToMenu(true);
        menu = screen("MenuScreen");
        assertTrue((Boolean) get(menu, "hasGame"));
        assertEquals(0, number(menu, "selectedItem"));
        press(UP);
        assertEquals(4, number(menu, "selectedItem"));
        press(DOWN);
        assertEquals(0, number(menu, "selectedItem"));
    }

    @Test
    public void newGameShowsTheStoryThenStartsLevelOne() throws Exception
    {
        startToMenu(false);
        press(FIRE);
        assertTrue(showing("MenuScreen"));
        waitFor("StoryScreen");
        assertFalse(showing("MenuScreen"));
        assertEquals("poziom 1", get(screen("StoryScreen"), "storyText").toString());
        pressUntil(YES, "GameLayer");
        assertFalse(showing("StoryScreen"));
        assertEquals(0, number(MIDLET, "currentLevel"));
        assertTrue((Boolean) get(MIDLET, "gameOn"));
        assertEquals(14 * 4096, number(world(), "levelWidth"));
    }

    @Test
    public void newGameOverASavedGameAsksFirst() throws Exception
    {
        saveGame(2, 300);
        startToMenu(true);
        press(DOWN);
        press(FIRE);
        waitFor("OptionMenu");
        assertSame(get(MIDLET, "STR_BUFF_RESTART"), get(screen("OptionMenu"), "selection"));
        press(BACK);
        waitFor("MenuScreen");
        assertTrue(hasRecordStore("JezJerzy"));

        press(DOWN);
        press(FIRE);
        waitFor("OptionMenu");
        press(YES);
        waitFor("StoryScreen");
        assertFalse(hasRecordStore("JezJerzy"));
        assertFalse((Boolean) get(MIDLET, "gameInRMS"));
        assertEquals(0, number(MIDLET, "currentScore"));
        assertEquals("poziom 1", get(screen("StoryScreen"), "storyText").toString());
        pressUntil(YES, "GameLayer");
        assertEquals(14 * 4096, number(world(), "levelWidth"));
    }

    @Test
    public void playingLevelOne() throws Exception
    {
        startToMenu(false);
        newGame();
        Object world = world();
        Object hero = hero();
        // the hero runs right on his own
        int x = heroX();
        Thread.sleep(300);
        assertTrue(heroX() > x);

        // right speeds him up, left slows him down
        hold(RIGHT);
        waitUntil("right did not speed up", 2000, () -> number(hero, "angle") > 204);
        release(RIGHT);
        hold(LEFT);
        waitUntil("left did not slow down", 2000, () -> number(hero, "angle") < 204);
        release(LEFT);
        waitUntil("speed did not settle", 2000, () -> number(hero, "angle") == 204);

        // fire throws a bottle
        press(FIRE);
        Object[] projectiles = (Object[]) get(world, "projectiles");
        assertEquals(1, number(world, "projectileCount"));
        assertEquals(21, number(projectiles[0], "kind"));

        // up jumps
        waitUntil("hero did not land", 2000, () -> number(hero, "posY") == 0);
        press(UP);
        waitUntil("hero did not jump", 1000, () -> number(hero, "posY") > 0);
        waitUntil("hero did not land", 2000, () -> number(hero, "posY") == 0);

        // the coin at x 330 adds 10
        waitUntil("no coin", 5000, () -> number(MIDLET, "currentScore") == 10);

        // the low crate at x 520 costs a life, and the hero comes back blinking
        waitUntil("no hit", 8000, () -> number(world, "livesLeft") == 2);
        waitUntil("hero did not come back", 2000, () -> number(hero, "state") == 1);

        // the extra life at x 1000 adds a heart
        waitUntil("no extra life", 10000, () -> number(world, "livesLeft") == 3);

        // jumping onto the walker at x 1250 adds 50
        Object walker = ((Object[]) get(world, "pickups"))[0];
        waitUntil("walker not near", 10000, () -> number(walker, "posX") - number(hero, "posX") - number(hero, "width") < 2900);
        press(UP);
        waitUntil("walker not stomped", 3000, () -> number(MIDLET, "currentScore") == 60);
        assertEquals(2, number(walker, "state"));
        assertEquals(3, number(world, "livesLeft"));
    }

    @Test
    public void backInAGameGoesToTheMenuAndContinueResumesIt() throws Exception
    {
        startToMenu(false);
        newGame();
        Thread.sleep(1000);
        press(BACK);
        waitFor("MenuScreen");
        assertFalse(showing("GameLayer"));
        int x = number(hero(), "posX");
        Object menu = screen("MenuScreen");
        assertTrue((Boolean) get(menu, "hasGame"));
        assertEquals(0, number(menu, "selectedItem"));
        Thread.sleep(500);
        assertEquals(x, number(hero(), "posX"));

        press(YES);
        waitFor("GameLayer");
        assertFalse(showing("MenuScreen"));
        assertTrue(number(hero(), "posX") >= x);
        assertTrue(number(hero(), "posX") < x + 4096);
        waitUntil("game did not go on", 2000, () -> number(hero(), "posX") > x + 1000);
    }
}
