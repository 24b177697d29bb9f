package app.functions;

/**
 * Three-argument function whose inputs and result are all plain Objects.
 */
public interface TernaryFunction extends O4.c_2 {
  Object applyTriple(Object arg1, Object arg2, Object arg3);
}
