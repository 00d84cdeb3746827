package jApp;

/**
 * The operations timed by Profiler.
 */
public enum PerformanceKey {
	/** Copying the regeneration buffer to the screen. */
	COPY_REGEN_BUFFER,
	/** Drawing the design into the regeneration buffer. */
	DRAW_REGEN_BUFFER
}
