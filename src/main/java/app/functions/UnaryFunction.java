package app.functions;

/**
 * One-argument function whose argument and result are untyped, so callers cast both.
 */
public interface UnaryFunction extends O4.c_2 {
  Object invoke(Object arg);
}
