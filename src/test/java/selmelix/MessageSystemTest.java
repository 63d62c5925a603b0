/*
 * Checks that MessageSystem.notifyListeners hands the id and data to each added listener in the
 * order they were added, that the static dispatchTo reaches only the listener it is given, and
 * that addListener refuses a repeat or an eleventh listener.
 */
package selmelix;

import static org.junit.Assert.*;

import org.junit.Test;

public class MessageSystemTest
{
    @Test
    public void listenersHearEveryMessageInTheOrderTheyWereAdded()
    {
        final StringBuffer heard = new StringBuffer();
        MessageSystem messages = new MessageSystem();
        messages.addListener((id, data) -> heard.append("a" + id + data + " "));
        messages.addListener((id, data) -> heard.append("b" + id + data + " "));
        messages.notifyListeners(1, "x");
        // Neither added listener hears this call, and null data arrives as null.
        MessageSystem.dispatchTo((id, data) -> heard.append("c" + id + data), 6, null);
        assertEquals("a1x b1x c6null", heard.toString());
    }

    private static MessageListener silent()
    {
        return new MessageListener()
        {
            public void onMessage(int id, Object data) { }
        };
    }

    @Test
    public void anEleventhOrARepeatedListenerIsRefused()
    {
        MessageSystem messages = new MessageSystem();
        MessageListener first = silent();
        messages.addListener(first);
        try
        {
            messages.addListener(first);
            fail("added twice");
        }
        catch (RuntimeException e)
        {
            assertTrue(e.getMessage().contains("already added"));
        }
        // Together with first these make ten, so the next add fails on the limit rather than as a
        // repeat.
        for (int i = 1; i < 10; i++) messages.addListener(silent());
        try
        {
            messages.addListener(silent());
            fail("eleventh added");
        }
        catch (RuntimeException e)
        {
            assertTrue(e.getMessage().contains("Maximum listeners"));
        }
    }
}
