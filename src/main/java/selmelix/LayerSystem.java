/*
 * Keeps three kinds of layers (logic scenes, video layers and input listeners), each in a two-row
 * array: row 1 holds registrations by slot, and row 0 holds the active layers, packed in order
 * with a count. Callers never change the active rows directly; they post commands into a fixed
 * queue of 10. The game loop calls applyCommands() at the start of each frame, which performs the
 * commands in posting order, then calls updateLogic(), drawVideo() and updateInput() over the
 * active rows. Layer ids encode the kind: 0-11 logic, 12-23 video, 24-35 input. Every method but
 * getCommandCount() holds this object's monitor.
 */
package selmelix;

import javax.microedition.lcdui.Graphics;

import unnamed.InputListener;
import unnamed.Layer;
import unnamed.Scene;

/**
 * LayerSystem
 */

public final class LayerSystem
{
	//private members

	//logic layers
	private byte logicCount;
	/**
	 * Row 0 holds the active scenes at indexes 0..logicCount-1, updated in index order; row 1
	 * holds registrations, and a scene's slot index there is its logic id.
	 */
	private Scene[][] logicLayers;		//2-Dimentional array 0 for active layers, 1 for registered layers

	//video layers
	private byte videoCount;
	/**
	 * Same layout as the logic rows; row 0 is drawn in index order, so a higher index is painted
	 * after a lower one.
	 */
	private Layer[][] videoLayers;	//2-Dimentional array 0 for active layers, 1 for registered layers

	//input layers
	private byte inputCount;
	/**
	 * Same layout; active listeners receive key states and soft keys in index order, and a
	 * listener's id is 24 plus its row 1 slot.
	 */
	private InputListener[][] inputLayers;	//2-Dimentional array 0 for active layers, 1 for registered layers

	//layer commands
	private boolean applying;
	/**
	 * Number of queued commands, which is also the index of the next free slot in commands while
	 * posting.
	 */
	private byte commandCount;
	/**
	 * Posting fills these existing objects instead of allocating new ones.
	 */
	private LayerCommand[] commands;

	/**
	 * ctor
	 * allocates all stuff we need
	 */
	public LayerSystem()
	{
		// The second dimension of 12 caps both the registrations and the active layers of each
		// kind.
		logicLayers = new Scene[2][12];	//2*12 logic layers.
		logicCount = 0;

		videoLayers = new Layer[2][12];	//2*12 video layers.
		videoCount = 0;

		inputLayers = new InputListener[2][12];	//2*12 input layers.
		inputCount = 0;

		commands = new LayerCommand[10];			//create 10 slots for commands
		for(byte i = 0; i < 10; i++)
			commands[i] = new LayerCommand();

		commandCount = 0;
		applying = false;
	}

	/**
	 * add methods
	 * register a layer and return the id used to post commands for it
	 */
	public final synchronized int addLogicLayer(Scene argLayer)
	{
		// Takes the first empty registration slot; nothing in this class clears a row 1 slot, so
		// the 13th registration of a kind throws.
		byte i = 0;
		while( i < 12 && logicLayers[1][i] != null)				//look for an open slot.
			i++;

		if(i == 12)
			throw new RuntimeException("LayerSystem : maximum number of registered logic layers reached!");		//maximum logic layer number reached

		logicLayers[1][i] = argLayer;

		// The slot is the logic id, e.g. the third logic registration returns 2.
		return i;
	}

	public final synchronized int addVideoLayer(Layer argLayer)
	{
		byte i = 0;
		while( i < 12 && videoLayers[1][i] != null ) 				//look for an open slot.
			i++;

		if(i == 12)
			throw new RuntimeException("LayerSystem : maximum number of registered video layers reached!");		//maximum video layer number reached

		videoLayers[1][i] = argLayer;

		// Video ids are offset by 12: a layer in slot 3 gets id 15, which getVideoLayer() maps
		// back by subtracting 12.
		return 12 + i;
	}

	public final synchronized int addInputLayer(InputListener argLayer)
	{
		byte i = 0;
		while( i < 12 && inputLayers[1][i] != null ) 				//look for an open slot.
			i++;

		if(i == 12)
			throw new RuntimeException("LayerSystem : maximum number of registered input layers reached!");		//maximum input layer number reached

		inputLayers[1][i] = argLayer;

		// Input ids are offset by 24, e.g. slot 0 gives id 24.
		return 12 + 12 + i;
	}

	/**
	 * layer access methods.
	 */
	private synchronized Scene getLogicLayer(int argId)
	{
		// Only registered layers resolve; an id outside this kind's 12-slot range or an empty slot
		// throws.
		if( argId < 0 || argId >= 12 || logicLayers[1][argId] == null )		//maybe we should trhow a custom exception, I think crash with RuntimeException would be better.
			throw new RuntimeException("LayerSystem : logic layer id " + argId + " is invalid.");

		return logicLayers[1][argId];
	}

	private synchronized Layer getVideoLayer(int argId)
	{
		argId -= 12;
		if( argId < 0 || argId >= 12 || videoLayers[1][argId] == null )		//maybe we should trhow a custom exception, I think crash with RuntimeException would be better.
			throw new RuntimeException("LayerSystem : video layer id " + argId + " is invalid.");

		return videoLayers[1][argId];
	}

	private synchronized InputListener getInputLayer(int argId)
	{
		argId -= 24;
		if( argId < 0 || argId >= 12 || inputLayers[1][argId] == null )		//maybe we should trhow a custom exception, I think crash with RuntimeException would be better.
			throw new RuntimeException("LayerSystem : input layer id " + argId + " is invalid.");

		return inputLayers[1][argId];
	}

	/**
	 * postCommand()
	 * queue a layer command, applied later by applyCommands().
	 */
	public final synchronized void postCommand(byte argCmd, int argLayerId)
	{
		// Set only while applyCommands() runs; both methods hold this monitor, so another thread
		// waits instead of reaching this check, and it throws only for posts made from inside the
		// enter/update/accept/exit/reset/dispose callbacks during application.
		if(applying == true)
			throw new RuntimeException("LayerSystem : you cannot post layer commands form connect/disconnect methods or any threads while applying layer commands!");

		// At most 10 commands can wait between two applyCommands() calls; the 11th post in one
		// frame throws.
		if(commandCount >= 10)
			throw new RuntimeException("LayerSystem : maximum number of layer commands reached!");

		byte layerType;
		Object layer;
		// The id range picks the kind: any id of 24 or more is treated as input, and a negative id
		// takes the logic branch, where getLogicLayer() rejects it. For example, id 30 resolves to
		// input slot 6.
		if( argLayerId < 12 )	//layer id is less than 12 so this is a logic layer.
		{
			layerType = LayerCommand.LAYER_LOGIC;
			layer = getLogicLayer(argLayerId);
		}
		else if( argLayerId < 24 )
		{
			layerType = LayerCommand.LAYER_VIDEO;
			layer = getVideoLayer(argLayerId);
		}
		else{
			layerType = LayerCommand.LAYER_INPUT;
			layer = getInputLayer(argLayerId);
		}

		LayerCommand c;
		c = commands[commandCount];
		c.command = argCmd;
		c.layerType = layerType;
		c.layer = layer;
		// Cleared so a reused slot does not keep the target of an earlier command.
		c.target = null;

		commandCount++;
	}

	/**
	 * posts argCmd and stores targetLayer in the command.
	 */
	public final synchronized void postCommandTargeted(byte argCmd, int argLayerId, Object targetLayer)
	{
		postCommand(argCmd, argLayerId);
		// The reentrant monitor keeps other threads from posting in between, so commandCount - 1
		// is the slot postCommand just filled.
		commands[commandCount - 1].target = targetLayer;
	}

	/**
	 * Called by the game loop at the start of each frame, and also while paused whenever commands
	 * are waiting.
	 */
	protected final synchronized void applyCommands()
	{
		// Commands are read from slot 0 upward, so they take effect in posting order, while
		// commandCount counts down to 0 and leaves the queue empty for the next frame.
		byte commandNo = 0;
		applying = true;
		while( commandCount > 0 )	//apply posted commands while commands exists
		{
			LayerCommand c;
			c = commands[commandNo];

			// SWITCH empties the active rows of all three kinds at once, whatever its layerType;
			// registrations stay, and no exit/reset/dispose callback runs for the cleared layers.
			if( c.command == LayerCommand.SWITCH )
			{
				byte i;
				for( i = 0; i < logicCount; i++ )
					logicLayers[0][i] = null;
				for( i = 0; i < videoCount; i++ )
					videoLayers[0][i] = null;
				for( i = 0; i < inputCount; i++ )
					inputLayers[0][i] = null;

				logicCount = 0;
				videoCount = 0;
				inputCount = 0;
			}
			else
			{
				switch( c.layerType )
				{
				case LayerCommand.LAYER_LOGIC:
					switch( c.command )
					{
					case LayerCommand.ADD:
						if(this.logicCount >= 12)
							throw new RuntimeException("LayerSystem : Maximum logic layers count reached!");

						logicLayers[0][logicCount] = (Scene)c.layer;
						// The command's target is handed to the scene as it becomes active.
						logicLayers[0][logicCount].enter(c.target);
						logicCount++;
						break;

					case LayerCommand.ADD_FRONT:
						if(this.logicCount >= 12)
							throw new RuntimeException("LayerSystem : Maximum logic layers count reached!");

						// Shifts every active scene up one index so the new one comes first in
						// update order.
						for(byte m = logicCount; m > 0; m--)
							logicLayers[0][m] = logicLayers[0][m - 1];
						logicLayers[0][0] = (Scene)c.layer;
						logicLayers[0][0].enter(c.target);
						logicCount++;
						break;

					case LayerCommand.REMOVE:
						byte removeNo = 0;
						// Matches by identity, so the layer must currently be active.
						for(;removeNo < this.logicCount && logicLayers[0][removeNo] != c.layer; removeNo++);
						if(removeNo == this.logicCount)
							throw new RuntimeException("LayerSystem : Could not remove logic layer!");

						// exit() runs before the entries above it are shifted down over its slot.
						logicLayers[0][removeNo].exit();
						for(;removeNo < this.logicCount - 1; removeNo++)
							logicLayers[0][removeNo] = logicLayers[0][removeNo + 1];
						this.logicCount--;
						break;

					case LayerCommand.MOVE_BACK:
						byte sourceNo = 0;
						byte destinationNo = 0;
						for(;sourceNo < this.logicCount && logicLayers[0][sourceNo] != c.layer; sourceNo++);
						for(;destinationNo < this.logicCount && logicLayers[0][destinationNo] != c.target; destinationNo++);
						if(sourceNo == this.logicCount || destinationNo == this.logicCount)
							throw new RuntimeException("LayerSystem : Could not move the logic layer!");

						// The layer ends up just before the target. E.g. with active [A,B,C,D],
						// moving D with target B: the first loop shifts C and B up and stops at
						// index 1, giving [A,D,B,C]; moving A with target C uses the second loop
						// instead and gives [B,A,C,D]. If the target is the layer itself, nothing
						// changes.
						while(sourceNo > destinationNo) {
							logicLayers[0][sourceNo] = logicLayers[0][sourceNo - 1];
									sourceNo--;
						}
						while(sourceNo < destinationNo - 1){
							logicLayers[0][sourceNo] = logicLayers[0][sourceNo + 1];
							sourceNo++;
						}
						logicLayers[0][sourceNo] = (Scene)c.layer;
						break;

					case LayerCommand.MOVE_FRONT:
						sourceNo = 0;
						destinationNo = 0;
						for( ; sourceNo < this.logicCount && logicLayers[0][sourceNo] != c.layer; sourceNo++ );
						for( ; destinationNo < this.logicCount && logicLayers[0][destinationNo] != c.target; destinationNo++ );
						if(sourceNo == this.logicCount || destinationNo == this.logicCount)
							throw new RuntimeException("LayerSystem : Could not move the logic layer!");

						// The layer ends up just after the target. E.g. with [A,B,C,D], moving A
						// with target C gives [B,C,A,D], and moving D with target A gives
						// [A,D,B,C].
						while( sourceNo < destinationNo ){
							logicLayers[0][sourceNo] = logicLayers[0][sourceNo + 1];
							sourceNo++;
						}
						while( sourceNo > destinationNo + 1 ){
							logicLayers[0][sourceNo] = logicLayers[0][sourceNo - 1];
							sourceNo--;
						}
						logicLayers[0][sourceNo] = (Scene)c.layer;
						break;
					}
					break;

				case LayerCommand.LAYER_VIDEO:
					switch( c.command )
					{
					case LayerCommand.ADD:
						if(this.videoCount >= 12)
							throw new RuntimeException("LayerSystem : Maximum video layers count reached!");

						videoLayers[0][videoCount] = (Layer)c.layer;
						// Video layers get update() on activation; the command's target is not
						// passed to them.
						videoLayers[0][videoCount].update();
						videoCount++;
						break;

					case LayerCommand.ADD_FRONT:
						if(this.videoCount >= 12)
							throw new RuntimeException("LayerSystem : Maximum video layers count reached!");

						for(byte m = videoCount; m > 0; m--)
							videoLayers[0][m] = videoLayers[0][m - 1];
						videoLayers[0][0] = (Layer)c.layer;
						videoLayers[0][0].update();
						videoCount++;
						break;

					case LayerCommand.REMOVE:
						byte removeNo = 0;
						for( ; removeNo < this.videoCount && videoLayers[0][removeNo] != c.layer; removeNo++ );
						if(removeNo == this.videoCount)
							throw new RuntimeException("LayerSystem : Could not remove video layer!");

						// reset() is called on the removed video layer before the remaining
						// entries are compacted.
						videoLayers[0][removeNo].reset();
						for( ; removeNo < this.videoCount - 1; removeNo++ )
							videoLayers[0][removeNo] = videoLayers[0][removeNo + 1];
						this.videoCount--;
						break;

					// Same placement as the logic MOVE_BACK: the layer lands just before the
					// target, so it is drawn before it.
					case LayerCommand.MOVE_BACK:
						byte sourceNo = 0;
						byte destinationNo = 0;
						for( ; sourceNo < this.videoCount && videoLayers[0][sourceNo] != c.layer; sourceNo++ );
						for( ; destinationNo < this.videoCount && videoLayers[0][destinationNo] != c.target; destinationNo++ );
						if(sourceNo == this.videoCount || destinationNo == this.videoCount)
							throw new RuntimeException("LayerSystem : Could not move the video layer!");

						while( sourceNo > destinationNo ){
							videoLayers[0][sourceNo] = videoLayers[0][sourceNo - 1];
									sourceNo--;
						}
						while( sourceNo < destinationNo - 1 ){
							videoLayers[0][sourceNo] = videoLayers[0][sourceNo + 1];
							sourceNo++;
						}
						videoLayers[0][sourceNo] = (Layer)c.layer;
						break;

					// Same placement as the logic MOVE_FRONT: the layer lands just after the
					// target, so it is drawn after it.
					case LayerCommand.MOVE_FRONT:
						sourceNo = 0;
						destinationNo = 0;
						for( ; sourceNo < this.videoCount && videoLayers[0][sourceNo] != c.layer; sourceNo++ );
						for( ; destinationNo < this.videoCount && videoLayers[0][destinationNo] != c.target; destinationNo++ );
						if(sourceNo == this.videoCount || destinationNo == this.videoCount)
							throw new RuntimeException("LayerSystem : Could not move the video layer!");

						while( sourceNo < destinationNo ){
							videoLayers[0][sourceNo] = videoLayers[0][sourceNo + 1];
							sourceNo++;
						}
						while( sourceNo > destinationNo + 1 ){
							videoLayers[0][sourceNo] = videoLayers[0][sourceNo - 1];
							sourceNo--;
						}
						videoLayers[0][sourceNo] = (Layer)c.layer;
						break;
					}
					break;

				case LayerCommand.LAYER_INPUT:
					switch( c.command )
					{
					case LayerCommand.ADD:
						if(this.inputCount >= 12)
							throw new RuntimeException("LayerSystem : Maximum input layers count reached!");

						inputLayers[0][inputCount] = (InputListener)c.layer;
						// Input listeners receive the command's target through accept().
						inputLayers[0][inputCount].accept(c.target);
						this.inputCount++;
						break;

					case LayerCommand.ADD_FRONT:
						if(this.inputCount >= 12)
							throw new RuntimeException("LayerSystem : Maximum input layers count reached!");

						for(byte m = inputCount; m > 0; m--)
							inputLayers[0][m] = inputLayers[0][m - 1];
						inputLayers[0][0] = (InputListener)c.layer;
						inputLayers[0][0].accept(c.target);
						this.inputCount++;
						break;

					case LayerCommand.REMOVE:
						byte removeNo = 0;
						for( ; removeNo < this.inputCount && inputLayers[0][removeNo] != c.layer; removeNo++ );
						if(removeNo == this.inputCount)
							throw new RuntimeException("LayerSystem : Could not remove input layer!");

						// dispose() runs on the removed listener before the remaining entries are
						// compacted.
						inputLayers[0][removeNo].dispose();
						for( ; removeNo < this.inputCount - 1; removeNo++ )
							inputLayers[0][removeNo] = inputLayers[0][removeNo + 1];
						this.inputCount--;
						break;

					case LayerCommand.MOVE_BACK:
						byte sourceNo = 0;
						byte destinationNo = 0;
						for( ; sourceNo < this.inputCount && inputLayers[0][sourceNo] != c.layer; sourceNo++ );
						for( ; destinationNo < this.inputCount && inputLayers[0][destinationNo] != c.target; destinationNo++ );
						if(sourceNo == this.inputCount || destinationNo == this.inputCount)
							throw new RuntimeException("LayerSystem : Could not move the input layer!");

						while( sourceNo > destinationNo ){
							inputLayers[0][sourceNo] = inputLayers[0][sourceNo - 1];
									sourceNo--;
						}
						while( sourceNo < destinationNo - 1 ){
							inputLayers[0][sourceNo] = inputLayers[0][sourceNo + 1];
							sourceNo++;
						}
						inputLayers[0][sourceNo] = (InputListener)c.layer;
						break;

					case LayerCommand.MOVE_FRONT:
						sourceNo = 0;
						destinationNo = 0;
						for( ; sourceNo < this.inputCount && inputLayers[0][sourceNo] != c.layer; sourceNo++ );
						for( ; destinationNo < this.inputCount && inputLayers[0][destinationNo] != c.target; destinationNo++ );
						if(sourceNo == this.inputCount || destinationNo == this.inputCount)
							throw new RuntimeException("LayerSystem : Could not move the input layer!");

						while( sourceNo < destinationNo ){
							inputLayers[0][sourceNo] = inputLayers[0][sourceNo + 1];
							sourceNo++;
						}
						while( sourceNo > destinationNo + 1 ){
							inputLayers[0][sourceNo] = inputLayers[0][sourceNo - 1];
							sourceNo--;
						}
						inputLayers[0][sourceNo] = (InputListener)c.layer;
						break;
					}
					break;
				}
			}
			commandCount--;		//decreace command count by one
			commandNo++;		//increase command number and apply next command if any.
		}
		applying = false;
	}

	/**
	 * updateLogic()
	 * update all logic layers
	 */
	protected final synchronized void updateLogic(int argElapsedTime)
	{
		// Only the first logicCount entries of row 0 are active; each receives the milliseconds
		// the game loop measured since the previous frame.
		for(byte i = 0;i < logicCount;i++)
		{
			//logicLayers[0] is the current logic layers.
			logicLayers[0][i].update(argElapsedTime);
		}
	}

	/**
	 * drawVideo()
	 * render all layers
	 */
	protected final synchronized void drawVideo(Graphics g)
	{
		// Only the first videoCount active entries render, all onto the same off-screen Graphics
		// that the loop flushes afterwards.
		for(byte i = 0; i < videoCount; i++)
			videoLayers[0][i].render(g);
	}

	/**
	 * updateInput()
	 * pass the key states to all input layers
	 */
	protected final synchronized void updateInput(int argKeyState)
	{
		// Key states polled once per frame go to every active listener.
		for(byte i = 0; i < inputCount; i++)
			inputLayers[0][i].onKeyStates(argKeyState);
	}

	/**
	 * onKeyPressed()
	 * call soft key function for all input layers
	 */
	protected final synchronized void onKeyPressed(int argKey)
	{
		// applying is true only while this same thread is inside applyCommands(), so this returns
		// only for a key press raised from within a command's callbacks.
		if(applying == true)
			return; //ignore key presses while commands are being applied.

		for(byte i = 0; i < inputCount; i++)
			inputLayers[0][i].onSoftKey(argKey);
	}

	/**
	 * check number of commands to be executed
	 */
	protected final byte getCommandCount()
	{
		// The paused game loop polls this so it can apply posted commands even while no frame
		// runs.
		return commandCount;
	}
}
