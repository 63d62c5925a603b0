/*
 * Callback that MessageSystem invokes with a message id and data.
 */
package selmelix;

/**
 * MessageListener
 */

public interface MessageListener
{
	public void onMessage(int argId, Object argData);
}
