package jApp;

/**
 * A Variable holding a Long kept within [min, max]. Any Number set is stored as a Long
 * (fractions dropped), clamped.
 */
public class LongVariable extends Variable {
	static final long serialVersionUID = 1;

	private long m_Min = Long.MIN_VALUE;
	private long m_Max = Long.MAX_VALUE;

	public LongVariable(long value) {
		super(Long.valueOf(value));
	}

	public LongVariable(long value, long min, long max) {
		this(value);
		m_Min = min;
		m_Max = max;
	}

	public void setValue(Object value) {
		// longValue truncates toward zero before clamping: 2.9 gives 2, and -2.9 gives -2.
		super.setValue(Long.valueOf(Math.max(m_Min, Math.min(m_Max, ((Number) value).longValue()))));
	}

	public void setValue(long value) {
		setValue(Long.valueOf(value));
	}
}
