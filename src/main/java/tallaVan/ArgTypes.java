package tallaVan;

/**
	Argument kinds: the low four bits give the type of value, the selector bits which kind of
	picked shape an object argument accepts (combined with +, e.g. PICKSHAPE + LINE).
*/

public interface ArgTypes
{
	/**
	 * Types 1 to 14 fit the low four bits, below the selector bits.
	 */
	int POINT = 1;
	int RADIUS = 2;
	int DIAMETER = 3;
	int LENGTH = 4;
	int VERTICAL = 5;
	int HORIZONTAL = 6;
	int ANGLE = 7;
	int ARCANGLE = 8;
	int PARALLEL = 9;
	int EXTENDSTO = 10;
	int ORTHOTO = 11;
	int TANGENT = 12;
	int PICKSHAPE = 13;
	int NUMBEROF = 14;

	/**
	 * Selector bits never overlap the type bits, so adding them equals or-ing them.
	 */
	int LINE = 0x200;
	int ARC = 0x400;
	int CIRCLE = 0x800;
}
