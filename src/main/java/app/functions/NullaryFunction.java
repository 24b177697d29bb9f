/*
 * Declares a no-argument callable returning Object that can be used wherever Kotlin's Function0 is
 * expected.
 */
package app.functions;

public interface NullaryFunction extends kotlin.jvm.functions.Function0<Object> {
  Object invoke();
}
