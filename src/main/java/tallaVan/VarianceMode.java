/*
 * Holds a variance mode and its minus and plus variance values as public fields.
 */
package tallaVan;

import jApp.DoubleVariable;
import jApp.LongVariable;

public final class VarianceMode
{
	/** Holds the variance mode. */
    public LongVariable varianceMode;

    public DoubleVariable minusVariance;

    public DoubleVariable plusVariance;
}
