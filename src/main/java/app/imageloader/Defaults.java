/*
 * Exposes one shared Function0 that supplies a Long, bound to CurrentTimeFunction.CURRENT_TIME.
 */
package app.imageloader;

public abstract class Defaults {
    public static final kotlin.jvm.functions.Function0<Long> defaultRegistry = CurrentTimeFunction.CURRENT_TIME;
}
