package app.chat.ui;

/**
 * Messages for failed argument checks.
 */
public final class Preconditions {
    private Preconditions() {
    }

    /** Why a position is outside 0..size, for a cursor that may stand after the last element. */
    public static String formatIndexMessage(final String desc, final int index, final int size) {
        if (index < 0) {
            return desc + " (" + index + ") must not be negative";
        }
        if (size < 0) {
            throw new IllegalArgumentException("negative size: " + size);
        }
        return desc + " (" + index + ") must not be greater than size (" + size + ")";
    }
}
