package game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.MIDletResourceLoader;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Runs game.app.JJMidlet in MicroEmulator, headless with an in-memory record store, and reaches
 * the game's classes through the emulator's MIDlet class loader.
 */
public final class Emulator
{
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, YES = -6, BACK = -7, POUND = 35;

    private static boolean running;

    public static Object midlet;

    /** Starts the MIDlet; a MIDlet already running is quit first. */
    public static void start(boolean keepRecordStores) throws Exception
    {
        if (!running)
        {
            Headless.main(new String[] { "--quiet", "--resizableDevice", "352", "416", "game.app.JJMidlet" });
            running = true;
        }
        else
        {
            call(midlet, "quitApplication");
            if (!keepRecordStores) ((MemoryRecordStoreManager) MIDletBridge.getRecordStoreManager()).deleteStores();
            Method instance = Common.class.getDeclaredMethod("getInstance");
            instance.setAccessible(true);
            ((Common) instance.invoke(null)).initMIDlet(true);
        }
        midlet = get("game.app.JJMidlet", "midlet");
    }

    /** From a new start, with music off, to the menu. */
    public static void startToMenu(boolean keepRecordStores) throws Exception
    {
        start(keepRecordStores);
        waitFor("OptionMenu");
        press(BACK);
        waitFor("SplashScreen");
        press(YES);
        waitFor("MenuScreen");
    }

    /** From the menu without a game, "nowa gra" and its story screen, to level 1. */
    public static void newGame() throws Exception
    {
        press(FIRE);
        waitFor("StoryScreen");
        pressUntil(YES, "GameLayer");
    }

    /** Presses a key until the screen shows, as a player would at the story screen. */
    public static void pressUntil(int keyCode, String screen) throws Exception
    {
        for (int i = 0; i < 100 && !showing(screen); i++) press(keyCode);
        waitFor(screen);
    }

    /** Writes a record store of one record, as the game would have saved it. */
    public static void saveRecord(String store, byte[] data) throws Exception
    {
        if (!running) start(false);
        RecordStore rs = RecordStore.openRecordStore(store, true);
        if (rs.getNumRecords() == 0) rs.addRecord(data, 0, data.length);
        else rs.setRecord(1, data, 0, data.length);
        rs.closeRecordStore();
    }

    /** The game state record: a level byte and a score short. */
    public static void saveGame(int level, int score) throws Exception
    {
        saveRecord("JezJerzy", new byte[] { (byte) level, (byte) (score >> 8), (byte) score });
    }

    public static DataInputStream readRecord(String store) throws Exception
    {
        RecordStore rs = RecordStore.openRecordStore(store, false);
        byte[] data = rs.getRecord(1);
        rs.closeRecordStore();
        return new DataInputStream(new ByteArrayInputStream(data));
    }

    public static boolean hasRecordStore(String store)
    {
        try
        {
            RecordStore.openRecordStore(store, false).closeRecordStore();
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    public interface Check
    {
        boolean ok() throws Exception;
    }

    public static void waitUntil(String what, long millis, Check check) throws Exception
    {
        long end = System.currentTimeMillis() + millis;
        while (!check.ok())
        {
            if (System.currentTimeMillis() > end) throw new AssertionError(what);
            Thread.sleep(5);
        }
    }

    public static Class<?> type(String name) throws Exception
    {
        return Class.forName(name, true, MIDletResourceLoader.classLoader);
    }

    /** A field of an object, or a static field when target is a class name. */
    private static Field field(Object target, String name) throws Exception
    {
        Class<?> c = target instanceof String ? type((String) target) : target.getClass();
        while (true)
        {
            try
            {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            }
            catch (NoSuchFieldException e)
            {
                if ((c = c.getSuperclass()) == null) throw e;
            }
        }
    }

    public static Object get(Object target, String field) throws Exception
    {
        return field(target, field).get(target instanceof String ? null : target);
    }

    public static void set(Object target, String field, Object value) throws Exception
    {
        field(target, field).set(target instanceof String ? null : target, value);
    }

    public static int number(Object target, String field) throws Exception
    {
        return ((Number) get(target, field)).intValue();
    }

    /** Calls a method by name, on a class name for a static one. */
    public static Object call(Object target, String name, Object... args) throws Exception
    {
        Class<?> c = target instanceof String ? type((String) target) : target.getClass();
        for (; c != null; c = c.getSuperclass())
            for (Method m : c.getDeclaredMethods())
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length)
                {
                    m.setAccessible(true);
                    return m.invoke(target instanceof String ? null : target, args);
                }
        throw new NoSuchMethodException(name);
    }

    /** The active video layer of the given class, or null where none is showing. */
    public static Object screen(String name) throws Exception
    {
        Object layers = call("selmelix.ServiceLocator", "getLayers");
        Object active = Array.get(get(layers, "videoLayers"), 0);
        for (int i = 0; i < number(layers, "videoCount"); i++)
            if (Array.get(active, i).getClass().getSimpleName().equals(name)) return Array.get(active, i);
        return null;
    }

    public static boolean showing(String name) throws Exception
    {
        return screen(name) != null;
    }

    public static void waitFor(String screen) throws Exception
    {
        waitUntil(screen + " did not show", 20000, () -> showing(screen));
        // a frame for the layers posted alongside it
        Thread.sleep(100);
    }

    private static DisplayAccess display() throws Exception
    {
        return MIDletBridge.getMIDletAccess((MIDlet) midlet).getDisplayAccess();
    }

    /** Presses and releases a key, then gives the game a few frames. */
    public static void press(int keyCode) throws Exception
    {
        hold(keyCode);
        release(keyCode);
        Thread.sleep(120);
    }

    public static void hold(int keyCode) throws Exception
    {
        display().keyPressed(keyCode);
    }

    public static void release(int keyCode) throws Exception
    {
        // null once a key has made the MIDlet quit
        if (display() != null) display().keyReleased(keyCode);
    }
}
