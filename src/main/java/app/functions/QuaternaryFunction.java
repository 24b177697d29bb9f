/*
 * Declares a four-argument callable returning Object through applyQuad, marked as a Kotlin
 * Function.
 */
package app.functions;

public interface QuaternaryFunction extends kotlin.Function<Object> {
  Object applyQuad(Object arg1, Object arg2, Object arg3, Object arg4);
}
