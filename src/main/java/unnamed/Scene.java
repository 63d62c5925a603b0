package unnamed;

/** A common scene interface. */
public interface Scene {
	/** Code to run when the scene is entered.
	 * @param msg Message object passed to scene
	 */
	void enter(Object msg);

	/** Code to run when the scene is exited. */
	void exit();

	/** And code to run each frame.
	 * @param delta the elapsed time
	 */
	void update(int delta);
}
