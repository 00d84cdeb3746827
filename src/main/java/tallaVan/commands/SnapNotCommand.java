/*
 * A ClickPointCommand named "punkt", created with its boolean flag set false.
 */
package tallaVan.commands;

import tallaVan.DraftDocument;

public class SnapNotCommand extends ClickPointCommand
{
    public SnapNotCommand( DraftDocument document )
    {
        super( document, false, "", "punkt" );
    }

}
