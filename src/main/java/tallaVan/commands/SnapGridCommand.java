/*
 * A ClickPointCommand named "grid", created with its boolean flag set true.
 */
package tallaVan.commands;

import tallaVan.DraftDocument;

public class SnapGridCommand extends ClickPointCommand
{
    public SnapGridCommand( DraftDocument document )
    {
        super( document, true, "", "grid" );
    }
}
