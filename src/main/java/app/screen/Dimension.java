/*
 * Contract for a dimension value obtained through a call that takes a Continuation.
 */
package app.screen;

import kotlin.coroutines.Continuation;

public interface Dimension {

    Object resolve(Continuation context);
}
