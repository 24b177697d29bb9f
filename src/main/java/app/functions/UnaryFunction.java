package app.functions;

/**
 * One-argument function whose argument and result are untyped, so callers cast both.
 */
public interface UnaryFunction extends kotlin.Function<Object> {
  Object invoke(Object arg);
}
