package selmelix;

/**
 * LayerCommand
 * this class is used to store commands comming through the layer system
 * it stores the following:
 * - command: can be ADD, ADD_FRONT, REMOVE, MOVE_BACK, MOVE_FRONT or SWITCH
 * - layerType: type of the layer used, can be either LOGIC, VIDEO, INPUT 
 * - layer: the layer object to apply the command for
 * - target: the target layer of a move, or the data handed to a layer when it is added
 * the layer system keeps 10 of these objects and applies them at the start of every frame
 */
public final class LayerCommand
{
	//layer types
	public static final byte LAYER_LOGIC = 0;
	/**
	 * Each type has its own id range in LayerSystem: 0-11 logic, 12-23 video, 24-35 input.
	 */
	public static final byte LAYER_VIDEO = 1;
	public static final byte LAYER_INPUT = 2;

	//commands
	public static final byte ADD = 0;
	public static final byte ADD_FRONT = 1;
	public static final byte REMOVE = 2;
	public static final byte MOVE_BACK = 3;
	public static final byte MOVE_FRONT = 4;
	/**
	 * SWITCH ignores layerType and layer, and empties all three active lists.
	 */
	public static final byte SWITCH = 5;

	public byte layerType;		//this could be LAYER_LOGIC, LAYER_VIDEO, or LAYER_INPUT to determine the type of the layer
	public byte command;			//layer command
	public Object layer;			//layer to apply action to
	/**
	 * For moves, the target is looked up by identity in the active list of the same type.
	 */
	public Object target;			//target layer for moves, or data passed to the layer when added
}
