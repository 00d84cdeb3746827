package jApp;

/**
 * A Variable holding a Double kept within [min, max]. Any Number set is stored as a Double,
 * clamped.
 */
public class DoubleVariable extends Variable {
	static final long serialVersionUID = 1;

	private double m_Min = -Double.MAX_VALUE;
	private double m_Max = Double.MAX_VALUE;

	public DoubleVariable() {
		this(0);
	}

	public DoubleVariable(double value) {
		super(Double.valueOf(value));
	}

	public DoubleVariable(double value, double min, double max) {
		this(value);
		m_Min = min;
		m_Max = max;
	}

	public void setValue(Object value) {
		// Clamped before storing: with [0, 10], 12.5 stores 10.0. NaN passes through unclamped,
		// and a non-Number throws ClassCastException.
		super.setValue(Double.valueOf(Math.max(m_Min, Math.min(m_Max, ((Number) value).doubleValue()))));
	}

	public void setValue(double value) {
		setValue(Double.valueOf(value));
	}
}
