/*
 * A PickOneShapeCommand set up with TANGENT, the value 3584 and the name "tan", with its own guide
 * text.
 */
package tallaVan.commands;

import tallaVan.DraftDocument;

public class TangentToCommand extends PickOneShapeCommand
{
    @Override
    public String getGuideText()
    {
        return "click shape to tangent with";
    }

    public TangentToCommand( DraftDocument document )
    {
        super( document, TANGENT, 3584, "", "tan" );
    }
}
