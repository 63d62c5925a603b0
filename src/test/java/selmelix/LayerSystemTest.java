/*
 * Drives a LayerSystem with Probe layers that append each call they get to one shared log. Posted
 * commands are queued, and applyCommands carries them out in posting order, firing each layer's
 * add or remove hook. updateLogic, drawVideo and the input calls then show the active order. logOf
 * clears the log, runs one action and returns only what that action logged. The tests cover
 * adding, removing and moving layers, the three layer kinds with their own id ranges, and each
 * error the system raises.
 */
package selmelix;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

import unnamed.InputListener;
import unnamed.Layer;
import unnamed.Scene;

public class LayerSystemTest
{
    /**
     * JUnit makes a new instance for each test method, so each test starts with an empty log and a
     * fresh LayerSystem.
     */
    private final StringBuffer log = new StringBuffer();

    /** A layer of all three kinds that logs every call it gets. */
    private class Probe implements Scene, Layer, InputListener
    {
        private final String name;

        Probe(String name) { this.name = name; }

        public void enter(Object msg) { log.append(name + ".enter(" + msg + ") "); }
        public void exit() { log.append(name + ".exit "); }
        /**
         * update(int) and render log only the name, so a logic or draw pass reads as the bare
         * order, such as "C A B"; the add and remove hooks carry a suffix that tells them apart.
         */
        public void update(int delta) { log.append(name + " "); }
        public void update() { log.append(name + ".update "); }
        public void reset() { log.append(name + ".reset "); }
        public void render(Graphics g) { log.append(name + " "); }
        public void dispose() { log.append(name + ".dispose "); }
        public void onKeyStates(int keyState) { log.append(name + ".state" + keyState + " "); }
        public void onSoftKey(int key) { log.append(name + ".key" + key + " "); }
        public void accept(Object msg) { log.append(name + ".accept(" + msg + ") "); }
    }

    private final LayerSystem layers = new LayerSystem();

    private String logOf(Runnable r)
    {
        log.setLength(0);
        r.run();
        // Each entry ends in a space; trim drops the trailing one, and an action that reaches no
        // layer yields the empty string.
        return log.toString().trim();
    }

    /** Registers probes as logic layers and makes them active in order. */
    private int[] activeLogic(String... names)
    {
        int[] ids = new int[names.length];
        for (int i = 0; i < names.length; i++)
        {
            ids[i] = layers.addLogicLayer(new Probe(names[i]));
            layers.postCommand(LayerCommand.ADD, ids[i]);
        }
        // Each ADD appends, so the active order follows the order of the names and of the returned
        // ids.
        layers.applyCommands();
        return ids;
    }

    @Test
    public void addAppendsAddFrontPrependsAndTheTargetReachesTheLayer()
    {
        int a = layers.addLogicLayer(new Probe("A"));
        int b = layers.addLogicLayer(new Probe("B"));
        int c = layers.addLogicLayer(new Probe("C"));
        layers.postCommand(LayerCommand.ADD, a);
        layers.postCommand(LayerCommand.ADD, b);
        // The target reaches enter as its argument; untargeted adds pass null.
        layers.postCommandTargeted(LayerCommand.ADD_FRONT, c, "LoadLevel");
        assertEquals("A.enter(null) B.enter(null) C.enter(LoadLevel)", logOf(layers::applyCommands));
        assertEquals("C A B", logOf(() -> layers.updateLogic(50)));
        assertEquals(0, layers.getCommandCount());
    }

    @Test
    public void removeExitsTheLayerAndClosesTheGap()
    {
        int[] ids = activeLogic("A", "B", "C");
        layers.postCommand(LayerCommand.REMOVE, ids[1]);
        assertEquals("B.exit", logOf(layers::applyCommands));
        assertEquals("A C", logOf(() -> layers.updateLogic(50)));
    }

    @Test
    public void moveBackAndMoveFrontPlaceTheLayerBeforeOrAfterTheTarget()
    {
        Probe[] p = { new Probe("A"), new Probe("B"), new Probe("C"), new Probe("D") };
        int[] ids = new int[4];
        for (int i = 0; i < 4; i++)
        {
            ids[i] = layers.addLogicLayer(p[i]);
            layers.postCommand(LayerCommand.ADD, ids[i]);
        }
        layers.applyCommands();
        // The target is the layer object, not its id. MOVE_BACK puts the layer just before it: D
        // from A B C D placed before B gives A D B C, then A placed before C gives D B A C.
        layers.postCommandTargeted(LayerCommand.MOVE_BACK, ids[3], p[1]);
        layers.applyCommands();
        assertEquals("A D B C", logOf(() -> layers.updateLogic(50)));
        layers.postCommandTargeted(LayerCommand.MOVE_BACK, ids[0], p[2]);
        layers.applyCommands();
        assertEquals("D B A C", logOf(() -> layers.updateLogic(50)));
        // MOVE_FRONT puts the layer just after its target: D after A gives B A D C, then C after B
        // gives B C A D.
        layers.postCommandTargeted(LayerCommand.MOVE_FRONT, ids[3], p[0]);
        layers.applyCommands();
        assertEquals("B A D C", logOf(() -> layers.updateLogic(50)));
        layers.postCommandTargeted(LayerCommand.MOVE_FRONT, ids[2], p[1]);
        layers.applyCommands();
        assertEquals("B C A D", logOf(() -> layers.updateLogic(50)));
    }

    @Test
    public void videoAndInputLayersGetTheirOwnCallsAndSwitchEmptiesAllLists()
    {
        Probe a = new Probe("A");
        Probe b = new Probe("B");
        int va = layers.addVideoLayer(a);
        int vb = layers.addVideoLayer(b);
        int ia = layers.addInputLayer(a);
        int ib = layers.addInputLayer(b);
        int la = layers.addLogicLayer(a);
        // Each kind has its own id range: the first video layer gets 12 and the second input layer
        // gets 25, so input ids start at 24.
        assertEquals(12, va);
        assertEquals(25, ib);
        layers.postCommand(LayerCommand.ADD, va);
        layers.postCommand(LayerCommand.ADD_FRONT, vb);
        layers.postCommandTargeted(LayerCommand.ADD, ia, "Music");
        layers.postCommand(LayerCommand.ADD, ib);
        layers.postCommand(LayerCommand.ADD, la);
        // Adding calls update() on a video layer, accept with the target on an input layer and
        // enter on a logic layer; vb went to the front, so it is drawn first.
        assertEquals("A.update B.update A.accept(Music) B.accept(null) A.enter(null)", logOf(layers::applyCommands));
        assertEquals("B A", logOf(() -> layers.drawVideo(null)));
        assertEquals("A.key-6 B.key-6", logOf(() -> layers.onKeyPressed(-6)));
        assertEquals("A.state2 B.state2", logOf(() -> layers.updateInput(2)));

        layers.postCommand(LayerCommand.REMOVE, vb);
        layers.postCommand(LayerCommand.REMOVE, ia);
        // Removing a video layer calls reset; removing an input layer calls dispose.
        assertEquals("B.reset A.dispose", logOf(layers::applyCommands));
        assertEquals("A", logOf(() -> layers.drawVideo(null)));

        layers.postCommand(LayerCommand.SWITCH, la);
        // SWITCH calls none of the probes, yet afterwards no layer of any kind gets logic, draw or
        // key calls.
        assertEquals("", logOf(layers::applyCommands));
        assertEquals("", logOf(() -> { layers.updateLogic(50); layers.drawVideo(null); layers.onKeyPressed(-6); }));
    }

    private static void assertThrows(String message, Runnable r)
    {
        try
        {
            r.run();
        }
        catch (RuntimeException e)
        {
            assertTrue(e.getMessage(), e.getMessage().contains(message));
            return;
        }
        fail("no error: " + message);
    }

    @Test
    public void badIdsInactiveLayersFullQueuesAndPostsWhileApplyingThrow()
    {
        activeLogic("A");
        // Only one logic layer is registered, so 5 is refused; 12 and 24 name no registered layer,
        // and the message counts from the start of that kind's range.
        assertThrows("logic layer id 5 is invalid", () -> layers.postCommand(LayerCommand.ADD, 5));
        assertThrows("video layer id 0 is invalid", () -> layers.postCommand(LayerCommand.ADD, 12));
        assertThrows("input layer id 0 is invalid", () -> layers.postCommand(LayerCommand.ADD, 24));

        final int b = layers.addLogicLayer(new Probe("B"));
        // Ten unapplied commands fill the queue, so the eleventh post is refused.
        for (int i = 0; i < 10; i++) layers.postCommand(LayerCommand.ADD, b);
        assertThrows("maximum number of layer commands", () -> layers.postCommand(LayerCommand.ADD, b));

        // an error while applying ends that system: each case below gets a new one
        LayerSystem removing = new LayerSystem();
        removing.postCommand(LayerCommand.REMOVE, removing.addLogicLayer(new Probe("B")));
        // B was registered but never added, so there is nothing active to remove.
        assertThrows("Could not remove logic layer", removing::applyCommands);
        LayerSystem moving = new LayerSystem();
        int m = moving.addLogicLayer(new Probe("B"));
        moving.postCommand(LayerCommand.ADD, m);
        moving.applyCommands();
        moving.postCommandTargeted(LayerCommand.MOVE_BACK, m, new Probe("inactive"));
        assertThrows("Could not move the logic layer", moving::applyCommands);

        LayerSystem fresh = new LayerSystem();
        int poster = fresh.addLogicLayer(new Probe("P")
        {
            public void enter(Object msg) { fresh.postCommand(LayerCommand.REMOVE, 0); }
        });
        fresh.postCommand(LayerCommand.ADD, poster);
        assertThrows("you cannot post layer commands", fresh::applyCommands);
        // The poster and these eleven make twelve, the registration limit, so the thirteenth is
        // refused.
        for (int i = 1; i < 12; i++) fresh.addLogicLayer(new Probe("L" + i));
        assertThrows("maximum number of registered logic layers", () -> fresh.addLogicLayer(new Probe("M")));
    }
}
