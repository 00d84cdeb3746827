/*
 * Declares an empty public class with no fields or methods.
 */
package tallaVan;

public class Temop
{
}
