/*
 * Read-only collection base whose subclasses supply elements through copyTo and may expose a
 * backing array range from startIndex to endIndex. Every mutator shown throws
 * UnsupportedOperationException, and toArray builds its result from the backing range when one
 * exists, or otherwise from copyTo.
 */
package app.nearby.connection;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Collection;
import java.util.Spliterator;
import java.util.Spliterators;

public abstract class ImmutableArrayCollection extends AbstractCollection
    implements
	Serializable {

    public abstract int copyTo(final Object[] objects);

    public abstract boolean isPartialView();

    public abstract Object[] internalArray();

    public abstract int endIndex();

    public abstract int startIndex();

    final public boolean add(final Object e) {
	throw new UnsupportedOperationException();
    }

    final public boolean addAll(final Collection collection) {
	throw new UnsupportedOperationException();
    }

    final public void clear() {
	throw new UnsupportedOperationException();
    }

    public final boolean removeAll(final Collection collection) {
	throw new UnsupportedOperationException();
    }

    public final boolean retainAll(final Collection collection) {
	throw new UnsupportedOperationException();
    }

    public final Object[] toArray() {
	return this.toArray(EMPTY_ARRAY);
    }

    /**
     * The result has the argument's runtime type. Example with size 3: a length-0 argument and a
     * backing array give a copy of startIndex to endIndex; with no backing array a new length-3
     * array of the same type is filled by copyTo; a length-5 argument is filled in place with null
     * at index 3.
     */
    public final Object[] toArray(Object[] other) {
	// A null argument throws NullPointerException here, before anything else.
	other.getClass();
	var s = this.size();
	final var n = other.length;
	if (n < s) {
	    final var internal = this.internalArray();
	    if (internal != null)
		return Arrays.copyOfRange(internal, this.startIndex(), this.endIndex(),
			other.getClass());
	    Object[] newOther;
	    if (n != 0) {
		newOther = Arrays.copyOf(other, 0);
	    } else {
		newOther = other;
	    }
	    other = Arrays.copyOf(newOther, s);
	} else if (n > s) {
	    other[s] = null;
	}
	this.copyTo(other);
	return other;
    }

    /**
     * Shared by toArray(); for an empty collection that call returns this same array.
     */
    public static final Object[] EMPTY_ARRAY = new Object[0];

    public final Spliterator spliterator() {
	return Spliterators.spliterator(this, 1296);
    }

    public final boolean remove(final Object object) {
	throw new UnsupportedOperationException();
    }

}
