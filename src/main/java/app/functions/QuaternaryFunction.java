package app.functions;

/**
 * Four-argument function whose inputs and result are plain Objects cast by callers.
 */
public interface QuaternaryFunction extends O4.c_2 {
  Object applyQuad(Object arg1, Object arg2, Object arg3, Object arg4);
}
