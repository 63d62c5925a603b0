package selmelix;

/**
 * MessageSystem
 */
public final class MessageSystem
{
	private int listenerCount;
	private MessageListener[] listeners;
	
	/**
	 * ctor
	 */
	public MessageSystem()
	{
		listenerCount = 0;
		listeners = new MessageListener[10];	//room for 10 listeners
	}

	public final void addListener(MessageListener listenerToAdd)
	{
		// Capacity is fixed at 10. An eleventh add throws instead of growing the array, and no
		// listener is ever removed.
		if(listenerCount >= 10)			//maximum number reached
			throw new RuntimeException("MessageSystem : Maximum listeners number reached!");

		// Compared by identity, so adding the same object twice throws.
		for(int i = 0;i < listenerCount;i++)		//check for item to add existance
			if(listeners[i] == listenerToAdd)
				throw new RuntimeException("MessageSystem : Listener has been already added!");
		
		listeners[listenerCount] = listenerToAdd;	//add object
		listenerCount++;							//increment lisenter count
	}
	
	public final void notifyListeners(int argId, Object argData)
	{
		// Listeners are called in the order they were added.
		for(int i = 0;i < listenerCount;i++)	//notify every listener
			listeners[i].onMessage(argId, argData);			//call OnMessage().
	}
	
	public static void dispatchTo(MessageListener targetListener, int argId, Object argData)
	{
		targetListener.onMessage(argId, argData);	//call OnMessage().
	}
	
}
