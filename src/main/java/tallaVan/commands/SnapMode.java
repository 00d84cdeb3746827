package tallaVan.commands;

/**
 * Defines the area of shape to be snapped to.
 *
 */
public enum SnapMode
{
    SNAP_TO_END,
    SNAP_TO_CENTER
}
