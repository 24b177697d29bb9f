/*
 * Optional that always holds a Pair and reports itself present, delegating equality, hashing and
 * text to that pair.
 */
package app.nearby.connection;

import app.bundle.HashUtil;

import android.util.Pair;

public final class PresentOptional extends Optional {
    /**
     * Dereferenced by equals, hashCode and toString, so it must not be null.
     */
    public final Pair pair;

    public PresentOptional(final Pair pair) {
        this.pair = pair;
    }

    public final boolean isPresent() {
        return true;
    }

    public final Object get() {
        return this.pair;
    }

    public final boolean equals(final Object obj) {
        // Only another PresentOptional can be equal, and then only when the pairs are equal.
        if (obj instanceof PresentOptional) {
            var other = (PresentOptional) obj;
            return this.pair.equals(other.pair);
        }
        return false;
    }

    public final int hashCode() {
        return this.pair.hashCode() + 1502476572;
    }

    public final String toString() {
        return HashUtil.concat("Optional.of(", this.pair.toString(), ")");
    }
}
