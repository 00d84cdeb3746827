/*
 * A one-shape pick command: it passes type EXTENDSTO, shape mask 3584, an empty name and the
 * extendsTo icon to its superclass.
 */
package tallaVan.commands;

import tallaVan.DraftDocument;

public class ExtendsToCommand extends PickOneShapeCommand
{

    @Override
	public String getGuideText()
    {
        return "click shape to extend to";
    }


    public ExtendsToCommand( DraftDocument document)
    {
        super( document
             , EXTENDSTO
             , 3584
             , ""
             , "extendsTo");
    }

}
