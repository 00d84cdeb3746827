/*
 * Holds one dimension number format (DecimalFormat pattern, unit, show-units flag) and the
 * variance mode codes that DimEngine reads.
 */
package tallaVan;

import jApp.BooleanVariable;
import jApp.StringVariable;
import jApp.Variable;

public final class DimFormat {

   public static final int VARIANCE_NONE=0;
   public static final int VARIANCE_NORMAL=1;
   public static final int VARIANCE_DUAL=2;
   public static final int VARIANCE_RANGE=3;

   public StringVariable formatPattern;
   public Variable units;
   public BooleanVariable showUnits;
}
