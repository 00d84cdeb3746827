/*
 * A one-shape pick command for orthogonalizing: it passes type ORTHOTO, shape mask 3584, an empty
 * name and the orthoTo icon upward.
 */
package tallaVan.commands;

import tallaVan.DraftDocument;

public class OrthogonalToCommand extends PickOneShapeCommand
{

    @Override
	public String getGuideText()
    {
        return "click shape to orthogonalize to";
    }


    public OrthogonalToCommand( DraftDocument document)
    {
        super( document
             , ORTHOTO
             , 3584
             , ""
             , "orthoTo");
    }

}
