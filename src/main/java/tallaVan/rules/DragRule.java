package tallaVan.rules;

/**
	Drags the selection: the start point comes from the selection command, the second point ends
	the drag. Same arguments and effect as MoveRule1, in the drag tool.
*/

public class DragRule extends MoveRule1
{
}
