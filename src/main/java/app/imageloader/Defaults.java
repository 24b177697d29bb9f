package app.imageloader;

public abstract class Defaults {
    /**
     * A single shared constant, so every reader gets the same CURRENT_TIME instance.
     */
    public static final CurrentTimeFunction defaultRegistry = CurrentTimeFunction.CURRENT_TIME;
}
