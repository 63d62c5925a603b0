package unnamed;

/** Input handling interface. */
public interface InputListener {
	/** Code to release the scene's state. */
	void dispose();

	/** Handle key pressed message.
	 * @param key the key pressed
	 */
	void onKeyPressed(int key);

	/** Handle soft key event.
	 * @param key the code
	 */
	void onSoftKey(int key);

	/** Allow to setup scene by messages.
	 * @param msg the message object
	 */
	void accept(Object msg);
}
