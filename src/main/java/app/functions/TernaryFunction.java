/*
 * Declares a three-argument callable returning Object through applyTriple, marked as a Kotlin
 * Function.
 */
package app.functions;

public interface TernaryFunction extends kotlin.Function<Object> {
  Object applyTriple(Object arg1, Object arg2, Object arg3);
}
