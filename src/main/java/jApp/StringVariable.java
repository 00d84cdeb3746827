package jApp;

/**
 * A Variable holding a String.
 */
public class StringVariable extends Variable {
	static final long serialVersionUID = 1;

	public StringVariable() {
		// A new variable holds the empty string rather than null.
		super("");
	}

	public StringVariable(String value) {
		super(value);
	}
}
