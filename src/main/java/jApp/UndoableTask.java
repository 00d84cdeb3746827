package jApp;

/**
 * An edit that knows how to do and undo itself, run through Document.execute so that the
 * Undoer can undo and redo it as one named step.
 */
public interface UndoableTask {
	/** @return the name of the step, shown in the Undo and Redo menu items */
	String getName();

	/** Performs the edit; also called to redo it. */
	void execute();

	/** Reverses what execute did. */
	void undo();
}
