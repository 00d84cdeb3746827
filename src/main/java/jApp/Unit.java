package jApp;

import java.io.Serializable;

/**
 * A unit of measure with its factor to the internal units: lengths in 1/72 inch, angles in
 * radians, resolutions unchanged (DPI is the identity). Units compare by value, so those read back
 * from a stream equal the constants.
 */
public class Unit implements Serializable {
	/**
	 * Fixed at 1, so streams written by earlier builds of this class still read back.
	 */
	static final long serialVersionUID = 1;

	/**
	 * Factors are points per unit. For example, 1 mm is 72/25.4, about 2.835 pt, so
	 * MM.convertFrom(10) gives about 28.35.
	 */
	public static final Unit MM = new Unit("mm", 72 / 25.4);
	private static final Unit CM = new Unit("cm", 720 / 25.4);
	private static final Unit M = new Unit("m", 72000 / 25.4);
	public static final Unit INCH = new Unit("in", 72);
	private static final Unit FOOT = new Unit("ft", 72 * 12);
	public static final Unit POINT = new Unit("pt", 1);
	/**
	 * Angles are held in radians, so DEG turns 180 into pi.
	 */
	public static final Unit DEG = new Unit("\u00b0", Math.PI / 180);
	private static final Unit RAD = new Unit("rad", 1);
	public static final Unit DPI = new Unit("dpi", 1);

	private final String m_Name;
	/** Internal units per one of this unit. */
	private final double m_Factor;

	private Unit(String name, double factor) {
		m_Name = name;
		m_Factor = factor;
	}

	/** @return the value given in this unit, in internal units */
	public double convertFrom(double value) {
		return value * m_Factor;
	}

	/** @return the internal value, in this unit */
	public double convertTo(double value) {
		return value / m_Factor;
	}

	public String getName() {
		return m_Name;
	}

	public static Object[] getStandardLengthUnits() {
		return new Unit[] { MM, CM, M, INCH, FOOT, POINT };
	}

	public static Object[] getStandardAngleUnits() {
		return new Unit[] { DEG, RAD };
	}

	public boolean equals(Object o) {
		// Factors are compared exactly, so a unit with the same name but another factor is not
		// equal.
		return o instanceof Unit && ((Unit) o).m_Name.equals(m_Name) && ((Unit) o).m_Factor == m_Factor;
	}

	public int hashCode() {
		// Hashing on the name alone agrees with equals, since equal units always share a name.
		return m_Name.hashCode();
	}

	public String toString() {
		return m_Name;
	}
}
