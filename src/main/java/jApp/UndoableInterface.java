package jApp;

/**
 * Implemented by objects that the Undoer snapshots and that must react when it puts back one of
 * their earlier states.
 */
public interface UndoableInterface {
	/** Called after the undoer has restored the object's fields. */
	void stateRestored();
}
