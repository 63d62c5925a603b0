/*
 * Plays the real MIDlet through Emulator's simulated key presses and reads the game's state back
 * by reflection, one test per job a player can see: start-up, the music question, splash, menu,
 * new game, play, saving, level end, game over, name entry, highscores, credits, exit, pause and
 * the music key. Most tests begin with start or startToMenu, which restart the MIDlet; passing
 * false wipes the in-memory record stores. A test that needs a save writes it first with saveGame
 * or fiveHighscores and then passes true. Screens are recognised by the simple class name of an
 * active video layer. Timing rests on waitFor and waitUntil polling with time limits.
 */
package game;

import static game.Emulator.*;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** One test for each job of the game, played in MicroEmulator as a player would. */
public class JobsTest
{
    /**
     * Used as the target of Emulator.get and call, so the lookup goes to static fields of the
     * MIDlet class rather than to an instance.
     */
    private static final String MIDLET = "game.app.JJMidlet";
    private static final int STARTED = 400; // Player.STARTED

    /**
     * Read again on every call instead of cached, so it follows whatever world object the MIDlet
     * holds after a restart or a level load.
     */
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
        // posX is in units where one level column is 4096 (a 14-column level is 14 * 4096 wide),
        // scaled here by 120/4096; multiplying before dividing keeps small moves, e.g. posX 8192
        // gives 240.
        return number(hero(), "posX") * 120 / 4096;
    }

    private static boolean musicPlaying() throws Exception
    {
        // May be null once music is off or the app is paused, which the null check in the next
        // line allows for.
        Object player = get(MIDLET, "musicPlayer");
        // The && order matters: musicOn is tested first and the null check comes before getState,
        // so getState is never called on a missing player.
        return (Boolean) get(MIDLET, "musicOn") && player != null && (Integer) call(player, "getState") == STARTED;
    }

    /** Puts the hero past the level's end, as if he had run there. */
    private static void runToTheEnd() throws Exception
    {
        set(hero(), "posX", number(world(), "levelWidth") + 4097);
    }

    /**
     * Writes the highscore record in the layout the game reads it back in: five pairs of a UTF
     * name and a short score, falling by one, e.g. 900 gives 900, 899, 898, 897, 896.
     */
    private static void fiveHighscores(int points) throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int i = 0; i < 5; i++)
        {
            out.writeUTF((i + 1) + ". abcdef");
            out.writeShort(points - i);
        }
        // Replaces record 1, or creates it, and starts the emulator first if nothing is running
        // yet.
        saveRecord("Highscores", bytes.toByteArray());
    }

    @Test
    public void startLoadsTheResourcesThenAsksAboutMusic() throws Exception
    {
        start(false);
        waitFor("OptionMenu");
        // The loading screen being gone once the question shows means the resources were loaded
        // before the question appeared; the null checks below confirm images, font and sprites are
        // in place.
        assertFalse(showing("LoadingScreen"));
        // assertSame rather than assertEquals: the menu must hold the MIDlet's own music-question
        // string object, not just equal text.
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
        // A loop count of -1 is the MMAPI value for endless repetition.
        assertEquals(-1, number(get(MIDLET, "musicPlayer"), "iLoopCount"));

        start(false);
        waitFor("OptionMenu");
        press(BACK);
        waitFor("SplashScreen");
        // Nothing can be waited for when checking that music never starts, so the test gives it a
        // fixed 700 ms before looking.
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
        // The clock starts only after waitFor's extra 100 ms, so the bound stays a little under
        // three seconds to leave room for that delay and for polling.
        assertTrue(System.currentTimeMillis() - shown > 2800);
        assertFalse(showing("SplashScreen"));

        start(false);
        waitFor("OptionMenu");
        press(BACK);
        waitFor("SplashScreen");
        shown = System.currentTimeMillis();
        press(BACK);
        waitFor("MenuScreen");
        // Well under the three-second timer, so only the soft key can have moved the screen on
        // this fast.
        assertTrue(System.currentTimeMillis() - shown < 1500);
    }

    @Test
    public void menuSelectionMovesAndWrapsAndOffersContinueOnlyWithAGame() throws Exception
    {
        startToMenu(false);
        Object menu = screen("MenuScreen");
        assertFalse((Boolean) get(menu, "hasGame"));
        // Without a saved game the selection starts on item 1 and wraps between 1 and 4, skipping
        // item 0: from 2, UP twice goes 2 to 1 to 4, and DOWN from 4 returns to 1.
        assertEquals(1, number(menu, "selectedItem"));
        press(DOWN);
        assertEquals(2, number(menu, "selectedItem"));
        press(UP);
        press(UP);
        assertEquals(4, number(menu, "selectedItem"));
        press(DOWN);
        assertEquals(1, number(menu, "selectedItem"));

        // The save is written before the restart so the menu finds it when it starts; with it,
        // item 0 is reachable and is selected first, and the wrap runs between 0 and 4.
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
        // a story step whose slide ends right on 4096 still holds its pause (made before the
        // shown story screen, which loads the images they share when it shows)
        Object story = type("unnamed.StoryScreen").newInstance();
        call(story, "enter", (Object) null);
        for (int i = 0; i < 33; i++) call(story, "update", 16);
        // After 33 steps of 16 ms the script must still be on its first step, which shows the
        // pause was kept.
        assertEquals(0, number(story, "scriptIndex"));
        press(FIRE);
        // Checked right after the key: the menu stays up until the story screen is ready.
        assertTrue(showing("MenuScreen"));
        waitFor("StoryScreen");
        assertFalse(showing("MenuScreen"));
        assertEquals("poziom 1", get(screen("StoryScreen"), "storyText").toString());
        pressUntil(YES, "GameLayer");
        assertFalse(showing("StoryScreen"));
        // currentLevel counts from 0, so level 1 is 0; 14 columns is the width of the first level.
        assertEquals(0, number(MIDLET, "currentLevel"));
        assertTrue((Boolean) get(MIDLET, "gameOn"));
        assertEquals(14 * 4096, number(world(), "levelWidth"));
    }

    @Test
    public void newGameOverASavedGameAsksFirst() throws Exception
    {
        saveGame(2, 300);
        startToMenu(true);
        // With a save, the selection starts on item 0, so one DOWN reaches the new-game item on 1.
        press(DOWN);
        press(FIRE);
        waitFor("OptionMenu");
        assertSame(get(MIDLET, "STR_BUFF_RESTART"), get(screen("OptionMenu"), "selection"));
        // Declining the question must keep the saved game; the second round, accepting, must
        // delete it and reset the score before the story shows.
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
        // No key is held here, so any gain in x comes from the hero running on his own.
        Thread.sleep(300);
        assertTrue(heroX() > x);

        // right speeds him up, left slows him down
        hold(RIGHT);
        // 204 is the speed the hero settles back to when no key is held; the test waits for speed
        // to rise above it and fall below it, rather than for exact values.
        waitUntil("right did not speed up", 2000, () -> number(hero, "speedX") > 204);
        release(RIGHT);
        hold(LEFT);
        waitUntil("left did not slow down", 2000, () -> number(hero, "speedX") < 204);
        release(LEFT);
        waitUntil("speed did not settle", 2000, () -> number(hero, "speedX") == 204);

        // fire throws a bottle
        press(FIRE);
        // The thrown bottle takes the first slot of the world's projectile pool, with kind 21.
        Object[] projectiles = (Object[]) get(world, "projectiles");
        assertEquals(1, number(world, "projectileCount"));
        assertEquals(21, number(projectiles[0], "kind"));

        // up jumps
        waitUntil("hero did not land", 2000, () -> number(hero, "posY") == 0);
        // Waiting for posY 0 first makes sure UP starts a jump from the ground, since the press
        // comes only after that wait.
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
        Object walker = ((Object[]) get(world, "walkers"))[0];
        // Jumps once the walker's left edge is less than 2900 units beyond the hero's right edge,
        // so he comes down on it; 60 is the coin's 10 plus the stomp's 50.
        waitUntil("walker not near", 10000, () -> number(walker, "posX") - number(hero, "posX") - number(hero, "width") < 2900);
        press(UP);
        waitUntil("walker not stomped", 3000, () -> number(MIDLET, "currentScore") == 60);
        // A stomped walker ends in state 2, and the life count stays at 3, so the contact cost no
        // life.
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
        // Taken while the menu shows; the same value 500 ms later proves the game is frozen behind
        // the menu.
        int x = number(hero(), "posX");
        Object menu = screen("MenuScreen");
        assertTrue((Boolean) get(menu, "hasGame"));
        assertEquals(0, number(menu, "selectedItem"));
        Thread.sleep(500);
        assertEquals(x, number(hero(), "posX"));

        // YES on item 0 continues the game; the hero must resume within one column of where he
        // stopped, then move on by more than 1000 units.
        press(YES);
        waitFor("GameLayer");
        assertFalse(showing("MenuScreen"));
        assertTrue(number(hero(), "posX") >= x);
        assertTrue(number(hero(), "posX") < x + 4096);
        waitUntil("game did not go on", 2000, () -> number(hero(), "posX") > x + 1000);
    }

    @Test
    public void levelCompleteSavesAndShowsTheNextLevel() throws Exception
    {
        startToMenu(false);
        newGame();
        // level 1 can be run through without a key: two hits and an extra life
        waitFor("StoryScreen");
        assertFalse(showing("GameLayer"));
        assertEquals(1, number(MIDLET, "currentLevel"));
        DataInputStream saved = readRecord("JezJerzy");
        // The record holds the next level's index (1) and the score so far (10, one coin).
        assertEquals(1, saved.readByte());
        assertEquals(10, saved.readShort());
        assertEquals("poziom 2", get(screen("StoryScreen"), "storyText").toString());
        pressUntil(YES, "GameLayer");
        assertEquals(16 * 4096, number(world(), "levelWidth"));
        // Level 2 begins with a full three lives whatever was lost in level 1, while the score
        // carries over.
        assertEquals(3, number(world(), "livesLeft"));
        assertEquals(10, number(MIDLET, "currentScore"));
    }

    @Test
    public void lastLevelCompleteDeletesTheSaveAndCongratulates() throws Exception
    {
        // Level index 4 is the fifth and last level, 20 columns wide; YES on the menu continues
        // it.
        saveGame(4, 200);
        startToMenu(true);
        press(YES);
        waitFor("GameLayer");
        assertEquals(20 * 4096, number(world(), "levelWidth"));
        runToTheEnd();
        waitFor("StoryScreen");
        assertFalse(hasRecordStore("JezJerzy"));
        assertFalse((Boolean) get(MIDLET, "gameOn"));
        assertSame(get(MIDLET, "STR_GAME_COMPLETE"), get(screen("StoryScreen"), "storyText"));
        waitFor("NameEntryScreen");
        assertFalse(showing("StoryScreen"));
        // After the last level the level index is reset to 0, but the score is kept for the name
        // entry that follows.
        assertEquals(0, number(MIDLET, "currentLevel"));
        assertEquals(200, number(MIDLET, "currentScore"));
    }

    @Test
    public void gameOverDeletesTheSaveAndShowsKoniec() throws Exception
    {
        // The fifth-best score becomes 896, so the 100 points saved below cannot enter the table
        // and the game goes straight to the menu.
        fiveHighscores(900);
        saveGame(2, 100);
        startToMenu(true);
        press(YES);
        waitFor("GameLayer");
        Object game = screen("GameLayer");
        // level 3 has three things that kill a hero who never jumps
        waitUntil("no game over", 40000, () -> (Boolean) get(game, "gameOver"));
        assertFalse(hasRecordStore("JezJerzy"));
        assertFalse((Boolean) get(MIDLET, "gameOn"));
        assertEquals(0, number(world(), "livesLeft"));
        // a score under the fifth best goes to the menu
        waitFor("MenuScreen");
        assertFalse(showing("GameLayer"));
        assertEquals(0, number(MIDLET, "currentScore"));
        assertFalse((Boolean) get(screen("MenuScreen"), "hasGame"));
    }

    @Test
    public void nameEntryPutsTheNameIntoTheTable() throws Exception
    {
        saveGame(4, 120);
        startToMenu(true);
        press(YES);
        waitFor("GameLayer");
        runToTheEnd();
        waitFor("NameEntryScreen");
        Object entry = screen("NameEntryScreen");
        press(YES);
        // With no letter chosen, YES must not end the name entry.
        assertTrue("ok without a letter", showing("NameEntryScreen"));
        press(UP);
        press(UP);
        press(UP);
        press(DOWN);
        press(RIGHT);
        press(DOWN);
        press(RIGHT);
        press(UP);
        press(BACK);
        // Traced keys: UP three times and DOWN once leave b at position 0; RIGHT, then DOWN gives
        // z at position 1; RIGHT, UP puts a letter at position 2, which BACK clears while moving
        // the cursor back to 1.
        assertEquals("bz----", get(entry, "nameChars").toString());
        assertEquals(1, number(entry, "cursor"));
        press(LEFT);
        press(LEFT);
        // LEFT wraps: from 1 to 0, then to 5, the last of six positions.
        assertEquals(5, number(entry, "cursor"));
        press(YES);
        waitFor("HighscoreScreen");
        assertFalse(showing("NameEntryScreen"));
        StringBuffer[] names = (StringBuffer[]) get(MIDLET, "highscoresNames");
        short[] points = (short[]) get(MIDLET, "highscoresPoints");
        // The name is stored with its rank prefix, and the entries below it stay at the default
        // dashes.
        assertEquals("1. bz----", names[0].toString());
        assertEquals(120, points[0]);
        assertEquals("2. ------", names[1].toString());
        DataInputStream stored = readRecord("Highscores");
        assertEquals("1. bz----", stored.readUTF());
        assertEquals(120, stored.readShort());
        // Entering the name uses up the score, which is reset to 0.
        assertEquals(0, number(MIDLET, "currentScore"));
    }

    @Test
    public void highscoreTableIsReadAtStartAndBackGoesToTheMenu() throws Exception
    {
        fiveHighscores(500);
        startToMenu(true);
        short[] points = (short[]) get(MIDLET, "highscoresPoints");
        assertEquals(500, points[0]);
        // Read at start from the record fiveHighscores wrote: 500 down to 496, with names in the
        // same order.
        assertEquals(496, points[4]);
        assertEquals("5. abcdef", ((StringBuffer[]) get(MIDLET, "highscoresNames"))[4].toString());
        press(DOWN);
        press(FIRE);
        waitFor("HighscoreScreen");
        assertFalse(showing("MenuScreen"));
        press(YES);
        // YES does not leave the table; only BACK returns to the menu.
        assertTrue(showing("HighscoreScreen"));
        press(BACK);
        waitFor("MenuScreen");
        assertFalse(showing("HighscoreScreen"));
    }

    @Test
    public void creditsShowAndBackGoesToTheMenu() throws Exception
    {
        startToMenu(false);
        // Two DOWNs from the starting item 1 reach item 3, which opens the credits.
        press(DOWN);
        press(DOWN);
        press(FIRE);
        waitFor("CreditsScreen");
        assertFalse(showing("MenuScreen"));
        press(BACK);
        waitFor("MenuScreen");
        assertFalse(showing("CreditsScreen"));
    }

    @Test
    public void exitAsksThenNoReturnsAndYesDestroysTheMidlet() throws Exception
    {
        startToMenu(false);
        // UP from item 1 wraps to item 4, which opens the exit question.
        press(UP);
        press(FIRE);
        waitFor("OptionMenu");
        assertSame(get(MIDLET, "STR_BUFF_EXIT"), get(screen("OptionMenu"), "selection"));
        press(BACK);
        waitFor("MenuScreen");
        assertFalse(showing("OptionMenu"));
        press(UP);
        press(FIRE);
        waitFor("OptionMenu");
        press(YES);
        // The MIDlet's destroyed flag and the canvas's stopped flag both have to be set once the
        // exit is confirmed.
        waitUntil("midlet not destroyed", 2000, () -> (Boolean) get(midlet, "destroyed"));
        assertTrue((Boolean) get(get(midlet, "gameCanvas"), "stopped"));
    }

    @Test
    public void savedGameSurvivesARestart() throws Exception
    {
        startToMenu(false);
        newGame();
        waitUntil("no coin", 8000, () -> number(MIDLET, "currentScore") == 10);
        runToTheEnd();
        waitFor("StoryScreen");

        // The restart keeps the stores, so the record saved at the end of level 1 must still be
        // found and put the menu on item 0.
        startToMenu(true);
        assertTrue((Boolean) get(MIDLET, "gameInRMS"));
        assertEquals(0, number(screen("MenuScreen"), "selectedItem"));
        press(YES);
        waitFor("GameLayer");
        assertEquals(1, number(MIDLET, "currentLevel"));
        assertEquals(10, number(MIDLET, "currentScore"));
        assertEquals(16 * 4096, number(world(), "levelWidth"));
        // The HUD pads the score to four digits.
        assertEquals("0010", get(world(), "scoreText").toString());
    }

    @Test
    public void pauseStopsTheMusicAndBringsUpTheMenuResumeRestartsIt() throws Exception
    {
        start(false);
        waitFor("OptionMenu");
        press(YES);
        waitFor("SplashScreen");
        press(YES);
        waitFor("MenuScreen");
        newGame();
        waitUntil("music did not start", 5000, JobsTest::musicPlaying);
        MIDletAccess host = MIDletBridge.getMIDletAccess((MIDlet) midlet);

        // Pausing releases the player but leaves musicOn set, which is what lets startApp bring
        // the music back.
        host.pauseApp();
        assertNull(get(MIDLET, "musicPlayer"));
        assertTrue((Boolean) get(MIDLET, "musicOn"));
        waitFor("MenuScreen");
        assertFalse(showing("GameLayer"));
        // The frame-rate overlay layer stays active while the game layer is taken down.
        assertTrue(showing("FpsMemOverlay"));

        host.startApp();
        waitUntil("music did not start again", 5000, JobsTest::musicPlaying);
        press(YES);
        waitFor("GameLayer");
    }

    @Test
    public void poundTurnsTheMusicOnAndOff() throws Exception
    {
        startToMenu(false);
        // Each POUND press flips the music: on with a playing player, off with the player
        // released, then on again.
        press(POUND);
        waitUntil("music did not start", 5000, JobsTest::musicPlaying);
        press(POUND);
        assertFalse((Boolean) get(MIDLET, "musicOn"));
        assertNull(get(MIDLET, "musicPlayer"));
        press(POUND);
        waitUntil("music did not start again", 5000, JobsTest::musicPlaying);
    }
}
