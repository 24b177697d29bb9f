/*
 * Serializable base for an optional value, where isPresent tells whether get has a value to
 * return.
 */
package app.nearby.connection;

import java.io.Serializable;

public abstract class Optional
        implements Serializable {
    public abstract boolean isPresent();

    public abstract Object get();
}
