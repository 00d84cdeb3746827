/*
 * Declares an empty public class with no members or behaviour.
 */
package tallaVan;

public class DemoIt {}
