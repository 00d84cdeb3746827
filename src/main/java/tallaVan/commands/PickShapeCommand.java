/*
 * A one-shape pick command passing type PICKSHAPE, shape mask 3840, an empty name and the
 * pickshape icon to its superclass.
 */
package tallaVan.commands;

import tallaVan.DraftDocument;

public class PickShapeCommand extends PickOneShapeCommand
{


    public String getGuideText()
    {
        return "click shape to select";
    }


    public PickShapeCommand( DraftDocument document)
    {
        super( document
             , PICKSHAPE
             , 3840
             , ""
             , "pickshape");
    }

}
