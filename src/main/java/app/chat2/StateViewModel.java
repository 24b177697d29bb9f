/*
 * Empty ViewModel subclass with no state or behavior of its own.
 */
package app.chat2;

public final class StateViewModel extends androidx.lifecycle.ViewModel {
}
