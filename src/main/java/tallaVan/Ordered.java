package tallaVan;

/**
 * A value that SetList can keep in order.
 */
public interface Ordered {
	/** True if this value comes before v. */
	boolean lessthan(Ordered v);
}
