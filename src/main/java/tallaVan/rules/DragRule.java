package tallaVan.rules;

/**
	Drags the selection: the start point comes from the selection command, the second point ends
	the drag. Same arguments and effect as MoveRule1; once the drag is done, select mode resumes.
*/

public class DragRule extends MoveRule1
{
	public void solve(boolean tentative)
	{
		super.solve(tentative);
		// Select mode resumes only after a committed drag, never during the preview.
		if (!tentative) solver.m_SelectAction.onAction();
	}
}
