/*
 * Holds twenty static KeyedLambda entries, built once when the class loads. Each entry pairs an
 * integer key with a block taken from SettingsIcon or SettingsAction: eight use SettingsIcon
 * blocks and twelve use SettingsAction blocks. Every entry passes false as its third argument.
 * Callers read the fields directly, since the class has no methods.
 */
package app.settings;

import app.lambdas.KeyedLambda;

// Keyed lambdas, each named after its group key.
public abstract class ThemeKeys {
    /**
     * The field name, key and block name carry the same number, with a leading minus written as
     * Minus. An entry can therefore be found by searching for its number in either form.
     */
    public static final KeyedLambda lambdaMinus1253149325 = new KeyedLambda(-1253149325, SettingsIcon.blockMinus1253149325, false);
    public static final KeyedLambda lambda1239916252 = new KeyedLambda(1239916252, SettingsIcon.block1239916252, false);
    public static final KeyedLambda lambda1994306764 = new KeyedLambda(1994306764, SettingsAction.block1994306764, false);
    public static final KeyedLambda lambdaMinus491220171 = new KeyedLambda(-491220171, SettingsAction.blockMinus491220171, false);
    public static final KeyedLambda lambda2001465020 = new KeyedLambda(2001465020, SettingsAction.block2001465020, false);
    public static final KeyedLambda lambda1670023026 = new KeyedLambda(1670023026, SettingsAction.block1670023026, false);
    public static final KeyedLambda lambdaMinus1733869648 = new KeyedLambda(-1733869648, SettingsAction.blockMinus1733869648, false);
    public static final KeyedLambda lambdaMinus1258082357 = new KeyedLambda(-1258082357, SettingsIcon.blockMinus1258082357, false);
    public static final KeyedLambda lambda1880117184 = new KeyedLambda(1880117184, SettingsAction.block1880117184, false);
    public static final KeyedLambda lambdaMinus315111682 = new KeyedLambda(-315111682, SettingsAction.blockMinus315111682, false);
    public static final KeyedLambda lambdaMinus114797415 = new KeyedLambda(-114797415, SettingsIcon.blockMinus114797415, false);
    public static final KeyedLambda lambda1312319479 = new KeyedLambda(1312319479, SettingsAction.block1312319479, false);
    public static final KeyedLambda lambda526321589 = new KeyedLambda(526321589, SettingsAction.block526321589, false);
    public static final KeyedLambda lambdaMinus245196144 = new KeyedLambda(-245196144, SettingsIcon.blockMinus245196144, false);
    public static final KeyedLambda lambda648036057 = new KeyedLambda(648036057, SettingsAction.block648036057, false);
    public static final KeyedLambda lambdaMinus1150028151 = new KeyedLambda(-1150028151, SettingsAction.blockMinus1150028151, false);
    public static final KeyedLambda lambda678783744 = new KeyedLambda(678783744, SettingsAction.block678783744, false);
    public static final KeyedLambda lambdaMinus1545537774 = new KeyedLambda(-1545537774, SettingsIcon.blockMinus1545537774, false);
    public static final KeyedLambda lambda895372271 = new KeyedLambda(895372271, SettingsIcon.block895372271, false);
    /**
     * All entries are final and set at class load, so a block cannot be swapped at runtime;
     * replacing one means editing its field.
     */
    public static final KeyedLambda lambdaMinus434122530 = new KeyedLambda(-434122530, SettingsIcon.blockMinus434122530, false);
}
