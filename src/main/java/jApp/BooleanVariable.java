/*
 * Keeps a boolean in a Variable, boxed as a Boolean.
 */
package jApp;

/**
 * A Variable holding a Boolean.
 */
public class BooleanVariable extends Variable {
	static final long serialVersionUID = 1;

	public BooleanVariable(boolean value) {
		super(Boolean.valueOf(value));
	}

	public void setValue(boolean value) {
		// Boxes the primitive and calls the Object overload of setValue.
		setValue(Boolean.valueOf(value));
	}
}
