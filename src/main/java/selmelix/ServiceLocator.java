/*
 * Holds one shared LayerSystem and one MessageSystem, both created when the class initializes and
 * returned by static getters.
 */
package selmelix;

/**
 * ServiceLocator
 */
public class ServiceLocator
{
	private static LayerSystem layers;
	private static MessageSystem messages;
	
	public static LayerSystem getLayers()
	{
		return layers;
	}

	public static MessageSystem getMessages()
	{
		return messages;
	}
	
	static
	{
		layers = new LayerSystem();
		messages = new MessageSystem();
	}
}
