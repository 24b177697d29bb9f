package app.nearby.connection;

import java.util.List;
import java.util.RandomAccess;

/**
 * Read-only list over an array slice; elements are reached by index.
 */
public abstract class IndexedList extends ImmutableArrayCollection implements List, RandomAccess {
}
