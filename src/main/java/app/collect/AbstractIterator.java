package app.collect;

import java.util.Iterator;

/**
 * Base of the read-only iterators: remove is not supported. kind tells the subclasses apart.
 */
public abstract class AbstractIterator implements Iterator {
    public final int kind;

    public AbstractIterator(final int kind) {
        this.kind = kind;
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }
}
