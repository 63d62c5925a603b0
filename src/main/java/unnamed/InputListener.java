package unnamed;

/** Input handling interface. */
public interface InputListener {
	/** Code to release the scene's state. */
	void dispose();

	/** Handle the key states of a frame.
	 * @param keyStates the getKeyStates() bits
	 */
	void onKeyStates(int keyStates);

	/** Handle soft key event.
	 * @param key the code
	 */
	void onSoftKey(int key);

	/** Allow to setup scene by messages.
	 * @param msg the message object
	 */
	void accept(Object msg);
}
