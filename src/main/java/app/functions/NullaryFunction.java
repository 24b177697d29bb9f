package app.functions;

/**
 * Zero-argument function type whose Object result is cast by callers.
 */
public interface NullaryFunction extends O4.c_2 {
  Object invoke();
}
