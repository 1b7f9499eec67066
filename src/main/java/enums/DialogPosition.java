package enums;

/**
 * Where a dragged floating view settles: RESULT_HORIZONTAL docks it to the nearer side.
 */
public enum DialogPosition {
    RESULT_HORIZONTAL
}
