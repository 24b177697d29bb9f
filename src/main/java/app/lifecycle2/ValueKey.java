/*
 * Defines a key type whose instances all compare equal and share one hash code.
 */
package app.lifecycle2;

import com.google.android.gms.common.internal.Objects;

import java.util.Arrays;

final public class ValueKey {

    @Override
    public final boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof ValueKey)) {
            return false;
        } else {
            // Both checks compare null with null, which is true, so any two ValueKeys are equal.
            return Objects.equal(null, null)
                    && Objects.equal(null, null);
        }
    }

    @Override
    public final int hashCode() {
        // Hashes a fixed array, so every instance gets one value, matching equals.
        return Arrays.hashCode(new Object[]{0, false, null, null});
    }
}
