package tallaVan.rules;

/**
	Places the clipboard's shapes with their origin at the drop point; same as PasteRule1, in the
	drop tool.
*/

public class DropRule extends PasteRule1
{
}
