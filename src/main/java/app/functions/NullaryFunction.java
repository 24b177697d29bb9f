package app.functions;

/**
 * Zero-argument function type whose Object result is cast by callers.
 */
public interface NullaryFunction extends kotlin.Function<Object> {
  Object invoke();
}
