/*
 * Declares a one-argument callable returning Object that also meets Kotlin's Function1 contract.
 */
package app.functions;

public interface UnaryFunction extends kotlin.jvm.functions.Function1<Object, Object> {
  Object invoke(Object arg);
}
