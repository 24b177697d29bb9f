/*
 * Read-only ListIterator over an IndexedList, with a cursor that sits between elements and ranges
 * from 0 to the size captured at construction. next reads at the cursor and then advances,
 * previous steps back and then reads; add and set throw.
 */
package app.nearby.connection;

import app.chat.ui.Preconditions;
import app.collect.AbstractIterator;

import java.util.ListIterator;
import java.util.NoSuchElementException;

public final class IndexedListIterator extends AbstractIterator implements ListIterator {
    public int index;
    public final IndexedList list;
    /**
     * Captured once, so hasNext does not follow later size changes of the list.
     */
    public final int size;

    public IndexedListIterator(final IndexedList list, int index) {
        super(3);
        final int size = list.size();
        // An index equal to size is allowed and places the cursor after the last element.
        if (index < 0 || index > size) {
            throw new IndexOutOfBoundsException(Preconditions.formatIndexMessage("index", index, size));
        }
        this.size = size;
        this.index = index;
        this.list = list;
    }

    public final Object getAt(final int position) {
        return this.list.get(position);
    }

    public final void add(final Object o) {
        throw new UnsupportedOperationException();
    }

    public final boolean hasNext() {
        return this.index < this.size;
    }

    public final boolean hasPrevious() {
        return this.index > 0;
    }

    public final Object next() {
        if (!this.hasNext()) {
            throw new NoSuchElementException();
        }
        // Example: at index 2 this returns get(2) and leaves the index at 3; a following previous
        // returns get(2) again.
        return this.getAt(this.index++);
    }

    public final int nextIndex() {
        return this.index;
    }

    public final Object previous() {
        if (!this.hasPrevious()) {
            throw new NoSuchElementException();
        }
        return this.getAt(--this.index);
    }

    public final int previousIndex() {
        return this.index - 1;
    }

    public final void set(final Object o) {
        throw new UnsupportedOperationException();
    }
}
