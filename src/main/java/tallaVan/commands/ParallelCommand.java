/*
 * A one-shape pick command that accepts lines only, passing type PARALLEL, mask LINE, an empty
 * name and the para icon.
 */
package tallaVan.commands;

import tallaVan.DraftDocument;

public class ParallelCommand extends PickOneShapeCommand
{

    @Override
	public String getGuideText()
    {
        return "click shape to parallel with";
    }


    public ParallelCommand( DraftDocument document)
    {
        super( document
             , PARALLEL
             , LINE
             , ""
             , "para");
    }

}
